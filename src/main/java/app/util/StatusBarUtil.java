package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon style.
 */
public class StatusBarUtil {

    /**
     * Sets the status bar colour and, from API 23, whether its icons are dark (lightStatusBar true,
     * for a light colour) or light.
     */
    public static void setStatusBarColor(Activity activity, boolean lightStatusBar, int color) {
        setStatusBarColor(activity, color);
        setLightStatusBar(activity, lightStatusBar);
    }

    /**
     * Sets only the status bar colour; the icon style stays as it is.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Dark status bar icons for a light bar (true) or light icons for a dark bar (false). Other
     * system UI flags are kept. Does nothing before API 23, which has no light status bar.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Sizes a layout's status bar placeholder: as tall as the status bar when the window lays its
     * content out behind the status bar, otherwise hidden, so the content never gets a double gap.
     */
    public static void fitStatusBar(View statusBarView) {
        Activity activity = findActivity(statusBarView.getContext());
        boolean behindStatusBar = false;
        if (activity != null) {
            Window window = activity.getWindow();
            behindStatusBar = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                    || (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        }
        if (!behindStatusBar) {
            statusBarView.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        int height = ScreenUtil.getStatusBarHeight(statusBarView.getContext());
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        statusBarView.setLayoutParams(params);
        statusBarView.setVisibility(View.VISIBLE);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
