// Stand-in for AdMob's app-open ad (an ad service); see FullScreenAd for how it answers.
package com.google.android.gms.ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class AppOpenAd extends FullScreenAd {
    private static final String TAG = "AppOpenAd";

    private AppOpenAd(String adUnitId) {
        super(TAG, adUnitId);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            AppOpenAdLoadCallback loadCallback) {
        // Context and request are ignored here; AdMob uses both to fetch the ad.
        load(TAG, adUnitId, AppOpenAd::new, loadCallback);
    }
}
