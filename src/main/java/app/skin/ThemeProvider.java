package app.skin;

import theme.Theme;

/**
 * Supplies the day and the night variant of the app's theme; ThemeManager picks between them by
 * the theme mode setting and the system's night mode.
 */
public interface ThemeProvider {

    Theme getDayTheme();

    Theme getNightTheme();
}
