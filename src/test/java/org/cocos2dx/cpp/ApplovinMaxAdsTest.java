/*
 * Robolectric tests of the AppLovin MAX ad managers. Shadows replace each manager's native
 * callbacks, so every call is recorded as a string in C, and the SDK's own activity is read from
 * the AppLovinMax log tag. Each test starts the app and drives init, load and show calls,
 * including calls made too early and with an empty ad unit id. It then compares the recorded
 * sequence or the log.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.ads.applovinmax.interstitial.mediation.ApplovinMaxIntMedAdsAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ApplovinMaxAdsTest.Max.class, ApplovinMaxAdsTest.Fight.class, ApplovinMaxAdsTest.Jump.class, ApplovinMaxAdsTest.Med.class})
public class ApplovinMaxAdsTest {
    // Shared by every shadow and cleared in start(), so startup calls never leak into a test's
    // assertions.
    static final List<String> C = new ArrayList<>();

    // Each shadow method stands in for a native entry point and records its arguments in C, in the
    // format the expected strings below use.
    @Implements(ApplovinMaxAdsManager.class) public static class Max {
        @Implementation protected static void onRewardedAdLoaded(String id) { C.add("loaded " + id); }
        @Implementation protected static void onRewardedError(String id, String e) { C.add("error " + id + " " + e); }
        @Implementation protected static void onRewardedVideoClosed(String id) { C.add("closed " + id); }
        @Implementation protected static void onRewardedVideoCompleted(double a, String id) { C.add("reward " + a + " " + id); }
    }
    @Implements(ApplovinMaxAdsFightManager.class) public static class Fight {
        @Implementation protected static void onInterstitialAdLoaded() { C.add("fight loaded"); }
        @Implementation protected static void onInterstitialAdError(String e) { C.add("fight " + e); }
        @Implementation protected static void onInterstitialAdClosed() { C.add("fight closed"); }
    }
    @Implements(ApplovinMaxAdsJumpManager.class) public static class Jump {
        @Implementation protected static void onInterstitialAdLoaded() { C.add("jump loaded"); }
        @Implementation protected static void onInterstitialAdError(String e) { C.add("jump " + e); }
        @Implementation protected static void onInterstitialAdClosed() { C.add("jump closed"); }
    }
    @Implements(ApplovinMaxIntMedAdsAndroid.class) public static class Med {
        @Implementation protected static void onIntLoaded() { C.add("int loaded"); }
        @Implementation protected static void onIntFailedToLoad() { C.add("int failedToLoad"); }
        @Implementation protected static void onIntFailedToShow() { C.add("int failedToShow"); }
        @Implementation protected static void onIntClosed() { C.add("int closed"); }
    }

    /** Starts the app and waits for the WebView gate it begins to open, so the managers' calls run at once. */
    static AppActivity start() throws Exception {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        WebViewGateTest.awaitOpen(true);
        // Cleared after the gate opens, so anything recorded during startup is dropped.
        C.clear();
        return a;
    }

    // Joins every message under the tag, each followed by a newline, so tests can search it or
    // strip lines with a regex.
    static String log(String tag) {
        StringBuilder s = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) s.append(i.msg).append('\n');
        return s.toString();
    }

    @Test public void initialisesSdkWithKeyFromResources() throws Exception {
        start();
        ApplovinMaxAdsManager.initApplovinMax();
        // The key and the mediation name reach the SDK's initialise call as read from the app's
        // resources.
        assertTrue(log("AppLovinMax").contains("initialize key=placeholder-applovin-max-sdk-key mediation=max"));
        assertTrue(ApplovinMaxAdsManager.isApplovinMaxInitialized());
    }

    @Test @Config(qualifiers = "xhdpi") public void bannerShowsAtTopOrBottomAtBannerHeight() throws Exception {
        AppActivity a = start();
        assertFalse(ApplovinMaxAdsManager.isBannerAdsAvailable());
        // Called before initBannerAd; the test only requires that it does not throw.
        ApplovinMaxAdsManager.showBannerAd(1);
        ApplovinMaxAdsManager.initBannerAd("b");
        ApplovinMaxAdsManager.loadBannerAd();
        assertTrue(ApplovinMaxAdsManager.isBannerAdLoaded && ApplovinMaxAdsManager.isBannerAdsAvailable());
        ViewGroup content = a.findViewById(android.R.id.content);
        // Gravity 1 puts the banner at the bottom and 0 at the top, both centred horizontally;
        // each pass re-adds the view and removes it again.
        for (int g : new int[]{1, 0}) {
            ApplovinMaxAdsManager.showBannerAd(g);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) ApplovinMaxAdsManager.getBannerAdView().getLayoutParams();
            assertEquals(ApplovinMaxAdsManager.getBannerAdView(), content.getChildAt(0));
            // 100 px is 50 dp at xhdpi's density of 2, hence the qualifier on this test.
            assertEquals(100, p.height);
            assertEquals((g == 1 ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL, p.gravity);
            ApplovinMaxAdsManager.removeBannerAd();
            assertEquals(0, content.getChildCount());
        }
        // Removing the banner also stops its auto-refresh, which is logged with the unit id "b".
        assertTrue(log("AppLovinMax").contains("stopAutoRefresh b"));
    }

    @Test public void interstitialAndRewardedLoadAndShow() throws Exception {
        start();
        // Shows before init, and the rewarded show after init but before load, must start nothing:
        // only one showAd line per format appears below.
        ApplovinMaxAdsManager.showInterstitialAd();
        ApplovinMaxAdsManager.showRewardedAd();
        ApplovinMaxAdsManager.initInterstitialAd("i");
        ApplovinMaxAdsManager.initRewardedAd("r");
        ApplovinMaxAdsManager.showRewardedAd();
        assertFalse(ApplovinMaxAdsManager.isInterstitialAdLoaded() || ApplovinMaxAdsManager.isRewardedAdLoaded());
        ApplovinMaxAdsManager.loadInterstitialAd();
        ApplovinMaxAdsManager.loadRewardedAd();
        assertTrue(ApplovinMaxAdsManager.isInterstitialAdLoaded() && ApplovinMaxAdsManager.isRewardedAdLoaded());
        ApplovinMaxAdsManager.showInterstitialAd();
        ApplovinMaxAdsManager.showRewardedAd();
        // A show consumes the ad, so both loaded flags drop back to false.
        assertFalse(ApplovinMaxAdsManager.isInterstitialAdLoaded() || ApplovinMaxAdsManager.isRewardedAdLoaded());
        // The regex deletes every log line that does not start with showAd, leaving only the shows
        // that reached the SDK.
        assertEquals("showAd INTER i\nshowAd REWARDED r\n", log("AppLovinMax").replaceAll("(?m)^(?!showAd).*\n", ""));
        ApplovinMaxAdsManager.initRewardedAd("");
        ApplovinMaxAdsManager.loadRewardedAd();
        // The interstitial adds nothing to C because its listener only logs. With an empty id the
        // error reads "error " + "" + " no ad unit id", hence the double space.
        assertEquals("[loaded r, reward 1.0 r, closed r, error  no ad unit id]", C.toString());
    }

    @Test public void fightAndJumpInterstitials() throws Exception {
        start();
        ApplovinMaxAdsFightManager.initInterstitialAd("f");
        // Shown before load, which records nothing.
        ApplovinMaxAdsFightManager.showInterstitialAd();
        ApplovinMaxAdsFightManager.loadInterstitialAd();
        assertTrue(ApplovinMaxAdsFightManager.isInterstitialAdLoaded());
        ApplovinMaxAdsFightManager.showInterstitialAd();
        ApplovinMaxAdsFightManager.initInterstitialAd("");
        ApplovinMaxAdsFightManager.loadInterstitialAd();
        ApplovinMaxAdsJumpManager.initInterstitialAd("j");
        ApplovinMaxAdsJumpManager.showInterstitialAd();
        ApplovinMaxAdsJumpManager.loadInterstitialAd();
        assertTrue(ApplovinMaxAdsJumpManager.isInterstitialAdLoaded());
        ApplovinMaxAdsJumpManager.showInterstitialAd();
        ApplovinMaxAdsJumpManager.initInterstitialAd("");
        ApplovinMaxAdsJumpManager.loadInterstitialAd();
        // Each manager reports its load, close and empty-id error in turn, with no entries from
        // the early shows.
        assertEquals("[fight loaded, fight closed, fight no ad unit id, jump loaded, jump closed, jump no ad unit id]", C.toString());
    }

    @Test public void mediationInterstitial() throws Exception {
        AppActivity a = start();
        // The mediation manager initialises the SDK with the same key.
        ApplovinMaxIntMedAdsAndroid.initApplovinMax();
        assertTrue(log("AppLovinMax").contains("initialize key=placeholder-applovin-max-sdk-key"));
        ApplovinMaxIntMedAdsAndroid.showIntAd();
        ApplovinMaxIntMedAdsAndroid.loadIntAds("m");
        assertTrue(ApplovinMaxIntMedAdsAndroid.isIntAdLoaded());
        ApplovinMaxIntMedAdsAndroid.showIntAd();
        assertFalse(ApplovinMaxIntMedAdsAndroid.isIntAdLoaded());
        // An empty unit id fails the load through onIntFailedToLoad; reloading with "m" makes an
        // ad ready again.
        ApplovinMaxIntMedAdsAndroid.loadIntAds("");
        ApplovinMaxIntMedAdsAndroid.loadIntAds("m");
        // Finishing the activity makes the next show fail, which is recorded as "int
        // failedToShow".
        a.finish();
        ApplovinMaxIntMedAdsAndroid.showIntAd();
        assertEquals("[int loaded, int closed, int failedToLoad, int loaded, int failedToShow]", C.toString());
    }
}
