/*
 * Callback that receives the refresh kernel when a refresh is requested.
 */
package app.refresh.listener;

import refresh.api.RefreshKernel;

public interface OnRefreshListener {
    void onRefresh(RefreshKernel kernel);
}
