/*
 * Maps AppLovin MAX interstitial callbacks onto four argument-free native calls in
 * ApplovinMaxIntMedAdsAndroid; error messages and unit ids are dropped.
 */
package org.cocos2dx.cpp.ads.applovinmax.interstitial.mediation;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Passes the interstitial's load, failures and close to ApplovinMaxIntMedAdsAndroid's native side.
 */
class InterstitialListener implements MaxAdListener {
    @Override
    public void onAdLoaded(MaxAd ad) {
        ApplovinMaxIntMedAdsAndroid.onIntLoaded();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        ApplovinMaxIntMedAdsAndroid.onIntFailedToLoad();
    }

    /**
     * Display sends nothing; after a successful show, closing is the only event native code gets.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        ApplovinMaxIntMedAdsAndroid.onIntClosed();
    }

    /**
     * The mediation test expects this when an ad is shown after the activity has finished.
     */
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        ApplovinMaxIntMedAdsAndroid.onIntFailedToShow();
    }
}
