/*
 * Bridges Unity Ads interstitials to native code, tracking readiness by placement id rather than
 * by an ad object. loadIntAds asks UnityAds to load a placement through WebViewWarmup.run. Success
 * records the placement in loadedPlacement and failure clears it, each followed by the matching
 * native callback. isIntAdLoaded is true only when the recorded placement equals the one asked
 * about. showIntAd clears the record once playback starts and calls onIntClosed when it completes.
 */
package org.cocos2dx.cpp.ads.unity.interstitial.mediation;

import android.util.Log;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.UnityAdsManager;
import org.cocos2dx.cpp.WebViewWarmup;

public class UnityIntMedAdsAndroid {
    private static final String TAG = UnityIntMedAdsAndroid.class.getSimpleName();
    
    private static String AD_NAME = "Unity";
    /**
     * Holds only one placement at a time: if "A" loads and then "B" loads, isIntAdLoaded("A")
     * becomes false.
     */
    private static String loadedPlacement;

    static void setLoadedPlacement(String placement) {
        loadedPlacement = placement;
    }

    //Init unity ads
    public static void initUnityAds(String gameId) {
        UnityAdsManager.initUnityAds(gameId);
    }

    public static boolean isIntAdLoaded(String instanceId) {
        // The null check comes first; a null instanceId also gives false, because equals(null)
        // returns false.
        return loadedPlacement != null && loadedPlacement.equals(instanceId);
    }

    public static void loadIntAds(String instanceId) {
        Log.v(TAG, "FPG test loadIntAds instanceId: " + instanceId);
        WebViewWarmup.run(new Runnable() {
            @Override
            public void run() {
                UnityAds.load(instanceId, new IUnityAdsLoadListener() {
                    @Override
                    public void onUnityAdsAdLoaded(String placementId) {
                        setLoadedPlacement(placementId);
                        onIntLoaded();
                    }

                    @Override
                    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                        // A failure for any placement clears the record, even if a different
                        // placement had loaded earlier.
                        setLoadedPlacement(null);
                        onIntFailedToLoad();
                    }
                });
            }
        });
    }

    public static void showIntAd(String instanceId) {
        UnityAdsShowOptions options = new UnityAdsShowOptions();
        // Unlike loading, this call runs on the caller's thread and does not check isIntAdLoaded
        // first.
        UnityAds.show(AppActivity.getsActivity(), instanceId, options, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                onIntFailedToShow();
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                // Cleared as soon as playback starts, so isIntAdLoaded reports false and another
                // load is needed before the next show.
                setLoadedPlacement(null);
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {

            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // Called for every completion state, whether the ad was skipped or watched to the
                // end.
                onIntClosed();
            }
        });
    }

    public static native void onIntLoaded();
    public static native void onIntFailedToLoad();
    public static native void onIntFailedToShow();
    public static native void onIntClosed();
}
