package egl;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;

import render2.EglCore;

/**
 * An EGL context with at most one surface at a time: a window surface on a Surface or
 * SurfaceTexture, or a pbuffer.
 */
public class GlContext {
    public final int version;
    public EglCore core;
    public EGLSurface surface = EGL14.EGL_NO_SURFACE;

    public GlContext(int version) {
        this.version = version;
    }

    public static GlContext create(int version) {
        return new GlContext(version);
    }

    /** A context of its own. */
    public void initDefault() {
        initialize(null);
    }

    /** A context sharing with shared (none when null). */
    public void initialize(EGLContext shared) {
        if (core == null) {
            core = new EglCore(shared, version);
        }
    }

    public boolean isReady() {
        return core != null && core.context != EGL14.EGL_NO_CONTEXT;
    }

    /**
     * A window surface on surface when it is given, else a width x height pbuffer (1x1 when the
     * size is 0). Makes a default context first if none exists.
     */
    public boolean createSurface(int width, int height, Object surface) {
        if (core == null) {
            initDefault();
        }
        destroySurface();
        this.surface = surface != null ? core.createWindowSurface(surface)
                : core.createOffscreenSurface(Math.max(1, width), Math.max(1, height));
        return this.surface != null && this.surface != EGL14.EGL_NO_SURFACE;
    }

    /** A 1x1 pbuffer made current, for drawing into framebuffers only. */
    public void prepareDraw() {
        initDefault();
        createSurface(1, 1, null);
        makeCurrent();
    }

    public boolean makeCurrent() {
        return isReady() && core.makeCurrent(surface);
    }

    public boolean swapBuffers() {
        return isReady() && core.swapBuffers(surface);
    }

    public void destroySurface() {
        if (core != null && surface != EGL14.EGL_NO_SURFACE && surface != null) {
            core.releaseSurface(surface);
        }
        surface = EGL14.EGL_NO_SURFACE;
    }

    public void destroy() {
        destroySurface();
        if (core != null) {
            core.release();
            core = null;
        }
    }
}
