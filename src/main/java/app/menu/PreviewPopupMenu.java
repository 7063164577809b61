package app.menu;

import android.content.Context;

import java.util.List;

/**
 * The "more" menu of a selection or of the item on screen: the listener's getSelectedItems, or
 * the rows of a MenuSource when one is given.
 */
public class PreviewPopupMenu extends BasePopupMenu {

    private final MenuSource source;

    public PreviewPopupMenu(Context context, MenuClickListener listener) {
        this(context, null, listener);
    }

    public PreviewPopupMenu(Context context, MenuSource source, MenuClickListener listener) {
        super(context, listener);
        this.source = source;
    }

    @Override
    protected List<MenuEntry> getEntries() {
        return source != null ? source.getEntries() : listener.getSelectedItems();
    }
}
