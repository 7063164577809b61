package viewer;

/**
 * The look of the viewer screens, set by the settings screen from the current theme: the display
 * mode (Configuration UI_MODE_NIGHT_YES or _NO) and the theme's primary, dialog background,
 * secondary text and divider colours. The setters return the style so they can be chained.
 */
public class PreviewStyle {
    private static final PreviewStyle INSTANCE = new PreviewStyle();

    private int displayMode;
    private int primaryColor;
    private int dialogBackgroundColor;
    private int secondaryTextColor;
    private int dividerColor;

    private PreviewStyle() {
    }

    public static PreviewStyle getInstance() {
        return INSTANCE;
    }

    public PreviewStyle setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        return this;
    }

    public PreviewStyle setPrimaryColor(int color) {
        this.primaryColor = color;
        return this;
    }

    public PreviewStyle setDialogBackgroundColor(int color) {
        this.dialogBackgroundColor = color;
        return this;
    }

    public PreviewStyle setSecondaryTextColor(int color) {
        this.secondaryTextColor = color;
        return this;
    }

    public PreviewStyle setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }
}
