/*
 * Popup theme style ids for dark and light toolbars, read from R when the class loads.
 */
package app.res;

import com.prisario.gallery.R;

/** Toolbar popup themes. */
public abstract class StyleIds {
    public static int popup_theme_dark = R.style.popup_theme_dark;
    public static int popup_theme_light = R.style.popup_theme_light;
}
