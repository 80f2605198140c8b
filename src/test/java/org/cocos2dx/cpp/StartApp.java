/*
 * Starts the application and then AppActivity under Robolectric and writes every log line to
 * standard output. The lines kept from application start-up come first, then new ones as they
 * arrive through ShadowLog.stream.
 */
package org.cocos2dx.cpp;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the application, then the launcher activity, and prints the log
 * it produced. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The application was created before this method ran: print what it logged, then the rest.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // item.type, the log priority, is used as an index to pick one letter from the string.
            // A throwable is appended when there is one.
            System.out.println("??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
        }
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        // Lets the start-up work that the activity began report back, as the running app would.
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of idling and sleeping give background work about 3 s to post its
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("started: " + AppActivity.getsActivity());
    }
}
