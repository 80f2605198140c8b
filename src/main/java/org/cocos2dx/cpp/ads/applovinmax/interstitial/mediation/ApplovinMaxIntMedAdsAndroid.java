/*
 * Bridges AppLovin MAX interstitials to native code through one static MaxInterstitialAd. Each
 * loadIntAds builds a new ad object for the given unit id, attaches a listener and the shared
 * revenue listener, and starts loading. Readiness is taken from the SDK's isReady flag rather than
 * from the field alone. showIntAd shows the ad only when that check passes.
 */
package org.cocos2dx.cpp.ads.applovinmax.interstitial.mediation;

import com.applovin.mediation.ads.MaxInterstitialAd;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ApplovinMaxAdsManager;
import org.cocos2dx.cpp.SingularManager;
import org.cocos2dx.cpp.WebViewWarmup;

public class ApplovinMaxIntMedAdsAndroid {
    /**
     * Volatile because it is replaced during loading and read by isIntAdLoaded, which can be
     * called from another thread.
     */
    private static volatile MaxInterstitialAd mInterstitialAd;
    private static final String TAG = ApplovinMaxIntMedAdsAndroid.class.getSimpleName();

    static MaxInterstitialAd getInterstitialAd() {
        return mInterstitialAd;
    }

    static void setInterstitialAd(MaxInterstitialAd interstitialAd) {
        mInterstitialAd = interstitialAd;
    }

    //Init applovinmax
    public static void initApplovinMax() {
        ApplovinMaxAdsManager.initApplovinMax();
    }

    public static boolean isIntAdLoaded() {
        // The null check covers calls made before the first load; isReady covers the time between
        // creating the object and the load finishing.
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }

    public static void loadIntAds(final String adUnitId) {
        WebViewWarmup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ****** INTERSTITIAL ADS
                //Reset interstitial ads before load
                setInterstitialAd(null);
                // Every load replaces the previous object, so listeners must be attached again to
                // the new instance.
                setInterstitialAd(new MaxInterstitialAd(adUnitId, AppActivity.getsActivity()));
                getInterstitialAd().setListener(new InterstitialListener());
                getInterstitialAd().setRevenueListener(SingularManager.MAX_REVENUE_LISTENER);
                // Loading starts only after both listeners are set, so no load or revenue event is
                // missed.
                getInterstitialAd().loadAd();
            }
        });
    }

    public static void showIntAd() {
        AppActivity.getsActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isIntAdLoaded()) {
                    getInterstitialAd().showAd();
                }
            }
        });
    }

    public static native void onIntLoaded();
    public static native void onIntFailedToLoad();
    public static native void onIntFailedToShow();
    public static native void onIntClosed();
}
