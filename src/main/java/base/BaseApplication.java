package base;

import android.app.Application;

/**
 * The app's base Application; ITIWApplication builds on it.
 */
public class BaseApplication extends Application {
}
