/*
 * Renders each ImageFrame into an offscreen frame buffer whose texture id is handed out by
 * getTextureId. render clears, turns on alpha blending, sets the viewport, then draws either a YUV
 * frame, by uploading its Y and UV planes as two textures, or an existing texture, and finally an
 * optional bitmap overlay inside a sub-viewport. Drawers, textures and the frame buffer are all
 * created lazily and kept across frames, so every method that touches GL must run with the same GL
 * context current. release frees them all and resets the fields, so the next render creates them
 * again.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import frame.buffer.ImageFrame;

import gl.drawer.OverlayDrawer;
import gl.drawer.TextureDrawer;
import gl.drawer.YuvDrawer;
import gl.framebuffer.GlFrameBuffer;
import gl.texture.GlTexture;
import gl.util.TextureUtils;

import app.log2.Logger;

import orientation.OrientationUtil;

/**
 * A renderer implements.
 *
 */
public final class VideoRenderer implements Renderer {

    /**
     * When null, the viewport covers the whole width by height.
     */
    public Rect viewport;
    public int width;
    public int height;
    public Bitmap overlayBitmap;
    public boolean overlayEnabled;
    public RectF overlayRect;
    /**
     * Starts as identity and is passed to the YUV and texture drawers, but not to the overlay
     * drawer.
     */
    public float[] matrix = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };
    public YuvDrawer yuvDrawer;
    public TextureDrawer rgbaDrawer;
    public OverlayDrawer overlayDrawer;
    public GlFrameBuffer frameBuffer;

    public OverlayDrawer textureDrawer;

    public ByteBuffer yBuffer;
    public ByteBuffer uvBuffer;

    public GlTexture yTexture;
    public GlTexture uvTexture;
    /**
     * Size of the last YUV frame; a frame of any other size makes the plane buffers and textures
     * be rebuilt.
     */
    private int yuvWidth;
    private int yuvHeight;
    /**
     * Zero means no overlay texture yet. It is built from the bitmap on the first overlay draw,
     * and setOverlay does not reset it, so that texture stays in use until release.
     */
    public int overlayTexture;
    public Renderer.RenderListener listener;

    @Override
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    @Override
    public void setMatrix(float[] matrix) {
        // The array is kept by reference, so later changes by the caller affect the next draw.
        this.matrix = matrix;
    }

    @Override
    public void release() {
        if (rgbaDrawer != null) {
            rgbaDrawer.release();
            rgbaDrawer = null;
        }
        if (yuvDrawer != null) {
            yuvDrawer.release();
            yuvDrawer = null;
        }
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }
        if (yTexture != null) {
            yTexture.release();
            yTexture = null;
        }
        if (uvTexture != null) {
            uvTexture.release();
            uvTexture = null;
        }
        if (textureDrawer != null) {
            textureDrawer.release();
            textureDrawer = null;
        }
        // The overlay drawer and overlay texture are released and their fields reset.
        if (overlayDrawer != null) {
            overlayDrawer.release();
            overlayDrawer = null;
        }
        // Reset to zero so the next overlay draw builds a new texture from the current bitmap.
        if (overlayTexture != 0) {
            TextureUtils.deleteTexture(overlayTexture);
            overlayTexture = 0;
        }
        if (yBuffer != null) {
            yBuffer = null;
        }
        if (uvBuffer != null) {
            uvBuffer = null;
        }
    }

    @Override
    public void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    @Override
    public void render(ImageFrame frame) {
        // This clears whatever target is bound at that point, before the frame buffer is bound.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        //启动混合模式
        GLES20.glEnable(GLES20.GL_BLEND);
        //blend function.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);


        applyViewport();
        // The frame buffer takes the width and height of the first render and is not resized when
        // setSize changes them later.
        ensureFrameBuffer(width, height);
        if (frameBuffer == null) {
            // Blending is turned off again on this early exit so the GL state matches a normal
            // return.
            GLES20.glDisable(GLES20.GL_BLEND);
            return;
        }

        notifyStart();

        //在帧缓冲区上进行绘制
        frameBuffer.bind();
        // The frame is drawn first so the overlay is blended over it using its source alpha.
        drawFrame(frame);
        drawOverlay(width, height);
        frameBuffer.unbind();

        notifyEnd();

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void setOverlay(Bitmap bitmap, RectF rect) {
        this.overlayBitmap = bitmap;
        overlayRect = rect;
    }

    @Override
    public int getTextureId() {
        if (frameBuffer != null) {
            // Zero is returned until a frame buffer has been created successfully.
            return frameBuffer.getTexture().getTexId();
        }
        return 0;
    }

    public final void ensureFrameBuffer(int width, int height) {
        if (frameBuffer == null) {
            frameBuffer = new GlFrameBuffer();
            if (!frameBuffer.create(width, height, false)) {
                Logger.log("VideoRender", "frame buffer crate fail");
                // A zero size fails before anything is allocated, so there is nothing to destroy.
                if (frameBuffer.getTexture() != null) {
                    frameBuffer.destroy();
                }
                frameBuffer = null;
            }
        }
    }

    public final void drawFrame(ImageFrame frame) {
        if (frame.isYuv420()) {
            drawYuvFrame(frame);
        } else if (frame.isTextureFormat()) {
            drawTexture(frame.getTextureId());
        }
    }

    /**
     * Expects NV12 or NV21-style data: a full Y plane of w*h bytes, then interleaved UV of w*h/2
     * bytes. For 640x480 that is 307200 plus 153600 bytes. Buffers and textures are sized again
     * whenever the frame size changes.
     */
    public final void drawYuvFrame(ImageFrame frame) {
        ensureYuvDrawer();
        int width = frame.getWidth();
        int height = frame.getHeight();
        byte[] yuvData = frame.getPixels();
        // Dropping both buffers and textures here makes the blocks below rebuild them at the new
        // size.
        if (width != yuvWidth || height != yuvHeight) {
            yBuffer = null;
            uvBuffer = null;
            if (yTexture != null) {
                yTexture.release();
                yTexture = null;
            }
            if (uvTexture != null) {
                uvTexture.release();
                uvTexture = null;
            }
            yuvWidth = width;
            yuvHeight = height;
        }
        if (yBuffer == null) {
            yBuffer = ByteBuffer.allocateDirect(width * height).order(ByteOrder.nativeOrder());
        }
        if (uvBuffer == null) {
            uvBuffer = ByteBuffer.allocateDirect(width * height / 2).order(ByteOrder.nativeOrder());
        }
        // put moves the position to the end, so both positions are reset afterwards; the upload
        // then reads from the start, and the next frame's put writes from index zero.
        yBuffer.put(yuvData, 0, width * height);
        uvBuffer.put(yuvData, width * height, width * height / 2);
        yBuffer.position(0);
        uvBuffer.position(0);
        if (yTexture == null) {
            yTexture = new GlTexture(false, width, height, GLES20.GL_LUMINANCE);
            yTexture.create();
        }
        if (uvTexture == null) {
            // The UV plane is stored as a half-size texture with two bytes per texel; for 640x480
            // that is 320x240x2 = 153600 bytes, which matches the UV buffer.
            uvTexture = new GlTexture(false, width / 2, height / 2, GLES20.GL_LUMINANCE_ALPHA);
            uvTexture.create();
        }
        yTexture.uploadSubImage(width, height, GLES20.GL_LUMINANCE, yBuffer);
        uvTexture.uploadSubImage(width / 2, height / 2, GLES20.GL_LUMINANCE_ALPHA, uvBuffer);

        yuvDrawer.setMatrix(matrix);
        yuvDrawer.setYTexture(yTexture);
        yuvDrawer.setUvTexture(uvTexture);

        // The frame's display rotation is turned into the drawer's rotation before each draw.
        yuvDrawer.setRotation(OrientationUtil.toRotation(frame.getDisplayRotation()));
        yuvDrawer.draw();
    }

    /**
     * Receives the frame's texture id from drawFrame.
     */
    public final void drawTexture(int textureId) {
        ensureRgbaDrawer();
        GlTexture texture = new GlTexture(textureId, true);
        rgbaDrawer.setMatrix(matrix);
        rgbaDrawer.setTexture(texture);
        rgbaDrawer.draw();
    }

    public final void drawOverlay(int width, int height) {
        // The overlay is skipped when it is turned off or no rect is set; the bitmap itself is not
        // checked here.
        if (!overlayEnabled || overlayRect == null) {
            return;
        }
        if (overlayTexture == 0) {
            overlayTexture = TextureUtils.createTextureFromBitmap(overlayBitmap);
        }
        //draw.
        float left = overlayRect.left;
        // The rect is in fractions of the target with y measured from the top, while GL viewports
        // count from the bottom. With top 0.1 and height 0.2, the bottom edge is at 1 - 0.1 - 0.2
        // = 0.7 of the height.
        float top = 1.f - overlayRect.top - overlayRect.height();
        // Converts fractions to pixels; a width fraction of 0.25 on a 1280 target gives 320
        // pixels.
        int textureWidth = (int) (overlayRect.width() * width);
        int textureHeight = (int) (overlayRect.height() * height);
        ensureOverlayDrawer();

        //保存视图
        int[] view = saveViewport();
        GLES20.glViewport((int) (left * width), (int) (top * height), textureWidth, textureHeight);
        overlayDrawer.setMatrix(overlayMatrix());
        GlTexture tex = new GlTexture(overlayTexture, false);
        overlayDrawer.setTexture(tex);
        overlayDrawer.draw();
        //还原视图。
        GLES20.glViewport(view[0], view[1], view[2], view[3]);

    }

    public final float[] overlayMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // Mirrors the Y axis so the bitmap's top-down rows show upright in GL's bottom-up
        // coordinates.
        Matrix.scaleM(matrix, 0, 1, -1.0f, 1f);
        return matrix;
    }

    public final int[] saveViewport() {
        int[] save = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, save, 0);
        return save;
    }

    public final void notifyEnd() {
        if (listener != null) {
            listener.onRenderEnd(this);
        }
    }

    public final void notifyStart() {
        if (listener != null) {
            listener.onRenderStart(this);
        }
    }

    public final void ensureYuvDrawer() {
        if (yuvDrawer == null) {
            yuvDrawer = new YuvDrawer();
            yuvDrawer.init();
        }
    }

    public final void ensureRgbaDrawer() {
        if (rgbaDrawer == null) {
            rgbaDrawer = new TextureDrawer();
            rgbaDrawer.init();
        }
    }

    public final void ensureOverlayDrawer() {
        if (overlayDrawer == null) {
            overlayDrawer = new OverlayDrawer();
            overlayDrawer.init();
        }
    }

    public final void applyViewport() {
        if (viewport == null) {
            //确定窗口大小。
            GLES20.glViewport(0, 0, width, height);
        } else {
            // viewport.top is passed as the y origin, which GL measures from the bottom edge.
            GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
        }
    }
}
