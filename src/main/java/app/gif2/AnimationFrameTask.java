/*
 * A frame step run on a scheduler thread. It takes a delay from drawable.y.u(drawable.x); while
 * that delay is non-negative, it reschedules itself on drawable.s and posts messages to drawable.E
 * for the main thread.
 */
package app.gif2;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.b_2;

public class AnimationFrameTask extends FrameTask {

    public AnimationFrameTask(b_2 drawable) {
        super(drawable);
    }

    @Override
    public void step() {
        long delay = drawable.y.u(drawable.x);
        if (delay >= 0) {
            drawable.u = SystemClock.uptimeMillis() + delay;
            if (drawable.isVisible() && drawable.t) {
                if (!drawable.D) {
                    drawable.s.remove(this);
                    drawable.H = drawable.s.schedule(this, delay, TimeUnit.MILLISECONDS);
                }
            }
            if (!drawable.z.isEmpty()) {
                if (drawable.c() == drawable.y.l() - 1) {
                    // When drawable.c() equals drawable.y.l() - 1 and listeners exist,
                    // drawable.d() is sent as the message code for time drawable.u.
                    drawable.E.sendEmptyMessageAtTime(drawable.d(), drawable.u);
                }
            }
        } else {
            // A negative delay stores Long.MIN_VALUE and clears drawable.t, and the task does not
            // reschedule itself.
            drawable.u = Long.MIN_VALUE;
            drawable.t = false;
        }
        if (drawable.isVisible() && !drawable.E.hasMessages(-1)) {
            //UI thread isn't processing signals already, send a new one so current frame will be displayed ASAP
            drawable.E.sendEmptyMessageAtTime(-1, 0);
        }
    }
}
