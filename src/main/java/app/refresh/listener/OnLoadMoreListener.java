/*
 * Callback that receives the refresh kernel when loading more is requested.
 */
package app.refresh.listener;

import refresh.api.RefreshKernel;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshKernel kernel);
}
