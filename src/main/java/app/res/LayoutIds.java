/*
 * Collects layout resource ids for inflation elsewhere: four hexadecimal literals written out in
 * full, then named fields each copied from its generated R.layout entry. The named fields are
 * plain static ints set once when the class loads, so they carry the ids of whatever build R came
 * from, while the literals never change with it.
 */
package app.res;

import com.prisario.gallery.R;

/** Resource ids of type 0x7f03. */
public abstract class LayoutIds {
    /**
     * These four values run consecutively, 0x7f030006 through 0x7f030009, and none of the named
     * fields below is defined in terms of them.
     */
    public static int layout7f030006 = 0x7f030006;
    public static int layout7f030007 = 0x7f030007;
    public static int layout7f030008 = 0x7f030008;
    public static int layout7f030009 = 0x7f030009;

    /** Named layouts. Layout file names are lower case only, so a camel-case field names the snake-case file. */
    public static int activityMoveToAlbum = R.layout.activity_move_to_album;
    public static int activitySearch = R.layout.activity_search;
    /**
     * Snake-case fields such as this one repeat the file name unchanged; either naming style
     * yields the same kind of R.layout id.
     */
    public static int activity_group_operation = R.layout.activity_group_operation;
    public static int activity_lock = R.layout.activity_lock;
    public static int activity_pick_photo = R.layout.activity_pick_photo;
    public static int activity_recent_image = R.layout.activity_recent_image;
    public static int activity_scan = R.layout.activity_scan;
    public static int albumImageLayout = R.layout.album_image_layout;
    public static int albumItem = R.layout.album_item;
    public static int albumPrivacyLayout = R.layout.album_privacy_layout;
    public static int createAlbumHeader = R.layout.create_album_header;
    public static int editorEntry = R.layout.editor_entry;
    public static int itemSearchHistory = R.layout.item_search_history;
    public static int item_album_header = R.layout.item_album_header;
    public static int item_grid_album = R.layout.item_grid_album;
    public static int item_image_grid = R.layout.item_image_grid;
    public static int layout_group_operation_toolbar = R.layout.layout_group_operation_toolbar;
    public static int layout_preview = R.layout.layout_preview;
    public static int pickLayout = R.layout.pick_layout;
    public static int previewLayout = R.layout.preview_layout;
    public static int toolbarSearch = R.layout.toolbar_search;
    /**
     * Dialog and page layouts are bound the same way, one field per R.layout entry.
     */
    public static int dialogAlbumSort = R.layout.dialog_album_sort;
    public static int dialogItemCount = R.layout.dialog_item_count;
    public static int dialogTextInput = R.layout.dialog_text_input;
    public static int group_page = R.layout.group_page;
    public static int lock_page = R.layout.lock_page;
}
