package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

/**
 * Wraps a list and turns "long-press an item, then drag" into a range selection. Every touch on an
 * item is reported first, so the adapter can note the item and its check state before its own
 * long-press handler runs; once the finger has rested for a long press and then moves, the layout
 * takes over the gesture and reports the range from the touched item to the item under the
 * finger, scrolling the list while the finger is near its top or bottom edge. Adapters listen in
 * one of two vocabularies (SelectionListener or OnRangeSelectListener); both hear the same
 * gesture.
 */
public class SlidingSelectLayout extends FrameLayout {

    public interface SelectionListener {
        /**
         * A finger went down on the item at position.
         */
        void onItemTouched(int position);

        /**
         * A drag selection starts from the touched item.
         */
        void onSelectionStarted(int position);

        /**
         * The drag now covers fromPosition (the touched item) to toPosition.
         */
        void onSelectRange(int fromPosition, int toPosition);

        void onSelectionEnd();
    }

    public interface OnRangeSelectListener {
        /**
         * A finger went down on the item at position.
         */
        void onRangeStart(int position);

        /**
         * The finger reached the item at position.
         */
        void onRangeMove(int position);

        /**
         * The drag now covers from (the touched item) to to.
         */
        void onRangeSelect(int from, int to);

        void onRangeEnd();
    }

    private SelectionListener selectionListener;
    private OnRangeSelectListener rangeListener;
    private boolean selectEnabled = true;
    private final int touchSlop;
    private final int edgeSize;
    private final int scrollStep;
    private float downX;
    private float downY;
    private float lastY;
    private long downTime;
    private int startPosition = RecyclerView.NO_POSITION;
    private int lastPosition = RecyclerView.NO_POSITION;
    private boolean sliding;
    private int autoScrollDirection;

    /**
     * Scrolls the list while the finger rests near an edge and extends the range to the item that
     * comes under it.
     */
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            RecyclerView list = findList();
            if (!sliding || autoScrollDirection == 0 || list == null) {
                return;
            }
            list.scrollBy(0, autoScrollDirection * scrollStep);
            updateRange(downX, lastY);
            postOnAnimation(this);
        }
    };

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = DensityUtils.dp2px(context, 48f);
        scrollStep = DensityUtils.dp2px(context, 8f);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setOnRangeSelectListener(OnRangeSelectListener listener) {
        this.rangeListener = listener;
    }

    /**
     * Switches drag selection on or off; touches are still reported while it is off.
     */
    public void setSelectEnabled(boolean enabled) {
        this.selectEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastY = downY;
                downTime = event.getEventTime();
                sliding = false;
                startPosition = positionAt(downX, downY);
                lastPosition = startPosition;
                if (startPosition != RecyclerView.NO_POSITION) {
                    if (selectionListener != null) {
                        selectionListener.onItemTouched(startPosition);
                    }
                    if (rangeListener != null) {
                        rangeListener.onRangeStart(startPosition);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && canSlide() && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                        startSliding();
                        return true;
                    }
                    // Moving before the long press is a scroll; this gesture is not a selection.
                    startPosition = RecyclerView.NO_POSITION;
                }
                break;
            default:
                break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!sliding) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                updateRange(event.getX(), lastY);
                int direction = lastY < edgeSize ? -1 : lastY > getHeight() - edgeSize ? 1 : 0;
                if (direction != autoScrollDirection) {
                    autoScrollDirection = direction;
                    removeCallbacks(autoScroll);
                    if (direction != 0) {
                        postOnAnimation(autoScroll);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopSliding();
                break;
            default:
                break;
        }
        return true;
    }

    private boolean canSlide() {
        return selectEnabled && startPosition != RecyclerView.NO_POSITION && (selectionListener != null || rangeListener != null);
    }

    private void startSliding() {
        sliding = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionStarted(startPosition);
        }
    }

    private void stopSliding() {
        sliding = false;
        autoScrollDirection = 0;
        removeCallbacks(autoScroll);
        if (selectionListener != null) {
            selectionListener.onSelectionEnd();
        }
        if (rangeListener != null) {
            rangeListener.onRangeEnd();
        }
    }

    /**
     * Reports the range when the finger has reached another item; gaps between items keep the
     * last one.
     */
    private void updateRange(float x, float y) {
        int position = positionAt(x, y);
        if (position == RecyclerView.NO_POSITION || position == lastPosition) {
            return;
        }
        lastPosition = position;
        if (rangeListener != null) {
            rangeListener.onRangeMove(position);
            rangeListener.onRangeSelect(startPosition, position);
        }
        if (selectionListener != null) {
            selectionListener.onSelectRange(startPosition, position);
        }
    }

    /**
     * The adapter position of the list item under a point of this layout.
     */
    private int positionAt(float x, float y) {
        RecyclerView list = findList();
        if (list == null) {
            return RecyclerView.NO_POSITION;
        }
        float listY = Math.max(0, Math.min(list.getHeight() - 1, y - list.getTop()));
        View child = list.findChildViewUnder(x - list.getLeft(), listY);
        return child == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(child);
    }

    /**
     * The list is the layout's direct RecyclerView child.
     */
    private RecyclerView findList() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) getChildAt(i);
            }
        }
        return null;
    }
}
