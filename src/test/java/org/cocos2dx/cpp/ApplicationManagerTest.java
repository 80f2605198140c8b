/*
 * Robolectric tests of ApplicationManager's static helpers, each run against a freshly launched
 * AppActivity. They cover device details, memory and network checks, the country-code fallback
 * chain, store links, and the pass-through of logs, crash-report keys and toasts. Intents that
 * were started are read back in order from the activity's shadow.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {
    /**
     * Expected web link for com.other.game with the source "menu"; the referrer value is
     * URL-encoded, so "=" appears as %3D.
     */
    private static final String WEB = "http://play.google.com/store/apps/details?id=com.other.game&referrer=utm_source%3Dmenu";
    private static final String MARKET = "market://details?id=com.other.game&referrer=utm_source%3Dmenu";
    private AppActivity activity;
    private ShadowActivity started;
    private ShadowPackageManager packages;

    /**
     * A new activity for each test, so getNextStartedActivity only sees intents started by the
     * current test.
     */
    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        started = shadowOf(activity);
        packages = shadowOf(activity.getPackageManager());
    }

    /**
     * Builds a ResolveInfo for the named package, with activity name pkg + ".Main" and both
     * package fields set to pkg.
     */
    private static ResolveInfo handler(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.packageName = pkg;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    /**
     * True only if some log line under the tag equals msg exactly, not merely when it starts with
     * it.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void deviceHelpersReadTheDevice() {
        assertEquals(Build.BRAND + "-" + Build.MODEL, ApplicationManager.getDeviceName());
        assertEquals(Build.VERSION.RELEASE, ApplicationManager.getDeviceOSVersion());
        // The UDID is read from Settings.Secure's android_id, so writing it here fixes the
        // expected value.
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "a1b2");
        assertEquals("a1b2", ApplicationManager.getDeviceUDID());
        assertEquals(1, ApplicationManager.getVersionCode());
        assertEquals("1.0", ApplicationManager.getVersionName());

        ActivityManager am = activity.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 MB in bytes: 4096 << 20 is 4096 × 1,048,576, which totalMemoryMB reports back as
        // 4096.
        memory.totalMem = 4096L << 20;
        shadowOf(am).setMemoryInfo(memory);
        assertEquals(4096, ApplicationManager.totalMemoryMB());
        // 4096 MB is not low-RAM but 3072 MB is, so the cut-off lies between the two.
        assertFalse(ApplicationManager.isLowRamDevice());
        memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3072L << 20;
        shadowOf(am).setMemoryInfo(memory);
        assertTrue(ApplicationManager.isLowRamDevice());

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network counts as online; with no active network at all, the check
        // turns false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ApplicationManager.isConnectedToInternet());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ApplicationManager.isConnectedToInternet());

        assertFalse(ApplicationManager.isGameInstalledWithPackageName("com.other.game"));
        PackageInfo game = new PackageInfo();
        game.packageName = "com.other.game";
        packages.installPackage(game);
        assertTrue(ApplicationManager.isGameInstalledWithPackageName("com.other.game"));
    }

    @Test
    public void countryCodeComesFromSimThenNetworkOrCdmaOperatorThenLocale() {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The SIM country comes first and is lowercased: "FR" gives "fr".
        shadowOf(phone).setSimCountryIso("FR");
        assertEquals("fr", ApplicationManager.getUserCountryCode());
        // With the SIM country empty on a GSM phone, the network country "DE" is used instead.
        shadowOf(phone).setSimCountryIso("");
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(phone).setNetworkCountryIso("DE");
        assertEquals("de", ApplicationManager.getUserCountryCode());
        // On a CDMA phone the home-operator numeric from system properties decides; the test
        // expects "450050" to give "kr".
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        ShadowSystemProperties.override("ro.cdma.home.operator.numeric", "450050");
        assertEquals("kr", ApplicationManager.getUserCountryCode());
        // An operator numeric that the code does not map falls back to the locale's region, so
        // es-rES gives "es".
        ShadowSystemProperties.override("ro.cdma.home.operator.numeric", "999999");
        RuntimeEnvironment.setQualifiers("es-rES");
        assertEquals("es", ApplicationManager.getUserCountryCode());
        // With a language but no region in the locale, the test expects the final default "01".
        RuntimeEnvironment.setQualifiers("es");
        assertEquals("01", ApplicationManager.getUserCountryCode());
    }

    @Test
    public void storeLinksOpenTheStoreAppOrFallBackToTheWebPage() {
        // With no store handler registered yet, Option1 starts the web link with the referrer.
        ApplicationManager.openPlayStoreOption1("com.other.game", "menu");
        assertEquals(WEB, started.getNextStartedActivity().getDataString());

        // Registering the store package for the market link lets the next call resolve it and aim
        // the intent at that package.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), handler("com.android.vending"));
        ApplicationManager.startGameFromPlayStoreWithPackageName("com.other.game", "menu");
        Intent market = started.getNextStartedActivity();
        assertEquals(MARKET, market.getDataString());
        assertEquals("com.android.vending", market.getComponent().getPackageName());

        // com.other.game is not installed in this test, and the call opens the market link without
        // a referrer, with NEW_TASK set.
        ApplicationManager.startInstalledGameWithPackageName("com.other.game");
        Intent store = started.getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With no activity for the market link, the web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric start only intents that resolve; here neither
        // the market link nor the web link resolves, so nothing starts.
        ApplicationManager.openPlayStoreOption2("com.other.unknown", "menu");
        assertNull(started.getNextStartedActivity());
        String web = WEB.replace("other.game", "other.unknown");
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), handler("com.browser"));
        ApplicationManager.openPlayStoreOption2("com.other.unknown", "menu");
        assertEquals(web, started.getNextStartedActivity().getDataString());
        // The rating page uses https and carries no referrer, unlike WEB; it is registered first
        // because unresolved intents are not started.
        String rateWeb = "https://play.google.com/store/apps/details?id=com.example.dinowater";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rateWeb)), handler("com.browser"));
        ApplicationManager.showPopUpRate();
        assertEquals(rateWeb, started.getNextStartedActivity().getDataString());
    }

    @Test
    public void reviewCrashReportsAndToastReachTheirServices() {
        ApplicationManager.inAppReview();
        assertTrue(logged("ReviewManager", "launchReviewFlow for AppActivity"));
        assertTrue(logged("ApplicationManager", "FPG test inAppReview launchTask successfull reviewInfo: 0"));

        // The message comes first and the tag second; the recorded line reads "E/Net: timeout" at
        // error level.
        ApplicationManager.log("timeout", "Net");
        // recordNonFatal folds the domain, code and message into one exception text: "net/404: not
        // found".
        ApplicationManager.recordNonFatal("net", 404, "not found");
        ApplicationManager.setString("level", "7");
        // The email and user name become custom keys, while the identifier becomes the Crashlytics
        // user id.
        ApplicationManager.setUserEmail("a@b.c");
        ApplicationManager.setUserIdentifier("id-9");
        ApplicationManager.setUserName("dino");
        for (String line : new String[] {"log: E/Net: timeout", "recordException: net/404: not found",
                "setCustomKey: level=7", "setCustomKey: email=a@b.c", "setUserId: id-9", "setCustomKey: username=dino"}) {
            assertTrue(line, logged("FirebaseCrashlytics", line));
        }

        ApplicationManager.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
