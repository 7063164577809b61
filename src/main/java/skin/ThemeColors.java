package skin;

import theme.Theme;

/**
 * The gallery's colours beyond the general theme: icons, select buttons, the navigation bar and
 * the settings screen's dialogs. Every theme ThemeManager hands out is one of these.
 */
public interface ThemeColors extends Theme {

    int getIconColor();

    /** Select buttons in their plain state. */
    int getTintNormal();

    /** Select buttons while pressed or selected. */
    int getTintPressed();

    int getNavigationBarColor();

    int getSecondaryTextColor();

    int getDialogBackgroundColor();

    int getDividerColor();
}
