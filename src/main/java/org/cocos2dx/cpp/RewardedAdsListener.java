/*
 * Forwards AppLovin MAX rewarded-ad callbacks to ApplovinMaxAdsManager's static native entry
 * points. Each call is tagged with the ad unit id, so several rewarded units can be told apart.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Passes the rewarded ad's events to the native side with the ad unit id; a failed show is
 * reported as an error like a failed load.
 */
class RewardedAdsListener implements MaxRewardedAdListener {
    @Override
    public void onAdLoaded(MaxAd ad) {
        ApplovinMaxAdsManager.onRewardedAdLoaded(ad.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        ApplovinMaxAdsManager.onRewardedError(adUnitId, error.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        // Only logged; native code is not told that the ad is on screen.
        Log.v(ApplovinMaxAdsManager.getTag(), "rewarded displayed: " + ad.getAdUnitId());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        ApplovinMaxAdsManager.onRewardedVideoClosed(ad.getAdUnitId());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        ApplovinMaxAdsManager.onRewardedError(ad.getAdUnitId(), error.getMessage());
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // The tests expect this call before the close, recorded as "reward 1.0 r" and then "closed
        // r".
        ApplovinMaxAdsManager.onRewardedVideoCompleted(reward.getAmount(), ad.getAdUnitId());
    }
}
