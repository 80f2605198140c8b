/*
 * Wraps the AppLovin MAX SDK for the game: it initializes the SDK, then creates, loads and shows
 * one banner view, one interstitial and one rewarded ad. The ad objects sit in static fields
 * shared by every caller, so each init method must run before the matching load call, which uses
 * the stored ad without a null check. Each ad gets this class's listener for its type plus the
 * shared revenue listener from SingularManager. Show and remove work is posted to the activity's
 * UI thread, while init and load go through WebViewWarmup.runOnUiThread.
 */
package org.cocos2dx.cpp;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;

public class ApplovinMaxAdsManager {

    private static String TAG = ApplovinMaxAdsManager.class.getSimpleName();
    static String getTag() {
        return TAG;
    }

    /**
     * The three listeners are created once when the class loads, so repeated init calls attach the
     * same listener instances to each new ad object.
     */
    private static RewardedAdsListener applovinMaxRewardedAdsListener = new RewardedAdsListener();
    private static InterstitialAdsListener applovinMaxInterstitialAdsListener = new InterstitialAdsListener();
    private static BannerAdsListener applovinMaxBannerAdsListener = new BannerAdsListener();
    static BannerAdsListener getBannerAdsListener() {
        return applovinMaxBannerAdsListener;
    }
    static InterstitialAdsListener getInterstitialAdsListener() {
        return applovinMaxInterstitialAdsListener;
    }
    static RewardedAdsListener getRewardedAdsListener() {
        return applovinMaxRewardedAdsListener;
    }

    public static boolean isBannerAdLoaded;

    private static MaxAdView bannerAdView;
    static MaxAdView getBannerAdView() {
        return bannerAdView;
    }
    static void setBannerAdView(MaxAdView bannerAdView) {
        ApplovinMaxAdsManager.bannerAdView = bannerAdView;
    }

    private static MaxInterstitialAd interstitialAd;
    static MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
    static void setInterstitialAd(MaxInterstitialAd interstitialAd) {
        ApplovinMaxAdsManager.interstitialAd = interstitialAd;
    }

    private static MaxRewardedAd rewardedAd;
    static MaxRewardedAd getRewardedAd() {
        return rewardedAd;
    }
    static void setRewardedAd(MaxRewardedAd rewardedAd) {
        ApplovinMaxAdsManager.rewardedAd = rewardedAd;
    }

