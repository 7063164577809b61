package app.res;

import com.prisario.gallery.R;

/** Text highlight colours of input dialogs. */
public abstract class Colors {
    public static int highlight_dark = R.color.highlight_dark;
    public static int highlight_light = R.color.highlight_light;
}
