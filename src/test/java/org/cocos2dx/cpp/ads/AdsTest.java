/*
 * Tests the AdMob app-open, AdMob interstitial and Unity interstitial wrappers by shadowing their
 * static callbacks with recorders that append to calls. Each test starts AppActivity first. take
 * idles the main looper until n callbacks arrive and then empties the list, so each assertion sees
 * only the callbacks since the previous take. The sequences cover a show before any load, an empty
 * unit id, a reload while an ad is loaded and a second show while an ad is up.
 */
package org.cocos2dx.cpp.ads;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ads.admob.appopen.AdmobAppOpenAdsAndroid;
import org.cocos2dx.cpp.ads.admob.interstitial.mediation.AdmobIntMedAdsAndroid;
import org.cocos2dx.cpp.ads.unity.interstitial.mediation.UnityIntMedAdsAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdsTest.AppOpen.class, AdsTest.Int.class, AdsTest.Unity.class})
public class AdsTest {
    // Filled by the shadows below and emptied by start and take.
    static final List<String> calls = new ArrayList<>();

    // Each @Implementation replaces the static method of the class named in @Implements for every
    // test here, as listed in @Config.
    @Implements(AdmobAppOpenAdsAndroid.class)
    public static class AppOpen {
        @Implementation protected static void onAppOpenAdLoaded() { calls.add("a.loaded"); }
        @Implementation protected static void onAppOpenAdFailedToLoad() { calls.add("a.failedToLoad"); }
        @Implementation protected static void onAppOpenAdShow() { calls.add("a.show"); }
        @Implementation protected static void onAppOpenAdClosed() { calls.add("a.closed"); }
        @Implementation protected static void onAppOpenAdFailedToShow() { calls.add("a.failedToShow"); }
    }

    @Implements(AdmobIntMedAdsAndroid.class)
    public static class Int {
        @Implementation protected static void onIntLoaded() { calls.add("i.loaded"); }
        @Implementation protected static void onIntFailedToLoad() { calls.add("i.failedToLoad"); }
        @Implementation protected static void onIntFailedToShow() { calls.add("i.failedToShow"); }
        @Implementation protected static void onIntClosed() { calls.add("i.closed"); }
    }

    @Implements(UnityIntMedAdsAndroid.class)
    public static class Unity {
        @Implementation protected static void onIntLoaded() { calls.add("u.loaded"); }
        @Implementation protected static void onIntFailedToLoad() { calls.add("u.failedToLoad"); }
        @Implementation protected static void onIntFailedToShow() { calls.add("u.failedToShow"); }
        @Implementation protected static void onIntClosed() { calls.add("u.closed"); }
    }

    @Before
    public void start() {
        // Clearing first keeps callbacks from an earlier test out of this test's takes.
        calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Runs main-thread work until n calls reached the C++ side (or 20 s passed) and hands them over. */
    static List<String> take(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        // The do-while idles at least once, so take(0) still runs pending work and catches any
        // callback that should not come.
        do {
            shadowOf(getMainLooper()).idle();
        } while (calls.size() < n && System.currentTimeMillis() < end && sleep());
        // Copies the list before clearing it, so the caller's list is not changed by later
        // callbacks.
        List<String> got = new ArrayList<>(calls);
        calls.clear();
        return got;
    }

    static boolean sleep() throws InterruptedException {
        Thread.sleep(50);
        return true;
    }

    @Test
    public void appOpenAd() throws Exception {
        // A show before any load is expected to give no callback.
        AdmobAppOpenAdsAndroid.showAppOpenAd();
        AdmobAppOpenAdsAndroid.loadAppOpenAds("");
        assertEquals(asList("a.failedToLoad"), take(1));
        AdmobAppOpenAdsAndroid.loadAppOpenAds("open");
        assertEquals(asList("a.loaded"), take(1));
        assertTrue(AdmobAppOpenAdsAndroid.isAppOpenAdLoaded());
        // A load while an ad is already loaded gives no callback.
        AdmobAppOpenAdsAndroid.loadAppOpenAds("open");
        assertEquals(asList(), take(0));
        AdmobAppOpenAdsAndroid.showAppOpenAd();
        assertEquals(asList("a.show", "a.closed"), take(2));
        assertFalse(AdmobAppOpenAdsAndroid.isAppOpenAdLoaded());
        AdmobAppOpenAdsAndroid.loadAppOpenAds("open");
        assertEquals(asList("a.loaded"), take(1));
        // A second show while the ad is up fails, lets the ad go and the load run again.
        AdmobAppOpenAdsAndroid.showAppOpenAd();
        AdmobAppOpenAdsAndroid.showAppOpenAd();
        assertEquals(asList("a.show", "a.failedToShow", "a.closed"), take(3));
        AdmobAppOpenAdsAndroid.loadAppOpenAds("open");
        assertEquals(asList("a.loaded"), take(1));
    }

    @Test
    public void admobInterstitial() throws Exception {
        // As with app-open, a show before a load gives no callback.
        AdmobIntMedAdsAndroid.showIntAd();
        AdmobIntMedAdsAndroid.loadIntAds("int");
        assertEquals(asList("i.loaded"), take(1));
        assertTrue(AdmobIntMedAdsAndroid.isIntAdLoaded());
        AdmobIntMedAdsAndroid.showIntAd();
        // Unlike app-open, no show callback is expected. The second show gives failedToShow, and
        // then the first ad closes.
        AdmobIntMedAdsAndroid.showIntAd();
        assertEquals(asList("i.failedToShow", "i.closed"), take(2));
        assertFalse(AdmobIntMedAdsAndroid.isIntAdLoaded());
        AdmobIntMedAdsAndroid.loadIntAds("int");
        assertEquals(asList("i.loaded"), take(1));
        // A failed load also leaves no ad loaded.
        AdmobIntMedAdsAndroid.loadIntAds("");
        assertEquals(asList("i.failedToLoad"), take(1));
        assertFalse(AdmobIntMedAdsAndroid.isIntAdLoaded());
    }

    @Test
    public void unityInterstitial() throws Exception {
        // Loading before initUnityAds is expected to fail.
        UnityIntMedAdsAndroid.loadIntAds("p1");
        assertEquals(asList("u.failedToLoad"), take(1));
        UnityIntMedAdsAndroid.initUnityAds("game");
        UnityIntMedAdsAndroid.loadIntAds("p1");
        assertEquals(asList("u.loaded"), take(1));
        // Loaded state is kept per placement.
        assertTrue(UnityIntMedAdsAndroid.isIntAdLoaded("p1"));
        assertFalse(UnityIntMedAdsAndroid.isIntAdLoaded("p2"));
        UnityIntMedAdsAndroid.showIntAd("p2");
        assertEquals(asList("u.failedToShow"), take(1));
        UnityIntMedAdsAndroid.showIntAd("p1");
        // A successful Unity show reports only closed, and afterwards p1 is no longer loaded.
        assertEquals(asList("u.closed"), take(1));
        assertFalse(UnityIntMedAdsAndroid.isIntAdLoaded("p1"));
    }
}
