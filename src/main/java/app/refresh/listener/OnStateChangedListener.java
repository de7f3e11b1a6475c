/*
 * Callback that receives the refresh kernel together with the previous and the new RefreshState.
 */
package app.refresh.listener;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import refresh.api.RefreshKernel;

public interface OnStateChangedListener {
    void onStateChanged(RefreshKernel kernel, RefreshState oldState, RefreshState newState);
}
