/*
 * Uploads bitmaps into new 2D textures and deletes texture names, using GlUtil for creation and
 * for error logging.
 */
package gl.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Bitmap textures.
 */
public final class TextureUtils {

    public static int checkGlErrors(String op) {
        return GlUtil.checkError(op);
    }

    /** Uploads the bitmap into a new 2D texture; 0 when the bitmap is null or recycled. */
    public static int createTextureFromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int tex = GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        // GLUtils takes the GL format and type from the bitmap's config. The texture already has
        // linear filtering and edge clamping from GlUtil.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGlErrors("createTextureFromBitmap");
        return tex;
    }

    public static void deleteTexture(int textureId) {
        // Ids of zero or below are skipped, which matches the 0 that createTextureFromBitmap
        // returns for a missing bitmap.
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    private TextureUtils() {
    }
}
