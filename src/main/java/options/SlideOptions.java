package options;

import app.res.ResourceIds2;

/**
 * Titles of the settings screen's choice rows: the four tints (SettingsPrefs.getSlideMode) and
 * the six colour modes (SettingsPrefs.getSlideAnimType), by stored index.
 */
public abstract class SlideOptions {

    public static final int[] TINT_NAMES = {ResourceIds2.theme_tint_1, ResourceIds2.theme_tint_2, ResourceIds2.theme_tint_3, ResourceIds2.theme_tint_4};

    public static final int[] MODE_NAMES = {ResourceIds2.theme_color_1, ResourceIds2.theme_color_2, ResourceIds2.theme_color_3,
            ResourceIds2.theme_color_4, ResourceIds2.theme_color_5, ResourceIds2.theme_color_6};
}
