/*
 * Renders a GL texture through a PassDrawer into an offscreen framebuffer and reads the result
 * back as one byte array laid out as a Y plane, then a U plane, then a V plane. renderAndRead runs
 * the steps in order: it rounds the size down, builds or resizes the framebuffer and drawer as
 * needed, draws while the framebuffer is bound, and calls readPixels before unbinding. The
 * framebuffer, the drawer and the staging buffers stay in fields and are reused across frames.
 */
package glrender;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import gl.drawer.PassDrawer;
import gl.framebuffer.GlFrameBuffer;
import gl.texture.GlTexture;
import gl.util.TextureUtils;

/**
 * 滤镜像素回读器
 * 绑定 FBO → 渲染滤镜 → 回读 YUV 像素法
 */
public class FilterPixelReader {
    public GlFrameBuffer fbo;
    public PassDrawer filter;
    public ByteBuffer buffer;
    public byte[] bytes;
    /**
     * Size the current framebuffer was created with; ensureFbo compares against it to decide
     * whether to rebuild.
     */
    private int fboWidth;
    private int fboHeight;

    /**
     * 渲染纹理并回读 YUV 像素
     * @param textureId GL 纹理 ID
     * @param width 宽度
     * @param height 高度
     * @return YUV 格式像素数据
     */
    public byte[] renderAndRead(int textureId, int width, int height) {
        // Truncates to a multiple of 8, e.g. 1926 becomes 1920, which makes width/4, width/8 and
        // height/2 in readPixels exact.
        int alignedWidth = width / 8 * 8;
        int alignedHeight = height / 8 * 8;

        // Recreated whenever the requested size differs from the current framebuffer.
        ensureFbo(alignedWidth, alignedHeight);
        ensureFilter();

        fbo.bind();
        GlTexture texture = new GlTexture(textureId, false, width, height);
        filter.drawTexture(texture);
        filter.finishDraw();

        byte[] result = readPixels(alignedWidth, alignedHeight);

        fbo.unbind();
        return result;
    }

    public final void ensureFbo(int width, int height) {
        if (fbo == null || fboWidth != width || fboHeight != height) {
            if (fbo != null) {
                fbo.destroy();
            }
            fbo = new GlFrameBuffer();
            fbo.create(width, height, false);
            fboWidth = width;
            fboHeight = height;
        }
    }

    public final void ensureFilter() {
        if (filter == null) {
            filter = new PassDrawer();
            filter.prepare();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (filter != null) {
            filter.release();
        }
        if (fbo != null) {
            fbo.destroy();
        }
    }

    /**
     * 分次读取像素并转换为 YUV 格式
     */
    public final byte[] readPixels(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        boolean isEnableBlend = GLES20.glIsEnabled(GLES20.GL_BLEND);
        if (isEnableBlend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // Each RGBA pixel is 4 bytes, so alignment 4 adds no padding between rows.
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);

        // For a 96x56 frame: pixelCount is 5376 luma bytes and yuvLength is 8064, leaving room for
        // two quarter-size chroma planes.
        int pixelCount = width * height;
        int yuvLength = pixelCount * 3 / 2;

        // Grown whenever a frame needs more room than the current buffers hold.
        if (buffer == null || buffer.capacity() < pixelCount) {
            buffer = ByteBuffer.allocateDirect(pixelCount);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        if (bytes == null || bytes.length < pixelCount) {
            bytes = new byte[pixelCount];
        }

        byte[] out = new byte[yuvLength];

        // Y plane (亮度：全分辨率)
        buffer.clear();
        buffer.position(0);
        // Reads width/4 by height RGBA pixels at 4 bytes each, which is exactly pixelCount bytes;
        // for 96x56 that is 24x56x4 = 5376.
        GLES20.glReadPixels(0, 0, width / 4, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.position(0);
        buffer.get(bytes);
        if (pixelCount >= 0) System.arraycopy(bytes, 0, out, 0, pixelCount);

        // U plane
        buffer.clear();
        buffer.position(0);
        // Chroma regions start at x = width/4 and are width/8 by height/2, giving pixelCount/4
        // bytes each, e.g. 12x28x4 = 1344; U is the lower half and V the upper half in GL's
        // bottom-up coordinates.
        GLES20.glReadPixels(width / 4, 0, width / 8, height / 2, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.position(0);
        buffer.get(bytes);
        for (int i = 0; i < pixelCount / 4; i++) out[pixelCount + i] = bytes[i];

        // V plane
        buffer.clear();
        buffer.position(0);
        GLES20.glReadPixels(width / 4, height / 2, width / 8, height / 2, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.position(0);
        buffer.get(bytes);
        for (int i = 0; i < pixelCount / 4; i++) out[pixelCount * 5 / 4 + i] = bytes[i];

        TextureUtils.checkGlErrors("gl pixel read");
        // Blending is switched back on only if it was on before, so the caller's blend state is
        // left as it was.
        if (isEnableBlend) {
            GLES20.glEnable(GLES20.GL_BLEND);
        }
        return out;
    }
}
