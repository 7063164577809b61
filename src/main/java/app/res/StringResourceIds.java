/*
 * String resource ids for the photo preview screen's actions and messages, each read from R when
 * the class loads.
 */
package app.res;

import com.prisario.gallery.R;

/** String resources of the photo preview screen. */
public abstract class StringResourceIds {
    /**
     * The fields are listed in alphabetical order of their resource names.
     */
    public static int copy_to = R.string.copy_to;
    public static int file_not_exist = R.string.file_not_exist;
    public static int move_to = R.string.move_to;
    public static int move_to_privacy = R.string.move_to_privacy;
    public static int rename = R.string.rename;
    public static int rename_file = R.string.rename_file;
    public static int restore = R.string.restore;
    public static int restore_count = R.string.restore_count;
    public static int set_as_contact = R.string.set_as_contact;
    public static int set_as_lock_screen = R.string.set_as_lock_screen;
    public static int set_wallpaper = R.string.set_wallpaper;
    public static int slideshow = R.string.slideshow;
}
