/*
 * Launcher activity: stores itself for the static helpers, starts the watchdog, WebView warmup and
 * Firebase, and replays pending notification sends only once Firebase reports ready.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import dev.axmol.lib.AxmolActivity;

/**
 * The launcher activity. The static helpers reach the running game through getsActivity().
 */
public class AppActivity extends AxmolActivity {
    private static AppActivity sActivity = null;

    public static AppActivity getsActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the helpers started below can already reach this activity.
        sActivity = this;
        MainThreadWatchdog.install(getApplication());
        WebViewWarmup.begin(this);
        FirebaseManager.initFirebase(this);
        if (FirebaseManager.isFirebaseReady()) {
            LocalNotificationReceiver.replayPendingSends(this);
        }
    }
}
