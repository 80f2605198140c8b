// Stand-in for what AdMob's full-screen ads share (an ad service): a load answers loaded on the
// main thread (failed without an ad unit id); a show answers shown, then dismissed when the ad is
// closed; an ad shows only once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Function;

public abstract class FullScreenAd {
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private final String tag;
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected FullScreenAd(String tag, String adUnitId) {
        this.tag = tag;
        this.adUnitId = adUnitId;
    }

    protected static <A> void load(String tag, String adUnitId, Function<String, A> make,
                                   AdLoadCallback<A> loadCallback) {
        Log.i(tag, "load " + adUnitId);
        // Any non-empty id loads, with no network fetch, unlike AdMob.
        sMain.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                LoadAdError error = new LoadAdError("no ad unit id");
                Log.w(tag, "load failed: " + error.getMessage());
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(make.apply(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        Log.i(tag, "show " + adUnitId);
        FullScreenContentCallback shownCallback = callback;
        if (shown) {
            AdError error = new AdError("ad already shown");
            Log.w(tag, "show failed: " + error.getMessage());
            shownCallback.onAdFailedToShowFullScreenContent(error);
            return;
        }
        shown = true;
        shownCallback.onAdShowedFullScreenContent();
        shownCallback.onAdImpression();
        // Dismissal follows at once, not when a user closes the ad as in AdMob.
        sMain.post(shownCallback::onAdDismissedFullScreenContent);
    }
}
