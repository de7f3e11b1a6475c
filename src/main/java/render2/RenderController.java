/*
 * Receives surface lifecycle callbacks and frame notifications. Creation sets the viewport,
 * forwards event 0 to RenderManager's listeners and starts an NLESvcRenderThread if none is alive.
 * Change and destroy forward events 1 and 2. Frame callbacks mark the matching pooled
 * ExternalTexture as having a frame.
 */
package render2;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.cydalin.jni.NLESvcRenderThread;

public class RenderController implements SurfaceTexture.OnFrameAvailableListener {
    public NLESvcRenderThread renderThread;

    public synchronized boolean isRunning() {
        return (renderThread != null && renderThread.isAlive());
    }

    public void onSurfaceChanged(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        RenderManager.getInstance().notifySurfaceEvent(1, width, height);
    }

    public void onSurfaceCreated(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        RenderManager.getInstance().notifySurfaceEvent(0, width, height);
        // A dead thread is replaced by a new instance, because a finished Java Thread cannot be
        // started again.
        if (renderThread == null || !renderThread.isAlive()) {
            renderThread = new NLESvcRenderThread();
            renderThread.start();
        }
    }

    public void onSurfaceDestroyed() {
        RenderManager.getInstance().notifySurfaceEvent(2, 0, 0);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // A SurfaceTexture that is not in the pool gives null and is ignored.
        ExternalTexture texture = TexturePool.getInstance().findByTexture(surfaceTexture);
        if (texture != null) texture.markFrameAvailable();
    }


}
