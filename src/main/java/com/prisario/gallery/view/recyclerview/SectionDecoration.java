package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the section being scrolled through pinned to the top of a grouped list
 * (images under date or album headers). The pinned copy is a view holder of the adapter's own
 * header type, bound to the current section's header, drawn over the list on the window's
 * background colour; the next section's header pushes it up as it arrives. It is only drawn, so
 * touches reach the items below it.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    /**
     * Implemented by adapters whose items are grouped under header rows.
     */
    public interface SectionProvider {
        boolean isHeader(int position);
    }

    private final RecyclerView.Adapter adapter;
    private final SectionProvider sections;
    private final int backgroundColor;
    private RecyclerView.ViewHolder header;
    private int headerType = -1;
    private int headerPosition = RecyclerView.NO_POSITION;

    public <A extends RecyclerView.Adapter<?> & SectionProvider> SectionDecoration(Context context, A adapter) {
        this.adapter = adapter;
        this.sections = adapter;
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        backgroundColor = array.getColor(0, Color.WHITE);
        array.recycle();
        // Any data change may alter the bound header (its title or count), so it is bound again.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headerPosition = RecyclerView.NO_POSITION;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                headerPosition = RecyclerView.NO_POSITION;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                headerPosition = RecyclerView.NO_POSITION;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                headerPosition = RecyclerView.NO_POSITION;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                headerPosition = RecyclerView.NO_POSITION;
            }
        });
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() != adapter || !(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || first >= adapter.getItemCount()) {
            return;
        }
        int section = first;
        while (section >= 0 && !sections.isHeader(section)) {
            section--;
        }
        if (section < 0) {
            return;
        }
        View view = bindHeader(parent, section);
        int height = view.getHeight();
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > first && sections.isHeader(position) && child.getTop() < height) {
                offset = Math.min(offset, child.getTop() - height);
            }
        }
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), offset);
        canvas.clipRect(0, 0, view.getWidth(), height);
        canvas.drawColor(backgroundColor);
        view.draw(canvas);
        canvas.restore();
    }

    /**
     * The header holder for the section starting at position, created for its view type and
     * bound and measured again only when the section or the data changed.
     */
    @SuppressWarnings("unchecked")
    private View bindHeader(RecyclerView parent, int position) {
        int type = adapter.getItemViewType(position);
        if (header == null || headerType != type) {
            header = adapter.createViewHolder(parent, type);
            headerType = type;
            headerPosition = RecyclerView.NO_POSITION;
        }
        View view = header.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (headerPosition != position || view.getWidth() != width) {
            adapter.bindViewHolder(header, position);
            headerPosition = position;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, width, view.getMeasuredHeight());
        }
        return view;
    }
}
