/*
 * Holds the drawable ids of the toolbar back button and popup menu icons. Each one is copied from
 * the generated R class when this class is first loaded, so callers can use them without importing
 * R.
 */
package app.res;

import com.prisario.gallery.R;

/** Toolbar and popup menu icons. */
public abstract class Drawables {
    /**
     * The fields are not final, so they are not constant expressions and cannot serve as switch
     * case labels.
     */
    public static int ic_back = R.drawable.ic_back;
    public static int ic_menu_add_group = R.drawable.ic_menu_add_group;
    public static int ic_menu_column_count = R.drawable.ic_menu_column_count;
    public static int ic_menu_group_operation = R.drawable.ic_menu_group_operation;
    public static int ic_menu_new_album = R.drawable.ic_menu_new_album;
    public static int ic_menu_rename = R.drawable.ic_menu_rename;
    public static int ic_menu_select = R.drawable.ic_menu_select;
    public static int ic_menu_settings = R.drawable.ic_menu_settings;
    public static int ic_menu_sort = R.drawable.ic_menu_sort;
    public static int ic_menu_view_as = R.drawable.ic_menu_view_as;
}
