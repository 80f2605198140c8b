// Stand-in for the AppLovin MAX revenue listener (ad service): told what a shown ad earned.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
