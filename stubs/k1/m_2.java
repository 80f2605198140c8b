// Replacement for the WebView start-up library: starts the WebView on the given executor, then
// (when asked) creates one WebView on the UI thread, and reports the UI time it took or the error.
package k1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

public final class m_2 {
    private m_2() {
    }

    public static void q(final Context context, final p_2 config, final o_2<q_2, r_2> callback) {
        final List<e_2> locations = new ArrayList<>();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The stack starts at the caller of q, where the UI-thread start came from.
            Throwable where = new Throwable("WebView start-up begun on the UI thread");
            StackTraceElement[] stack = where.getStackTrace();
            where.setStackTrace(Arrays.copyOfRange(stack, 1, stack.length));
            locations.add(new e_2(where));
        }
        config.executor.execute(new Runnable() {
            @Override
            public void run() {
                q_2 result;
                try {
                    // Loads the WebView provider off the UI thread.
                    WebSettings.getDefaultUserAgent(context);
                    Long uiMillis = null;
                    if (config.runUiThreadTasks) {
                        FutureTask<Long> uiTask = new FutureTask<>(() -> {
                            long t0 = SystemClock.uptimeMillis();
                            new WebView(context).destroy();
                            return SystemClock.uptimeMillis() - t0;
                        });
                        new Handler(Looper.getMainLooper()).post(uiTask);
                        uiMillis = uiTask.get();
                    }
                    result = new q_2(locations, uiMillis, uiMillis);
                } catch (Throwable e) {
                    callback.onError(new r_2("WebView start-up failed: " + e, e));
                    return;
                }
                callback.onResult(result);
            }
        });
    }
}
