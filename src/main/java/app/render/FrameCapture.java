/*
 * Draws a texture id into an offscreen frame buffer and reads the result back with glReadPixels,
 * as an int array or converted to bytes. The frame buffer, texture drawer and pixel reader are
 * made lazily on first use and kept for later calls, so every call needs a current GL context on
 * the calling thread. release frees the GL objects, and releaseReader drops only the CPU-side read
 * buffers.
 */
package app.render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import gl.drawer.TextureDrawer;
import gl.framebuffer.GlFrameBuffer;
import gl.texture.GlTexture;

import media.ImageUtil;

/**
 * 将纹理绘制到帧缓冲区上，再从帧缓冲区读取像素数据。
 */
public final class FrameCapture {

    public GlFrameBuffer frameBuffer;
    public TextureDrawer drawer;

    /**
     * 从帧缓冲区读取像素。
     */
    public PixelReader reader;

    /**
     * Drops the read buffers only; the frame buffer and drawer stay until release.
     */
    public void releaseReader() {
        if (this.reader != null) {
            this.reader.clear();
            this.reader = null;
        }
    }

    /**
     * 宽高会向下取整为8的倍数。
     */
    public byte[] readBytes(int textureId, int width, int height) {
        int[] pixels = readInts(textureId, width, height);
        if (pixels != null) {
            // readInts rounds the size the same way internally, so the width and height are
            // rounded again here to match the length of the returned array.
            width=(width / 8) * 8;
            height=(height / 8) * 8;
            return ImageUtil.toBytes(pixels,width,height);
        }
        return null;
    }

    public int[] readInts(int textureID, int destWidth, int destHeight){
        if (textureID <= 0){
            return null;
        }
        // The frame buffer is made with the size of the first call and is not resized, so later
        // calls with a larger size draw into the first size.
        if (frameBuffer == null) {
            frameBuffer = new GlFrameBuffer();
            frameBuffer.create(destWidth, destHeight, false);
        }
        if (drawer == null) {
            drawer = new TextureDrawer();
            drawer.init();
        }
        // The viewport uses the unrounded size, so the whole texture is drawn before the read is
        // cropped.
        GLES20.glViewport(0, 0, destWidth, destHeight);

        frameBuffer.bind();
        //清除背景为0
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GlTexture texture = new GlTexture(textureID, true);
        drawer.setTexture(texture);
        drawer.draw();
        if (this.reader == null) {
            this.reader = new PixelReader();
        }
        // Rounds down to a multiple of 8, for example 1001x601 becomes 1000x600, and only that
        // bottom-left block is read.
        destWidth = (destWidth / 8) * 8;
        destHeight = (destHeight / 8) * 8;
        int[] pixels = this.reader.readPixels(destWidth, destHeight);
        return pixels;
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
    }

    /**
     * Keeps its buffer and array between reads; both are sized again whenever the requested size
     * changes.
     */
    public class PixelReader {
        public ByteBuffer buffer;
        public int[] pixels;

        public void clear() {
            buffer = null;
            pixels = null;
        }

        public int[] readPixels(int destWidth, int destHeight) {
            // Four bytes per RGBA pixel; a 1000x600 read needs 2,400,000 bytes and 600,000 ints.
            if (buffer == null || buffer.capacity() != destWidth * destHeight * 4) {
                buffer = ByteBuffer.allocateDirect(destWidth * destHeight * 4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
            }
            if (pixels == null || pixels.length != destWidth * destHeight) {
                pixels = new int[destWidth * destHeight];
            }

            buffer.rewind();
            // Rows of RGBA bytes are always 4-byte aligned, so no padding lies between rows.
            GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
            GLES20.glReadPixels(0, 0, destWidth, destHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

            buffer.rewind();
            // With little-endian order the bytes R,G,B,A of each pixel become the int 0xAABBGGRR.
            // The returned array is the reader's own array and is overwritten by the next read.
            buffer.asIntBuffer().get(pixels);
            return pixels;
        }
    }


}
