/*
 * Draws YUV 4:2:0 from two 2D textures: Y at unit 0 as the base texture and UV at unit 1. The YUV
 * fragment shader converts them to RGB, and rotation is applied through the texture matrix.
 */
package gl.drawer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import gl.texture.GlTexture;

/**
 * Draws a YUV 4:2:0 picture held in a luminance texture (Y) and a half-size luminance-alpha
 * texture (interleaved UV), rotated by setRotation degrees.
 */
public class YuvDrawer extends Drawer {
    public GlTexture yTexture;
    public GlTexture uvTexture;
    public int rotation;

    @Override
    public String fragmentShader() {
        return ShaderSource.FRAGMENT_SHADER_YUV;
    }

    public void setYTexture(GlTexture texture) {
        this.yTexture = texture;
        // The Y texture is also set as the base texture, so the base binding path puts it at unit
        // 0.
        setTexture(texture);
    }

    public void setUvTexture(GlTexture texture) {
        this.uvTexture = texture;
    }

    public void setRotation(int degrees) {
        this.rotation = degrees;
        Matrix.setIdentityM(texMatrix, 0);
        // The matrix is reset, then it translates to the centre, rotates and translates back,
        // which rotates coordinates about (0.5, 0.5). For example, at 90 degrees the corner (0,0)
        // maps to (1,0).
        Matrix.translateM(texMatrix, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(texMatrix, 0, degrees, 0, 0, 1);
        Matrix.translateM(texMatrix, 0, -0.5f, -0.5f, 0f);
    }

    @Override
    public void bindTextures(int target) {
        // The target passed in is ignored, since both planes are 2D textures.
        super.bindTextures(GLES20.GL_TEXTURE_2D);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uvTexture != null ? uvTexture.getTexId() : 0);
        GLES20.glUniform1i(program.getUniformLocation("s_uv"), 1);
        // Unit 0 is made active again so later binds act on the base unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
