package app.res;

import com.prisario.gallery.R;

/** Text highlight colours of input dialogs. */
public abstract class ResourceColors {
    public static int highlightDark = R.color.highlightDark;
    public static int highlightLight = R.color.highlightLight;
}
