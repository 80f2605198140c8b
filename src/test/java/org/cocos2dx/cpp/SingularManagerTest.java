/*
 * Tests SingularManager's start guards, its event and revenue tracking and its MAX revenue
 * listener, reading what reached the Singular stub through ApplovinMaxAdsTest.log.
 * ApplovinMaxAdsTest.start provides the activity that a successful start needs.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.ApplovinMaxAdsTest.log;
import static org.cocos2dx.cpp.ApplovinMaxAdsTest.start;
import static org.junit.Assert.*;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

import org.cocos2dx.cpp.ads.applovinmax.interstitial.mediation.ApplovinMaxIntMedAdsAndroid;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** SingularManager keeps its start in a static field: the guards run first, in a fresh JVM. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SingularManagerTest {
    /**
     * Before the activity exists, start and the tracking calls are expected to leave no trace.
     */
    @Test public void a_startsOnceWithKeySecretAndActivity() throws Exception {
        SingularManager.start("k", "s", false);
        SingularManager.trackEvent("e");
        SingularManager.trackRevenue(1, "USD", "p");
        SingularManager.MAX_REVENUE_LISTENER.onAdRevenuePaid(new MaxAd("u", MaxAdFormat.BANNER, "n", "p", 1));
        start();
        SingularManager.start("", "s", false);
        SingularManager.start("k", null, false);
        assertEquals("", log("Singular"));
        // A blank key gives the one "init refused" line. The start with logging on then succeeds,
        // and the k2 start changes nothing.
        SingularManager.start(" ", "s", false);
        assertFalse(SingularManager.isStarted());
        SingularManager.start("k", "s", true);
        SingularManager.start("k2", "s2", false);
        assertTrue(SingularManager.isStarted());
        assertEquals("init refused: no context, key or secret\ninit key=k logging=true level=4\n", log("Singular"));
    }

    @Test public void b_tracksEventsAndRevenue() throws Exception {
        start();
        SingularManager.start("k", "s", false);
        SingularManager.trackEvent("level_up");
        // An empty event name and a zero amount are expected to send nothing, and a null product
        // gives a bare revenue line.
        SingularManager.trackEvent("");
        SingularManager.trackRevenue(1.99, "USD", "gems");
        SingularManager.trackRevenue(0.99, "EUR", null);
        SingularManager.trackRevenue(0, "USD", "gems");
        // The regex drops the init lines, so only the tracking lines are compared.
        assertEquals("event level_up\nrevenue 1.99 USD sku=gems name=gems category=iap quantity=1 price=1.99\nrevenue 0.99 EUR\n",
                log("Singular").replaceAll("(?m)^init.*\n", ""));
    }

    @Test public void c_sendsMaxAdRevenue() throws Exception {
        start();
        SingularManager.start("k", "s", false);
        // Showing an interstitial through MAX is expected to reach the listener with unit m and
        // type INTER.
        ApplovinMaxIntMedAdsAndroid.loadIntAds("m");
        ApplovinMaxIntMedAdsAndroid.showIntAd();
        MaxAdRevenueListener l = SingularManager.MAX_REVENUE_LISTENER;
        // Zero revenue sends nothing. An empty network, a null unit or format and an empty
        // placement are each left out of the line.
        l.onAdRevenuePaid(new MaxAd("u", MaxAdFormat.BANNER, "net", "pl", 0));
        l.onAdRevenuePaid(new MaxAd("u", MaxAdFormat.BANNER, "", "pl", 0.5));
        l.onAdRevenuePaid(new MaxAd(null, null, "net", "", 0.2));
        assertEquals("adRevenue AppLovin 0.001 USD network=AppLovin unit=m type=INTER\n"
                + "adRevenue AppLovin 0.5 USD unit=u placement=pl type=BANNER\nadRevenue AppLovin 0.2 USD network=net\n",
                log("Singular").replaceAll("(?m)^init.*\n", ""));
    }
}
