/*
 * Load callback for the AdMob app-open ad. On success it stores the ad in
 * AdmobAppOpenAdsAndroid.appOpenAd and then tells native code.
 */
package org.cocos2dx.cpp.ads.admob.appopen;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/** Keeps the loaded ad, which marks it as loaded, and tells native code how the load went. */
class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    @Override
    public void onAdLoaded(AppOpenAd ad) {
        super.onAdLoaded(ad);
        // Stored before the native call, so the ad is already held when native code reacts.
        AdmobAppOpenAdsAndroid.appOpenAd = ad;
        AdmobAppOpenAdsAndroid.onAppOpenAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // A failed load leaves appOpenAd unchanged.
        AdmobAppOpenAdsAndroid.onAppOpenAdFailedToLoad();
    }
}
