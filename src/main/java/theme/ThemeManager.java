package theme;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

import app.config.SettingsPrefs;
import app.skin.ThemeProvider;
import app.util.AppContextHolder;

/**
 * Holds the app's current theme and tells the registered screens when it changes. The theme
 * comes from a ThemeProvider's day or night variant, chosen by the theme mode setting: 0 follows
 * the system's night mode, 1 is day, 2 is night. Used on the main thread.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    private final List<ThemeListener> listeners = new ArrayList<>();
    private ThemeProvider provider;
    private Theme currentTheme;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Installs the provider of the day and night themes. With followSettings the stored theme
     * mode picks the variant; otherwise the day theme is used. Listeners are not told, as no
     * screen exists yet at start.
     */
    public void initTheme(ThemeProvider provider, boolean followSettings) {
        this.provider = provider;
        this.currentTheme = followSettings && isNightMode() ? provider.getNightTheme() : provider.getDayTheme();
    }

    /**
     * Whether the theme mode setting asks for the night theme now.
     */
    private static boolean isNightMode() {
        int mode = SettingsPrefs.getInstance().getThemeMode();
        if (mode == 0) {
            Context context = AppContextHolder.getInstance().getContext();
            return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
        }
        return mode == 2;
    }

    public ThemeProvider getThemeProvider() {
        return provider;
    }

    public Theme getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Makes theme current and tells every listener; setting the theme already current changes
     * nothing, so a configuration change that keeps day or night does not recolour the screens.
     */
    public void setCurrentTheme(Theme theme) {
        if (theme == null || theme == currentTheme) {
            return;
        }
        currentTheme = theme;
        // A copy, as listeners may remove themselves while being told.
        for (ThemeListener listener : new ArrayList<>(listeners)) {
            listener.onThemeChanged(theme);
        }
    }

    public void addListener(ThemeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }
}
