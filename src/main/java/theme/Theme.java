package theme;

import android.graphics.drawable.Drawable;

/**
 * A colour scheme of the app: the colours screens, dialogs, menus and bars read from
 * ThemeManager's current theme. isDark tells light and dark schemes apart, which picks dark or
 * light popups, dialog backgrounds and system-bar icons.
 */
public interface Theme {

    boolean isDark();

    int getPrimaryColor();

    /** Selected and highlighted items: checked options, tab indicator, links. */
    int getAccentColor();

    int getTextColor();

    /** Toolbar titles and the toolbar's navigation and overflow icons. */
    int getTitleColor();

    int getBackgroundColor();

    /** Text drawn on the theme's dialog surfaces, such as the dialog buttons. */
    int getSurfaceColor();

    /** Action icons in the toolbar menus. */
    int getTintColor();

    int getToolbarColor();

    int getStatusBarColor();

    /** A new background for popup windows on each call, as a popup sizes its own copy. */
    Drawable getPopupBackground();
}
