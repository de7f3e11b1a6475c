/*
 * Captures a GL texture as RGBA bytes by drawing it into an offscreen framebuffer and reading the
 * pixels back. captureFrameWithFilter fetches a framebuffer of the requested size, picks a cached
 * drawer based on the alpha flag, draws while the framebuffer is bound, and reads through the
 * inner ReadBuffer before unbinding. The framebuffer, both drawers and the read buffer live in
 * fields and are reused across captures.
 */
package glrender;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import gl.drawer.Drawer;
import gl.drawer.OverlayDrawer;
import gl.drawer.TextureDrawer;
import gl.framebuffer.GlFrameBuffer;
import gl.texture.GlTexture;

/**
 * 帧渲染器
 * 负责：绑定 FBO → texture 渲染 → 回读像素
 */
public final class FrameRenderer {

    public GlFrameBuffer fbo;
    public Drawer plainFilter;           // 普通纹理滤镜
    public TextureDrawer alphaFilter;    // 带透明通道的滤镜
    public ReadBuffer readBuffer;

    /**
     * Four (s,t) corner pairs handed to the drawer on every capture: (0,0), (1,0), (0,1), (1,1).
     */
    public float[] texCoords = {
        0, 0, 1, 0, 0, 1, 1, 1
    };

    public final ReadBuffer getReadBuffer() {
        if (readBuffer == null) {
            readBuffer = new ReadBuffer();
        }
        return readBuffer;
    }

    public void releaseReadBuffer() {
        if (readBuffer != null) {
            readBuffer.release();
            readBuffer = null;
        }
    }

    public final GlFrameBuffer getFbo(int width, int height) {
        // A size change destroys the old framebuffer, so the next block builds one of the new
        // size; the same size reuses the existing one.
        if (fbo != null && (fbo.getWidth() != width || fbo.getHeight() != height)) {
            fbo.destroy();
            fbo = null;
        }
        if (fbo == null) {
            fbo = new GlFrameBuffer();
            fbo.create(width, height, false);
        }
        return fbo;
    }

    public final Drawer getFilter(boolean hasAlpha) {
        // Each drawer is created once and cached separately: alpha input uses TextureDrawer, and
        // other input uses OverlayDrawer.
        if (hasAlpha) {
            if (alphaFilter == null) {
                alphaFilter = new TextureDrawer();
            }
            return alphaFilter;
        }
        if (plainFilter == null) {
            plainFilter = new OverlayDrawer();
        }
        return plainFilter;
    }

    /**
     * 捕获纹理帧像素
     * @param textureId GL 纹理 ID
     * @param width 宽度
     * @param height 高度
     * @return RGBA 格式像素数据
     */
    public byte[] captureFrame(int textureId, int width, int height) {
        // Defaults to the alpha path.
        return captureFrameWithFilter(textureId, width, height, true);
    }

    /**
     * 捕获纹理帧像素
     * @param textureId GL 纹理 ID
     * @param width 宽度
     * @param height 高度
     * @param hasAlphaChannel 纹理是否有 alpha 通道
     * @return RGBA 格式像素数据
     */
    public byte[] captureFrameWithFilter(int textureId, int width, int height, boolean hasAlphaChannel) {
        // Returns null for a texture id of 0 or below, before touching any GL state.
        if (textureId <= 0) return null;

        GlFrameBuffer fb = getFbo(width, height);
        Drawer filter = getFilter(hasAlphaChannel);
        filter.setTextureCoords(texCoords);
        filter.prepare();

        // 清屏（透明背景）
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, width, height);

        // 渲染到 FBO
        fb.bind();
        filter.draw(new GlTexture(textureId, hasAlphaChannel));
        filter.finishDraw();

        // Readback is rounded down to multiples of 8 from the origin, e.g. 1080x1926 reads
        // 1080x1920, so the returned length is 1080*1920*4.
        int alignedWidth = width / 8 * 8;
        int alignedHeight = height / 8 * 8;
        // The returned array belongs to the ReadBuffer and is reused, so the next capture of the
        // same size overwrites it.
        byte[] pixels = getReadBuffer().readPixels(alignedWidth, alignedHeight);

        fb.unbind();
        return pixels;
    }

    /**
     * RGBA 像素回读缓冲
     */
    public class ReadBuffer {
        public ByteBuffer buffer;
        public byte[] bytes;
        public int width;
        public int height;

        public void release() {
            buffer = null;
            bytes = null;
        }

        public byte[] readPixels(int w, int h) {
            // Reallocates on any size change, larger or smaller, at 4 bytes per pixel.
            if (buffer == null || width != w || height != h) {
                release();
                int size = w * h * 4;
                buffer = ByteBuffer.allocateDirect(size);
                bytes = new byte[size];
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                width = w;
                height = h;
            }

            buffer.rewind();
            GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            buffer.rewind();
            buffer.get(bytes);

            return bytes;
        }
    }
}
