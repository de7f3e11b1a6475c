/*
 * A main-thread handler for a drawable it holds weakly. Code -1 invalidates the drawable, and any
 * other code goes to onFrame of each listener in drawable.z.
 */
package app.gif2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.b_2;

public class FrameHandler extends Handler {
    public final WeakReference<b_2> drawableRef;

    public FrameHandler(b_2 drawable) {
        super(Looper.getMainLooper());
        drawableRef = new WeakReference<>(drawable);
    }

    @Override
    public void handleMessage(Message msg) {
        final b_2 drawable = drawableRef.get();
        // Once the drawable has been collected, pending messages are ignored.
        if (drawable == null) {
            return;
        }
        if (msg.what == -1) {
            drawable.invalidateSelf();
        } else {
            for (FrameListener frameListener : drawable.z) {
                frameListener.onFrame(msg.what);
            }
        }
    }
}
