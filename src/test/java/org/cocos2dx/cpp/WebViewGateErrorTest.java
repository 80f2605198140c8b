/*
 * Checks that a WebViewWarmup start-up that throws still opens the gate, runs the held call on the
 * gate thread and reports the failure to the log and to Crashlytics.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WebViewGateErrorTest {
    @Test
    public void failingStartUpIsReportedAndOpensGate() throws Exception {
        // Queued before begin, so it is held until the gate opens.
        WebViewWarmup.run(WebViewGateTest.rec("a"));
        // A context without a base: the start-up task throws on the background thread.
        WebViewWarmup.begin(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            // A wrapper with a null base makes the start-up fail with NullPointerException.
            @Override public Context getApplicationContext() { return new ContextWrapper(null); }
        });
        WebViewGateTest.awaitOpen(true);
        assertEquals("[a@webview-gate]", WebViewGateTest.ran.toString());
        assertTrue(WebViewGateTest.logs("WebViewWarmup").contains("start-up task failed"));
        assertTrue(WebViewGateTest.logs("FirebaseCrashlytics").contains("log: [WebViewWarmup] failed (NullPointerException)"));
    }
}
