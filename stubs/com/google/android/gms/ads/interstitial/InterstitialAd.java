// Plain stand-in for AdMob's interstitial ad (an ad service): a load answers loaded on the main
// thread (failed without an ad unit id); a show answers shown, then dismissed when the ad is
// closed; an ad shows only once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        Log.i(TAG, "load " + adUnitId);
        sMain.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                LoadAdError error = new LoadAdError("no ad unit id");
                Log.w(TAG, "load failed: " + error.getMessage());
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        Log.i(TAG, "show " + adUnitId);
        FullScreenContentCallback shownCallback = callback;
        if (shown) {
            AdError error = new AdError("ad already shown");
            Log.w(TAG, "show failed: " + error.getMessage());
            shownCallback.onAdFailedToShowFullScreenContent(error);
            return;
        }
        shown = true;
        shownCallback.onAdShowedFullScreenContent();
        shownCallback.onAdImpression();
        sMain.post(shownCallback::onAdDismissedFullScreenContent);
    }
}
