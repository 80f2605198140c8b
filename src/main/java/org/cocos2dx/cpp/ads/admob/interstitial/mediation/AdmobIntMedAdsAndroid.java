/*
 * Bridges AdMob interstitial ads to native code through the single static field mInterstitialAd,
 * where non-null means an ad is ready to show. loadIntAds clears the field and requests a new ad.
 * On completion it stores the ad or leaves the field null, then calls onIntLoaded or
 * onIntFailedToLoad. showIntAd acts only when an ad is cached: it attaches a full-screen callback
 * and shows the ad. Dismissal or a show failure clears the field and reports onIntClosed or
 * onIntFailedToShow, so every show must be preceded by a new load.
 */
package org.cocos2dx.cpp.ads.admob.interstitial.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.WebViewWarmup;

public class AdmobIntMedAdsAndroid {
    /**
     * Volatile so that a value written inside an SDK callback is seen by isIntAdLoaded calls made
     * from other threads.
     */
    private static volatile InterstitialAd mInterstitialAd;
    private static final String TAG = AdmobIntMedAdsAndroid.class.getSimpleName();

    static InterstitialAd getInterstitialAd() {
        return mInterstitialAd;
    }

    static void setInterstitialAd(InterstitialAd interstitialAd) {
        mInterstitialAd = interstitialAd;
    }

    public static boolean isIntAdLoaded() {
        return mInterstitialAd != null;
    }

    public static void loadIntAds(final String adUnitId) {
        WebViewWarmup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ****** INTERSTITIAL ADS
                //Reset interstitial ads before load
                setInterstitialAd(null);

                //Create ad request
                AdRequest adRequest = new AdRequest.Builder().build();

                //Load interstitial ads
                InterstitialAd.load(AppActivity.getsActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Leaving the field null keeps isIntAdLoaded false, so native code must
                        // call loadIntAds again before it can show anything.
                        setInterstitialAd(null);

                        onIntFailedToLoad();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // The ad is stored before onIntLoaded so native code reacting to that call
                        // can immediately check isIntAdLoaded or call showIntAd.
                        setInterstitialAd(interstitialAd);

                        onIntLoaded();
                    }
                });
            }
        });
    }

    public static void showIntAd() {
        AppActivity.getsActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no cached ad the request is dropped silently; no native callback fires in
                // that case.
                if (isIntAdLoaded()) {
                    //Add listener to interstitial ads
                    getInterstitialAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // The shown ad object is discarded here, so a second showIntAd without
                            // a fresh load finds null and does nothing.
                            setInterstitialAd(null);

                            // Handle back to screen when ads closed
                            onIntClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            setInterstitialAd(null);

                            onIntFailedToShow();
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });

                    // The callback is attached before show so that dismissal and failure events
                    // are delivered for this ad.
                    getInterstitialAd().show(AppActivity.getsActivity());
                }
            }
        });
    }

    /**
     * Implemented on the native side and invoked from inside the SDK load and full-screen
     * callbacks above.
     */
    public static native void onIntLoaded();
    public static native void onIntFailedToLoad();
    public static native void onIntFailedToShow();
    public static native void onIntClosed();
}
