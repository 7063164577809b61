package app.res;

import com.prisario.gallery.R;

/** Toolbar popup themes. */
public abstract class Styles {
    public static int popup_dark = R.style.popup_dark;
    public static int popup_light = R.style.popup_light;
}
