package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.scroll.ItemHeightProvider;
import app.util.DensityUtils;
import theme.Theme;
import theme.ThemeManager;

/**
 * The app's list view. It shows an empty view while its adapter has no items, and on long lists a
 * fast-scroll thumb at the right edge that appears while scrolling and can be dragged to jump
 * through the list. When the adapter is an ItemHeightProvider, scroll position and range are
 * summed from real row heights, so the thumb stays true over rows of mixed heights.
 */
public class GalleryRecyclerView extends RecyclerView {
    private static final long THUMB_SHOW_MS = 1500;

    private View emptyView;
    private boolean moveMode;
    private boolean fastScrollEnabled = true;
    private boolean thumbPressed;
    private long thumbVisibleUntil;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumbRect = new RectF();
    private final int thumbWidth;
    private final int thumbHeight;
    private final int thumbTouchWidth;
    /**
     * Row tops summed from ItemHeightProvider: rowTops[p] is the content offset of item p's row,
     * rowTops[count] the whole height. Null until needed and after any change.
     */
    private int[] rowTops;
    private final SparseIntArray typeHeights = new SparseIntArray();

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onDataChanged();
        }
    };

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbWidth = DensityUtils.dp2px(context, 6f);
        thumbHeight = DensityUtils.dp2px(context, 48f);
        thumbTouchWidth = DensityUtils.dp2px(context, 32f);
    }

    /**
     * The view shown instead of the list's content while the adapter has no items; it is kept
     * in step with every later change of the data.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * In move mode the list holds the images being picked for a move; the empty view belongs to
     * the list it replaced, so it stays hidden until move mode ends.
     */
    public void setMoveMode(boolean moveMode) {
        this.moveMode = moveMode;
        updateEmptyView();
    }

    public void setFastScrollEnabled(boolean enabled) {
        this.fastScrollEnabled = enabled;
        invalidate();
    }

    /**
     * Whether the fast-scroll thumb is being dragged; item drags must not start meanwhile.
     */
    public boolean isThumbPress() {
        return thumbPressed;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        onDataChanged();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        rowTops = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        typeHeights.clear();
        rowTops = null;
    }

    /**
     * Row heights may change with the data (a new column count comes with a reload), so they are
     * asked for again.
     */
    private void onDataChanged() {
        typeHeights.clear();
        rowTops = null;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        boolean empty = !moveMode && (adapter == null || adapter.getItemCount() == 0);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Pages hide the list until their data arrives; the list shows whenever the empty view does not.
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public int computeVerticalScrollRange() {
        int[] tops = rowTops();
        return tops == null ? super.computeVerticalScrollRange() : tops[tops.length - 1] + getPaddingTop() + getPaddingBottom();
    }

    @Override
    public int computeVerticalScrollOffset() {
        int[] tops = rowTops();
        if (tops == null) {
            return super.computeVerticalScrollOffset();
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        View view = first == NO_POSITION ? null : manager.findViewByPosition(first);
        if (view == null) {
            return 0;
        }
        return Math.max(0, tops[first] - (manager.getDecoratedTop(view) - getPaddingTop()));
    }

    /**
     * Sums the row heights the adapter reports, one height per view type, starting a new row
     * where the grid's spans run out. Null when the adapter gives no heights.
     */
    private int[] rowTops() {
        Adapter adapter = getAdapter();
        if (!(adapter instanceof ItemHeightProvider) || !(getLayoutManager() instanceof LinearLayoutManager) || getWidth() == 0) {
            return null;
        }
        if (rowTops != null && rowTops.length == adapter.getItemCount() + 1) {
            return rowTops;
        }
        int count = adapter.getItemCount();
        int spanCount = 1;
        GridLayoutManager.SpanSizeLookup lookup = null;
        if (getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) getLayoutManager()).getSpanCount();
            lookup = ((GridLayoutManager) getLayoutManager()).getSpanSizeLookup();
        }
        int[] tops = new int[count + 1];
        int top = 0;
        int rowHeight = 0;
        int spansUsed = spanCount;
        for (int p = 0; p < count; p++) {
            int span = lookup == null ? 1 : Math.min(spanCount, lookup.getSpanSize(p));
            if (spansUsed + span > spanCount) {
                top += rowHeight;
                rowHeight = 0;
                spansUsed = 0;
            }
            spansUsed += span;
            tops[p] = top;
            rowHeight = Math.max(rowHeight, heightOfType(adapter.getItemViewType(p)));
        }
        tops[count] = top + rowHeight;
        rowTops = tops;
        return tops;
    }

    private int heightOfType(int viewType) {
        int height = typeHeights.get(viewType, -1);
        if (height < 0) {
            height = ((ItemHeightProvider) getAdapter()).getItemHeight(this, viewType);
            typeHeights.put(viewType, height);
        }
        return height;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy != 0 && canFastScroll()) {
            showThumb();
        }
    }

    private void showThumb() {
        thumbVisibleUntil = SystemClock.uptimeMillis() + THUMB_SHOW_MS;
        invalidate();
        // Redraws once the time is up, which hides the thumb.
        postInvalidateDelayed(THUMB_SHOW_MS + 50);
    }

    /**
     * Only lists at least three screens long get a thumb.
     */
    private boolean canFastScroll() {
        return fastScrollEnabled && getAdapter() != null && getLayoutManager() instanceof LinearLayoutManager
                && computeVerticalScrollRange() > computeVerticalScrollExtent() * 3;
    }

    private boolean isThumbVisible() {
        return thumbPressed || (SystemClock.uptimeMillis() < thumbVisibleUntil && canFastScroll());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isThumbVisible()) {
            return;
        }
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        float fraction = range <= 0 ? 0 : Math.min(1f, computeVerticalScrollOffset() / (float) range);
        float top = (getHeight() - thumbHeight) * fraction;
        thumbRect.set(getWidth() - thumbWidth * 1.5f, top, getWidth() - thumbWidth * 0.5f, top + thumbHeight);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        thumbPaint.setColor(theme != null ? theme.getAccentColor() : 0xFF2196F3);
        canvas.drawRoundRect(thumbRect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && isThumbVisible() && e.getX() >= getWidth() - thumbTouchWidth
                && e.getY() >= thumbRect.top - thumbHeight / 2f && e.getY() <= thumbRect.bottom + thumbHeight / 2f) {
            thumbPressed = true;
            stopScroll();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!thumbPressed) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollToFraction((e.getY() - thumbHeight / 2f) / Math.max(1, getHeight() - thumbHeight));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                thumbPressed = false;
                showThumb();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Puts the item at the given share of the list at the top.
     */
    private void scrollToFraction(float fraction) {
        int count = getAdapter().getItemCount();
        int position = Math.round(Math.max(0f, Math.min(1f, fraction)) * (count - 1));
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        invalidate();
    }
}
