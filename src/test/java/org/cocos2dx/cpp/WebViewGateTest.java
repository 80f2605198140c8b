/*
 * Tests WebViewWarmup's gate: calls made before start-up are held, replayed in order once the gate
 * opens, and run at once after that. rec, awaitOpen and logs also serve the other gate tests and
 * the notification tests.
 */
package org.cocos2dx.cpp;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewGateTest {
    /**
     * ran and at are parallel lists, so at.get(i) is the time when ran.get(i) ran. Both are added
     * under the lock on ran, so a pair stays together when two threads record at once.
     */
    static final List<String> ran = new ArrayList<>();
    static final List<Long> at = new ArrayList<>();

    static Runnable rec(String name) {
        return () -> { synchronized (ran) { ran.add(name + "@" + (Looper.myLooper() == Looper.getMainLooper() ? "main" : Thread.currentThread().getName())); at.add(System.currentTimeMillis()); } };
    }

    /**
     * When idle is true, each round idles the main looper so that results posted there arrive. The
     * final idle runs any main-thread work still queued.
     */
    static void awaitOpen(boolean idle) throws Exception {
        long end = System.currentTimeMillis() + 25_000;
        while (!WebViewWarmup.isOpen() && System.currentTimeMillis() < end) {
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(WebViewWarmup.isOpen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) sb.append(i.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void heldCallsReplayInOrderOnceStartedThenRunAtOnce() throws Exception {
        WebViewWarmup.run(rec("a"));
        WebViewWarmup.runOnUiThread(rec("b"));
        // A throwing call is expected to be reported and not to stop c from running.
        WebViewWarmup.run(() -> { throw new IllegalStateException("boom"); });
        WebViewWarmup.run(rec("c"));
        WebViewWarmup.runOnUiThread(rec("d"));
        assertTrue(ran.isEmpty());
        Robolectric.buildActivity(AppActivity.class).setup();
        awaitOpen(true);
        long opened = System.currentTimeMillis();
        List<String> drain = new ArrayList<>(), main = new ArrayList<>();
        for (String r : ran) (r.endsWith("@main") ? main : drain).add(r);
        assertEquals(List.of("a@webview-gate", "c@webview-gate"), drain);
        assertEquals(List.of("b@main", "d@main"), main);
        // Each runOnUiThread call runs after the run call that was queued before it.
        assertTrue(ran.indexOf("a@webview-gate") < ran.indexOf("b@main") && ran.indexOf("c@webview-gate") < ran.indexOf("d@main"));
        // d ran at least 950 ms after a, and the gate opened at least 1,900 ms after a.
        assertTrue(at.get(ran.indexOf("d@main")) - at.get(0) >= 950 && opened - at.get(0) >= 1900);
        String crash = logs("FirebaseCrashlytics");
        assertTrue(crash.contains("queued call failed: java.lang.IllegalStateException: boom"));
        // Robolectric's WebView has no asynchronous start-up, so androidx.webkit takes its fallback.
        assertTrue(crash.contains("webview_warmup=ready (fallback path)"));

        WebViewWarmup.run(rec("e"));
        WebViewWarmup.runOnUiThread(rec("f"));
        // After the gate opens, both calls run on the caller's thread, right after the four
        // replayed calls.
        assertEquals(List.of("e@main", "f@main"), ran.subList(4, 6));
    }
}
