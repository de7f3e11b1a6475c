/*
 * Creates texture names through GlUtil for external OES or 2D targets, and can allocate storage
 * for a sized 2D texture. A current GL context is needed.
 */
package gl.texture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import gl.util.GlUtil;

/**
 * Texture names for GlTexture.
 */
public final class TextureFactory {

    public static int createExternalTexture() {
        return GlUtil.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    public static int createTexture() {
        return GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
    }

    /** A 2D texture with storage of width x height in format (GL_RGBA when 0). */
    public static int createSizedTexture(int width, int height, int format) {
        int glFormat = format == 0 ? GLES20.GL_RGBA : format;
        int tex = createTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        // Null data allocates width x height storage with undefined contents. The same format is
        // passed as internal and external format, as GLES 2 requires them to match.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, glFormat, width, height, 0, glFormat,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return tex;
    }

    private TextureFactory() {
    }
}
