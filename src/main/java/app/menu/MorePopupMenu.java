package app.menu;

import android.content.Context;

import java.util.List;

/**
 * The submenu a row with a "more" mark opens, shown on the same anchor as the menu it came from:
 * the listener's getDisplayItems.
 */
public class MorePopupMenu extends BasePopupMenu {

    public MorePopupMenu(Context context, MenuClickListener listener) {
        super(context, listener);
    }

    @Override
    protected List<MenuEntry> getEntries() {
        return listener.getDisplayItems();
    }
}
