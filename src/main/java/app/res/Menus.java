/*
 * Menu resource ids of the group list and security setting toolbars, each read from the generated
 * R class on first use.
 */
package app.res;

import com.prisario.gallery.R;

/** Menus inflated into activity toolbars. */
public abstract class Menus {
    public static int menu_group_list = R.menu.menu_group_list;
    public static int menu_security_setting = R.menu.menu_security_setting;
    public static int menu_set_security = R.menu.menu_set_security;
}
