/*
 * Gathers string ids, plus two color ids, as static int fields read by name elsewhere. The first
 * block is literal hexadecimal values that stay as written; the second copies each id from the
 * generated R when the class initializes, so those follow every regeneration of the resource
 * table. The class declares no methods, so other code reads the fields directly.
 */
package app.res;

import com.prisario.gallery.R;

/** Resource ids of type 0x7f06. */
public abstract class StringIds {
    /**
     * The literals are not in numeric order: these three high values come before 0x7f06001c, and
     * the rest then climb to 0x7f06016c. Fields are reached by name, so order carries no meaning
     * here and new entries can go anywhere in the block.
     */
    public static int string7f060172 = 0x7f060172;
    public static int string7f060175 = 0x7f060175;
    public static int string7f060176 = 0x7f060176;
    /**
     * A literal such as this one does not follow R: if the resource table is rebuilt with entries
     * shifted, this field keeps 0x7f06001c while the named fields below pick up their new ids.
     */
    public static int string7f06001c = 0x7f06001c;
    public static int string7f06003a = 0x7f06003a;
    public static int string7f06003c = 0x7f06003c;
    public static int string7f06003e = 0x7f06003e;
    public static int string7f060040 = 0x7f060040;
    public static int string7f060041 = 0x7f060041;
    public static int string7f060057 = 0x7f060057;
    public static int string7f060058 = 0x7f060058;
    public static int string7f060082 = 0x7f060082;
    public static int string7f060085 = 0x7f060085;
    public static int string7f060093 = 0x7f060093;
    public static int string7f0600c0 = 0x7f0600c0;
    public static int string7f0600c1 = 0x7f0600c1;
    public static int string7f0600c2 = 0x7f0600c2;
    public static int string7f0600c5 = 0x7f0600c5;
    public static int string7f0600cc = 0x7f0600cc;
    public static int string7f0600de = 0x7f0600de;
    public static int string7f060142 = 0x7f060142;
    public static int string7f060143 = 0x7f060143;
    public static int string7f060146 = 0x7f060146;
    public static int string7f060154 = 0x7f060154;
    public static int string7f06015f = 0x7f06015f;
    public static int string7f060160 = 0x7f060160;
    public static int string7f060161 = 0x7f060161;
    public static int string7f060162 = 0x7f060162;
    public static int string7f06016c = 0x7f06016c;

