/*
 * Holds an OpenGL ES texture id with its size, format and external flag, either wrapping an id
 * that already exists or allocating one lazily. The wrapping constructors and setState mark the
 * texture created, so create leaves their id alone. The size-only constructor leaves it uncreated
 * until create allocates through TextureFactory. create, release and uploadSubImage call GL and
 * need a current GL context on the calling thread.
 */
package gl.texture;

import android.opengl.GLES20;

import gl.util.GlUtil;

import java.nio.Buffer;

public class GlTexture {

    public int texId;
    public int width;
    public int height;
    public int format;
    public boolean external = false;
    public boolean created;

    public GlTexture(int texId, boolean external) {
        // An id wrapped without a size is recorded as 1x1.
        this(texId, external, 1, 1);
    }

    public GlTexture(boolean external, int width, int height, int format) {
        this.external = external;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public GlTexture(int texId, boolean external, int width, int height) {
        this.external = external;
        setState(width, height, texId);
    }

    public int getHeight() {
        return height;
    }

    public int getTexId() {
        return texId;
    }

    public int getWidth() {
        return width;
    }

    public void create() {
        if (created) {
            return;
        }

        if (external) {
            texId = TextureFactory.createExternalTexture();
        } else {
            // Only when both sizes are zero is an unsized texture created; a single zero dimension
            // still goes to createSizedTexture.
            if (width == 0 && height == 0) {
                texId = TextureFactory.createTexture();
                GlUtil.checkError("GlTexture createTexture()");
            } else {
                texId = TextureFactory.createSizedTexture(width, height, format);
                GlUtil.checkError("GlTexture createTexture(w,h)");
            }
        }
        created = true;
    }

    public void release() {
        if (created) {
            int[] texture = new int[1];
            texture[0] = texId;
            // glIsTexture keeps the delete from running on an id that is not a live texture name.
            if (GLES20.glIsTexture(texId))
                GLES20.glDeleteTextures(1, texture, 0);
        }
    }

    public void uploadSubImage(int w, int h, int format, Buffer data) {
        // The new size is stored first, and glTexSubImage2D writes into existing storage from
        // offset 0,0, so w and h must fit within the allocated texture; data is read as unsigned
        // bytes in the given format.
        this.width = w;
        this.height = h;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, format, GLES20.GL_UNSIGNED_BYTE, data);
        GlUtil.checkError("glTexSubImage2D");
    }

    public void setState(int width, int height, int texId) {
        this.width = width;
        this.height = height;
        this.texId = texId;
        this.created = true;
    }
}
