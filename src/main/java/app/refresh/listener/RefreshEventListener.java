/*
 * Combines the scroll and state-change callbacks with per-phase callbacks for a refresh header and
 * footer. These cover moving by a delta and a percentage, release, start of an animator with
 * height and extend height, and finish with drag percentage, animation time, delay and final
 * height.
 */
package app.refresh.listener;

import refresh.api.RefreshFooter;
import refresh.RefreshHeader;

public interface RefreshEventListener extends ScrollListener, OnStateChangedListener {
    void onHeaderMoving(RefreshHeader header, int deltaY, int percentOffset);

    void onFooterMoving(RefreshFooter footer, int deltaY, int percentOffset);

    void onHeaderReleased(RefreshHeader header, boolean preReleased);

    void onHeaderStartAnimator(RefreshHeader header, int height, int extendHeight);

    void onFooterReleased(RefreshFooter footer, boolean preReleased);

    void onHeaderFinish(RefreshHeader header, boolean preReleased, float percentDragged, int animationTime, int delayed, int topHeight);

    void onFooterStartAnimator(RefreshFooter footer, int height, int extendHeight);

    void onFooterFinish(RefreshFooter footer, boolean preReleased, float percentDragged, int animationTime, int delayed, int bottomHeight);
}
