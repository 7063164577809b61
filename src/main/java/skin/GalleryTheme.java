package skin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.skin.ThemeProvider;

/**
 * The gallery's theme: a light day scheme and a dark night scheme. Each scheme is also the
 * provider of both, so whichever of them is current can hand out the other when the day or
 * night mode changes. new GalleryTheme() is the day scheme.
 */
public class GalleryTheme implements ThemeColors, ThemeProvider {
    private static final GalleryTheme DAY = new GalleryTheme();
    private static final GalleryTheme NIGHT = new GalleryTheme(true);

    private final boolean dark;
    private final int accentColor;
    private final int textColor;
    private final int secondaryTextColor;
    private final int backgroundColor;
    private final int dialogBackgroundColor;
    private final int iconColor;
    private final int tintColor;
    private final int tintNormal;
    private final int dividerColor;

    public GalleryTheme() {
        this(false);
    }

    private GalleryTheme(boolean dark) {
        this.dark = dark;
        if (dark) {
            accentColor = 0xFF64B5F6;
            textColor = 0xFFEEEEEE;
            secondaryTextColor = 0xFF9E9E9E;
            backgroundColor = 0xFF121212;
            // The same dark grey as DialogStyle.defaultBackgroundColor.
            dialogBackgroundColor = 0xFF242527;
            iconColor = 0xFFBDBDBD;
            tintColor = 0xFFE0E0E0;
            tintNormal = 0xFF9E9E9E;
            dividerColor = 0x1FFFFFFF;
        } else {
            accentColor = 0xFF1E88E5;
            textColor = 0xFF212121;
            secondaryTextColor = 0xFF757575;
            backgroundColor = 0xFFFFFFFF;
            dialogBackgroundColor = 0xFFFFFFFF;
            iconColor = 0xFF616161;
            tintColor = 0xFF424242;
            tintNormal = 0xFF757575;
            dividerColor = 0x1F000000;
        }
    }

    @Override
    public GalleryTheme getDayTheme() {
        return DAY;
    }

    @Override
    public GalleryTheme getNightTheme() {
        return NIGHT;
    }

    @Override
    public boolean isDark() {
        return dark;
    }

    @Override
    public int getPrimaryColor() {
        return accentColor;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getTitleColor() {
        return textColor;
    }

    @Override
    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    /**
     * Toolbars, status bar and navigation bar take the page's background, so a screen reads as
     * one surface.
     */
    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int getToolbarColor() {
        return backgroundColor;
    }

    @Override
    public int getStatusBarColor() {
        return backgroundColor;
    }

    @Override
    public int getNavigationBarColor() {
        return backgroundColor;
    }

    /** Dialog buttons sit on a transparent background, so their text takes the accent colour. */
    @Override
    public int getSurfaceColor() {
        return accentColor;
    }

    @Override
    public int getTintColor() {
        return tintColor;
    }

    @Override
    public int getIconColor() {
        return iconColor;
    }

    @Override
    public int getTintNormal() {
        return tintNormal;
    }

    @Override
    public int getTintPressed() {
        return accentColor;
    }

    @Override
    public int getDialogBackgroundColor() {
        return dialogBackgroundColor;
    }

    @Override
    public int getDividerColor() {
        return dividerColor;
    }

    /** The dialog background colour with 8 dp rounded corners. */
    @Override
    public Drawable getPopupBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(dialogBackgroundColor);
        drawable.setCornerRadius(8 * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }
}
