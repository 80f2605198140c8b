// Stand-in for what AppLovin MAX full-screen ads share (ad service): a load answers loaded (or failed
// without an ad unit id); a show answers displayed, pays revenue, then hidden, and fails when no ad is
// loaded or the activity is gone.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    static final String TAG = "AppLovinMax";

    private final String adUnitId;
    private final Activity activity;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd " + format.getLabel() + " " + adUnitId);
        // Loads answer at once, inside this call; only a missing or empty ad unit id fails.
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onAdLoadFailed(adUnitId, new MaxError("no ad unit id"));
            return;
        }
        ready = true;
        listener.onAdLoaded(ad());
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        Log.i(TAG, "showAd " + format.getLabel() + " " + adUnitId);
        if (!ready || activity.isFinishing() || activity.isDestroyed()) {
            listener.onAdDisplayFailed(ad(), new MaxError(ready ? "activity gone" : "no ad loaded"));
            return;
        }
        // One load serves one show; a second show without a new load fails as no ad loaded.
        ready = false;
        MaxAd ad = ad();
        listener.onAdDisplayed(ad);
        revenueListener.onAdRevenuePaid(ad);
        shown(ad);
        listener.onAdHidden(ad);
    }

    /** Called between displayed and hidden. */
    void shown(MaxAd ad) {
    }

    private MaxAd ad() {
        return new MaxAd(adUnitId, format, "AppLovin", null, 0.001);
    }
}
