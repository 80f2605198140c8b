// Stand-in for AdMob's interstitial ad (an ad service); see FullScreenAd for how it answers.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private static final String TAG = "InterstitialAd";

    private InterstitialAd(String adUnitId) {
        super(TAG, adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        // Context and request are ignored; AdMob uses both to fetch.
        load(TAG, adUnitId, InterstitialAd::new, loadCallback);
    }
}
