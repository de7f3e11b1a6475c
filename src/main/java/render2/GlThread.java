/*
 * A looper thread that owns one EglCore and at most one current EglSurface. Other threads give it
 * work either by posting to its RenderHandler, where runAndWait blocks on a FutureTask, or by
 * queueing Runnables and sending message 5. In run, the handler and EGL core are created first, an
 * offscreen surface is added in mode 1, and only then are callers of getHandler waiting on
 * waitLock woken. When the looper quits, the surface and then the EGL core are released on this
 * same thread.
 */
package render2;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Looper;
import android.view.Surface;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class GlThread extends Thread {
    public final LinkedList<Runnable> taskQueue = new LinkedList<>();
    /**
     * 1 names the thread "GLESOffscreen" and gives it a default offscreen surface at startup. Any
     * other value, such as the 2 used by RenderManager, names it "GLESRender".
     */
    public final int mode;
    public final Object waitLock = new Object();
    public EGLContext sharedContext = null;
    public EglCore eglCore;
    public EglSurface surface;
    public RenderHandler renderHandler;


    public GlThread(EGLContext shared, int mode) {
        this.sharedContext = shared;
        this.mode = mode;
        String tag = mode == 1 ? "GLESOffscreen" : "GLESRender";
        setName(tag);
    }


    public WindowSurface createWindowSurface(Surface surface) {
        return new WindowSurface(eglCore, surface);
    }

    public OffscreenSurface createOffscreenSurface(int width, int height) {
        return new OffscreenSurface(eglCore, width, height);
    }


    /**
     * Blocks until run() has created the handler. It returns null without waiting if the thread is
     * not alive, for example before start().
     */
    public RenderHandler getHandler() {
        if (renderHandler == null) {
            synchronized (waitLock) {
                boolean interrupted = false;
                while (isAlive() && renderHandler == null) {
                    try {
                        waitLock.wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                        // Remembers the interrupt and restores the flag once waiting ends, so the
                        // loop keeps waiting only while the handler is still null and the thread is alive.
                        interrupted = true;
                    }
                }
                if (interrupted) Thread.currentThread().interrupt();
            }
        }
        return renderHandler;
    }
    public EglSurface getSurface() {
        return surface;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Replaces any current surface with a 1280x720 offscreen surface, then sends message 6 to the
     * handler.
     */
    public void createDefaultOffscreen() {
        releaseSurface();
        surface = new OffscreenSurface(eglCore, 1280, 720);
        renderHandler.sendEmptyMessage(6);
    }

    /**
     * Keeps the current surface when its surface object equals the given SurfaceTexture; otherwise
     * the old one is released before the new window surface is made. Both paths return true.
     */
    public boolean setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            if (surface.getSurfaceObject().equals(surfaceTexture)) return true;
            else {
                releaseSurface();
            }
        }
        surface = new WindowSurface(eglCore, surfaceTexture);
        return true;
    }

    public void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * With flush, message 5 is sent through getHandler, which may block until the thread has
     * started its looper.
     */
    public void queueTask(Runnable runnable, boolean flush) {
        synchronized (taskQueue) {
            taskQueue.addLast(runnable);
        }
        if (flush) getHandler().sendEmptyMessage(5);
    }

    /**
     * Tasks run while the queue lock is held, so queueTask from other threads waits for the whole
     * drain. A task queued from inside a running task is run in the same pass.
     */
    public void drainQueue() {
        synchronized (taskQueue) {
            while (!taskQueue.isEmpty()) {
                taskQueue.removeFirst().run();
            }
        }
    }

    /**
     * Must not be called from this thread itself: the posted task could not run while task.get()
     * waits on the looper thread.
     */
    public <T> T runAndWait(Callable<T> callable) throws ExecutionException, InterruptedException {
        if (getHandler() == null) {
            throw new IllegalStateException("GL ES Thread have not been started");
        }
        FutureTask<T> task = new FutureTask<T>(callable);
        getHandler().post(task);
        return task.get();
    }


    @Override
    public void run() {
        Looper.prepare();
        renderHandler = new RenderHandler(this);
        eglCore = new EglCore(sharedContext, 2);
        if (getMode() == 1) {
           createDefaultOffscreen();
        }
        //release waiting threads
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
        Looper.loop();
        if (getMode() == 2) {
            releaseSurface();
        } else {
            releaseSurface();
        }
        // The EGL core is released last, after the surface that was made from it.
        eglCore.release();
    }
}
