/*
 * Logs each interstitial event under ApplovinMaxAdsManager's tag, with the ad unit id and, on a
 * load or show failure, the MaxError message; no state is changed.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * ApplovinMaxAdsManager has no interstitial callbacks to the native side, so the events are only
 * logged; the game polls isInterstitialAdLoaded.
 */
class InterstitialAdsListener implements MaxAdListener {
    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.v(ApplovinMaxAdsManager.getTag(), "interstitial loaded: " + ad.getAdUnitId());
    }

    /**
     * The unit id arrives as a string here because no MaxAd exists yet for a failed load; the show
     * failure below reads it from the ad.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.v(ApplovinMaxAdsManager.getTag(), "interstitial failed to load: " + adUnitId + " " + error.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.v(ApplovinMaxAdsManager.getTag(), "interstitial displayed: " + ad.getAdUnitId());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.v(ApplovinMaxAdsManager.getTag(), "interstitial hidden: " + ad.getAdUnitId());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.v(ApplovinMaxAdsManager.getTag(), "interstitial failed to show: " + ad.getAdUnitId() + " " + error.getMessage());
    }
}
