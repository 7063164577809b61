package skin;

import app.res.ResourceIds2;

/**
 * Titles of the theme modes by SettingsPrefs.getThemeMode: 0 follows the system, 1 day, 2 night.
 */
public abstract class ThemeOptions {

    public static final int[] TITLES = {ResourceIds2.theme_follow_system, ResourceIds2.theme_day, ResourceIds2.theme_night};
}