    /**
     * Builds an init configuration from the SDK key in string resources and the MAX mediation
     * provider, then starts initialization; the completion callback only logs, and callers can
     * poll isApplovinMaxInitialized for the result.
     */
    public static void initApplovinMax() {
        WebViewWarmup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(ApplovinMaxAdsManager.getTag(), "FPG test 1 applovin sdk: " + AppLovinSdk.getInstance(AppActivity.getsActivity()).isInitialized());

                // Make sure to set the mediation provider value to "max" to ensure proper functionality
                AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(
                        AppActivity.getsActivity().getString(R.string.applovin_max_sdk_key),
                        AppActivity.getsActivity())
                        .setMediationProvider(AppLovinMediationProvider.MAX)
                        .build();

                AppLovinSdk.getInstance(AppActivity.getsActivity()).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                        Log.v(ApplovinMaxAdsManager.getTag(), "FPG test 2 applovin sdk: " + AppLovinSdk.getInstance(AppActivity.getsActivity()).isInitialized());
                    }
                });
            }
        });
    }

    public static void initBannerAd(final String bannerAdUnitId) {
        WebViewWarmup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call replaces the stored banner view, so later load, show and remove calls
                // act on the newest view only.
                setBannerAdView(new MaxAdView(bannerAdUnitId, AppActivity.getsActivity()));
                getBannerAdView().setListener(getBannerAdsListener());
                getBannerAdView().setRevenueListener(SingularManager.MAX_REVENUE_LISTENER);
            }
        });
    }

    public static void initInterstitialAd(final String interstitialAdUnitId) {
        WebViewWarmup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setInterstitialAd(new MaxInterstitialAd(interstitialAdUnitId, AppActivity.getsActivity()));
                getInterstitialAd().setListener(getInterstitialAdsListener());
                getInterstitialAd().setRevenueListener(SingularManager.MAX_REVENUE_LISTENER);
            }
        });
    }

    public static void initRewardedAd(final String rewardedAdUnitId) {
        WebViewWarmup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The rewarded ad is obtained through getInstance with the ad unit id, not through
                // a constructor like the interstitial.
                setRewardedAd(MaxRewardedAd.getInstance(rewardedAdUnitId, AppActivity.getsActivity()));
                getRewardedAd().setListener(getRewardedAdsListener());
                getRewardedAd().setRevenueListener(SingularManager.MAX_REVENUE_LISTENER);
            }
        });
    }

    public static boolean isApplovinMaxInitialized() {
        return AppLovinSdk.getInstance(AppActivity.getsActivity()).isInitialized();
    }

    /**
     * Returns true as soon as initBannerAd has created the view, even before any ad has loaded;
     * interstitial and rewarded checks also require isReady.
     */
    public static boolean isBannerAdsAvailable() {return bannerAdView !=  null;}

    public static boolean isInterstitialAdLoaded() { return interstitialAd != null && interstitialAd.isReady();}

    public static boolean isRewardedAdLoaded() { return rewardedAd != null && rewardedAd.isReady();}

    /**
     * The three load methods need the matching init method to have run first, otherwise the stored
     * ad is null when the posted task runs.
     */
    public static void loadBannerAd() {
        WebViewWarmup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getBannerAdView().loadAd();
            }
        });
    }

    public static void loadInterstitialAd() {
        WebViewWarmup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInterstitialAd().loadAd();
            }
        });
    }

    public static void loadRewardedAd() {
        WebViewWarmup.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getRewardedAd().loadAd();
            }
        });
    }

    public static void removeBannerAd() {
        AppActivity.getsActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only acts on a view that is attached, and stops auto-refresh before detaching
                // it; the detached view stays stored and can be shown again.
                if (getBannerAdView() != null && getBannerAdView().getParent() != null) {
                    getBannerAdView().stopAutoRefresh();
                    getBannerAdView().setVisibility(View.GONE);
                    ((ViewGroup)getBannerAdView().getParent()).removeView(getBannerAdView());
                }
            }
        });
    }

    public static void showBannerAd(final int gravity) {
        AppActivity.getsActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBannerAdsAvailable()) {
                    // The banner is overlaid on the activity's content FrameLayout rather than
                    // placed in a separate layout.
                    final ViewGroup parentView = (FrameLayout) AppActivity.getsActivity().findViewById(android.R.id.content);
                    // The banner_height dimension comes back in pixels, so dividing by density
                    // gives whole dp, and dpToPx converts back; for example 150 px at density 3.0
                    // gives 50 dp and then 150 px again, with any fraction of a dp truncated.
                    final int offsetDips = (int) (AppActivity.getsActivity().getResources().getDimension(R.dimen.banner_height) / AppActivity.getsActivity().getResources().getDisplayMetrics().density);
                    final int heightPx = AppLovinSdkUtils.dpToPx(AppActivity.getsActivity(), offsetDips);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
                    // Top is the default, so gravity 0 means top, 1 means bottom, and any other
                    // value also lands at the top.
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    if (gravity == 0) {
                        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    } else if (gravity == 1) {
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    }

                    getBannerAdView().setLayoutParams(params);
                    // The view must not already have a parent here, because ViewGroup.addView
                    // throws for a child that is still attached; removeBannerAd detaches it
                    // between shows.
                    parentView.addView(getBannerAdView());
                    getBannerAdView().setVisibility(View.VISIBLE);
                    // Auto-refresh starts only once the view is attached and visible, and
                    // removeBannerAd stops it again.
                    getBannerAdView().startAutoRefresh();
                }
            }
        });
    }

    public static void showInterstitialAd() {
        AppActivity.getsActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the ad is not ready, the call does nothing and reports nothing, so callers
                // should check isInterstitialAdLoaded or load first.
                if (isInterstitialAdLoaded()) {
                    getInterstitialAd().showAd();
                }
            }
        });
    }

    public static void showRewardedAd() {
        AppActivity.getsActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same readiness check as the interstitial; a rewarded ad that is not ready is
                // skipped without any callback.
                if (isRewardedAdLoaded()) {
                    getRewardedAd().showAd();
                }
            }
        });
    }

    /**
     * These methods are implemented in the native library and pass rewarded-ad events from Java
     * into the game code.
     */
    public static native void onRewardedAdLoaded(String rewardedAdId);

    public static native void onRewardedError(String rewardedAdId, String error);

    public static native void onRewardedVideoClosed (String rewardedAdId);

    /**
     * The reward amount comes before the ad unit id, unlike the other callbacks, which take the id
     * first.
     */
    public static native void onRewardedVideoCompleted (double rewardAmount, String rewardedAdId);
}
