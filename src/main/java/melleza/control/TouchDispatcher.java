package melleza.control;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands each touch to the transform gesture first; while that handles a two-finger gesture the
 * one-finger drag is left out.
 */
public class TouchDispatcher {

    private final TransformGesture transformGesture;
    private boolean handlingGesture;

    public TouchDispatcher(TransformGesture transformGesture) {
        this.transformGesture = transformGesture;
    }

    public void dispatchTouch(View v, MotionEvent event) {
        handlingGesture = transformGesture.onTouchEvent(v, event);
    }

    public boolean isHandlingGesture() {
        return handlingGesture;
    }
}
