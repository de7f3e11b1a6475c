/*
 * Runs one worker thread that executes posted Runnables in order with the EGL context made
 * current, alongside a separate one-shot render gate (pauseRender/notifyRender). start launches
 * the thread and then posts EGL setup as an event. releaseEgl queues destruction so it also runs
 * on the worker. stopAndJoin sets finishing, but the loop honours it only once the queue is empty,
 * so pending events still run before exit. queueLock guards eventQueue and renderLock guards
 * renderSignalled.
 */
package render.gl;

import android.view.Surface;

import egl.GlContext;

import app.log2.Logger;

import java.util.ArrayList;

public final class GlRenderThread implements Runnable {

    public Thread thread;

    public volatile boolean finishing;

    /**
     * Events run while this lock is held: postEvent from another thread waits until the current
     * event ends, while posting from inside an event succeeds because monitors are reentrant.
     */
    public final Object queueLock = new Object();
    public final Object renderLock = new Object();

    public final ArrayList<Runnable> eventQueue = new ArrayList<>();

    // Guarded by renderLock; set by a signal so one sent before the wait is kept.
    private boolean renderSignalled;

    public GlContext eglCore;

    public void shutdown() {
        release();
        stopAndJoin();
    }

    public void release() {
        releaseEgl();
    }

    public void prepareRender() {
        if (eglCore != null) {
            eglCore.makeCurrent();
        }
    }

    /**
     * Blocks the calling thread until the next notifyRender, resume, releaseEgl or stopAndJoin.
     */
    public void waitForRender() {
        pauseRender();
    }

    public void notifyRender() {
        Logger.debug("SGLThread-Encode", "glRender thread is notify");
        synchronized (renderLock) {
            renderSignalled = true;
            renderLock.notify();
        }
    }

    public void pauseRender() {
        synchronized (renderLock) {
            try {
                Logger.debug("SGLThread-Encode", "glRender thread is locked");
                // Blocks until notifyRender; a notify sent before this wait is kept in
                // renderSignalled, and a spurious wakeup waits again.
                while (!renderSignalled) {
                    renderLock.wait();
                }
                renderSignalled = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        try {
            runEventLoop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 10 ms while the queue looks empty; the unlocked check only decides whether to
     * sleep, and emptiness is rechecked under queueLock. The loop exits only when the queue is
     * empty and finishing is set.
     */
    public final void runEventLoop() {
        while (true) {
            if (eventQueue.isEmpty()) {
                try {
                    Thread.sleep(10);
                } catch (Throwable e) {
                    Logger.e("SGLThread-Encode", e.toString());
                }
            }
            synchronized (queueLock) {
                if (!eventQueue.isEmpty()) {
                    // A failed makeCurrent is logged, but the event still runs.
                    if (eglCore != null && !eglCore.makeCurrent()) {
                        Logger.e("SGLThread-Encode", "eglMakeCurrent ERROR");
                    }
                    Runnable event = eventQueue.remove(0);
                    Logger.info("SGLThread-Encode", "event left count: " + eventQueue.size());
                    if (event != null) {
                        Logger.e("SGLThread-Encode", "event run");
                        event.run();
                    }
                } else if (finishing) {
                    break;
                }
            }
        }
    }

    /**
     * The context object is created on the calling thread, while its surface or draw setup is
     * posted so that it runs on the worker thread.
     */
    public final void initEgl(final int flags, final Surface surface) {
        eglCore = GlContext.create(flags);
        postEvent(new Runnable() {
            @Override
            public void run() {
                if (surface != null) {
                    eglCore.initDefault();
                    eglCore.createSurface(0, 0, surface);
                } else {
                    eglCore.prepareDraw();
                }
            }
        });
    }

    public void start() {
        start(2);
    }

    public void start(int version) {
        start(version, null);
    }

    /**
     * The thread is started before the setup event is posted; the polling loop picks the event up
     * on its next pass.
     */
    public void start(int version, Surface surface) {
        thread = new Thread(this);
        thread.start();
        initEgl(version, surface);
    }

    /**
     * The gate is signalled first so that a thread blocked in pauseRender cannot hold up shutdown.
     * The join then waits for the queue to drain, after which finishing and the signal are
     * cleared.
     */
    public void stopAndJoin() {
        synchronized (renderLock) {
            renderSignalled = true;
            renderLock.notify();
        }
        finishing = true;
        try {
            if (thread != null && thread.isAlive()) {
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finishing = false;
        synchronized (renderLock) {
            renderSignalled = false;
        }
        thread = null;
        Logger.debug("SGLThread-Encode", "BlockedQueue finish join");
    }

    public void postEvent(Runnable event) {
        if (event == null) {
            Logger.e("SGLThread-Encode", "runnable event is null");
        } else {
            synchronized (queueLock) {
                eventQueue.add(event);
                Logger.e("SGLThread-Encode", "add a runnable event");
            }
        }
    }

    /**
     * Signals the gate first. Destruction is queued behind earlier events, and because shutdown
     * calls this before stopAndJoin, the destroy event runs before the loop exits.
     */
    public final void releaseEgl() {
        notifyRender();
        if (eglCore != null) {
            postEvent(new Runnable() {
                @Override
                public void run() {
                    if (eglCore != null) {
                        eglCore.destroy();
                        eglCore = null;
                    }
                }
            });
        }
    }

    /**
     * Only opens the render gate; the event loop is not affected.
     */
    public void resume() {
        notifyRender();
        Logger.debug("SGLThread-Encode", "glRender thread is resumed");
    }
}
