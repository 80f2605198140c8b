/*
 * Checks MainThreadWatchdog, which watches the main thread from its own thread and reports late
 * pongs to the log and to Crashlytics. The first test runs on the main thread and never idles the
 * looper while it moves Robolectric's clock, so the watchdog sees a blocked main thread. Idling
 * then lets the pending pong run, which counts as recovery. count and await read ShadowLog, and
 * await waits in real time because the watchdog reports from another thread. The second test feeds
 * made-up stacks to callers and origin.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MainThreadWatchdogTest {
    private static long count(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    /**
     * Fails once 5 s of real time pass without n matching lines.
     */
    private static void await(String tag, String prefix, long n) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5_000;
        while (count(tag, prefix) < n) {
            assertTrue("no " + prefix, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    @Test
    public void busyMainThreadIsReportedAsStallThenAnrThenRecoveryUntilTheLastActivityStops() throws Exception {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        // The main thread (this one) runs no pong while the clock moves on.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2_600));
        // 2,600 ms without a pong is expected to give stall #1.
        await("MainThreadWatchdog", "[MainStall] stall #1 late=", 1);
        await("FirebaseCrashlytics", "setCustomKey: main_stall_count=1", 1);
        String report = ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .filter(l -> l.msg.startsWith("log: [MainStall] stall")).findFirst().get().msg;
        // The main stack shows await, because that is where this thread is sleeping.
        assertTrue(report, report.contains(" top=AppActivity main: ") && report.contains("MainThreadWatchdogTest.await"));
        await("FirebaseCrashlytics", "setCustomKey: main_stall_by=org.cocos2dx.cpp.MainThreadWatchdogTest.", 1);
        // 5,100 ms late in all is expected to give the anr-line.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2_500));
        await("MainThreadWatchdog", "[MainStall] anr-line #1", 1);
        shadowOf(Looper.getMainLooper()).idle();
        await("FirebaseCrashlytics", "log: [MainStall] recovered, stall #1", 1);

        // Reports stop at 20 per process; the stall count goes on.
        Field reports = MainThreadWatchdog.class.getDeclaredField("sReports");
        reports.setAccessible(true);
        // Setting the counter to 19 makes stall #2 use the last report, so no second anr-line may
        // follow it.
        reports.setInt(null, 19);
        ShadowSystemClock.advanceBy(Duration.ofMillis(5_100));
        await("MainThreadWatchdog", "[MainStall] stall #2", 1);
        Thread.sleep(1_500);
        assertEquals(1, count("MainThreadWatchdog", "[MainStall] anr-line"));
        shadowOf(Looper.getMainLooper()).idle();
        await("MainThreadWatchdog", "[MainStall] recovered, stall #2", 1);

        // With no started activity left, another 10 s on the clock gives no stall #3.
        app.pause().stop();
        assertEquals(0, MainThreadWatchdog.getStartedActivities());
        ShadowSystemClock.advanceBy(Duration.ofMillis(10_000));
        Thread.sleep(1_500);
        assertEquals(0, count("MainThreadWatchdog", "[MainStall] stall #3"));
    }

    /**
     * A line number of -2 is Java's marker for a native method.
     */
    private static StackTraceElement f(String cls, String method, int line) {
        return new StackTraceElement(cls, method, "F.java", line);
    }

    @Test
    public void callersSkipFrameworkAndRepeatsAndOriginTrimsLooperPlumbing() {
        StackTraceElement[] stack = {
            f("java.lang.Object", "wait", 1), f("com.game.Net", "read", -2), f("com.game.Net", "read", -2),
            f("com.game.Io", "pull", 7), f("android.os.Handler", "dispatchMessage", 3), f("com.game.Loop", "tick", 9),
            f("android.os.Looper", "loop", 4), f("android.app.ActivityThread", "main", 5),
        };
        // callers skips framework frames and the repeated Net.read, then takes up to n application
        // frames joined by " < ". With n = 6 it stops at Loop.tick because no application frame
        // follows, and a stack of framework frames only gives "".
        assertEquals("com.game.Net.read(native) < com.game.Io.pull:7", MainThreadWatchdog.callers(stack, 2));
        assertEquals("com.game.Net.read(native) < com.game.Io.pull:7 < com.game.Loop.tick:9", MainThreadWatchdog.callers(stack, 6));
        assertEquals("", MainThreadWatchdog.callers(new StackTraceElement[] {stack[0], stack[4]}, 6));
        // origin takes the n frames just above Looper.loop, leaving out the loop and
        // ActivityThread.main. A stack of only those two frames gives "looper", and an empty stack
        // gives "".
        assertEquals("android.os.Handler.dispatchMessage:3 < com.game.Loop.tick:9", MainThreadWatchdog.origin(stack, 2));
        assertEquals("looper", MainThreadWatchdog.origin(new StackTraceElement[] {stack[6], stack[7]}, 3));
        assertEquals("", MainThreadWatchdog.origin(new StackTraceElement[0], 3));
    }
}
