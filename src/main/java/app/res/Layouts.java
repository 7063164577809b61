/*
 * Gathers the layout resource ids of activities, pages, dialogs, dialog list items and toolbars in
 * one place. Each field is read from R when the class initialises, so it holds whatever id the
 * build generated for that layout.
 */
package app.res;

import com.prisario.gallery.R;

/** Layouts of the security screens, group pages, pickers and small dialogs (snake-case files). */
public abstract class Layouts {
    public static int activity_group_list = R.layout.activity_group_list;
    public static int activity_security_setting = R.layout.activity_security_setting;
    public static int activity_set_cover = R.layout.activity_set_cover;
    public static int activity_set_password = R.layout.activity_set_password;
    public static int activity_set_security = R.layout.activity_set_security;
    public static int bucket_image_page = R.layout.bucket_image_page;
    /**
     * The doubled "dialog_" prefix is part of the layout's resource name, and the field keeps it
     * so that it matches R.layout exactly.
     */
    public static int dialog_dialog_group_pick = R.layout.dialog_dialog_group_pick;
    public static int dialog_dialog_subtitle_download = R.layout.dialog_dialog_subtitle_download;
    public static int dialog_image_action = R.layout.dialog_image_action;
    public static int dialog_new_folder_layout = R.layout.dialog_new_folder_layout;
    public static int dialog_subtitle_search = R.layout.dialog_subtitle_search;
    public static int group_page = R.layout.group_page;
    public static int item_dialog_create_group = R.layout.item_dialog_create_group;
    public static int item_dialog_group_pick = R.layout.item_dialog_group_pick;
    public static int item_security_question = R.layout.item_security_question;
    /**
     * Three fields (privacyPicker, selectToolbar and tabbedPicker) use camel-case names for
     * snake-case resources. Look a layout up by the R name on the right, not by the field name.
     */
    public static int privacyPicker = R.layout.privacy_picker;
    public static int selectToolbar = R.layout.select_toolbar;
    public static int selection_bottom_bar = R.layout.selection_bottom_bar;
    public static int selection_top_bar = R.layout.selection_top_bar;
    public static int tabbedPicker = R.layout.tabbed_picker;
}
