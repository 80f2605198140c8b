// Stand-in for the AppLovin MAX ad listener (ad service): the callbacks the stand-in ads make.
package com.applovin.mediation;

/**
 * Lacks MAX's onAdClicked callback.
 */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
