/*
 * On every touch down it asks its parents not to intercept the gesture, and on up or cancel it
 * lets them intercept again; it then passes the event to RecyclerView as usual.
 */
package com.soldaza.phone.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list inside a pager: while it is dragged, the parents do not take the gesture.
 */
public class HorizontalRecyclerview extends RecyclerView {

    public HorizontalRecyclerview(Context context) {
        super(context);
    }

    public HorizontalRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The request travels up the whole parent chain, so an enclosing pager stays out of
            // the entire gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }
}
