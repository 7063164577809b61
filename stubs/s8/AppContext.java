/*
 * Stand-in for the photo editor library's context holder (s8.AppContext): keeps the application
 * context for the editor's screens.
 */
package s8;

import android.content.Context;

public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }
}
