package theme;

/**
 * Told by ThemeManager when the current theme changes, so screens can recolour themselves.
 */
public interface ThemeListener {

    void onThemeChanged(Theme theme);
}
