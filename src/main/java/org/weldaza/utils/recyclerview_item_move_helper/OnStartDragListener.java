package org.weldaza.utils.recyclerview_item_move_helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listens for the start of a drag.
 */
public interface OnStartDragListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(final RecyclerView.ViewHolder viewHolder);
}
