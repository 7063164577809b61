package color;

/**
 * The app-wide colours set once at start from the current theme: the default (accent) colour of
 * the app's own activity theme, and the theme's primary, icon, text and background colours. The
 * setters return the config so they can be chained.
 */
public class ColorConfig {
    private static final ColorConfig INSTANCE = new ColorConfig();

    private int defaultColor;
    private int primaryColor;
    private int iconColor;
    private int textColor;
    private int backgroundColor;

    private ColorConfig() {
    }

    public static ColorConfig getInstance() {
        return INSTANCE;
    }

    public ColorConfig setDefaultColor(int color) {
        this.defaultColor = color;
        return this;
    }

    public ColorConfig setPrimaryColor(int color) {
        this.primaryColor = color;
        return this;
    }

    public ColorConfig setIconColor(int color) {
        this.iconColor = color;
        return this;
    }

    public ColorConfig setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public ColorConfig setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }
}
