package render2;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * One EGL surface of an EglCore: a window surface on a Surface/SurfaceTexture, or an offscreen
 * pbuffer.
 */
public class EglSurface {
    public final EglCore eglCore;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    public Object surfaceObject;
    public int width = -1;
    public int height = -1;

    public EglSurface(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void createWindowSurface(Object surface) {
        surfaceObject = surface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void createOffscreenSurface(int width, int height) {
        this.width = width;
        this.height = height;
        eglSurface = eglCore.createOffscreenSurface(width, height);
    }

    /** The Surface or SurfaceTexture a window surface was made on; null for offscreen ones. */
    public Object getSurfaceObject() {
        return surfaceObject;
    }

    public boolean makeCurrent() {
        return eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void releaseEglSurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        width = height = -1;
    }

    public void release() {
        releaseEglSurface();
    }
}
