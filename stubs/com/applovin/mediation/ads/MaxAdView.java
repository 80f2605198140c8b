// Stand-in for an AppLovin MAX banner view (ad service): a FrameLayout the activity can add; a load
// answers loaded (or failed without an ad unit id) and pays revenue for the banner it shows.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private static final String TAG = "AppLovinMax";

    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd BANNER " + adUnitId);
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onAdLoadFailed(adUnitId, new MaxError("no ad unit id"));
            return;
        }
        MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.BANNER, "AppLovin", null, 0.001);
        listener.onAdLoaded(ad);
        // Revenue is paid right after each load, with no display step.
        revenueListener.onAdRevenuePaid(ad);
    }

    public void startAutoRefresh() {
        // Only logs; no refresh ever happens here.
        Log.i(TAG, "startAutoRefresh " + adUnitId);
    }

    public void stopAutoRefresh() {
        Log.i(TAG, "stopAutoRefresh " + adUnitId);
    }
}
