// Stand-in for the AppLovin SDK (ad service): one instance; initialize logs the key and provider it
// was given, is then initialized and reports back.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static final String TAG = "AppLovinMax";
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i(TAG, "initialize key=" + config.sdkKey + " mediation=" + config.mediationProvider);
        // Initialization always succeeds at once, inside this call, whatever the key.
        initialized = true;
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }
}
