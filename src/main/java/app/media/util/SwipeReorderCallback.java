/*
 * Lets rows be dragged up, down, left or right but never swiped. Long-press dragging is off, so a
 * drag begins only when it is started on the ItemTouchHelper. onMove forwards each crossing to the
 * adapter when it implements OnItemMoveListener. Holders implementing SelectableHolder are told
 * when they are picked up and when they are released.
 */
package app.media.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeReorderCallback extends ItemTouchHelper.Callback {
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ActionState 0 is ItemTouchHelper's idle state; any other value means a drag is under
        // way.
        if (actionState != 0 && (viewHolder instanceof SelectableHolder)) {
            SelectableHolder holder = (SelectableHolder) viewHolder;
            holder.onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * Swipe flags are 0 in getMovementFlags, so there is nothing to handle here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The release callback is skipped while the RecyclerView is computing a layout, when
        // changing views is not allowed.
        if ((viewHolder instanceof SelectableHolder) && !recyclerView.isComputingLayout()) {
            SelectableHolder holder = (SelectableHolder) viewHolder;
            holder.onLongPressCleared();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        recyclerView.getLayoutManager();
        // drag in all four directions, no swipe
        return ItemTouchHelper.Callback.makeMovementFlags(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false keeps ItemTouchHelper from starting a drag on long press.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap; false tells ItemTouchHelper the move did not
        // happen.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof OnItemMoveListener) {
            ((OnItemMoveListener) recyclerView.getAdapter()).onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }
}
