/*
 * Groups file helpers for copying, creating with parent directories, deleting and reading an
 * image's size without decoding its pixels, together with OpenGL ES 2.0 helpers that create an RGB
 * texture and refill it. The file helpers report failure through return values or printed stack
 * traces instead of throwing. The texture helpers call GLES20 directly, so they need a current GL
 * context on the calling thread. updateTexture expects an already allocated texture at least width
 * by height, such as one from createTexture.
 */
package media.util;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES20;

import gl.util.GlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;

public final class MediaFileUtils {
    public static final MediaFileUtils INSTANCE = new MediaFileUtils();

    public final int copyFile(String oldPath, String newPath) {
        try (InputStream inputStream = new FileInputStream(oldPath);
             OutputStream fileOutputStream = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int readBytes = inputStream.read(buffer);
                // read returns -1 at end of stream, which ends the loop; any I/O failure,
                // including a missing source, makes the method return -1 instead of 0.
                if (readBytes <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, readBytes);
            }
            inputStream.close();
            fileOutputStream.close();
            return 0;
        } catch (Exception unused) {
            return -1;
        }
    }

    public final File createFileWithParents(String filePath) {
        File file = new File(filePath);
        try {
            File parentFile = file.getParentFile();
            boolean parentMissing = false;
            if (parentFile != null && !parentFile.exists()) {
                parentMissing = true;
            }
            if (parentMissing) {
                File parentFile2 = file.getParentFile();
                if (parentFile2 != null) {
                    parentFile2.mkdirs();
                }
            }
            // Any IOException is only printed, so the returned File may not exist on disk;
            // createNewFile also leaves an existing file untouched.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public final void deleteFile(String path) {
        deleteFileQuietly(new File(path));
    }

    public final boolean deleteFileQuietly(File file) {
        // Returns true when the file is already absent or a regular file was deleted; null and
        // directories give false.
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    public final Rect getImageBounds(String path) {
        Rect rect = new Rect();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so no bitmap is allocated; on a decode failure the width and
        // height come back as -1. left and top stay 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        rect.right = options.outWidth;
        rect.bottom = options.outHeight;
        return rect;
    }

    public final int createTexture(int width, int height) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.checkError("glBindTexture" + textureId);
        // Null data allocates width-by-height RGB storage with no contents, and the texture is
        // unbound afterwards so later bind-based calls don't affect it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.checkError("glTexImage2D");
        return textureId;
    }

    public final void updateTexture(int textureId, int width, int height, Buffer buffer) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Leaves the texture bound. The buffer must hold width times height RGB bytes, read under
        // the current unpack alignment, which is 4 by default.
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buffer);
        GlUtil.checkError("glTexSubImage2D");
    }
}
