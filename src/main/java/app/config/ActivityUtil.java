package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.entity.GroupEntity;

import app.res.ResourceIds;
import app.util.DensityUtils;
import app.util.KeyboardUtil;

import theme.ThemeManager;

/**
 * Small helpers the screens share: dropping repeated clicks, dimming rows, hiding the keyboard,
 * titling empty and header views, and the colours and drawables that follow the theme.
 */
public abstract class ActivityUtil {

    /** Clicks closer together than this are taken as one. */
    private static final long CLICK_INTERVAL = 500;
    private static long lastClickTime = -1;

    /**
     * Whether this click follows the last accepted one too closely; an accepted click restarts
     * the interval.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A clock behind the last click (it was reset meanwhile) starts the interval anew.
        if (lastClickTime >= 0 && now >= lastClickTime && now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        KeyboardUtil.hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView(), activity);
    }

    /**
     * Titles an empty view or a group header with the group's name; the view shows it in its
     * header_title text.
     */
    public static void setupEmptyView(View view, GroupEntity group) {
        if (view == null || group == null) {
            return;
        }
        View title = view.findViewById(ResourceIds.header_title);
        if (title instanceof TextView) {
            ((TextView) title).setText(group.getBucketName());
        }
    }

    /**
     * A horizontal progress drawable in the theme's primary colour on a faint track of the same
     * colour.
     */
    public static Drawable getProgressDrawable(Context context) {
        int color = ThemeManager.getInstance().getCurrentTheme().getPrimaryColor();
        float radius = DensityUtils.dp2px(context, 2);
        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(radius);
        track.setColor((color & 0x00FFFFFF) | 0x33000000);
        GradientDrawable bar = new GradientDrawable();
        bar.setCornerRadius(radius);
        bar.setColor(color);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{track, new ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL)});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /**
     * Configuration.UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO as the theme mode setting says: 1 day,
     * 2 night, 0 as the system is set.
     */
    public static int getDisplayMode(Context context) {
        int mode = SettingsPrefs.getInstance().getThemeMode();
        boolean night = mode == 0
                ? (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                : mode == 2;
        return night ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
    }

    /**
     * The accent colour of the context's theme, or of the app's current theme when the context
     * has none.
     */
    public static int getDefaultColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return ThemeManager.getInstance().getCurrentTheme().getAccentColor();
    }
}
