package com.fennora.osmo.ui.dragndrop;

/**
 * Told where a dragged list item was dropped.
 */
public interface DropListener {
    /**
     * @param from position the item was dragged from
     * @param to   position it was dropped at
     */
    void onDrop(int from, int to);
}
