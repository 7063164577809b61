package app.res;

import com.prisario.gallery.R;

/**
 * Layout, view ids and strings of the launcher screen (MainActivity): its tab bar, toolbar actions
 * and the entries it adds to the toolbar's overflow.
 */
public abstract class MainLayouts {
    public static int activity_main = R.layout.activity_main;

    public static int main_root = R.id.main_root;
    public static int main_top_bar = R.id.main_top_bar;
    public static int main_search = R.id.main_search;
    public static int main_more = R.id.main_more;
    public static int main_pages = R.id.main_pages;
    public static int main_bottom_bar = R.id.main_bottom_bar;
    public static int main_tab_bar = R.id.main_tab_bar;
    public static int main_tab_photos = R.id.main_tab_photos;
    public static int main_tab_videos = R.id.main_tab_videos;
    public static int main_tab_albums = R.id.main_tab_albums;
    public static int main_tab_private = R.id.main_tab_private;

    public static int recent = R.string.recent;
    public static int scan = R.string.scan;
    public static int scan_photos = R.string.scan_photos;
    public static int settings = R.string.settings;
    public static int privacy_policy = R.string.privacy_policy;
}
