package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import androidx.webkit.StartUpLocation;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewOutcomeReceiver;
import androidx.webkit.WebViewStartUpConfig;
import androidx.webkit.WebViewStartUpResult;
import androidx.webkit.WebViewStartupException;

/**
 * Holds back calls that may touch the Android WebView until its start-up has
 * finished, failed or timed out, then replays them.
 */
public final class WebViewWarmup {

    /** Time after which the gate opens regardless of the start-up outcome. */
    private static final long GATE_TIMEOUT_MS = 20_000L;
    /** How many UI-thread starters to log. */
    private static final int MAX_LOCATIONS = 2;
    /** Frames deep to walk when naming a starter. */
    private static final int MAX_LOCATION_FRAMES = 6;
    /** Gap between draining calls bound for the UI thread. */
    private static final long DRAIN_GAP_MS = 1_000L;

    private static final String TAG = "WebViewWarmup";

    private static final Object sLock = new Object();
    private static final ArrayList<QueuedCall> sQueue = new ArrayList<>();
    private static boolean sBegun = false;
    private static boolean sTimerArmed = false;
    private static boolean sDraining = false;
    /**
     * Written under sLock but read without it in enqueue's fast path and isOpen, hence volatile.
     */
    private static volatile boolean sOpen = false;
    /**
     * Zero means the clock never started; open then reports 0 ms.
     */
    private static volatile long sClockStart = 0L;

    private static final Handler sMain = new Handler(Looper.getMainLooper());

    /**
     * One daemon background thread for start-up work. An idle thread times
     * out, so it is not kept alive.
     */
    private static final Executor sBackground;

