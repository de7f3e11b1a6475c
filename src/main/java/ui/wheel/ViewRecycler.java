package ui.wheel;

import android.view.View;
import android.widget.LinearLayout;

import com.soldaza.phone.ui.view.wheel.WheelView;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds detached wheel item views for reuse. Views whose position maps to a real item go to
 * currentViews; views past either end of a non-cyclic wheel go to otherViews, so each can be
 * handed back to the matching adapter call.
 */
public class ViewRecycler {

    public final WheelView wheelView;
    public List<View> currentViews;
    public List<View> otherViews;

    public ViewRecycler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * Creates the list lazily, so both lists stay null until the first view is recycled. Callers
     * must store the returned list.
     */
    public final List<View> addToList(View view, List<View> sourceList) {
        List<View> res = sourceList;
        if (res == null) {
            res = new LinkedList<View>();
        }
        res.add(view);
        return res;
    }

    /**
     * Clears all recycled views.
     */
    public void clearAll() {
        if (currentViews != null) {
            currentViews.clear();
        }
        if (otherViews != null) {
            otherViews.clear();
        }
    }

    /**
     * Returns null on a null or empty list, so obtain calls are safe before anything has been
     * recycled.
     */
    public final View removeFirstView(List<View> sourceList) {
        View res = null;
        if (sourceList != null && sourceList.size() > 0) {
            res = sourceList.get(0);
            sourceList.remove(0);
        }
        return res;
    }

    /**
     * Obtains view from other views.
     *
     * @return view or null
     */
    public View obtainOtherView() {
        return removeFirstView(otherViews);
    }

    /**
     * Obtains view from current views.
     *
     * @return view or null
     */
    public View obtainCurrentView() {
        return removeFirstView(currentViews);
    }

    /**
     * Recycles all layouts from container that are out of range.
     *
     * @param parent      the LinearLayout parent
     * @param firstItemPos current first item index
     * @param notEmpty    valid checker
     * @return new first item index
     */
    public int recycleOutOfRange(LinearLayout parent, int firstItemPos, ItemValidator notEmpty) {
        int index = 0;
        int curPos = firstItemPos;
        // Removing a child shifts the later children down, so index only advances when a child is
        // kept, while curPos always advances to track the item position.
        while (index < parent.getChildCount()) {
            if (!notEmpty.isValid(curPos)) {
                View view = parent.getChildAt(index);
                recycleView(view, curPos);
                parent.removeViewAt(index);
                // Only removals at the head move the first visible item; a removal further in
                // leaves firstItemPos unchanged.
                if (index == 0) { // first item
                    firstItemPos++;
                }
            } else {
                index++; // go to next item
            }
            curPos++;
        }
        return firstItemPos;
    }

    /**
     * Puts view to list of recycled views
     *
     * @param view         the recycled view
     * @param curPos the view position
     */
    public final void recycleView(View view, int curPos) {
        int count = wheelView.getViewAdapter().getItemsCount();

        // On a cyclic wheel every position is a real item, so out-of-range positions only count as
        // empty views when the wheel is not cyclic.
        if ((curPos < 0 || curPos >= count) && !wheelView.isCyclic()) {
            otherViews = addToList(view, otherViews);
        } else {
            // Wraps a negative position into range, for example -1 with 5 items becomes 4. An
            // adapter with zero items on a cyclic wheel would loop here forever.
            while (curPos < 0) {
                curPos += count;
            }
            curPos %= count;
            currentViews = addToList(view, currentViews);
        }
    }
}
