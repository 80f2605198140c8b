// Stand-in for an AppLovin MAX rewarded ad (ad service): a show rewards one unit before the ad is
// hidden. See FullscreenAd.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends FullscreenAd {
    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId, activity);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void shown(MaxAd ad) {
        // The reward is always one unit, given between displayed and hidden.
        Log.i(TAG, "reward 1 for " + ad.getAdUnitId());
        ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward(1));
    }
}
