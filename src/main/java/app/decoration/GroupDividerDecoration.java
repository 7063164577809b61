/*
 * Reserves a one-pixel gap under every row except the adapter's last item, then paints a
 * translucent gray line into that gap for each visible row. getItemOffsets and onDraw apply the
 * same position test, so each line lands exactly in the space that was reserved for it.
 */
package app.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

/**
 * A thin line between the rows of a group list, indented from the start edge, with none under the
 * last row.
 */
public class GroupDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public GroupDividerDecoration() {
        paint.setColor(0x1F808080);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The position is compared with the adapter's item count, not the child count, so the
        // final item never gets a gap; a view with NO_POSITION gets none either.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.bottom = 1;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + DensityUtils.dp2px(parent.getContext(), 16f);
        int right = parent.getWidth() - parent.getPaddingRight();
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= last) {
                continue;
            }
            // Adding translationY keeps the line attached to its row while item animations move
            // it.
            float bottom = child.getBottom() + child.getTranslationY();
            canvas.drawRect(left, bottom, right, bottom + 1, paint);
        }
    }
}