    /** Resources the code reads by name; each value comes from the app's generated R. */
    public static int add_favorite = R.string.add_favorite;
    public static int add_tag = R.string.add_tag;
    public static int add_to_album = R.string.add_to_album;
    /**
     * add_tag and addTag, like copy_to and copyTo or move_to and moveTo further down, read two
     * distinct R entries; nothing here shows their texts match, so treat them as separate
     * resources and check callers before merging either pair.
     */
    public static int addTag = R.string.addTag;
    public static int album_groups = R.string.album_groups;
    public static int albumExists = R.string.albumExists;
    public static int albums = R.string.albums;
    public static int albumSortDateText = R.string.albumSortDateText;
    public static int albumSortTypeText = R.string.albumSortTypeText;
    public static int already_in_group = R.string.already_in_group;
    public static int autoSlideTimeTitle = R.string.autoSlideTimeTitle;
    public static int clearHistory = R.string.clearHistory;
    public static int clearHistoryMessage = R.string.clearHistoryMessage;
    public static int collapse = R.string.collapse;
    /**
     * copy, copy_to, copyTo and menuCopy are four separate ids; a caller picks one by field name,
     * and changing one never changes the others.
     */
    public static int copy = R.string.copy;
    public static int copy_to = R.string.copy_to;
    public static int copyTo = R.string.copyTo;
    public static int delete = R.string.delete;
    public static int deselect_all = R.string.deselect_all;
    /**
     * detail and details differ by one letter but are unrelated fields, each bound to its own
     * R.string entry.
     */
    public static int detail = R.string.detail;
    public static int details = R.string.details;
    public static int edit_tag = R.string.edit_tag;
    public static int editTag = R.string.editTag;
    public static int expand = R.string.expand;
    public static int favorite = R.string.favorite;
    public static int folders = R.string.folders;
    public static int group_operation_title = R.string.group_operation_title;
    public static int hide_file_name = R.string.hide_file_name;
    public static int hideInfo = R.string.hideInfo;
    /**
     * These two take their values from R.color, not R.string, so they hold color ids and belong
     * with color lookups rather than string lookups.
     */
    public static int highlightColorDark = R.color.highlightColorDark;
    public static int highlightColorLight = R.color.highlightColorLight;
    public static int illegalCharactersMessage = R.string.illegalCharactersMessage;
    public static int imageInfo = R.string.imageInfo;
    public static int invalidCountMessage = R.string.invalidCountMessage;
    /**
     * item_count and itemCountFormat likewise name two different entries; this class stores ids
     * only, so what each text contains is decided by the resource files.
     */
    public static int item_count = R.string.item_count;
    public static int itemCountFormat = R.string.itemCountFormat;
    public static int lock_menu_fingerprint = R.string.lock_menu_fingerprint;
    public static int lock_menu_main = R.string.lock_menu_main;
    public static int lock_menu_more = R.string.lock_menu_more;
    public static int lock_title = R.string.lock_title;
    /**
     * The menu-prefixed fields sit beside plain ones such as copy, delete, rename and restore;
     * both sets are independent ids, so a caller showing one of them is unaffected by edits to the
     * other.
     */
    public static int menuCopy = R.string.menuCopy;
    public static int menuDelete = R.string.menuDelete;
    public static int menuDeleteForever = R.string.menuDeleteForever;
    public static int menuFolder = R.string.menuFolder;
    public static int menuRename = R.string.menuRename;
    public static int menuRestore = R.string.menuRestore;
    public static int modeFourTitle = R.string.modeFourTitle;
    public static int modeTwoTitle = R.string.modeTwoTitle;
    public static int move = R.string.move;
    public static int move_to = R.string.move_to;
    public static int move_to_group = R.string.move_to_group;
    public static int moveTo = R.string.moveTo;
    public static int msgInvalidUri = R.string.msgInvalidUri;
    public static int msgSelectImage = R.string.msgSelectImage;
    public static int nameStartsWithDotMessage = R.string.nameStartsWithDotMessage;
    public static int nameTooLongMessage = R.string.nameTooLongMessage;
    public static int no_duplicates_message = R.string.no_duplicates_message;
    public static int no_duplicates_title = R.string.no_duplicates_title;
    public static int no_photos = R.string.no_photos;
    public static int noSelection = R.string.noSelection;
    public static int open_with = R.string.open_with;
    public static int operation_failed = R.string.operation_failed;
    public static int pick_photo = R.string.pick_photo;
    public static int privateAlbum = R.string.privateAlbum;
    public static int recent = R.string.recent;
    public static int remove = R.string.remove;
    public static int remove_favorite = R.string.remove_favorite;
    public static int rename = R.string.rename;
    public static int restore = R.string.restore;
    public static int restore_success = R.string.restore_success;
    public static int restore_to = R.string.restore_to;
    public static int root_group_name = R.string.root_group_name;
    public static int rotate = R.string.rotate;
    public static int scan = R.string.scan;
    public static int scan_done_desc = R.string.scan_done_desc;
    public static int scan_done_title = R.string.scan_done_title;
    public static int scan_duplicate_desc = R.string.scan_duplicate_desc;
    public static int scan_duplicate_title = R.string.scan_duplicate_title;
    public static int scan_duplicates = R.string.scan_duplicates;
    public static int scan_found_count = R.string.scan_found_count;
    public static int scan_photo_desc = R.string.scan_photo_desc;
    public static int scan_photo_done_desc = R.string.scan_photo_done_desc;
    public static int scan_photo_done_title = R.string.scan_photo_done_title;
    public static int scan_photo_title = R.string.scan_photo_title;
    public static int scan_photos = R.string.scan_photos;
    public static int search = R.string.search;
    public static int searchNoResult = R.string.searchNoResult;
    public static int security_setup_tip = R.string.security_setup_tip;
    public static int select = R.string.select;
    public static int select_all = R.string.select_all;
    /**
     * selected_count and selectedCount again resolve to separate entries, as do
     * selected_groups_single and selected_groups_plural; choosing between the last two is left to
     * the caller, since this class holds ids only.
     */
    public static int selected_count = R.string.selected_count;
    public static int selected_groups_plural = R.string.selected_groups_plural;
    public static int selected_groups_single = R.string.selected_groups_single;
    public static int selectedCount = R.string.selectedCount;
    public static int selectNothing = R.string.selectNothing;
    public static int set_wallpaper = R.string.set_wallpaper;
    public static int setCover = R.string.setCover;
    /**
     * setting and settings are distinct entries, like detail and details above.
     */
    public static int setting = R.string.setting;
    public static int settings = R.string.settings;
    public static int show_file_name = R.string.show_file_name;
    public static int showInfo = R.string.showInfo;
    public static int slideshow = R.string.slideshow;
    public static int slideTimeTitle = R.string.slideTimeTitle;
    public static int stop_duplicate_scan_message = R.string.stop_duplicate_scan_message;
    public static int stop_photo_scan_message = R.string.stop_photo_scan_message;
    public static int stop_scan_message = R.string.stop_scan_message;
    public static int stop_scan_title = R.string.stop_scan_title;
    public static int subgroup = R.string.subgroup;
    public static int theme_mode = R.string.theme_mode;
    /**
     * unfavorite and remove_favorite, like favorite and add_favorite, are distinct R entries with
     * no link between them in this class.
     */
    public static int unfavorite = R.string.unfavorite;
    public static int view_mode = R.string.view_mode;
}
