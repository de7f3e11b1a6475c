/*
 * Contract for the scrollable content inside a refresh layout. It reports whether it can scroll up
 * or down and moves with header and footer drag offsets. It also supplies offset animators and
 * views, and takes touch events and layout changes.
 */
package refresh.api;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import nps.NpsTracker;

public interface RefreshContent {

    ValueAnimator.AnimatorUpdateListener createOffsetAnimator(int toY);

    boolean canScrollUp();

    boolean canScrollDown();

    void onContentOffset(int dragOffset, int currentHeaderHeight, int currentFooterHeight);

    void onLayoutChanged(RefreshLayout refreshLayout, View fixedHeader, View fixedFooter);

    void setScrollListener(NpsTracker scrollListener);

    void setEnableLoadMore(boolean enable);

    View getScrollableView();

    View getView();

    void handleTouchEvent(MotionEvent ev);

}
