/*
 * An EglSurface created offscreen at a given width and height; release frees only its EGL surface.
 */
package render2;

/**
 * description： 离屏Surface
 */
public class OffscreenSurface extends EglSurface {

    public OffscreenSurface(EglCore mEglCore, int width, int height) {
        super(mEglCore);
        createOffscreenSurface(width, height);
    }

    @Override
    public void release() {
        releaseEglSurface();
    }
}
