package app.listener;

import com.cydalin.ui.ClipView;

/**
 * The end of a clip drag on the timeline: the dragged view, its index in its track, the target
 * track level (-2 for the current track's type), the horizontal drag offset and the final touch.
 */
public interface MarketBeanProvider {

    void onClipDragEnd(ClipView clipView, int clipIndex, int trackLevel, int dragOffset, int x, int y);
}
