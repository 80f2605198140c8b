/*
 * Static bridge to Firebase. initFirebase, called from AppActivity.onCreate, creates the Analytics
 * instance and then raises a ready flag, which AppActivity checks before work that needs Firebase.
 * The other methods pass crash-report logs, non-fatal errors, custom keys, the user id and
 * analytic events straight through to Crashlytics and Analytics.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Hands crash-report lines and keys to Crashlytics and analytic events to Firebase Analytics.
 */
public class FirebaseManager {
    /**
     * Volatile, so a read on another thread sees the flag once initFirebase has set it.
     */
    private static volatile boolean sFirebaseReady = false;

    /** Called by AppActivity once Firebase is set up for the app. */
    static void initFirebase(Context context) {
        FirebaseAnalytics.getInstance(context.getApplicationContext());
        // Raised only after getInstance returns, so a throw there leaves the flag false.
        sFirebaseReady = true;
    }

    public static boolean isFirebaseReady() {
        return sFirebaseReady;
    }

    public static void crashlyticsLog(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void crashlyticsRecordException(String message) {
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }

    public static void crashlyticsSetKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void crashlyticsSetUserId(String identifier) {
        FirebaseCrashlytics.getInstance().setUserId(identifier);
    }

    /** Logs the event under the given context, which may be other than the activity's. */
    public static void logAnalyticEventUsingExternalContext(Context context, String eventName, String category, String label, int value) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("label", label);
        params.putInt("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }
}
