/*
 * An EglSurface bound to a display target, created from either a Surface or a SurfaceTexture;
 * release frees only its EGL surface.
 */
package render2;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * description： Surface只用于显示
 */
public class WindowSurface extends EglSurface {

    public WindowSurface(EglCore mEglCore, Surface surface) {
        super(mEglCore);
        createWindowSurface(surface);
    }

    public WindowSurface(EglCore mEglCore, SurfaceTexture surfaceTexture) {
        super(mEglCore);
        createWindowSurface(surfaceTexture);
    }

    @Override
    public void release() {
        releaseEglSurface();
    }


}
