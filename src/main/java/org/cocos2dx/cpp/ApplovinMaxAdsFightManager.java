/*
 * Keeps one shared MaxInterstitialAd and one listener instance, and runs create, load and show on
 * the UI thread through the activity captured when the class is loaded. initInterstitialAd must
 * have run before loadInterstitialAd, because load calls the ad directly. The three native methods
 * are entry points implemented in native code.
 */
package org.cocos2dx.cpp;

import com.applovin.mediation.ads.MaxInterstitialAd;

public class ApplovinMaxAdsFightManager {
    /**
     * Read once at class initialization, so AppActivity.getsActivity() must already return the
     * live activity when this class is first used.
     */
    private static AppActivity sActivity = AppActivity.getsActivity();
    private static String TAG = ApplovinMaxAdsFightManager.class.getSimpleName();

    private static MaxInterstitialAd interstitialAd = null;

    private static ApplovinMaxAdsFightListener applovinMaxInterstitialAdsListener = new ApplovinMaxAdsFightListener();

    static ApplovinMaxAdsFightListener getApplovinMaxInterstitialAdsListener() {
        return applovinMaxInterstitialAdsListener;
    }

    static MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    static AppActivity getSActivity() {
        return sActivity;
    }

    static void setInterstitialAd(MaxInterstitialAd interstitialAd) {
        ApplovinMaxAdsFightManager.interstitialAd = interstitialAd;
    }

    public static void initInterstitialAd(final String adUnitId)
    {
       sActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               interstitialAd = new MaxInterstitialAd(adUnitId, sActivity );
               interstitialAd.setListener( applovinMaxInterstitialAdsListener );
               // Revenue events for this ad go to the shared SingularManager.MAX_REVENUE_LISTENER.
               interstitialAd.setRevenueListener(SingularManager.MAX_REVENUE_LISTENER);
           }
       });
    }

    public static boolean isInterstitialAdLoaded() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    public static void loadInterstitialAd() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        });
    }
    public static native void onInterstitialAdClosed();
    public static native void onInterstitialAdError(String msg);

    public static native void onInterstitialAdLoaded();

    public static void showInterstitialAd() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread at show time, so a call made before loading finishes
                // does nothing.
                if (isInterstitialAdLoaded() )
                {
                    interstitialAd.showAd();
                }
            }
        });
    }
}
