/*
 * Robolectric start-up tests. One launches AppActivity and checks the static activity, the
 * Firebase ready flag and the watchdog's count of started activities. The other checks that the
 * application is an ITIWApplication, waits for its background native preload to log, tells the
 * main process apart from a suffixed one, and confirms that WorkManager gets a configuration.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherActivityStartsTheAppAndItsWatchdog() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppActivity.getsActivity());
        assertTrue(FirebaseManager.isFirebaseReady());
        assertTrue(MainThreadWatchdog.getStartedActivities() > 0);
    }

    @Test
    public void applicationPreloadsTheNativeLibraryInTheMainProcessOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ITIWApplication);
        // The preload named by the meta-data runs on its own thread and logs how it ended.
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls every 50 ms for up to ten seconds, failing if the deadline passes before a line
        // starting with "native preload" appears.
        while (ShadowLog.getLogsForTag("ITIWApplication").stream().noneMatch(l -> l.msg.startsWith("native preload"))) {
            assertTrue("no preload attempt logged", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
        assertTrue(ITIWApplication.isMainProcess(app));
        // A ":worker" suffix on the package name makes this a secondary process.
        ShadowApplication.setProcessName(app.getPackageName() + ":worker");
        assertFalse(ITIWApplication.isMainProcess(app));
        assertNotNull(((Configuration.Provider) app).getWorkManagerConfiguration());
    }
}
