package app.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up for the app's screens.
 */
public class WindowUtil {
    private static final int FULL_SCREEN_LAYOUT = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /**
     * Called before a screen's content is set: the window draws its own system bar backgrounds
     * and is not translucent, so the colours the theme sets on the bars show.
     */
    public static void initWindow(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Lays the content out over the whole window, behind the status bar, as the preview screens
     * need.
     */
    public static void setFullScreen(Activity activity) {
        setFullScreen(activity, true);
    }

    /**
     * Lays the content out behind the status bar (true) or below it (false). The layout stays
     * stable, so showing or hiding the status bar later does not move the content.
     */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(fullScreen ? flags | FULL_SCREEN_LAYOUT : flags & ~FULL_SCREEN_LAYOUT);
    }
}
