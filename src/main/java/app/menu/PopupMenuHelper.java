package app.menu;

import android.content.Context;

import java.util.List;

/**
 * A screen's overflow menu, opened from the toolbar: the listener's getAllItems.
 */
public class PopupMenuHelper extends BasePopupMenu {

    public PopupMenuHelper(Context context, MenuClickListener listener) {
        super(context, listener);
    }

    @Override
    protected List<MenuEntry> getEntries() {
        return listener.getAllItems();
    }
}
