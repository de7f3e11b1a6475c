package ui.wheel;

import com.soldaza.phone.ui.view.wheel.WheelView;

/**
 * Wheel scrolling listeners
 */
public interface WheelScrollListener {
    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
