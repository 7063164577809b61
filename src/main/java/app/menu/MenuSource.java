package app.menu;

import java.util.List;

/**
 * Supplies the rows of a menu in place of its listener's own lists: PreviewPopupMenu and
 * PickerDialog ask it on every open, so the rows follow the current item.
 */
public interface MenuSource {

    List<MenuEntry> getEntries();
}
