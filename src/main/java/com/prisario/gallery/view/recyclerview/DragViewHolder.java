package com.prisario.gallery.view.recyclerview;

/**
 * Implemented by view holders that react to being picked up and dropped by ItemTouchCallback.
 */
public interface DragViewHolder {

    /**
     * The holder has been picked up for dragging.
     */
    void onItemSelected();

    /**
     * The drag is over and the holder is back at rest.
     */
    void onItemClear();
}
