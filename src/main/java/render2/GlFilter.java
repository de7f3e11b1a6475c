package render2;

import gl.drawer.TextureDrawer;
import gl.framebuffer.GlFrameBuffer;
import gl.texture.GlTexture;
import media.codec.VideoDecoder2;

/**
 * Copies a decoder's frame texture (external OES or 2D) into a texture of its own, through a
 * framebuffer of the preview size. Runs on the GL thread.
 */
public class GlFilter {
    public final boolean oes;
    public GlFrameBuffer frameBuffer;
    public TextureDrawer drawer;
    public VideoDecoder2 decoder;

    public GlFilter(boolean oes) {
        this.oes = oes;
    }

    public void init(int width, int height, VideoDecoder2 decoder) {
        this.decoder = decoder;
        frameBuffer = new GlFrameBuffer();
        frameBuffer.create(width, height, false);
        drawer = new TextureDrawer();
        drawer.init();
    }

    /** The copy's texture id; 0 before init. */
    public int getTextureId() {
        return frameBuffer != null && frameBuffer.getTexture() != null ? frameBuffer.getTexture().getTexId() : 0;
    }

    /** Draws texture sourceTexture into the copy. */
    public void draw(int sourceTexture, int width, int height) {
        if (frameBuffer == null) {
            return;
        }
        frameBuffer.bind();
        android.opengl.GLES20.glViewport(0, 0, width, height);
        drawer.draw(new GlTexture(sourceTexture, oes, width, height));
        drawer.finishDraw();
        frameBuffer.unbind();
    }

    public void release() {
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }
        decoder = null;
    }
}
