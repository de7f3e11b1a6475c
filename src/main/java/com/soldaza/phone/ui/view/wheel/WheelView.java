/*
 * A vertical LinearLayout that shows visibleItems rows of its adapter around the current item.
 * rebuild() removes all rows and builds them again from the adapter, with empty rows past the ends
 * of a non-cyclic wheel. It runs after every adapter change, setting change or current-item
 * change. Dragging collects vertical distance and moves the current item by whole row heights
 * through setCurrentItem. That call notifies the change listeners, and the scroll-state and
 * scrolling listeners are told when the gesture starts and ends.
 */
package com.soldaza.phone.ui.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ui.wheel.ViewRecycler;
import ui.wheel.WheelChangeListener;
import ui.wheel.WheelScrollListener;
import ui.wheel.WheelScrollStateListener;
import ui.wheel.WheelViewAdapter;

/**
 * A vertical picker wheel: shows visibleItems rows of its adapter around the current item; dragging
 * moves the current item by whole rows. On a cyclic wheel the positions wrap around.
 */
public class WheelView extends LinearLayout {

    public WheelViewAdapter viewAdapter;
    public int currentItem;
    public int visibleItems = 5;
    public boolean cyclic;
    /**
     * Before the rows are removed, they are handed to the recycler. The rebuilt rows get their
     * convert views from it.
     */
    public final ViewRecycler recycler = new ViewRecycler(this);
    public final List<WheelChangeListener> changingListeners = new ArrayList<>();
    public final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    public final List<WheelScrollStateListener> scrollStateListeners = new ArrayList<>();
    public float lastY;
    public float dragOffset;
    /** Position of the top row. */
    public int firstItem;

    /**
     * Registered on the current adapter, so any data change or invalidation lays out the rows
     * again.
     */
    public final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Unregistering first stops the old adapter's changes from rebuilding this wheel.
        if (viewAdapter != null) viewAdapter.unregisterDataSetObserver(dataObserver);
        viewAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(dataObserver);
        rebuild();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public void setVisibleItems(int count) {
        // Kept at 1 or more, so the wheel always builds at least one row and getItemHeight never
        // divides by zero.
        visibleItems = Math.max(1, count);
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) return;
        if (cyclic) {
            // Cyclic positions wrap into 0..count-1. For example, with count 10, index -1 gives 9
            // and index 23 gives 3. A non-cyclic wheel clamps to the ends instead.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // An unchanged index returns early: no rebuild and no listener calls.
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        rebuild();
        // The listeners are iterated over a copy, so one may add or remove listeners while being
        // notified.
        for (WheelChangeListener l : new ArrayList<>(changingListeners)) l.onChanged(this, currentItem);
        if (old != currentItem) invalidate();
    }

    public void addChangingListener(WheelChangeListener l) {
        changingListeners.add(l);
    }

    public void removeChangingListener(WheelChangeListener l) {
        changingListeners.remove(l);
    }

    public void addScrollingListener(WheelScrollListener l) {
        scrollingListeners.add(l);
    }

    public void addScrollStateListener(WheelScrollStateListener l) {
        scrollStateListeners.add(l);
    }

    public boolean isValidItem(int position) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // With any items at all, every position is valid on a cyclic wheel. A non-cyclic wheel
        // accepts only 0..count-1.
        return count > 0 && (cyclic || (position >= 0 && position < count));
    }

    /** Lays out the rows around the current item, reusing the views the recycler holds. */
    public void rebuild() {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // This has to run before removeAllViews so the recycler still sees the current rows. It is
        // skipped when the adapter is empty or null.
        if (count > 0) recycler.recycleOutOfRange(this, firstItem, p -> false);
        removeAllViews();
        if (viewAdapter == null) return;
        // If the adapter shrank, the current item is pulled back to the last valid position.
        if (!cyclic && count > 0 && currentItem >= count) currentItem = count - 1;
        // Centres the current item. For example, visibleItems 5 and currentItem 7 give rows 5 to
        // 9, with 7 in the third row. With an even count such as 4, the current item is the third
        // of four rows.
        int first = currentItem - visibleItems / 2;
        firstItem = first;
        for (int i = 0; i < visibleItems; i++) {
            int position = first + i;
            View row;
            // On a non-cyclic wheel, positions past either end get empty rows. For example,
            // currentItem 0 with 5 rows gives two empty rows above item 0.
            if (isValidItem(position) && count > 0) {
                int index = ((position % count) + count) % count;
                row = viewAdapter.getItem(index, recycler.obtainCurrentView(), this);
            } else {
                row = viewAdapter.getEmptyItem(recycler.obtainOtherView(), this);
            }
            // A null row is skipped, so the child count can be below visibleItems.
            if (row != null) addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public int getItemHeight() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // Before layout, the children's heights are 0. The estimate then becomes the wheel height
        // divided by visibleItems, with a floor of 1 so the touch maths never divides by zero.
        return child == null || child.getHeight() == 0 ? Math.max(1, getHeight() / visibleItems) : child.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled wheel, or one with no adapter, does not consume touches.
        if (!isEnabled() || viewAdapter == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                for (WheelScrollStateListener l : new ArrayList<>(scrollStateListeners)) l.onScrollingStarted(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up makes dragOffset grow and moves the wheel to later items,
                // and moving it down moves to earlier items.
                dragOffset += lastY - event.getY();
                lastY = event.getY();
                // Truncation keeps the partial row. For example, with row height 40, an offset of
                // 95 moves 2 rows and leaves 15 for the next move.
                int rows = (int) (dragOffset / getItemHeight());
                if (rows != 0) {
                    dragOffset -= rows * getItemHeight();
                    // At the end of a non-cyclic wheel, setCurrentItem clamps the index, but the
                    // row distance is still subtracted from the offset.
                    setCurrentItem(currentItem + rows);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both scrolling and scroll-state listeners hear that scrolling finished on UP and
                // CANCEL. Only scroll-state listeners were told that it started.
                for (WheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingFinished(this);
                for (WheelScrollStateListener l : new ArrayList<>(scrollStateListeners)) l.onScrollingFinished(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
