// Plain stand-in for AdMob's app-open ad (an ad service): a load answers loaded on the main thread
// (failed without an ad unit id); a show answers shown, then dismissed when the ad is closed; an
// ad shows only once.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    private static final String TAG = "AppOpenAd";
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            AppOpenAdLoadCallback loadCallback) {
        Log.i(TAG, "load " + adUnitId);
        sMain.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                LoadAdError error = new LoadAdError("no ad unit id");
                Log.w(TAG, "load failed: " + error.getMessage());
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new AppOpenAd(adUnitId));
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
