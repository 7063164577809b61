/*
 * Stand-in for the maker's shared library (com.lb.library): AndroidUtil, with the members the
 * app calls (initialisation, starting and ending a screen).
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class AndroidUtil {
    private static Context appContext;

    private AndroidUtil() {
    }

    /**
     * Keeps the application context. The second argument is the app's key for the maker's
     * library; nothing here uses it.
     */
    public static void init(Context context, int key) {
        appContext = context.getApplicationContext();
    }

    /**
     * Starts the screen; from a non-activity context (or a null one, then the application's) it
     * opens in a new task.
     */
    public static void start(Context context, Class<? extends Activity> screen) {
        Context from = context != null ? context : appContext;
        Intent intent = new Intent(from, screen);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    /**
     * Ends the screen unless it is already finishing.
     */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
