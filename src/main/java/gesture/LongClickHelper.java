package gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Long press with a release callback: onLongClick when the press becomes long, then
 * onLongClickRelease when that finger lifts or the gesture is cancelled.
 */
public final class LongClickHelper {

    public interface LongClickListener {
        boolean onLongClick(View v);

        boolean onLongClickRelease(View v);
    }

    private LongClickHelper() {
    }

    public static void attach(View view, LongClickListener listener) {
        final boolean[] pressed = new boolean[1];
        view.setOnLongClickListener(v -> {
            pressed[0] = true;
            return listener.onLongClick(v);
        });
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (pressed[0] && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                pressed[0] = false;
                listener.onLongClickRelease(v);
            }
            return false;
        });
    }
}
