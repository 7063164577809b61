package app.res;

import com.prisario.gallery.R;

/** Toolbar popup themes; the screens' day and night styles. */
public abstract class Styles {
    public static int popup_dark = R.style.popup_dark;
    public static int popup_light = R.style.popup_light;
    public static int gallery_day = R.style.gallery_day;
    public static int gallery_night = R.style.gallery_night;
}
