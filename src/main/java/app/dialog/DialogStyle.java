/*
 * Holds mutable static style defaults for dialogs, plus helpers for the themed background
 * drawable, the dialog width and opening the privacy screen. The helpers read the application
 * context through AppContextHolder, so that holder must already hold a context when they are
 * called.
 */
package app.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import app.compat.DrawableLoader;
import app.res.DrawableIds;
import app.util.AppContextHolder;
import app.util.ScreenUtil;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.base.BaseActivity;

/**
 * Dialog style constants and helper methods
 */
public abstract class DialogStyle {

    public static int defaultTextColor = Color.WHITE;
    public static int defaultBackgroundColor = 0xFF242527;
    public static int defaultGravity = Gravity.CENTER;

    public static int colorPrimary = DrawableIds.dialog_primary;
    public static int colorAccent = DrawableIds.dialog_primary;
    public static int colorSurface = DrawableIds.dialog_surface;
    public static int colorBackground = DrawableIds.dialog_surface;
    public static int colorText = DrawableIds.dialog_text;
    public static int colorDivider = DrawableIds.dialog_divider;
    public static int gravity = Gravity.CENTER;
    public static float textSize = 24.0f;

    /**
     * Returns the dark background drawable for a dark theme and the light one otherwise, loaded
     * with the application context rather than any activity.
     */
    public static Drawable getThemeDrawable(boolean isDark) {
        if (isDark) {
            return DrawableLoader.getDrawable(AppContextHolder.getInstance().getContext().getApplicationContext(), DrawableIds.dialog_bg_dark);
        }
        return DrawableLoader.getDrawable(AppContextHolder.getInstance().getContext().getApplicationContext(), DrawableIds.dialog_bg_light);
    }

    /**
     * 80% of the screen width, truncated to an int. For example, 1080 px gives 864.
     */
    public static int getDialogWidth() {
        return (int) (ScreenUtil.getScreenWidth(AppContextHolder.getInstance().getContext().getApplicationContext()) * 0.8f);
    }

    /**
     * Starts MainActivity with the action "open_privacy". Any exception from starting it is
     * printed and swallowed, so callers are never told whether the screen opened.
     */
    public static void openPrivacyPolicy(BaseActivity activity) {
        try {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setAction("open_privacy");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
