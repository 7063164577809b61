package app.util;

import android.util.Log;

/**
 * The app's logging switch and log calls.
 */
public class LogUtil {
    /**
     * Debug logging is on only while this is true; the application turns it off at start.
     */
    public static boolean debug;

    /**
     * Logs a caught exception at debug level when debug logging is on.
     */
    public static void d(String tag, Throwable throwable) {
        if (debug) {
            Log.d(tag, String.valueOf(throwable), throwable);
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
