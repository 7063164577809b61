package app.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces a grid evenly: the same gap between columns, between rows and along the outer edges,
 * shared out so that every column keeps the same width. Items spanning the whole row (section
 * headers) get no side gap. In a plain list every item gets the gap on its sides and below.
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            outRect.set(space, position == 0 ? space : 0, space, space);
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) manager;
        int spanCount = grid.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        int spanSize = lookup.getSpanSize(position);
        int top = lookup.getSpanGroupIndex(position, spanCount) == 0 ? space : 0;
        if (spanSize >= spanCount) {
            outRect.set(0, top, 0, space);
            return;
        }
        int column = lookup.getSpanIndex(position, spanCount);
        outRect.set(space - column * space / spanCount, top, (column + spanSize) * space / spanCount, space);
    }
}
