/*
 * Offscreen frame target: builds an EGL context and a width by height EGL surface, an external OES
 * texture wrapped by a SurfaceTexture and Surface that a producer renders into, and a drawer that
 * copies the latest image onto the EGL surface. Callers hand getSurface to the producer, call
 * awaitFrame to block until onFrameAvailable fires and latch the image, drawFrame to render it
 * with rotation handling, then readBitmap to read back a centered square of side size. GL calls
 * must run on the thread where the constructor made the context current.
 */
package app.videocache;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import render2.EglCore;
import render2.EglSurface;
import gles.EglSurfaceFactory;
import gles.GlProgram;
import gl.util.GlUtil;

public class FrameTexture implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Guards frameAvailable between the thread delivering onFrameAvailable and the thread waiting
     * in awaitFrame.
     */
    public final Object mFrameLock = new Object();

    public int width;
    public int height;

    public EglCore eglCore;
    public EglSurface eglSurface;

    public int textureId;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public TextureDrawer drawer;
    public ByteBuffer pixelBuffer;

    public boolean frameAvailable;
    /**
     * Side of the square readBitmap reads; the read is centered, so it should not exceed width or
     * height.
     */
    public int size;

    public FrameTexture(int width, int height, int p) {
        this.width = width;
        this.height = height;
        this.size = p;
        setupEgl();
        makeCurrent();
        setupTexture();
    }

    public void awaitFrame() {
        synchronized(mFrameLock) {
            // The wait lasts up to 15 seconds and throws if it ends without a frame; a frame that
            // arrived before the call is consumed at once without waiting.
            while(!frameAvailable) {
                try {
                    mFrameLock.wait(15*1000);
                    if(!frameAvailable) {
                        throw new RuntimeException("frame wait timed out");
                    }
                } catch(InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(ex);
                }
            }
            // Clearing the flag under the lock lets the next onFrameAvailable set it again without
            // tripping its already-set check.
            frameAvailable = false;
        }

        GlUtil.checkGlError("before updateTexImage");
        // updateTexImage latches the newest image into textureId and needs the owning context
        // current on this thread.
        surfaceTexture.updateTexImage();
    }

    /**
     * Renders the latched image through the drawer; videoRotate selects which transform entries
     * are flipped.
     */
    public void drawFrame(boolean newWH, int videoRotate) {
        drawer.drawFrame(surfaceTexture, textureId, videoRotate);
    }

    public final void setupEgl() {
        eglCore = EglSurfaceFactory.createEglCore();
        eglSurface = EglSurfaceFactory.createSurface(eglCore, width, height);
    }

    public Bitmap readBitmap(){
        ((Buffer) pixelBuffer).rewind();
        // The read origin centers the square: with width 640, height 480 and size 200 it reads
        // from (220, 140) and uses 200*200*4 bytes of the buffer.
        GLES20.glReadPixels((width-size)/2, (height-size)/2, size, size, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        ((Buffer) pixelBuffer).rewind();
        // The second rewind makes the copy start at the buffer's first byte, the one glReadPixels
        // wrote first.
        bitmap.copyPixelsFromBuffer(pixelBuffer);
        return bitmap;
    }

    public Surface getSurface() {
        return surface;
    }

    public void makeCurrent() {
        eglSurface.makeCurrent();
    }

    /**
     * After release, drawer, surface and surfaceTexture are null and the EGL objects are gone, so
     * the instance cannot draw again.
     */
    public void release() {
        eglSurface.release();
        eglCore.release();
        surface.release();
        surfaceTexture.release();
        drawer = null;
        surface   = null;
        surfaceTexture= null;
    }

    /**
     * Needs the EGL context current, because the program and texture are created in it; the
     * constructor calls makeCurrent first.
     */
    public final void setupTexture() {
        drawer = new TextureDrawer();
        TextureDrawer.init(drawer);
        textureId = GlUtil.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        // Sized for a whole width by height RGBA frame, which covers any centered square no larger
        // than the frame.
        this.pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (mFrameLock) {
            // A second frame arriving before awaitFrame consumed the first throws instead of
            // overwriting it, so the producer must wait for each awaitFrame.
            if (frameAvailable) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;

            mFrameLock.notifyAll();
        }
    }

    /**
     * Draws an external OES texture as a quad covering the surface, sampling with the
     * SurfaceTexture transform after a rotation-dependent flip.
     */
    public static class TextureDrawer {
        // x, y, z, u, v per vertex
        public final float[] vertexData = {
                -1.0f, -1.0f, 0.f, 0.f, 0.f,
                1.0f, -1.0f, 0.f, 1.f, 0.f,
                -1.0f,  1.0f, 0.f, 0.f, 1.f,
                1.0f,  1.0f, 0.f, 1.f, 1.f
        };

        public GlProgram program;

        public int aPositionHandle;
        public int aTexCoordHandle;
        public int uMvpHandle;
        public int uStHandle;

        public final float[] mMVPMatrix = new float[16];
        public final float[] mSTMatrix = new float[16];

        /**
         * Native-order copy of vertexData; each vertex is five floats, 20 bytes, which is the
         * stride used in drawFrame.
         */
        public final FloatBuffer vertexBuffer;

        public static void init(TextureDrawer textureDrawer) {
            textureDrawer.initProgram();
        }

        public TextureDrawer() {
            vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4).order( ByteOrder.nativeOrder()).asFloatBuffer();

            ((Buffer) vertexBuffer.put(vertexData)).position(0);

            Matrix.setIdentityM(mSTMatrix, 0);
        }

        /**
         * Compiles the program and resolves its locations, so it needs a current GL context.
         */
        public final void initProgram() {
            program = new GlProgram();
            program.create(VERTEX_SHADER,
                    FRAGMENT_SHADER);
            resolveHandles();
        }

        public final void resolveHandles() {
            aPositionHandle = program.getAttribLocation("aPosition");
            checkLocation(aPositionHandle, "aPosition");
            aTexCoordHandle = program.getAttribLocation("aTextureCoord");
            checkLocation(aTexCoordHandle, "aTextureCoord");
            uMvpHandle = program.getUniformLocation("uMVPMatrix");
            checkLocation(uMvpHandle, "uMVPMatrix");
            uStHandle = program.getUniformLocation("uSTMatrix");
            checkLocation(uStHandle, "uSTMatrix");
        }

        public final void checkGlError(String op) {
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                Log.e("timelinecache", op + ": glError " + error);
                throw new RuntimeException(op + ": glError " + error);
            }
        }

        /**
         * A negative location means the name is absent from the linked program.
         */
        public final void checkLocation(int location, String label) {
            if(location < 0) {
                throw new RuntimeException("Unable to locate '" + label + "' in program");
            }
        }

        public void drawFrame(SurfaceTexture st, int textureId, int mDegree) {
            checkGlError("onDrawFrame start");
            st.getTransformMatrix(mSTMatrix);
            // For 0 and 180 it negates entry 5 and sets entry 13 to 1 minus itself, which for an
            // identity transform maps v to 1 - v, a vertical flip; for 90 and 270 it does the same
            // to entries 4 and 12, which feed the output x coordinate.
            if(mDegree == 90 || mDegree == 270) {
                mSTMatrix[4] = -mSTMatrix[4];
                mSTMatrix[12] = 1 - mSTMatrix[12];
            } else {
                mSTMatrix[5] = -mSTMatrix[5];
                mSTMatrix[13] = 1 - mSTMatrix[13];
            }

            GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            program.use();
            checkGlError("glUseProgram");

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

            ((Buffer) vertexBuffer).position(0);
            // Position reads three floats from offset 0 and the texture coordinate reads two
            // floats from offset 3, both with a 20-byte stride across the interleaved vertices.
            GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
            checkGlError("glVertexAttribPointer maPosition");
            GLES20.glEnableVertexAttribArray(aPositionHandle);
            checkGlError("glEnableVertexAttribArray maPositionHandle");

            ((Buffer) vertexBuffer).position(3);
            GLES20.glVertexAttribPointer(aTexCoordHandle, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
            checkGlError("glVertexAttribPointer maTextureHandle");
            GLES20.glEnableVertexAttribArray(aTexCoordHandle);
            checkGlError("glEnableVertexAttribArray maTextureHandle");

            // MVP is reset to identity each draw, so the quad spans the whole surface from -1 to
            // 1.
            Matrix.setIdentityM(mMVPMatrix, 0);
            GLES20.glUniformMatrix4fv(uMvpHandle, 1, false, mMVPMatrix, 0);
            GLES20.glUniformMatrix4fv(uStHandle, 1, false, mSTMatrix, 0);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            checkGlError("glDrawArrays");

            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

            program.unbind();
        }

        /**
         * Positions pass through uMVPMatrix; texture coordinates are transformed by uSTMatrix, the
         * adjusted SurfaceTexture matrix.
         */
        private static final String VERTEX_SHADER =
                "uniform mat4 uMVPMatrix;\n"+
                        "uniform mat4 uSTMatrix;\n"+
                        "attribute vec4 aPosition;\n"+
                        "attribute vec4 aTextureCoord;\n"+
                        "varying vec2 vTextureCoord;\n"+
                        "void main() {\n"+
                        "    gl_Position = uMVPMatrix * aPosition;\n"+
                        "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"+
                        "}\n";

        /**
         * samplerExternalOES requires the extension line; sTexture is never set, so it stays on
         * unit 0, where drawFrame binds the texture.
         */
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n"+
                        "precision mediump float;\n"+
                        "varying vec2 vTextureCoord;\n"+
                        "uniform samplerExternalOES sTexture;\n"+
                        "void main() {\n"+
                        "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"+
                        "}\n";
    }
}
