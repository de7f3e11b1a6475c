/*
 * Runs an EGL context on its own looper thread and drives it through numbered messages whose obj
 * is a GlEvent. The constructor starts the thread and binds a handler to its looper.
 * requestContextCreate posts message 1, which creates and initializes the context. Messages 2 and
 * 3 rebuild a window surface from the event's data, 4 tears it down and 6 destroys the context.
 * Any other code reaches the listener only while the context is ready. contextState and
 * surfaceState are written on the handler thread and read from others; destroy quits the looper
 * and waits for the thread.
 */
package glthread;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import egl.GlContext;
import app.log2.Logger;

@Deprecated
public final class GlHandlerThread {

    public GlContext eglCore;
    public HandlerThread thread;
    public Handler handler;

    /**
     * Set to 1 by requestContextCreate before message 1 runs, so isContextReady can be true while
     * eglCore is still null.
     */
    public volatile int contextState = 0;
    /**
     * -1 means no window surface; otherwise it holds arg2 of the event that made the surface.
     */
    public volatile int surfaceState = -1;

    public EventListener listener;

    public GlHandlerThread() {
        // Order matters: createHandler needs the looper of the thread that createThread starts,
        // and getLooper waits until that looper exists.
        createThread();
        createHandler();
    }

    public Handler getHandler() {
        return handler;
    }

    public int getSurfaceState() {
        return surfaceState;
    }

    public final void createThread() {
        thread = new HandlerThread("GLHandlerThread-" + hashCode()) {
            @Override
            public void run() {
                super.run();
            }
        };
        // Two below Thread.MAX_PRIORITY, that is 8.
        thread.setPriority(Thread.MAX_PRIORITY - 2);
        thread.start();
    }

    public final void createHandler() {
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }

                final int what = msg.what;
                // Unchecked cast: every message here must carry a GlEvent or null in obj.
                GlEvent event = (GlEvent) msg.obj;

                if (what == 1) {
                    Logger.info("GLHandlerThread", "GL_CONTEXT_CREATE");

                    createContext();
                    contextState = 1;
                } else if (what == 6) {
                    Logger.info("GLHandlerThread", "GL_CONTEXT_DESTROY");

                    // The listener is told before the context goes, while the GL objects it made
                    // still exist.
                    notifyListener(event);

                    destroyContext();
                    contextState = 0;
                    surfaceState = -1;
                } else if (what == 2) {
                    Logger.info("GLHandlerThread", "GL_SURFACE_CREATE");

                    makeCurrent();
                    // Any old surface is dropped first, so this message replaces the surface
                    // rather than adding one.
                    releaseSurface();

                    if (event != null && event.data != null) {

                        // startTime and endTime are reused as the two int arguments of
                        // createSurface.
                        createWindowSurface(event.startTime, event.endTime, event.data);

                        // Made current again so the new surface is bound before the listener runs.
                        makeCurrent();
                        surfaceState = event.arg2;
                    }

                    // The listener is notified even when data is null and no surface was made.
                    notifyListener(event);
                } else if (what == 3) {
                    // Same steps as surface create: drop the old surface, build from data, notify.
                    Logger.info("GLHandlerThread", "GL_SURFACE_CHANGED");

                    makeCurrent();
                    releaseSurface();

                    if (event != null && event.data != null) {

                        createWindowSurface(event.startTime, event.endTime, event.data);

                        makeCurrent();
                        surfaceState = event.arg2;
                    }

                    notifyListener(event);
                } else if (what == 4) {
                    Logger.info("GLHandlerThread", "GL_SURFACE_DESTROY");

                    makeCurrent();
                    // The listener runs before the surface is released.
                    notifyListener(event);

                    if (event != null) {
                        // The window surface is released only when makeCurrent succeeds.
                        // SurfaceTexture data is released as well.
                        if (makeCurrent()) {
                            releaseSurface();
                            if (event.data instanceof SurfaceTexture) {
                                ((SurfaceTexture) event.data).release();
                            }
                            surfaceState = -1;
                        }
                    }
                } else if (hasEglCore()) {
                    Logger.verbose("GLHandlerThread", "GL_EVENT:" + msg.what);
                    notifyListener(event);
                }
            }
        };
    }

    public final void requestContextCreate() {
        contextState = 1;
        GlEvent event = GlEvent.obtain(1);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = event;
        sendMessage(msg);
    }

    public final void createContext() {
        eglCore = GlContext.create(2);
        eglCore.initDefault();
    }

    /**
     * Releases the EGL context.
     */
    public final void destroyContext() {
        if (eglCore != null) {
            eglCore.destroy();
            eglCore = null;
        }
    }

    public boolean createWindowSurface(long arg1, long arg2, Object surface) {
        if (eglCore != null) {
            // The casts truncate long values outside the int range.
            return eglCore.createSurface((int) arg1, (int) arg2, surface);
        }
        return false;
    }

    /**
     * Whether Context is created
     */
    public boolean isContextReady() {
        return contextState == 1;
    }

    public boolean makeCurrent() {
        if (eglCore != null && eglCore.isReady()) {
            return eglCore.makeCurrent();
        }
        return false;
    }

    public void swapBuffers() {
        if (eglCore != null && eglCore.isReady()) {
            eglCore.swapBuffers();
        }
    }

    public void releaseSurface() {
        if (eglCore != null) {
            eglCore.destroySurface();
        }
    }

    /**
     * 销毁一个GLHandlerThread
     */
    public void destroy() {
        if (handler != null) {
            // Only pending messages with what 9 are removed before the looper is asked to quit.
            handler.removeMessages(9);
        }

        quitAndJoin();
        thread = null;
    }

    public void sendMessage(Message message) {
        handler.sendMessage(message);
    }

    public boolean hasEglCore() {
        return eglCore != null && eglCore.isReady();
    }

    public void setListener(EventListener eventListener) {
        this.listener = eventListener;
    }

    public final void notifyListener(GlEvent event) {
        if (null != listener) {
            listener.onEvent(this, event);
        }
    }

    public void quitAndJoin() {
        quitLooper();
        joinThread();
    }

    public final void joinThread() {
        // Blocks the caller until the looper thread ends; an interrupt stops the wait and is only
        // printed.
        if (thread != null && thread.isAlive()) {
            try {
                Logger.debug("GLHandlerThread", "thread join");
                thread.join();
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    public void quitLooper() {
        if (thread != null) {
            Logger.debug("GLHandlerThread", "loop message queue quitSafely");
            // On SDKs after KITKAT, quitSafely lets messages already due run first; quit drops
            // them.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
        }
    }

    /**
     * Called on the handler thread for messages 2, 3, 4, 6 and any other code that arrives with a
     * ready context; the event may be null.
     */
    public interface EventListener {

        void onEvent(GlHandlerThread thread, GlEvent event);
    }

}
