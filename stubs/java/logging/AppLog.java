// Stand-in for the Capacitor runtime's logger.
package logging;

import android.util.Log;

public final class AppLog {
    private static final String TAG = "Capacitor";

    private AppLog() {}

    /**
     * Always logs; Capacitor's logger obeys its logging config.
     */
    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
