package gl.util;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL error checks and texture creation.
 */
public final class GlUtil {
    private static final String TAG = "GlUtil";

    /** Logs and returns the pending GL error after op; GL_NO_ERROR when none. */
    public static int checkError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
        return error;
    }

    public static int checkGlError(String op) {
        return checkError(op);
    }

    /** A new texture of the given target with linear filtering and edge clamping. */
    public static int createTexture(int target) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(target, tex[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        checkError("createTexture");
        return tex[0];
    }

    private GlUtil() {
    }
}
