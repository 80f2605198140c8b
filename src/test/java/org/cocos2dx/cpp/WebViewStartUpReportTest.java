/*
 * Shadows WebViewCompat.startUpWebView so that it answers at once with a fixed result, then checks
 * how WebViewWarmup reports UI-thread start-up to Crashlytics. instrumentedPackages lets the
 * shadow take effect in androidx.webkit and in the app package. The result gives 40 ms in all, a
 * null longest task, four UI-thread start locations and no non-UI list. The test expects two
 * starters to be printed and all four to be counted.
 */
package org.cocos2dx.cpp;

import android.content.Context;

import androidx.webkit.StartUpLocation;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewOutcomeReceiver;
import androidx.webkit.WebViewStartUpConfig;
import androidx.webkit.WebViewStartUpResult;
import androidx.webkit.WebViewStartupException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"org.cocos2dx.cpp", "androidx.webkit"}, shadows = WebViewStartUpReportTest.Provider.class)
public class WebViewStartUpReportTest {
    /** A WebView provider with an asynchronous start-up, which Robolectric's WebView lacks. */
    @Implements(WebViewCompat.class)
    public static class Provider {
        @Implementation
        protected static void startUpWebView(Context context, WebViewStartUpConfig config,
                WebViewOutcomeReceiver<WebViewStartUpResult, WebViewStartupException> receiver) {
            // Each location supplies a Throwable whose stack shows where WebView was started. The
            // four cases are application frames with a repeat, no stack, framework frames only,
            // and a late caller.
            List<StartUpLocation> starts = Arrays.asList(
                    () -> stack(frame("android.webkit.WebView", "<init>", 1), frame("com.game.Menu", "open", 7),
                            frame("com.game.Menu", "open", 7), frame("com.game.Main", "onCreate", 3)),
                    () -> null,
                    () -> stack(frame("android.webkit.WebView", "<init>", 1), frame("android.app.Activity", "performCreate", 2),
                            frame("android.os.Looper", "loop", 5)),
                    () -> stack(frame("com.game.Late", "run", 9)));
            // The receiver is called before startUpWebView returns. The null longest task checks
            // that null is printed as it is.
            receiver.onResult(new WebViewStartUpResult() {
                @Override public Long getTotalTimeInUiThreadMillis() { return 40L; }
                @Override public Long getMaxTimePerTaskInUiThreadMillis() { return null; }
                @Override public List<StartUpLocation> getUiThreadBlockingStartUpLocations() { return starts; }
                @Override public List<StartUpLocation> getNonUiThreadBlockingStartUpLocations() { return null; }
            });
        }

        static StackTraceElement frame(String cls, String method, int line) {
            return new StackTraceElement(cls, method, "F.java", line);
        }

        /**
         * Replaces the new Throwable's own stack with the given frames.
         */
        static Throwable stack(StackTraceElement... frames) {
            Throwable t = new Throwable();
            t.setStackTrace(frames);
            return t;
        }
    }

    @Test
    public void uiTimeAndFirstTwoUiThreadStartersAreReported() throws Exception {
        WebViewWarmup.begin(RuntimeEnvironment.getApplication());
        WebViewGateTest.awaitOpen(true);
        String crash = WebViewGateTest.logs("FirebaseCrashlytics");
        assertTrue(crash.contains("webview_warmup=ready (ui total 40 ms, longest task null ms)"));
        // Application callers, repeats collapsed; a stack of framework frames only names its origin.
        assertTrue(crash.contains("UI-thread start by: com.game.Menu.open:7 < com.game.Main.onCreate:3\n"));
        assertTrue(crash.contains("webview_ui_starter=com.game.Menu.open:7\n"));
        // A stack of framework frames only is named by its origin, with Looper.loop left out.
        assertTrue(crash.contains("UI-thread start by: android.webkit.WebView.<init>:1 < android.app.Activity.performCreate:2\n"));
        // Reports stop at two starters, so the fourth one is only counted. The null location is
        // skipped but also counted.
        assertFalse(crash.contains("com.game.Late"));
        assertTrue(crash.contains("UI-thread starts in all: 4"));
    }
}
