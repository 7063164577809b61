package com.prisario.gallery.view.recyclerview;

/**
 * Implemented by adapters whose items can be dragged into a new order. ItemTouchCallback calls it
 * on every step of a drag and then tells the adapter that the item moved.
 */
public interface ItemMoveCallback {

    /**
     * Moves the item at fromPosition to toPosition in the adapter's data.
     */
    void onItemMove(int fromPosition, int toPosition);
}
