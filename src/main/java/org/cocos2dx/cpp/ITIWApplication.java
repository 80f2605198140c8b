package org.cocos2dx.cpp;

import base.BaseApplication;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.work.Configuration;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Application that, in the main process, starts loading the native game
 * libraries on a background thread from {@link #attachBaseContext}.
 */
public class ITIWApplication extends BaseApplication implements Configuration.Provider {

    private static final String TAG = "ITIWApplication";

    /**
     * Returns true if the current process is the app's main process, or if
     * the process name can't be determined.
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        // API 28 and later expose the process name directly. Older versions read it from /proc.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/self/cmdline"));
                String line = reader.readLine();
                if (line != null) {
                    // cmdline fields are separated by NUL, so the first field is the process name,
                    // for example "pkg:worker" in a secondary process.
                    processName = line.trim().split("\0")[0];
                }
            } catch (Exception e) {
                // An unreadable process name is treated as the main process below.
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Secondary processes carry a ":suffix" after the package name, so only the main process
        // matches exactly.
        if (processName == null || processName.isEmpty() || processName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Reads the native library name from the "android.app.lib_name"
     * meta-data and loads it, after its dependencies, on a background thread.
     */
    private static void preloadNativeLibraries(Context context) {
        String preloadLib = null;
        try {
            android.content.pm.ApplicationInfo ai =
                    context.getPackageManager().getApplicationInfo(
                            context.getPackageName(),
                            android.content.pm.PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                preloadLib = ai.metaData.getString("android.app.lib_name");
            }
        } catch (Exception e) {
            // No retry is made, and the libraries are then left to be loaded elsewhere.
            Log.w(TAG, "lib_name meta-data lookup failed; no native preload", e);
            return;
        }
        if (preloadLib == null || preloadLib.isEmpty()) {
            return;
        }
        final String lib = preloadLib;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long t0 = SystemClock.uptimeMillis();
                try {
                    // Dependencies load before the game library so its references to them resolve.
                    System.loadLibrary("c++_shared");
                    System.loadLibrary("openal");
                    System.loadLibrary(lib);
                    Log.i(TAG, "native preload of " + lib + " done in "
                                    + (SystemClock.uptimeMillis() - t0) + " ms");
                } catch (Throwable t) {
                    Log.w(TAG, "native preload failed", t);
                }
            }
        }, "ITIW-native-preload").start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (isMainProcess(base)) {
            // Start loading the native libraries early, in the main process only.
            preloadNativeLibraries(base);
        }
    }

    /**
     * Supplies WorkManager with a default configuration.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        // This returns the default configuration with no custom executor or factory.
        return new Configuration.Builder().build();
    }
}
