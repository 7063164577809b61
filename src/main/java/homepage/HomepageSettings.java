package homepage;

import android.content.Context;

import app.util.AppContextHolder;

/**
 * Which tab the app opens on, chosen on the settings screen; an index into HomepageOptions.TITLES.
 */
public class HomepageSettings {

    private static final HomepageSettings INSTANCE = new HomepageSettings();

    private HomepageSettings() {
    }

    public static HomepageSettings getInstance() {
        return INSTANCE;
    }

    public int getHomepageIndex() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getInt("key_homepage_index", 0);
    }

    public void setHomepageIndex(int index) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit().putInt("key_homepage_index", index).apply();
    }
}
