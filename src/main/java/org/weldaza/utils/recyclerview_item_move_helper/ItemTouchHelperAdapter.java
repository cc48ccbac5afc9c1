package org.weldaza.utils.recyclerview_item_move_helper;

/**
 * An interface to notify an adapter that an item has moved or was dismissed.
 * This is implemented by your adapter and passed into the callback.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Called when an item has been dragged far enough to trigger a move.
     * Implementations should call {@link androidx.recyclerview.widget.RecyclerView.Adapter#notifyItemMoved(int,int)}.
     */
    boolean onItemMove(final int fromPosition, final int toPosition);
    /**
     * Called when an item has been dismissed by a swipe.
     * Implementations should call
     * {@link androidx.recyclerview.widget.RecyclerView.Adapter#notifyItemRemoved(int)} after
     * adjusting the underlying data to reflect
     * this removal.
     */
    void onItemDismiss(int position);
}
