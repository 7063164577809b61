package app.res;

import com.prisario.gallery.R;

/** The popup menus' layouts (app.menu) and the views in them. */
public abstract class MenuLayouts {
    public static int popup_menu = R.layout.popup_menu;
    public static int popup_menu_item = R.layout.popup_menu_item;
    public static int popup_menu_list = R.id.popup_menu_list;
    public static int popup_item_icon = R.id.popup_item_icon;
    public static int popup_item_title = R.id.popup_item_title;
    public static int popup_item_more = R.id.popup_item_more;
}
