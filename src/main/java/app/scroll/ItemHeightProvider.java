package app.scroll;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by adapters whose rows differ in height (section headers above grids, album rows
 * under image rows). GalleryRecyclerView asks it for the height of one row of each view type, so
 * its scroll position and fast-scroll thumb follow the real content height.
 */
public interface ItemHeightProvider {

    /**
     * The height in pixels of one row showing items of viewType, as laid out in parent.
     */
    int getItemHeight(RecyclerView parent, int viewType);
}
