/*
 * A singleton that owns one GL thread in mode 2 and routes work and surface events to it. start
 * creates that thread once, under lock. Callers then run Callables on it and wait, post Runnables
 * to its queue, or send surface-created and surface-changed messages to its handler;
 * runOnRenderThread and runOnPreviewThread both reach the same thread. Surface lifecycle events
 * from RenderController fan out to registered SurfaceListeners by an integer type.
 */
package render2;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import app.surface.SurfaceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * description： GLES渲染线程管理
 */
public class RenderManager {
    /**
     * notifySurfaceEvent iterates over a copy, so a listener may add or remove listeners while
     * events are dispatched.
     */
    public final List<SurfaceListener> listeners = new ArrayList<>();

    /**
     * Set after startThread returns, even if that call caught an exception, so later start calls
     * return early.
     */
    public volatile boolean started = false;
    public final Object lock = new Object();
    public GlThread renderThread;
    public final RenderController surfaceCallback = new RenderController();

    public static RenderManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public OffscreenSurface createOffscreenSurface(int width, int height) {
        GlThread thread = getRenderThread();
        if (thread == null) {
            throw new IllegalStateException("Non gles thread");
        }
        return thread.createOffscreenSurface(width, height);
    }

    public WindowSurface createWindowSurface(Surface surface) {
        GlThread thread = getRenderThread();
        if (thread == null) {
            throw new IllegalStateException("Non gles thread");
        }
        return thread.createWindowSurface(surface);
    }

    /**
     * May block inside getHandler until the thread's looper is set up.
     */
    public RenderHandler getRenderHandler() {
        RenderHandler handler = null;
        if (getRenderThread() != null) handler = getRenderThread().getHandler();
        return handler;
    }

    public RenderHandler getPreviewHandler() {
        GlThread thread = renderThread;
        return thread != null ? thread.getHandler() : null;
    }

    public GlThread getThread() {
        return renderThread;
    }

    public RenderController getSurfaceCallback() {
        return surfaceCallback;
    }

    public GlThread getRenderThread() {
        return getThread();
    }

    /**
     * False before start and until the handler exists; otherwise it reports the handler's ready
     * flag.
     */
    public boolean isReady() {
        RenderHandler handler = getRenderHandler();
        if (handler == null) return false;
        return handler.ready;
    }

    /**
     * Type 0 is created, 1 changed, 2 destroyed and 3 update; any other value and any null
     * listener are skipped.
     */
    public void notifySurfaceEvent(int type, int width, int height) {
        List<SurfaceListener> copy = new ArrayList<>(listeners);
        for (SurfaceListener listener : copy) {
            if (listener != null) {
                switch (type) {
                    case 0:
                        listener.onSurfaceCreated(width, height);
                        break;
                    case 1:
                        listener.onSurfaceChanged(width, height);
                        break;
                    case 2:
                        listener.onSurfaceDestroy();
                        break;
                    case 3:
                        listener.onSurfaceUpdate();
                        break;
                    default:
                        break;

                }
            }
        }
    }

    public void start() {
        synchronized (lock) {
            if (started) {
                return;
            }
            startThread();
            started = true;
        }
    }

    public final void startThread() {
        try {
            // No shared context is passed, and mode 2 gives the thread its "GLESRender" name with
            // no default surface.
            renderThread = new GlThread(null, 2);
            renderThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void addListener(SurfaceListener listener) {
        // contains uses equals, so a listener equal to one already registered is not added twice.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void clearListeners() {
        if (listeners != null && !listeners.isEmpty()) {
            listeners.clear();
        }
    }

    public void removeListener(SurfaceListener listener) {
        listeners.remove(listener);
    }

    public void requestRender() {
        GlThread thread = getThread();
        // Does nothing when there is no thread or the thread has no surface.
        if (thread != null && thread.getSurface() != null) thread.getSurface().swapBuffers();
    }

    /**
     * Returns true only when the task was queued: a non-null runnable, a live GL thread and a
     * running RenderController thread. With flush false, the task waits in the queue until a later
     * flush.
     */
    public boolean post(Runnable runnable, boolean flush) {
        if (runnable != null) {
            GlThread thread = getThread();
            if (thread != null && thread.isAlive() && getSurfaceCallback().isRunning()) {
                thread.queueTask(runnable, flush);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Installs RenderController as the preview handler's callback; nothing happens when no handler
     * exists.
     */
    public final void attachCallback() {
        RenderHandler handler = getPreviewHandler();
        if (handler != null) {
            handler.setCallback(surfaceCallback);
        }
    }

    public <T> T runOnRenderThread(Callable<T> callable) throws ExecutionException, InterruptedException {
        GlThread thread = getRenderThread();
        if (thread == null) {
            throw new IllegalStateException("Non gles thread");
        }
        return thread.runAndWait(callable);
    }

    public <T> T runOnPreviewThread(Callable<T> callable) throws ExecutionException, InterruptedException {
        GlThread thread = getThread();
        if (thread == null) {
            throw new IllegalStateException("Non gles preview thread");
        }
        return thread.runAndWait(callable);
    }

    /**
     * Message 2 carries the width and height in arg1 and arg2 and the surface in obj. It is
     * dropped when no handler exists; any other surface type throws.
     */
    public void sendSurfaceCreated(Object surface, int width, int height) {
        if (surface instanceof Surface || surface instanceof SurfaceTexture) {
            Handler handler = getPreviewHandler();
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(2, width, height, surface));
            }
        } else {
            throw new RuntimeException("invalid surface: " + surface);
        }
    }

    public void sendSurfaceChanged(Object surface, int width, int height) {
        if (surface instanceof Surface || surface instanceof SurfaceTexture) {
            Handler handler = getPreviewHandler();
            if (handler != null) {
                // The callback is attached before message 1 is posted.
                attachCallback();
                handler.sendMessage(handler.obtainMessage(1, width, height, surface));
            }
        } else {
            throw new RuntimeException("invalid surface: " + surface);
        }
    }

    /**
     * The JVM initialises the holder class once, on first use, so INSTANCE is created lazily
     * without explicit locking.
     */
    public static class InstanceHolder {
        public static final RenderManager INSTANCE = new RenderManager();

        public static RenderManager getInstance() {
            return INSTANCE;
        }
    }
}
