package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The ItemTouchHelper callback of every list that lets items be dragged into a new order. A
 * Checker says which positions may be dragged and dropped on (headers may not); the list's adapter
 * moves its data through ItemMoveCallback, and DragViewHolder holders hear when they are picked up
 * and dropped. Grids drag in all four directions, lists up and down. Items are never swiped away.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Tells whether the item at a position takes part in dragging.
     */
    public interface Checker {
        boolean isDraggable(int position);
    }

    private final Checker checker;
    private boolean longPressDragEnabled = true;
    private boolean swipeEnabled;

    public ItemTouchCallback(Checker checker) {
        this.checker = checker;
    }

    /**
     * Off: a long press no longer picks an item up, so drags start only where the adapter calls
     * ItemTouchHelper.startDrag (a drag handle).
     */
    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    /**
     * Swiping is off unless switched on; even then no item has a swipe direction, as no list
     * removes items by swiping.
     */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position < 0 || !checker.isDraggable(position)) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (from < 0 || to < 0 || !checker.isDraggable(to) || !(adapter instanceof ItemMoveCallback)) {
            return false;
        }
        ((ItemMoveCallback) adapter).onItemMove(from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onItemClear();
        }
    }
}
