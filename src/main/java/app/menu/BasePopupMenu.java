package app.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.res.MenuLayouts;

import java.util.Collections;
import java.util.List;

import theme.Theme;
import theme.ThemeManager;

/**
 * Base of the popup menus: a PopupWindow under the view it is shown on, holding one row per
 * MenuEntry. A tap on an enabled row closes the menu and hands the entry to the listener.
 * Screens keep the open menu in a field and call onDismiss() to close it when they go away; the
 * window also calls onDismiss() itself when it closes, e.g. on a tap outside.
 */
public abstract class BasePopupMenu implements PopupWindow.OnDismissListener {

    /**
     * A screen or page that owns menus: it supplies their rows and handles their taps.
     */
    public interface MenuClickListener {

        /**
         * A row was tapped. anchor is the view the menu was shown on, so a further menu can be
         * shown there; null from PickerDialog.
         */
        void onMenuItemClick(MenuEntry entry, View anchor);

        /** Rows acting on the current selection or item (PreviewPopupMenu). */
        default List<MenuEntry> getSelectedItems() {
            return Collections.emptyList();
        }

        /** Rows of the screen's overflow menu (PopupMenuHelper, PickerDialog). */
        default List<MenuEntry> getAllItems() {
            return Collections.emptyList();
        }

        /** Rows of the submenu opened from a row with a "more" mark (MorePopupMenu). */
        default List<MenuEntry> getDisplayItems() {
            return Collections.emptyList();
        }
    }

    protected final Context context;
    protected final MenuClickListener listener;
    private PopupWindow window;
    private View anchor;

    protected BasePopupMenu(Context context, MenuClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The rows to show, read again on every show(); null counts as none.
     */
    protected abstract List<MenuEntry> getEntries();

    /**
     * Opens the menu below anchor, aligned to its end (above it when there is no room below).
     * An empty list shows nothing; a menu already open is closed first.
     */
    public void show(View anchor) {
        onDismiss();
        List<MenuEntry> entries = getEntries();
        if (entries == null || entries.isEmpty() || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        this.anchor = anchor;
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(MenuLayouts.popup_menu, null);
        LinearLayout list = content.findViewById(MenuLayouts.popup_menu_list);
        for (MenuEntry entry : entries) {
            list.addView(createRow(inflater, list, entry, theme));
        }
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(theme != null ? theme.getPopupBackground() : new ColorDrawable(0xFFFFFFFF));
        window.setElevation(8 * context.getResources().getDisplayMetrics().density);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(this);
        window.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    private View createRow(LayoutInflater inflater, ViewGroup parent, final MenuEntry entry, Theme theme) {
        View row = inflater.inflate(MenuLayouts.popup_menu_item, parent, false);
        ImageView icon = row.findViewById(MenuLayouts.popup_item_icon);
        TextView title = row.findViewById(MenuLayouts.popup_item_title);
        TextView more = row.findViewById(MenuLayouts.popup_item_more);
        if (entry.getIconRes() != 0) {
            icon.setImageResource(entry.getIconRes());
            icon.setVisibility(View.VISIBLE);
        }
        if (entry.getTitle() != null && !entry.getTitle().isEmpty()) {
            title.setText(entry.getTitle());
        } else if (entry.getTitleRes() != 0) {
            title.setText(entry.getTitleRes());
        }
        more.setVisibility(entry.hasMore() ? View.VISIBLE : View.GONE);
        if (theme != null) {
            title.setTextColor(theme.getTextColor());
            more.setTextColor(theme.getTextColor());
            icon.setColorFilter(theme.getTextColor());
        }
        row.setEnabled(entry.isEnabled());
        row.setAlpha(entry.isEnabled() ? 1f : 0.4f);
        row.setOnClickListener(v -> onRowClick(entry));
        return row;
    }

    /**
     * Closes first, so that whatever the listener opens (a dialog, another menu on the same
     * anchor) is not covered by this menu.
     */
    private void onRowClick(MenuEntry entry) {
        if (!entry.isEnabled()) {
            return;
        }
        View anchorView = anchor;
        onDismiss();
        if (listener != null) {
            listener.onMenuItemClick(entry, anchorView);
        }
    }

    /**
     * Closes the menu if it is open; safe to call at any time.
     */
    @Override
    public void onDismiss() {
        PopupWindow shown = window;
        window = null;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
    }
}
