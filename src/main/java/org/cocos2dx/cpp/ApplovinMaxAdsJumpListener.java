/*
 * Bridges AppLovin MAX interstitial callbacks to ApplovinMaxAdsJumpManager's static native entry
 * points. Load success, load failure and close are forwarded, and a failed show goes through the
 * same error call as a failed load, carrying only the MaxError message.
 */
package org.cocos2dx.cpp;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Passes the interstitial's load, error and close to ApplovinMaxAdsJumpManager's native side; a
 * failed show is reported as an error like a failed load.
 */
class ApplovinMaxAdsJumpListener implements MaxAdListener {
    @Override
    public void onAdLoaded(MaxAd ad) {
        ApplovinMaxAdsJumpManager.onInterstitialAdLoaded();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        ApplovinMaxAdsJumpManager.onInterstitialAdError(error.getMessage());
    }

    /**
     * Nothing is forwarded on display; native code hears of the ad again only when it closes.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        ApplovinMaxAdsJumpManager.onInterstitialAdClosed();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        ApplovinMaxAdsJumpManager.onInterstitialAdError(error.getMessage());
    }
}
