/*
 * Wraps a GL external-OES texture together with the SurfaceTexture and Surface built on it, so a
 * producer can write frames into the Surface and a GL thread can sample them. initTexture creates
 * all three at most once, and release tears them down in the opposite order. The static async
 * helpers run that work on the preview GL thread after making its surface current, because GL
 * calls need a current context. A frame-available flag is set through markFrameAvailable and
 * cleared by updateTexImage, which latches the newest frame into the texture.
 */
package render2;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.util.concurrent.Callable;

public class ExternalTexture {

    /**
     * -1 means no GL texture exists yet; initTexture and release both key off this value.
     */
    public int textureId = -1;
    public SurfaceTexture surfaceTexture = null;
    public Surface surface = null;
    /**
     * Set by markFrameAvailable and cleared by updateTexImage;
     * TexturePool.getFrameAvailableTextures selects textures by it.
     */
    public boolean frameAvailable = false;

    /**
     * Needs a current GL context. Sets nearest filtering and clamped edges, then binds 0 so the
     * caller is left with no external texture bound.
     */
    public static int createTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        int id = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return id;
    }

    public static void deleteTexture(int id) {
        int[] tex = new int[1];
        tex[0] = id;
        GLES20.glDeleteTextures(tex.length, tex, 0);
    }

    /**
     * runOnPreviewThread waits for the task, so the caller blocks until the texture exists. Any
     * exception, including IllegalStateException when no GL thread exists, is dropped and the
     * texture stays uninitialised.
     */
    public static void setListenerAsync(final ExternalTexture texture, final SurfaceTexture.OnFrameAvailableListener listener) {
        try {
            Callable<Void> callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The preview thread's surface is made current first so createTexture's GL
                    // calls land in that thread's context.
                    RenderManager.getInstance().getThread().getSurface().makeCurrent();
                    texture.initTexture(listener);
                    return null;
                }
            };
            RenderManager.getInstance().runOnPreviewThread(callable);
        } catch (Exception e) {
            // ignored
        }

    }

    /**
     * Blocks like setListenerAsync until the GL thread has run release; failures are dropped.
     */
    public static void releaseAsync(final ExternalTexture texture) {
        try {
            Callable<Void> callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    RenderManager.getInstance().getThread().getSurface().makeCurrent();
                    texture.release();
                    return null;
                }
            };
            RenderManager.getInstance().runOnPreviewThread(callable);
        } catch (Exception e) {
            // ignored
        }

    }

    public Surface getSurface() {
        return surface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Returns a fresh 16-float array on each call. Valid only after initTexture, since
     * surfaceTexture is null before that.
     */
    public float[] getTransformMatrix() {
        float[] mtx = new float[16];
        surfaceTexture.getTransformMatrix(mtx);
        return mtx;
    }

    public boolean isFrameAvailable() {
        return frameAvailable;
    }

    public void markFrameAvailable() {
        frameAvailable = true;
    }

    /**
     * Does nothing while textureId is already set, so a second call does not replace the listener;
     * setFrameListener does that.
     */
    public void initTexture(SurfaceTexture.OnFrameAvailableListener listener) {
        if (-1 == textureId) {
            textureId = createTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(listener);
            surface = new Surface(surfaceTexture);
        }
    }

    /**
     * The Surface goes first, then the SurfaceTexture, then the GL texture under them. Each step
     * is guarded and resets its field, so repeated calls do nothing.
     */
    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != -1) {
            deleteTexture(textureId);
            textureId = -1;
        }
    }

    public void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        if (surfaceTexture != null) surfaceTexture.setOnFrameAvailableListener(listener);
    }

    /**
     * Must run on the thread whose context owns the texture. The flag is cleared even when no
     * SurfaceTexture exists.
     */
    public void updateTexImage() {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
        frameAvailable = false;
    }
}
