/*
 * Runs on a GlThread's looper and turns each message into surface work on that thread. For codes 1
 * and 2 the surface is attached and made current before the callback is told about it, so the
 * callback's GL calls go to the new surface. For code 3 the surface is released before the
 * callback hears of it. ready and callback are volatile, so a write made on one thread is seen on
 * the others.
 */
package render2;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

/**
 * The handler of a GlThread: 1 surface changed and 2 surface created (obj the Surface or
 * SurfaceTexture, arg1/arg2 its size), 3 surface destroyed, 5 run the queued tasks, 6 the
 * default offscreen surface is ready.
 */
public class RenderHandler extends Handler {
    public final GlThread thread;
    public volatile boolean ready;
    public volatile RenderController callback;

    public RenderHandler(GlThread thread) {
        this.thread = thread;
    }

    public void setCallback(RenderController callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
            case 2:
                attachSurface(msg.obj);
                if (callback != null) {
                    if (msg.what == 2) {
                        callback.onSurfaceCreated(msg.arg1, msg.arg2);
                    } else {
                        callback.onSurfaceChanged(msg.arg1, msg.arg2);
                    }
                }
                break;
            case 3:
                // The EGL surface is already gone when onSurfaceDestroyed runs, so the callback
                // must not draw to it.
                thread.releaseSurface();
                if (callback != null) {
                    callback.onSurfaceDestroyed();
                }
                break;
            case 5:
                thread.drainQueue();
                break;
            case 6:
                ready = true;
                if (thread.getSurface() != null) {
                    thread.getSurface().makeCurrent();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A SurfaceTexture is handed to the thread as it is. A Surface gets a new EGL window surface
     * only when there is none, or when the current one was made on a different object (compared by
     * identity), so repeated code-1 messages for the same Surface keep the existing one. Any other
     * obj, null included, only makes the current surface current again.
     */
    private void attachSurface(Object target) {
        if (target instanceof SurfaceTexture) {
            thread.setSurfaceTexture((SurfaceTexture) target);
        } else if (target instanceof Surface) {
            EglSurface current = thread.getSurface();
            if (current == null || current.getSurfaceObject() != target) {
                thread.releaseSurface();
                thread.surface = thread.createWindowSurface((Surface) target);
            }
        }
        if (thread.getSurface() != null) {
            thread.getSurface().makeCurrent();
        }
        // ready is set even when no surface exists, for example when obj is null and nothing was
        // attached before.
        ready = true;
    }
}
