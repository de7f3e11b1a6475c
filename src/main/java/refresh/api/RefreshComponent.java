/*
 * Contract for a header or footer plugged into a refresh layout. It supplies its view and spinner
 * style, and receives callbacks as the layout becomes ready, moves, starts and ends a refresh, and
 * finishes.
 */
package refresh.api;

import android.view.View;

import app.refresh.listener.OnStateChangedListener;
import app.common.enums.ExportOption;

public interface RefreshComponent extends OnStateChangedListener {

    View getView();

    ExportOption getSpinnerStyle();

    boolean isSupportHorizontalDrag();

    void onRefreshLayoutReady(RefreshLayout refreshLayout, int height, int maxDragHeight);

    void onMoving(float percent, int offset, int height);

    void onRefreshStart(RefreshKernel kernel, int height, int maxDragHeight);

    void onRefreshEnd(RefreshKernel kernel, int height, int maxDragHeight);

    void onStateChanged(boolean isDragging, float dragPercent, int offset, int height, int maxDragHeight);

    int onFinish(RefreshKernel kernel, boolean success);

    void setPrimaryColors(int... colors);

}
