/*
 * Draws an external-OES texture as a full-screen quad into whatever framebuffer is bound, using
 * one of two shader programs. The plain shader copies the sampled colour. The alpha shader takes
 * RGB from the sampled point and alpha from the blue channel of a point shifted by uOffset in y.
 * createProgram, or setAlphaEnabled, which picks the shader first, must run on a GL thread before
 * draw, because draw uses the attribute and uniform handles that it looks up.
 */
package render2;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.os.Environment;

import app.log.LogDispatcher;
import gles.GlProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * description：  把一个纹理转换渲染成另外一个纹理的滤镜
 */
public class  GlTransformFilter {
    /**
     * Passes positions through unchanged with no matrix, so no SurfaceTexture transform is applied
     * here.
     */
    private static final String externalVertexShader = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n  " +
            "gl_Position = aPosition;\n  " +
            "vTextureCoord = aTextureCoord;\n" +
            "}\n";

    /**
     * Example: with uOffset 0.5, a fragment at y 0.2 takes its RGB at y 0.2 and its alpha from the
     * blue value at y 0.7. draw turns blending off, so this alpha is written into the target
     * rather than blended.
     */
    private static final String externalAlphaFragmentShader = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform float uOffset; \n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  float alpha = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y + uOffset)).b;\n" +
            "  vec4 color = texture2D(sTexture, vec2(vTextureCoord.x, vTextureCoord.y));" +
            "  gl_FragColor = vec4(color.rgb, alpha);\n" +
            "}\n";
    private static final String externalFragmentShader = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    private static final String TAG = "GlTransformFilter";

    static {
        new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsoluteFile()).append("/test");
    }

    /**
     * Four corners in triangle-strip order, two floats each: bottom-left, bottom-right, top-left,
     * top-right.
     */
    public static final float[] VERTEX_COORDS = {
            -1.0f,
            -1.0f,
            1.0f,
            -1.0f,
            -1.0f,
            1.0f,
            1.0f,
            1.0f,
    };
    /**
     * Texture coordinates in the same vertex order; draw overwrites them on each call from its
     * RectF.
     */
    public static final float[] TEXTURE_COORDS = {
            0.0f,
            0.0f,
            1.0f,
            0.0f,
            0.0f,
            1.0f,
            1.0f,
            1.0f
    };
    /**
     * Direct buffers in native order, as client-side arrays passed to glVertexAttribPointer
     * require; 8 floats at 4 bytes each is 32 bytes.
     */
    public final FloatBuffer vertexBuffer;
    public final FloatBuffer textureBuffer;
    public final GlProgram program = new GlProgram();
    public int positionHandle;
    public int textureCoordHandle;
    public int samplerHandle;
    public boolean useAlpha = false;

    public GlTransformFilter() {
        vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexBuffer.put(VERTEX_COORDS)).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) textureBuffer.put(TEXTURE_COORDS)).position(0);
    }

    /**
     * Checks to see if a GLES error has been raised.
     */
    public static int checkGlError(String op) {
        // Reads one pending error flag. It returns 0 when that flag is clear; otherwise it logs
        // the code in hex (for example 1282 as "op: glError 0x502") and returns it.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            LogDispatcher.error(TAG, msg);
            return error;
        }
        return 0;
    }

    /**
     * Each missing name throws a GLException carrying the pending error code, which is 0 when GL
     * reported none.
     */
    public final void initLocations() {
        positionHandle = program.getAttribLocation("aPosition");
        int error = checkGlError("glGetAttribLocation aPosition");
        if (positionHandle == -1) {
            throw new GLException(error, "Could not get attrib location for aPosition");
        }
        textureCoordHandle = program.getAttribLocation("aTextureCoord");
        error = checkGlError("glGetAttribLocation aTextureCoord");
        if (textureCoordHandle == -1) {
            throw new GLException(error, "Could not get attrib location for aTextureCoord");
        }
        samplerHandle = program.getUniformLocation("sTexture");
        error = checkGlError("glGetUniformLocation sTexture");
        if (samplerHandle == -1) {
            throw new GLException(error, "Could not get uniform location for sTexture");
        }
    }

    /**
     * Needs a current context; the fragment shader is chosen by useAlpha at the moment of the
     * call.
     */
    public final void createProgram() throws GLException {
        program.create(externalVertexShader, (useAlpha ? externalAlphaFragmentShader : externalFragmentShader));
        initLocations();
    }

    /**
     * Rebuilds the program at once, so it too must run on the GL thread with a current context.
     */
    public void setAlphaEnabled(boolean enabled) throws GLException {
        useAlpha = enabled;
        createProgram();
    }

    public void release() {
        program.release();
    }

    /**
     * A negative texture skips the draw, but blending has already been turned off. offset is only
     * used while useAlpha is set.
     */
    public void draw(int texture, RectF textureCoords, float alpha, float offset) {
        GLES20.glDisable(GLES20.GL_BLEND);
        if (texture < 0) return;

        program.use();
        checkGlError("glUseProgram");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(samplerHandle, 0);

        ((Buffer) vertexBuffer).position(0);
        // Stride 8 bytes is two floats per vertex, matching the x,y layout of VERTEX_COORDS.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        checkGlError("glEnableVertexAttribArray maPositionHandle");
        ((Buffer) textureBuffer).position(0);
        // Absolute puts leave position at 0. left and right set x for the two columns, top sets y
        // for the first two vertices and bottom for the last two, so RectF(0,0,1,1) reproduces
        // TEXTURE_COORDS.
        textureBuffer.put(0, textureCoords.left);
        textureBuffer.put(2, textureCoords.right);
        textureBuffer.put(4, textureCoords.left);
        textureBuffer.put(6, textureCoords.right);

        textureBuffer.put(1, textureCoords.top);
        textureBuffer.put(3, textureCoords.top);

        textureBuffer.put(5, textureCoords.bottom);
        textureBuffer.put(7, textureCoords.bottom);
        if (useAlpha) {
            // Looked up on every draw. GL ignores glUniform1f at location -1, so a missing uniform
            // is skipped silently.
            int handle = program.getUniformLocation("uOffset");
            GLES20.glUniform1f(handle, offset);
        }
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer);
        checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        checkGlError("glEnableVertexAttribArray maTextureHandle");

        // Four vertices as a strip form two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        // glFlush submits the commands without waiting for them to finish.
        GLES20.glFlush();

        program.unbind();
    }
}
