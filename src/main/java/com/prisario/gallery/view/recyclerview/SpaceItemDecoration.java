package com.prisario.gallery.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a gap between neighbouring items: each item gets half of it on each side, so two items
 * side by side are a whole gap apart in every list and grid.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int vertical;
    private final int horizontal;

    /**
     * The same gap in pixels across and down.
     */
    public SpaceItemDecoration(int space) {
        this(space, space);
    }

    /**
     * vertical is the gap between rows, horizontal the gap between columns, in pixels.
     */
    public SpaceItemDecoration(int vertical, int horizontal) {
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(horizontal / 2, vertical / 2, horizontal - horizontal / 2, vertical - vertical / 2);
    }
}
