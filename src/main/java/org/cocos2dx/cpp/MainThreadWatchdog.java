/*
 * install registers lifecycle callbacks that count started activities and call start or stop, so a
 * single daemon thread runs while the count is above zero. That thread's loop posts sPong, sleeps,
 * and measures how long ago the main thread last ran it. It moves through a stall state: a report
 * at the stall threshold, at most one more at the ANR line, and a recovery line once pongs return.
 * capture builds each report from the main stack, where formatMain, callers, origin and topFrame
 * reduce frames to short class.method:line text. Package-visible setters and runWatchdogLoop let
 * tests set the state and run the loop directly.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

/**
 * Watchdog for the process main (UI) thread.
 *
 * Posts a pong Runnable to the main thread every second; when the last pong
 * is older than the stall threshold, the main thread's stack (and that of a
 * GL thread, if one is found) is captured, logged locally and sent to
 * Crashlytics as a log line plus custom keys. A pong that arrives after the
 * stall logs a recovery line.
 *
 * The watchdog runs only while at least one Activity is started.
 */
public final class MainThreadWatchdog
{
    private static final String TAG = "MainThreadWatchdog";

    private static final long PING_MS = 1000L;     // token post / check interval
    private static final long STALL_MS = 2500L;    // starve time that counts as a stall
    private static final long ANR_LINE_MS = 5000L; // starve time treated as a likely ANR
    private static final int MAX_FRAMES = 12;      // frames shown per stack
    private static final int HEAD_FRAMES = 8;      // leading frames kept when truncating a deep stack
    private static final int CALLER_FRAMES = 6;    // app-visible caller frames shown per report
    private static final int MAX_REPORTS_PER_SESSION = 20; // cap on reports per process

    private static volatile String sTopActivity = "";
    private static volatile boolean sRunning = false;
    /**
     * Written by the main thread through sPong and read by the watchdog thread; volatile makes
     * each new value visible across the two.
     */
    private static volatile long sLastPong = 0L;
    /**
     * Changed only from lifecycle callbacks, which run on the main thread, and from the package
     * setters.
     */
    private static int sStartedActivities = 0;
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the synchronized start and stop.
     */
    private static Thread sThread = null;
    private static int sReports = 0;  // watchdog-thread only
    private static int sStalls = 0;   // watchdog-thread only
    private static boolean sInstalled = false;

    private static final Runnable sPong = new Runnable()
    {
        @Override
        public void run()
        {
            sLastPong = SystemClock.uptimeMillis();
        }
    };

    private MainThreadWatchdog()
    {
    }

