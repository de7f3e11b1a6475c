package app.resource.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-only callback: items reorder horizontally on long press and swiping is turned off.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {
    public final DragListener listener;
    public boolean dragEnabled=true;

    public ItemDragCallback(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only left and right drags are allowed and the swipe flags are 0, which fits a horizontal
        // list.
        final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was applied; the listener must really move
        // the data and notify the adapter, or the views and the list drift apart.
        listener.onItemMove(viewHolder, target, viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Do nothing
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // onDragStart fires for any non-idle state, but since swipe is off this is in practice the
        // drag state.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onDragStart(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The end callback is skipped while a layout pass is running, since notifying the adapter
        // then throws; in that case onDragEnd is not called at all.
        if(!recyclerView.isComputingLayout()) {
            listener.onDragEnd(viewHolder);
        }
    }

    public interface DragListener {
        /**
         * Called when a dragged item moves over another item.
         *
         * @param viewHolder     ViewHolder which is being dragged by the user.
         * @param target         ViewHolder over which the current active item is
         *                       being dragged.
         * @param fromPosition   The previous Position of the Item.
         * @param toPosition     The current Position of the Item.
         */
        void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target, int fromPosition, int toPosition);
        void onDragStart(@Nullable RecyclerView.ViewHolder viewHolder);
        /**
         * Called when the user interaction with an item is over.
         *
         * @param viewHolder     ViewHolder which was being dragged by the user.
         */
        void onDragEnd(RecyclerView.ViewHolder viewHolder);
    }
}
