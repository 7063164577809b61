package app.menu;

/**
 * One row of a popup menu or picker: a title string resource, an optional leading icon, an
 * optional "more" mark for rows that open a dialog or a further menu, and an enabled flag.
 * Listeners tell rows apart by getId(), which is the title string resource except for the few
 * rows that carry a plain number (see MenuEntries).
 */
public class MenuEntry {

    private final int id;
    private final int titleRes;
    private final int iconRes;
    private final boolean hasMore;
    private String title;
    private boolean enabled = true;

    MenuEntry(int id, int titleRes, int iconRes, boolean hasMore) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.hasMore = hasMore;
    }

    /**
     * A plain row; its id is its title.
     */
    public static MenuEntry create(int titleRes) {
        return new MenuEntry(titleRes, titleRes, 0, false);
    }

    /**
     * A row that opens a dialog or another menu, marked as such at its end.
     */
    public static MenuEntry ofIcon(int titleRes) {
        return new MenuEntry(titleRes, titleRes, 0, true);
    }

    /**
     * A plain row with an icon before its title.
     */
    public static MenuEntry createWithIcon(int iconRes, int titleRes) {
        return new MenuEntry(titleRes, titleRes, iconRes, false);
    }

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Text shown instead of the title resource when not empty; null for every row built here.
     */
    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A disabled row is shown dimmed and ignores taps.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
