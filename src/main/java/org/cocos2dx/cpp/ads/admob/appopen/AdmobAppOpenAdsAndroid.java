/*
 * Loads one app-open ad and shows it on the UI thread. The ad is kept in a public static field
 * whose null check serves as the loaded flag. A load is skipped while an ad is held. Load results
 * go to an AppOpenLoadCallback, and show events go to an AppOpenFullScreenCallback. The native
 * methods are left for code outside Java to implement.
 */
package org.cocos2dx.cpp.ads.admob.appopen;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.cocos2dx.cpp.AppActivity;

public class AdmobAppOpenAdsAndroid  {

    private static final String TAG = AdmobAppOpenAdsAndroid.class.getSimpleName();

    /**
     * A static field keeps the callback referenced after load returns, and each load replaces it.
     */
    private static AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Null means no ad is held. The field is volatile so the UI thread sees writes made on other
     * threads.
     */
    public static volatile AppOpenAd appOpenAd = null;

    public static boolean isAppOpenAdLoaded() {
        return appOpenAd != null;
    }

    private static AdRequest getAdRequest(){
        return new AdRequest.Builder().build();
    }

    public static void loadAppOpenAds(String adUnitId){
        Log.v(TAG, "AppOpen Ad loadAppOpenAds");
        if (isAppOpenAdLoaded()) {
            return;
        }

        Log.v(TAG, "AppOpen 2");

        AdRequest request = getAdRequest();
        loadCallback = new AppOpenLoadCallback();

        // The current activity is the context, and the outcome arrives later through loadCallback.
        AppOpenAd.load(AppActivity.getsActivity(), adUnitId, request, loadCallback);

        Log.v(TAG, "AppOpen 3");
    }

    public static void showAppOpenAd(){
        Log.v(TAG, "AppOpen Ad showAppOpenAd");

        // A new callback is created on the calling thread for each show request.
        AppOpenFullScreenCallback newAdCallback = new AppOpenFullScreenCallback();
        AppActivity.getsActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The check runs on the UI thread, so with no ad held the posted task does
                // nothing.
                if (isAppOpenAdLoaded()){
                    appOpenAd.setFullScreenContentCallback(newAdCallback);
                    appOpenAd.show(AppActivity.getsActivity());
                }
            }
        });
    }

    public static native void onAppOpenAdLoaded();

    public static native void onAppOpenAdFailedToLoad();

    public static native void onAppOpenAdShow();

    public static native void onAppOpenAdClosed();

    public static native void onAppOpenAdFailedToShow();

}
