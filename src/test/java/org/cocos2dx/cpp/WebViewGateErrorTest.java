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
        WebViewWarmup.run(WebViewGateTest.rec("a"));
        // A context without resources: the WebView cannot be made.
        WebViewWarmup.begin(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public Context getApplicationContext() { return new ContextWrapper(null); }
        });
        WebViewGateTest.awaitOpen(true);
        assertEquals("[a@webview-gate]", WebViewGateTest.ran.toString());
        assertTrue(WebViewGateTest.logs("WebViewWarmup").contains("start-up error"));
        assertTrue(WebViewGateTest.logs("FirebaseCrashlytics").contains("log: [WebViewWarmup] error (WebView start-up failed"));
    }
}
