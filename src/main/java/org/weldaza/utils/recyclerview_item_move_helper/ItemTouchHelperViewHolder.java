package org.weldaza.utils.recyclerview_item_move_helper;

/**
 * Simple interface that allows a {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} to
 * react to being selected and cleared. A typical implementation would update the UI in response to
 * these events.
 */

public interface ItemTouchHelperViewHolder {
    /**
     * UI changes made on selection should be reverted in onItemClear.
     */
    void onItemSelected();
    void onItemClear();
}