    static {
        // One thread with an unbounded queue runs start-up tasks one at a time, in the order they
        // were submitted.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 15L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "webview-warmup");
                thread.setDaemon(true);
                return thread;
            }
        });
        pool.allowCoreThreadTimeOut(true);
        sBackground = new Executor() {
            @Override
            public void execute(final Runnable task) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } catch (Throwable e) {
                            Log.w(TAG, "start-up task failed", e);
                            // A failing start-up task opens the gate at once.
                            open("failed (" + e.getClass().getSimpleName() + ")");
                        }
                    }
                });
            }
        };
    }

    private WebViewWarmup() {
    }

    /** Starts the WebView once, in the background; the gate opens when it reports back. */
    public static void begin(Context context) {
        // A null context neither arms the timer nor sets sBegun, so a later call can still begin.
        if (context == null) {
            return;
        }
        synchronized (sLock) {
            // Checked and set under the lock so concurrent callers start up only once.
            if (sBegun) {
                return;
            }
            sBegun = true;
        }
        // Armed before the start-up call, so the gate still opens after GATE_TIMEOUT_MS if that
        // call never reports back.
        armTimeout();
        try {
            WebViewCompat.startUpWebView(context.getApplicationContext(),
                    new WebViewStartUpConfig.Builder(sBackground).setShouldRunUiThreadStartUpTasks(true).build(),
                    new WebViewOutcomeReceiver<WebViewStartUpResult, WebViewStartupException>() {
                @Override
                public void onResult(WebViewStartUpResult result) {
                    open("ready" + describe(result));
                    reportUiThreadStarters(result);
                }

                @Override
                public void onError(WebViewStartupException error) {
                    Log.w(TAG, "start-up error", error);
                    open("error (" + error.getMessage() + ")");
                }
            });
        } catch (Throwable e) {
            // A synchronous failure opens the gate at once rather than waiting for the timer.
            Log.w(TAG, "start-up unavailable", e);
            open("unavailable (" + e.getClass().getSimpleName() + ")");
        }
    }

    /**
     * Arms a timer that opens the gate regardless, so queued calls are never
     * held forever.
     */
    private static void armTimeout() {
        synchronized (sLock) {
            if (sTimerArmed) {
                return;
            }
            sTimerArmed = true;
            // Runs once, so the clock measures from the first begin or enqueue, whichever came
            // first.
            sClockStart = SystemClock.uptimeMillis();
        }
        Thread timer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt cuts the wait short and opens the gate early.
                    Thread.sleep(GATE_TIMEOUT_MS);
                } catch (InterruptedException ignored) {
                }
                // Harmless if the gate already opened; open ignores repeat calls.
                open("timeout");
            }
        }, "webview-gate-timeout");
        timer.setDaemon(true);
        timer.start();
    }

    /**
     * Replays the queued calls in order; the gate counts as open once the
     * queue is empty.
     */
    private static void drain() {
        while (true) {
            QueuedCall next;
            synchronized (sLock) {
                if (sQueue.isEmpty()) {
                    // Set under the same lock enqueue checks, so every call either lands in the
                    // queue before this point or sees sOpen and runs inline. Calls queued while
                    // draining are replayed in order.
                    sOpen = true;
                    return;
                }
                next = sQueue.remove(0);
            }
            // Calls bound for the UI thread are posted rather than run on this
            // thread.
            if (next.postToMain) {
                sMain.post(next.task);
                // Space them out so they do not all land in a row.
                try {
                    // Each UI-bound call adds a second and the gate stays closed meanwhile. With 5
                    // such calls, the last is posted about 4 s after the first.
                    Thread.sleep(DRAIN_GAP_MS);
                } catch (InterruptedException ignored) {
                }
                continue;
            }
            try {
                // A failing call is logged and does not stop the rest of the drain.
                next.task.run();
            } catch (Throwable e) {
                Log.w(TAG, "queued call failed", e);
                FirebaseManager.crashlyticsLog("[" + TAG + "] queued call failed: " + e);
            }
        }
    }

    /**
     * Queues {@code task}, or reports that it should run immediately.
     *
     * @return false when the gate is open and the caller must run inline
     */
    private static boolean enqueue(Runnable task, boolean postToMain) {
        // Unlocked fast path; rechecked under the lock because open may run in between.
        if (sOpen) {
            return false;
        }
        synchronized (sLock) {
            if (sOpen) {
                return false;
            }
            sQueue.add(new QueuedCall(task, postToMain));
        }
        // Starts the timeout clock if it is not running yet.
        armTimeout();
        return true;
    }

    public static boolean isOpen() {
        return sOpen;
    }

    /** Opens the gate and runs everything that was held back. */
    private static void open(String state) {
        // Only one drainer, and only once.
        int held;
        synchronized (sLock) {
            // sDraining is never reset, so only the first outcome is logged and drained; later
            // timer or result callbacks return here.
            if (sDraining || sOpen) {
                return;
            }
            sDraining = true;
            held = sQueue.size();
        }
        long clockStart = sClockStart;
        // Clock started at 1000 and now 3500 gives "ready after 2500 ms, 3 queued". The count
        // leaves out calls queued during the drain.
        String line = state + " after " + (clockStart != 0 ? SystemClock.uptimeMillis() - clockStart : 0)
                + " ms, " + held + " queued";
        Log.i(TAG, line);
        FirebaseManager.crashlyticsLog("[" + TAG + "] " + line);
        FirebaseManager.crashlyticsSetKey("webview_warmup", line);
        // Drained on its own thread, not the calling one.
        Thread drainer = new Thread(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        }, "webview-gate");
        drainer.setDaemon(true);
        drainer.start();
    }

    /**
     * A held-back call, remembering whether it was meant for the UI thread so
     * {@link #run} and {@link #runOnUiThread} keep meaning what they said.
     */
    private static final class QueuedCall {

        final Runnable task;
        final boolean postToMain;

        QueuedCall(Runnable task, boolean postToMain) {
            this.task = task;
            this.postToMain = postToMain;
        }
    }

    /** Logs, and keys the feed with, where a WebView start on the UI thread came from. */
    private static void reportUiThreadStarters(WebViewStartUpResult r) {
        if (r == null) {
            return;
        }
        try {
            List<StartUpLocation> locations = r.getUiThreadBlockingStartUpLocations();
            if (locations == null || locations.isEmpty()) {
                return;
            }
            int reported = 0;
            for (StartUpLocation location : locations) {
                if (location == null || location.getStackInformation() == null) {
                    continue;
                }
                StackTraceElement[] stack = location.getStackInformation().getStackTrace();
                // Name the callers; fall back to the origin of the stack.
                String who = MainThreadWatchdog.callers(stack, MAX_LOCATION_FRAMES);
                if (who.isEmpty()) {
                    who = MainThreadWatchdog.origin(stack, MAX_LOCATION_FRAMES);
                }
                Log.w(TAG, "UI-thread start by: " + who);
                FirebaseManager.crashlyticsLog("[" + TAG + "] UI-thread start by: " + who);
                // Entries without stack information are skipped before counting, so they do not
                // use up MAX_LOCATIONS.
                if (reported == 0) {
                    // The key keeps only the first link of the chain.
                    int firstLink = who.indexOf(" < ");
                    // "A.b < C.d" keys as "A.b". A separator at index 0 keeps the whole string.
                    String head = firstLink > 0 ? who.substring(0, firstLink) : who;
                    FirebaseManager.crashlyticsSetKey("webview_ui_starter", head);
                }
                if (++reported >= MAX_LOCATIONS) {
                    break;
                }
            }
            // The size includes skipped null entries.
            if (locations.size() > reported) {
                FirebaseManager.crashlyticsLog(
                        "[" + TAG + "] UI-thread starts in all: " + locations.size());
            }
        } catch (Throwable e) {
            Log.w(TAG, "start-up locations unavailable", e);
        }
    }

    /**
     * Summarises the UI-thread time the start-up took, or returns an empty
     * string when nothing is known.
     */
    private static String describe(WebViewStartUpResult r) {
        if (r == null) {
            return "";
        }
        try {
            Long total = r.getTotalTimeInUiThreadMillis();
            Long longest = r.getMaxTimePerTaskInUiThreadMillis();
            if (total == null && longest == null) {
                return " (fallback path)";
            }
            // If only one value is known, the other prints as "null".
            return " (ui total " + total + " ms, longest task " + longest + " ms)";
        } catch (Throwable e) {
            return "";
        }
    }

    /** Runs the task on the calling thread, or queues it until the gate opens. */
    public static void run(Runnable task) {
        if (task == null) {
            return;
        }
        if (!enqueue(task, false)) {
            // Once open, the task runs on the calling thread.
            task.run();
        }
    }

    /**
     * Runs the task on the UI thread, queued until the gate opens. Without an
     * activity it is posted to the main looper.
     */
    public static void runOnUiThread(Runnable task) {
        if (task == null) {
            return;
        }
        // When queued, it is later posted to the main looper, not the activity.
        if (enqueue(task, true)) {
            return;
        }
        Activity activity = AppActivity.getsActivity();
        if (activity != null) {
            activity.runOnUiThread(task);
        } else {
            sMain.post(task);
        }
    }
}
