package app.res;

import com.prisario.gallery.R;

/**
 * Layouts and view ids of the adapters' own item layouts.
 */
public class AdapterLayouts {
    public static int item_preview_page = R.layout.item_preview_page;
    public static int preview_page_image = R.id.preview_page_image;
    public static int preview_page_play = R.id.preview_page_play;
}
