/*
 * Builds CommonDialog.Params for an activity, coloured from the theme that ThemeManager currently
 * reports. The dialog cannot be cancelled, dismisses itself automatically, has rounded corners
 * from a dimension resource, and gives all three buttons the same drawable background and the
 * theme's surface colour as text.
 */
package app.dialog;

import android.app.Activity;

import app.common.CommonDialog;
import app.compat.DrawableLoader;
import app.res.DimenIds;
import app.res.DrawableIds;
import theme.Theme;
import theme.ThemeManager;

/**
 * Builds dialog parameters styled by the current theme
 */
public abstract class PickerConfigs {

    public static CommonDialog.Params buildPickerOptions(Activity activity) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();

        // A new Params is created on every call, and the theme is read at that moment, so the
        // result does not follow later theme changes.
        CommonDialog.Params config = CommonDialog.Params.create(activity);

        config.primaryColor = theme.getPrimaryColor();
        config.textColor = theme.getTextColor();

        config.cancelable = false;
        config.cornerRadius = activity.getResources().getDimension(DimenIds.dialog_corner_radius);
        config.cancelable = false;
        config.autoDismiss = true;

        int surfaceColor = theme.getSurfaceColor();
        // All three button labels share the surface colour and are drawn over the dialog_button_bg
        // background.
        config.negativeTextColor = surfaceColor;
        config.positiveTextColor = surfaceColor;
        config.neutralTextColor = surfaceColor;

        config.accentColor = theme.getAccentColor();
        // Each button gets its own getDrawable call rather than one shared drawable instance.
        config.positiveBackground = DrawableLoader.getDrawable(activity, DrawableIds.dialog_button_bg);
        config.negativeBackground = DrawableLoader.getDrawable(activity, DrawableIds.dialog_button_bg);
        config.neutralBackground = DrawableLoader.getDrawable(activity, DrawableIds.dialog_button_bg);

        return config;
    }
}
