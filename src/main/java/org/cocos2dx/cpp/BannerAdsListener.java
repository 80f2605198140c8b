/*
 * Records in ApplovinMaxAdsManager.isBannerAdLoaded whether the last banner load succeeded;
 * display, hide and show-failure events are ignored.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Keeps ApplovinMaxAdsManager.isBannerAdLoaded up to date with the last load of the banner.
 */
class BannerAdsListener implements MaxAdListener {
    @Override
    public void onAdLoaded(MaxAd ad) {
        // A later failed load sets it back to false, so the flag reflects only the most recent
        // load.
        ApplovinMaxAdsManager.isBannerAdLoaded = true;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        ApplovinMaxAdsManager.isBannerAdLoaded = false;
        // Logged under the manager's tag with the ad unit id and error message; nothing reaches
        // native code.
        Log.v(ApplovinMaxAdsManager.getTag(), "banner failed to load: " + adUnitId + " " + error.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }
}
