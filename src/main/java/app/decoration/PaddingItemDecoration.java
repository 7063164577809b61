package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds room below the last row, so the end of a list can be scrolled clear of a bar or button
 * that floats over the bottom of the page.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    private final int padding;

    public PaddingItemDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int last = state.getItemCount() - 1;
        if (position == RecyclerView.NO_POSITION || last < 0) {
            return;
        }
        boolean lastRow = position == last;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (!lastRow && manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            int spanCount = grid.getSpanCount();
            // Only the last spanCount items can share the last item's row.
            lastRow = last - position < spanCount && grid.getSpanSizeLookup().getSpanGroupIndex(position, spanCount)
                    == grid.getSpanSizeLookup().getSpanGroupIndex(last, spanCount);
        }
        if (lastRow) {
            outRect.bottom += padding;
        }
    }
}
