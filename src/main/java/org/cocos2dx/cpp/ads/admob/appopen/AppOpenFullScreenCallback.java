/*
 * Full-screen callbacks for an AdMob app-open ad. They forward show, close and show failure to
 * AdmobAppOpenAdsAndroid's static methods.
 */
package org.cocos2dx.cpp.ads.admob.appopen;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/** Tells native code about the shown ad; once it is closed or fails to show, the next load can run. */
class AppOpenFullScreenCallback extends FullScreenContentCallback {
    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        AdmobAppOpenAdsAndroid.onAppOpenAdShow();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // Cleared before the native call, so the spent ad is already dropped by the time native
        // code hears of the close.
        AdmobAppOpenAdsAndroid.appOpenAd = null;
        AdmobAppOpenAdsAndroid.onAppOpenAdClosed();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        AdmobAppOpenAdsAndroid.appOpenAd = null;
        AdmobAppOpenAdsAndroid.onAppOpenAdFailedToShow();
    }
}
