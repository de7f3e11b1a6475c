/*
 * Reads the first two pointers of a touch. When the second finger goes down it records their
 * midpoint, distance and angle. On each later move it reports the change since the previous move
 * as a TransformInfo, then keeps the new values as the base for the next step. Any pointer going
 * up, or a cancel, ends the gesture until two fingers are down again.
 */
package melleza.control;

import android.view.MotionEvent;
import android.view.View;

import com.calnonex.component.melleza.bean.TransformInfo;

/**
 * Turns two-finger moves into transform steps (move of the midpoint, change of the distance and
 * of the angle between the fingers) for the listener.
 */
public class TransformGesture {

    public interface TransformListener {
        void onTransform(View v, TransformInfo transformInfo, MotionEvent e);
    }

    private TransformListener listener;
    private boolean enabled = true;
    /**
     * True from the second finger going down until a pointer goes up, a cancel arrives or the
     * gesture is disabled.
     */
    private boolean inProgress;
    private float lastMidX;
    private float lastMidY;
    private float lastSpan;
    private float lastAngle;

    public void setListener(TransformListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            inProgress = false;
        }
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /** Feeds one touch event; returns whether a two-finger gesture is going on. */
    public boolean onTouchEvent(View v, MotionEvent e) {
        if (!enabled) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a gesture; a third finger going down does not
                // reset the base values.
                if (e.getPointerCount() == 2) {
                    remember(e);
                    inProgress = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only pointer indexes 0 and 1 are used, even with more fingers down.
                if (inProgress && e.getPointerCount() >= 2) {
                    float midX = (e.getX(0) + e.getX(1)) / 2f;
                    float midY = (e.getY(0) + e.getY(1)) / 2f;
                    float span = span(e);
                    float angle = angle(e);
                    TransformInfo info = new TransformInfo();
                    info.deltaX = midX - lastMidX;
                    info.deltaY = midY - lastMidY;
                    // Scale is the ratio of spans, e.g. fingers moving from 100 px to 150 px apart
                    // give 1.5. A previous span of 0 gives 1 instead of dividing by zero.
                    info.deltaScale = lastSpan > 0 ? span / lastSpan : 1f;
                    info.deltaAngle = angle - lastAngle;
                    info.pivotX = midX;
                    info.pivotY = midY;
                    lastMidX = midX;
                    lastMidY = midY;
                    lastSpan = span;
                    lastAngle = angle;
                    if (listener != null) {
                        listener.onTransform(v, info, e);
                    }
                }
                break;
            // Any pointer going up ends the gesture, even with two fingers still down, so a new
            // second-finger down is needed to go on.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
            default:
                break;
        }
        return inProgress;
    }

    private void remember(MotionEvent e) {
        lastMidX = (e.getX(0) + e.getX(1)) / 2f;
        lastMidY = (e.getY(0) + e.getY(1)) / 2f;
        lastSpan = span(e);
        lastAngle = angle(e);
    }

    private static float span(MotionEvent e) {
        float dx = e.getX(1) - e.getX(0);
        float dy = e.getY(1) - e.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(MotionEvent e) {
        // Degrees from atan2, between -180 and 180, for the line from pointer 0 to pointer 1.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
