package ui.wheel;

import com.soldaza.phone.ui.view.wheel.WheelView;

/**
 * Wheel scroll state listener interface.
 */
public interface WheelScrollStateListener {
    /**
     * only callback start scroll
     *
     * @param wheel scroll start wheelView
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * only callback stop scroll
     *
     * @param wheel scroll stop wheelView
     */
    void onScrollingFinished(WheelView wheel);
}
