/*
 * Declares how a list's load-more footer is built: create its view under a parent, then bind a
 * holder for a position and load status.
 */
package ui.loadmore;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class LoadMoreRenderer {
    public abstract View onCreateLoadMoreView(ViewGroup parent);

    public abstract void onBindLoadMore(BaseViewHolder holder, int position, LoadMoreStatus status);
}
