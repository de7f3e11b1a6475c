package gles;

import render2.EglCore;
import render2.EglSurface;
import render2.OffscreenSurface;

/**
 * Makes the EGL context and offscreen surface of a worker that renders without a window.
 */
public final class EglSurfaceFactory {

    public static EglCore createEglCore() {
        return new EglCore(null, 2);
    }

    public static EglSurface createSurface(EglCore core, int width, int height) {
        return new OffscreenSurface(core, width, height);
    }

    private EglSurfaceFactory() {
    }
}
