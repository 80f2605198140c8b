// Stand-in for the axmol engine's activity (the host): an Activity that remembers the running
// instance. The engine's GL surface and native start-up are not rebuilt here.
package dev.axmol.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class AxmolActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
