package com.soldaza.phone.business.resourcedata;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The view of one download group: a list of its items filling the view.
 */
public class CommonResourceGroupView extends FrameLayout {

    private final RecyclerView mRecyclerView;

    public CommonResourceGroupView(Context context) {
        this(context, null, 0, 0);
    }

    public CommonResourceGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The constructor with default arguments as Kotlin callers reach it: mask bits 2, 4 and 8 mean
     * attrs, defStyleAttr and defStyleRes take their defaults (null, 0, 0).
     */
    public CommonResourceGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mask,
                                   Object marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
    }

    public RecyclerView getMRecyclerView() {
        return mRecyclerView;
    }
}
