/*
 * Declares two binding hooks: one receives a RecyclerView, the other a BaseViewHolder from the
 * adapter helper library.
 */
package app.ui.adapter2;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class RecyclerBinder {
    public final void bindRecyclerView(RecyclerView recycler) {
        throw null;
    }

    public final void bindViewHolder(BaseViewHolder vh) {
        throw null;
    }
}
