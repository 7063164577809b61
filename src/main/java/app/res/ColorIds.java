package app.res;

import com.prisario.gallery.R;

/** Colours of text highlights and of the preview background. */
public abstract class ColorIds {
    public static int darkHighlight = R.color.darkHighlight;
    public static int lightHighlight = R.color.lightHighlight;
    public static int preview_background = R.color.preview_background;
    public static int previewBackground = R.color.previewBackground;
}
