package app.util;

import android.app.Activity;
import android.view.View;

/**
 * Immersive layout for full-screen viewing.
 */
public class ImmersiveUtil {
    private static final int IMMERSIVE_LAYOUT = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /**
     * On: the content is laid out under both the status and navigation bars, so hiding and showing
     * the bars (BaseActivity.hideSystemBars / showSystemBars) leaves it in place. Off: back to the
     * normal layout between the bars. Other system UI flags are kept.
     */
    public static void setImmersive(Activity activity, boolean immersive) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(immersive ? flags | IMMERSIVE_LAYOUT : flags & ~IMMERSIVE_LAYOUT);
    }
}
