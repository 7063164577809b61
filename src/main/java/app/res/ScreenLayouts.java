/*
 * Holds the layout and view resource ids shared by the detail screens and the share screen, read
 * from R when the class loads.
 */
package app.res;

import com.prisario.gallery.R;

/**
 * Layouts and view ids of the detail screens (DetailActivity and its variants, DetailAlbumActivity)
 * and of ShareActivity.
 */
public abstract class ScreenLayouts {
    public static int activity_detail = R.layout.activity_detail;
    public static int activity_share = R.layout.activity_share;
    public static int item_share_image = R.layout.item_share_image;

    /**
     * toolbar and recycler_view are generic id names, so every layout that declares one of those
     * ids resolves to these same values.
     */
    public static int toolbar = R.id.toolbar;
    public static int recycler_view = R.id.recycler_view;
    public static int select_all = R.id.select_all;
    public static int action_share = R.id.action_share;
    public static int image_thumb = R.id.image_thumb;
    public static int image_check = R.id.image_check;
    /**
     * Detail view ids, one for each property shown: name, path, count, size, resolution, date and
     * duration.
     */
    public static int detail_name = R.id.detail_name;
    public static int detail_path = R.id.detail_path;
    public static int detail_count = R.id.detail_count;
    public static int detail_size = R.id.detail_size;
    public static int detail_resolution = R.id.detail_resolution;
    public static int detail_date = R.id.detail_date;
    public static int detail_duration = R.id.detail_duration;
}