    /**
     * A second call, or a null app, returns without registering the callbacks again.
     */
    public static synchronized void install(Application app)
    {
        if (sInstalled || app == null)
        {
            return;
        }
        sInstalled = true;

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override public void onActivityResumed(Activity a)
            {
                sTopActivity = a.getClass().getSimpleName();
            }
            @Override public void onActivityStarted(Activity a)
            {
                sStartedActivities++;
                sTopActivity = a.getClass().getSimpleName();
                if (!(a instanceof AppActivity))
                {
                    FirebaseManager.crashlyticsLog("[lifecycle] started " + a.getClass().getName());
                }
                // start does nothing when the thread is already running, so each further started
                // activity only raises the count.
                start();
            }
            @Override public void onActivityStopped(Activity a)
            {
                // Keeps the count from going below zero when a stop arrives without a counted
                // start, for example for an activity started before install.
                if (sStartedActivities > 0)
                {
                    sStartedActivities--;
                }
                if (!(a instanceof AppActivity))
                {
                    FirebaseManager.crashlyticsLog("[lifecycle] stopped " + a.getClass().getName());
                }
                if (sStartedActivities == 0)
                {
                    stop();
                }
            }
            @Override public void onActivityCreated(Activity a, Bundle b)
            {
            }
            @Override public void onActivityPaused(Activity a)
            {
            }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b)
            {
            }
            @Override public void onActivityDestroyed(Activity a)
            {
            }
        });
    }

    public static synchronized void start()
    {
        if (sRunning)
        {
            return;
        }
        sRunning = true;
        // Resets the pong time so the first check does not measure from an old value left by an
        // earlier run.
        sLastPong = SystemClock.uptimeMillis();
        sThread = new Thread(new Runnable()
        {
            @Override public void run()
            {
                loop();
            }
        }, "ITIW-main-watchdog");
        // As a daemon the thread does not keep the process alive, and minimum priority keeps it
        // from competing with the game threads.
        sThread.setDaemon(true);
        sThread.setPriority(Thread.MIN_PRIORITY);
        sThread.start();
    }

    public static synchronized void stop()
    {
        // Clearing the flag first and then interrupting wakes the sleeping loop, which returns on
        // the interrupt or on its flag check.
        sRunning = false;
        if (sThread != null)
        {
            sThread.interrupt();
            sThread = null;
        }
    }

    /**
     * With a 1000 ms ping, a main thread that blocks just after running a pong is first seen
     * starved for about 3000 ms, which is at least 2500, so it reports "stall". The check near
     * 5000 ms reports "anr-line" once. Once a pong runs again, the next check under 2500 ms logs
     * recovery.
     */
    private static void loop()
    {
        boolean inStall = false;
        boolean anrLoggedThisStall = false;
        while (sRunning)
        {
            // Pongs posted while the main thread is blocked queue up, and the first to run moves
            // sLastPong to the time it actually ran.
            sMain.post(sPong);
            try
            {
                Thread.sleep(PING_MS);
            }
            catch (InterruptedException e)
            {
                return;
            }
            // Catches a stop that cleared the flag during the sleep, so no report follows a stop.
            if (!sRunning)
            {
                return;
            }

            long starvedMs = SystemClock.uptimeMillis() - sLastPong;
            if (!inStall && starvedMs >= STALL_MS)
            {
                inStall = true;
                anrLoggedThisStall = false;
                sStalls++;
                capture("stall", starvedMs);
            }
            else if (inStall && !anrLoggedThisStall && starvedMs >= ANR_LINE_MS)
            {
                anrLoggedThisStall = true;
                capture("anr-line", starvedMs);
            }
            else if (inStall && starvedMs < STALL_MS)
            {
                inStall = false;
                String recovered = "[MainStall] recovered, stall #" + sStalls;
                Log.w(TAG, recovered);
                FirebaseManager.crashlyticsLog(recovered);
            }
        }
    }

    /**
     * Runs only on the watchdog thread, which is why sReports and sStalls need no lock. Stall and
     * anr-line reports share the cap of 20; past it only recovery lines are logged.
     */
    private static void capture(String kind, long starvedMs)
    {
        if (sReports >= MAX_REPORTS_PER_SESSION)
        {
            return;
        }
        sReports++;

        Thread main = Looper.getMainLooper().getThread();
        // Taken from another thread, this is a snapshot whose top may already have moved on.
        StackTraceElement[] trace = main.getStackTrace();
        String top = topFrame(trace);

        StringBuilder sb = new StringBuilder(640);
        sb.append("[MainStall] ").append(kind)
          .append(" #").append(sStalls)
          .append(" late=").append(starvedMs).append("ms")
          .append(" state=").append(main.getState())
          .append(" top=").append(sTopActivity)
          .append(" main: ").append(formatMain(trace));

        try
        {
            // Only the first thread whose name starts with GLThread or GL Thread is added. Any
            // throwable here is swallowed, so the report falls back to the main stack alone.
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            {
                String name = e.getKey().getName();
                if (name != null && (name.startsWith("GLThread") || name.startsWith("GL Thread")))
                {
                    sb.append(" | ").append(name).append('(').append(e.getKey().getState()).append("): ")
                      .append(format(e.getValue()));
                    break;
                }
            }
        }
        catch (Throwable ignored)
        {
        }

        // The message is cut to 1900 characters before logging.
        String msg = sb.length() > 1900 ? sb.substring(0, 1900) : sb.toString();
        Log.w(TAG, msg);
        FirebaseManager.crashlyticsLog(msg);
        FirebaseManager.crashlyticsSetKey("main_stall_top", top);
        // main_stall_by holds the innermost application frame, or "framework" when the stack has
        // none.
        String by = callers(trace, 1);
        FirebaseManager.crashlyticsSetKey("main_stall_by", by.isEmpty() ? "framework" : by);
        FirebaseManager.crashlyticsSetKey("main_stall_ms", Long.toString(starvedMs));
        FirebaseManager.crashlyticsSetKey("main_stall_count", Integer.toString(sStalls));
    }

    /** Compact main-thread stack for log lines: bounded frame count, class
     *  package prefixes stripped, application callers appended, or an origin
     *  hint when a truncated stack has no application caller. */
    private static String formatMain(StackTraceElement[] elements)
    {
        if (elements == null || elements.length == 0)
        {
            return "<no stack>";
        }
        StringBuilder sb = new StringBuilder(640);
        // 12 or fewer frames are all shown; 13 frames show 8 plus "+5", and 30 show 8 plus "+22".
        int shown = Math.min(MAX_FRAMES, elements.length);
        // deep stacks keep only a few leading frames; the application callers are appended below
        if (elements.length > MAX_FRAMES)
        {
            shown = HEAD_FRAMES;
        }
        for (int i = 0; i < shown; i++)
        {
            if (i > 0)
            {
                sb.append(" < ");
            }
            sb.append(shortName(elements[i]));
        }
        if (elements.length > shown)
        {
            sb.append(" < +").append(elements.length - shown);
        }
        String by = callers(elements, CALLER_FRAMES);
        if (!by.isEmpty())
        {
            sb.append(" | by: ").append(by);
        }
        else if (elements.length > shown)
        {
            sb.append(" | from: ").append(origin(elements, 3));
        }
        return sb.toString();
    }

    /**
     * Used for the GL thread; it shows up to 12 frames with no caller or origin suffix.
     */
    private static String format(StackTraceElement[] elements)
    {
        if (elements == null || elements.length == 0)
        {
            return "<no stack>";
        }
        StringBuilder sb = new StringBuilder(400);
        int shown = Math.min(MAX_FRAMES, elements.length);
        for (int i = 0; i < shown; i++)
        {
            if (i > 0)
            {
                sb.append(" < ");
            }
            sb.append(shortName(elements[i]));
        }
        if (elements.length > shown)
        {
            sb.append(" < +").append(elements.length - shown);
        }
        return sb.toString();
    }

    /**
     * "com.x.Foo" becomes "Foo", so a frame reads like "Foo.run:42". A class name ending in a dot
     * keeps its full text, native frames get "(native)" with no line, and a line number of zero or
     * less is left out.
     */
    private static String shortName(StackTraceElement e)
    {
        String cls = e.getClassName();
        int dot = cls.lastIndexOf('.');
        if (dot >= 0 && dot < cls.length() - 1)
        {
            cls = cls.substring(dot + 1);
        }
        String loc = qualifier(e, cls);
        return e.isNativeMethod() ? loc : loc + (e.getLineNumber() > 0 ? ":" + e.getLineNumber() : "");
    }

    /**
     * Same form as shortName but keeps the full class name, for the caller and origin chains.
     */
    private static String qualifiedName(StackTraceElement e)
    {
        String loc = qualifier(e, e.getClassName());
        return e.isNativeMethod() ? loc : loc + (e.getLineNumber() > 0 ? ":" + e.getLineNumber() : "");
    }

    private static String qualifier(StackTraceElement e, String cls)
    {
        String m = e.getMethodName();
        return e.isNativeMethod() ? cls + "." + m + "(native)" : cls + "." + m;
    }

    /**
     * A class with no package, or with any listed prefix, counts as framework; every other class
     * is treated as application code by callers.
     */
    private static boolean isFramework(String className)
    {
        return className.indexOf('.') < 0
            || className.startsWith("android.") || className.startsWith("androidx.") || className.startsWith("com.android.")
            || className.startsWith("java.") || className.startsWith("javax.") || className.startsWith("kotlin.")
            || className.startsWith("kotlinx.") || className.startsWith("dalvik.") || className.startsWith("libcore.")
            || className.startsWith("sun.") || className.startsWith("jdk.")
            || className.startsWith("org.chromium.") || className.startsWith("WV.") || className.startsWith("J.");
    }

    /**
     * These frames form the outer end of a main-thread stack below the first dispatched message.
     */
    private static boolean isLooperPlumbing(StackTraceElement e)
    {
        String cls = e.getClassName();
        return cls.startsWith("com.android.internal.os.")
            || cls.equals("java.lang.reflect.Method")
            || cls.equals("android.os.Looper")
            || cls.equals("android.os.Handler")
            || cls.equals("android.os.MessageQueue")
            || (cls.equals("android.app.ActivityThread") && "main".equals(e.getMethodName()));
    }

    /** Compact dotted chain of the innermost `max` application callers,
     *  consecutive duplicates collapsed. Empty when the stack has no
     *  application frames. */
    static String callers(StackTraceElement[] elements, int max)
    {
        // Returns an empty string for a null stack or a max of zero or less.
        if (elements == null || max <= 0)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(240);
        String last = null;
        int count = 0;
        for (StackTraceElement e : elements)
        {
            if (isFramework(e.getClassName()))
            {
                continue;
            }
            String q = qualifiedName(e);
            // Only back-to-back equal strings are collapsed, so a frame that repeats after a
            // different one appears again.
            if (q.equals(last))
            {
                continue;
            }
            if (count > 0)
            {
                sb.append(" < ");
            }
            sb.append(q);
            count++;
            last = q;
            if (count >= max)
            {
                break;
            }
        }
        return sb.toString();
    }

    /** Compact dotted chain of the outermost `max` frames above the looper
     *  plumbing; "looper" when the stack is nothing else. */
    static String origin(StackTraceElement[] elements, int max)
    {
        if (elements == null || elements.length == 0 || max <= 0)
        {
            return "";
        }
        int end = elements.length;
        // Strips plumbing from the outermost end: 10 frames whose last 4 are plumbing give end 6,
        // and with max 3 the chain is frames 3 to 5.
        while (end > 0 && isLooperPlumbing(elements[end - 1]))
        {
            end--;
        }
        if (end == 0)
        {
            return "looper";
        }
        StringBuilder sb = new StringBuilder(160);
        for (int i = Math.max(0, end - max); i < end; i++)
        {
            if (sb.length() > 0)
            {
                sb.append(" < ");
            }
            sb.append(qualifiedName(elements[i]));
        }
        return sb.toString();
    }

    /**
     * Skips frames that only show the thread waiting or parked and returns the first other frame.
     * An empty stack gives "idle", and a stack of only skipped frames falls back to its innermost
     * frame.
     */
    private static String topFrame(StackTraceElement[] elements)
    {
        if (elements == null || elements.length == 0)
        {
            return "idle";
        }
        for (StackTraceElement e : elements)
        {
            String c = e.getClassName();
            if (c.startsWith("android.os.MessageQueue")
                || c.startsWith("android.os.Looper")
                || c.startsWith("java.lang.Object")
                || c.startsWith("java.lang.Thread")
                || c.startsWith("jdk.internal.misc.Unsafe")
                || c.startsWith("sun.misc.Unsafe")
                || c.startsWith("java.util.concurrent.locks"))
            {
                continue;
            }
            return shortName(e);
        }
        return shortName(elements[0]);
    }

    /**
     * These package-visible accessors read or set the shared state directly, without going through
     * the lifecycle callbacks.
     */
    static int getStartedActivities()
    {
        return sStartedActivities;
    }

    static void setStartedActivities(int v)
    {
        sStartedActivities = v;
    }

    static void setLastPong(long v)
    {
        sLastPong = v;
    }

    static void setTopActivity(String s)
    {
        sTopActivity = s;
    }

    /**
     * Runs the loop on the calling thread; it returns at once unless sRunning is already true.
     */
    static void runWatchdogLoop()
    {
        loop();
    }
}
