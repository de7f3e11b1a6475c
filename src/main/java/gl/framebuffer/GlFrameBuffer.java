/*
 * Offscreen render target: an OpenGL ES 2.0 framebuffer object with one RGBA texture as its color
 * attachment. create allocates both; bind records the current framebuffer binding and viewport,
 * redirects drawing into the cleared texture and sets the viewport to its size; unbind restores
 * both; destroy deletes the framebuffer and releases the texture. bind and unbind share
 * savedViewport, previousFramebufferId and viewportSaved, so calls must be paired, and all of them
 * need a current GL context on the calling thread.
 */
package gl.framebuffer;

import static android.opengl.GLES20.*;

import android.opengl.GLES20;

import gl.texture.GlTexture;
import gl.util.GlUtil;
import app.log2.Logger;

public class GlFrameBuffer {

    private static final String TAG = "GLFrameBuffer";

    public int width;
    public int height;

    /**
     * Viewport x, y, width and height captured by bind and reapplied by unbind.
     */
    public int[] savedViewport = new int[4];

    public GlTexture colorTexture;
    public int framebufferId;
    public int previousFramebufferId;
    public boolean viewportSaved; // If current viewport params have been saved.

    public boolean alphaEnabled;
    /**
     * When true, destroy skips releasing colorTexture; create sets it back to false.
     */
    public boolean textureReleased;

    public int getHeight() {
        return height;
    }

    public GlTexture getTexture() {
        return colorTexture;
    }

    public int getWidth() {
        return width;
    }

    public void bind() {
        // save previous frame buffer
        int previousBuffer[] = new int[1];
        // Querying the binding before rebinding lets unbind return to whatever was active, for
        // example an outer GlFrameBuffer when buffers are nested.
        glGetIntegerv(GL_FRAMEBUFFER_BINDING,previousBuffer,0);
        glGetIntegerv(GL_VIEWPORT, savedViewport, 0);

        previousFramebufferId = previousBuffer[0];

        glBindFramebuffer(GL_FRAMEBUFFER, framebufferId);
        // Cleared on every bind, so each bind starts empty and whatever an earlier bind drew is
        // lost.
        glClear(GL_COLOR_BUFFER_BIT|GL_DEPTH_BUFFER_BIT);
        GlUtil.checkError("glBindFramebuffer");
        // The viewport must match the buffer, otherwise drawing keeps the old one; a 1080x1920
        // screen viewport drawn into a 540x960 buffer would render only its lower-left quarter.
        glViewport(0, 0, width, height);
        this.viewportSaved = true;
    }

    /**
     * Returns false with nothing allocated when width or height is zero or negative.
     */
    public boolean create(int width, int height, boolean alphaEnabled) {
        if (width <= 0 || height <= 0) {
            Logger.w(TAG, "createFrameBuffer w or h is zero");
            return false;
        }

        this.width = width;
        this.height = height;

        int[] framebuffer = new int[1];
        glGenFramebuffers(1, framebuffer, 0);
        this.framebufferId = framebuffer[0];
        GlUtil.checkError("glGenFramebuffers");

        this.alphaEnabled = alphaEnabled;

        this.colorTexture = new GlTexture(false, this.width, this.height, GLES20.GL_RGBA);
        this.colorTexture.create();

        glBindFramebuffer(GL_FRAMEBUFFER, framebufferId);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, this.colorTexture.getTexId(), 0);

        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);

        if (status != GL_FRAMEBUFFER_COMPLETE) {
            Logger.e(TAG, "create framebuffer failed");
            return false;
        }

        glClear(GL_COLOR_BUFFER_BIT|GL_DEPTH_BUFFER_BIT);
        glBindTexture(GL_TEXTURE_2D, 0);

        // previousFramebufferId holds 0, the default framebuffer, until bind has run at least
        // once.
        glBindFramebuffer(GL_FRAMEBUFFER, previousFramebufferId);
        GlUtil.checkError("glBindFramebuffer");
        this.textureReleased = false;
        return true;
    }

    public void destroy() {
        // glIsFramebuffer is false for an id that was never generated or was already deleted, so
        // destroy on an uncreated buffer deletes nothing.
        if (glIsFramebuffer(framebufferId)) {
            int[] framebuffer = new int[1];
            framebuffer[0] = framebufferId;
            glDeleteFramebuffers(1,framebuffer,0);
            GlUtil.checkError("glDeleteFramebuffers error");
        }

        if(!textureReleased && this.colorTexture != null) {
            this.colorTexture.release();
        }
    }

    public void unbind() {
        // Restores only when bind ran since the last unbind, so an extra unbind does not reapply a
        // stale viewport.
        if (this.viewportSaved) {
            // restore previous frame buffer
            if (previousFramebufferId > 0) {
                glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebufferId);
            } else {
                glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            GlUtil.checkError("glUnBindBuffer");
            glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
            this.viewportSaved = false;
        }
    }
}
