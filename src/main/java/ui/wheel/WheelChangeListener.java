package ui.wheel;

import com.soldaza.phone.ui.view.wheel.WheelView;

/**
 * Wheel changed listener interface.
 */
public interface WheelChangeListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel    the wheel view whose state has changed
     * @param newValue the new value of item
     */
    void onChanged(WheelView wheel, int newValue);
}
