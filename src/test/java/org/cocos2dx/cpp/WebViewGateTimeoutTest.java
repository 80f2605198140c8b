/*
 * Checks that a start-up whose result never arrives still opens the gate by itself after about 20
 * s. The held call then runs on the gate thread, and the timeout is logged to Crashlytics.
 */
package org.cocos2dx.cpp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WebViewGateTimeoutTest {
    @Test
    public void startUpThatNeverReportsOpensAfter20s() throws Exception {
        long t0 = System.currentTimeMillis();
        WebViewWarmup.run(WebViewGateTest.rec("a"));
        // The main looper is never idled, so the start-up's answer, posted to it, never arrives.
        WebViewWarmup.begin(RuntimeEnvironment.getApplication());
        WebViewGateTest.awaitOpen(false);
        // 19,500 ms leaves half a second of slack below 20 s.
        assertTrue(System.currentTimeMillis() - t0 >= 19_500);
        assertEquals("[a@webview-gate]", WebViewGateTest.ran.toString());
        assertTrue(WebViewGateTest.logs("FirebaseCrashlytics").contains("webview_warmup=timeout after"));
    }
}
