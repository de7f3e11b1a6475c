// Stand-in for the GIPHY UI SDK grid view (com.giphy.sdk.ui.universallist.SmartGridRecyclerView): a plain RecyclerView.
package com.giphy.sdk.ui.universallist;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SmartGridRecyclerView extends RecyclerView {
    public SmartGridRecyclerView(Context context) {
        super(context);
    }

    public SmartGridRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
