// Plain stand-in for Unity Ads (an ad service): a load fails until it is initialised; a show of a
// loaded placement starts and completes (once), a show of any other fails. Answers come on the
// main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    private static final String TAG = "UnityAds";
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<>());

    public enum UnityAdsLoadError { NOT_INITIALIZED }

    public enum UnityAdsShowError { NOT_LOADED }

    public enum UnityAdsShowCompletionState { COMPLETED }

    public static void initialize(Context context, String gameId) {
        Log.i(TAG, "initialize " + gameId);
        // Takes effect at once and offline; Unity Ads initialises in the background.
        initialized = true;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        Log.i(TAG, "load " + placementId);
        if (!initialized) {
            Log.w(TAG, "load failed: not initialised");
            sMain.post(() -> listener.onUnityAdsFailedToLoad(placementId,
                    UnityAdsLoadError.NOT_INITIALIZED, "not initialised"));
            return;
        }
        // Any placement loads once initialised, with no ad fetched.
        loaded.add(placementId);
        sMain.post(() -> listener.onUnityAdsAdLoaded(placementId));
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options,
                            IUnityAdsShowListener listener) {
        Log.i(TAG, "show " + placementId);
        if (!loaded.remove(placementId)) {
            Log.w(TAG, "show failed: " + placementId + " not loaded");
            sMain.post(() -> listener.onUnityAdsShowFailure(placementId,
                    UnityAdsShowError.NOT_LOADED, placementId + " not loaded"));
            return;
        }
        sMain.post(() -> {
            listener.onUnityAdsShowStart(placementId);
            // Completes straight after start, never skipped or clicked; Unity Ads completes when
            // playback ends.
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }
}
