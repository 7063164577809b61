/*
 * Menu resource ids for activity toolbars, copied from R when the class loads. The fields are not
 * final.
 */
package app.res;

import com.prisario.gallery.R;

/** Menus inflated into activity toolbars. */
public abstract class MenuIds {
    public static int menu_recent_image = R.menu.menu_recent_image;
    public static int moveToAlbumMenu = R.menu.moveToAlbumMenu;
    public static int optionsMenu = R.menu.optionsMenu;
}
