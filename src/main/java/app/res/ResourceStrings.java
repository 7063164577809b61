/*
 * String resource ids used by dialogs, each copied from R when the class loads. The fields are
 * plain static ints, not constants.
 */
package app.res;

import com.prisario.gallery.R;

/** String resources of dialogs. */
public abstract class ResourceStrings {
    /**
     * The check message comes in a plain and a checked form, and each of those has a plural form,
     * which makes four ids.
     */
    public static int check_message = R.string.check_message;
    public static int check_message_checked = R.string.check_message_checked;
    public static int check_message_checked_plural = R.string.check_message_checked_plural;
    public static int check_message_plural = R.string.check_message_plural;
    public static int check_title = R.string.check_title;
    public static int confirmMessage = R.string.confirmMessage;
    public static int confirmTitle = R.string.confirmTitle;
    public static int interval_seconds = R.string.interval_seconds;
    public static int invalidInput = R.string.invalidInput;
    public static int processFailed = R.string.processFailed;
    public static int processSucceeded = R.string.processSucceeded;
    /**
     * The two sort type labels for images, numbered 1 and 2 in their resource names.
     */
    public static int sort_type1_image = R.string.sort_type1_image;
    public static int sort_type2_image = R.string.sort_type2_image;
}
