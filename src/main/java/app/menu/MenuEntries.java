package app.menu;

import app.res.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared menu lists.
 */
public class MenuEntries {

    /**
     * The cover submenu of a selected album or group (the listeners' getDisplayItems). Its rows
     * carry the plain ids 0 (choose a cover in SetCoverActivity) and 1 (clear the chosen cover),
     * which the listeners compare against directly.
     */
    public static List<MenuEntry> createDefaults() {
        List<MenuEntry> entries = new ArrayList<>(2);
        entries.add(new MenuEntry(0, Strings.set_cover, 0, false));
        entries.add(new MenuEntry(1, Strings.clear_cover, 0, false));
        return entries;
    }
}
