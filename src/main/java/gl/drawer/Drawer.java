/*
 * Draws one texture over a full-viewport quad with a shader program that is built lazily on the
 * first draw, so a GL context must be current when draw runs. Subclasses supply the fragment
 * shader. draw binds the program, binds the texture at unit 0, uploads the vertex and texture
 * matrices and the two attribute buffers, then draws a four-vertex strip. finishDraw unbinds the
 * 2D target and calls unuse on the program, and release frees the program while keeping the quad
 * buffers.
 */
package gl.drawer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import gl.texture.GlTexture;
import glprogram.GlShaderProgram;
import glprogram.SimpleGlProgram;

/**
 * Draws a texture on a full-viewport quad with a vertex matrix (setMatrix) and texture
 * coordinates (setTextureCoords). Subclasses pick the fragment shader.
 */
public abstract class Drawer {
    public GlShaderProgram program;
    public final Mesh mesh = new Mesh();
    public final float[] matrix = new float[16];
    public final float[] texMatrix = new float[16];
    public GlTexture texture;

    public Drawer() {
        Matrix.setIdentityM(matrix, 0);
        Matrix.setIdentityM(texMatrix, 0);
    }

    public abstract String fragmentShader();

    /** Builds the program and the quad; needs a current GL context. */
    public void init() {
        program = new SimpleGlProgram(ShaderSource.VERTEX_SHADER, fragmentShader());
        // mesh.setup keeps texture coordinates already given through setTextureCoords, so
        // coordinates set before init survive it.
        mesh.setup();
    }

    /** Builds the program on first use and binds it. */
    public void prepare() {
        // program is null both before the first draw and after release, so a released drawer
        // rebuilds its program on its next draw.
        if (program == null) {
            init();
        }
        program.use();
    }

    public void setMatrix(float[] m) {
        // Exactly 16 floats are copied, so m must hold at least 16, and later changes to the
        // caller's array do not reach the drawer.
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** Eight floats: the texture coordinates of the quad's four corners in strip order. */
    public void setTextureCoords(float[] coords) {
        mesh.setTexCoords(coords);
    }

    public void setTexture(GlTexture texture) {
        this.texture = texture;
    }

    public void draw(GlTexture texture) {
        setTexture(texture);
        draw();
    }

    public void drawTexture(GlTexture texture) {
        draw(texture);
    }

    public void draw() {
        prepare();
        // An external texture must be bound to its own target, and everything else binds as
        // GL_TEXTURE_2D. The fragment shader has to use the matching sampler type.
        int target = texture != null && texture.external ? 0x8D65 /* GL_TEXTURE_EXTERNAL_OES */ : GLES20.GL_TEXTURE_2D;
        bindTextures(target);
        // Locations are looked up by name on every draw, and the names must match those in
        // ShaderSource.
        int pos = program.getAttribLocation("a_position");
        int tex = program.getAttribLocation("a_texcoord");
        GLES20.glUniformMatrix4fv(program.getUniformLocation("uMatVex"), 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(program.getUniformLocation("uMatTex"), 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, mesh.vertices);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 0, mesh.texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
    }

    public void bindTextures(int target) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // A null texture binds name 0, which leaves the target with no texture.
        GLES20.glBindTexture(target, texture != null ? texture.getTexId() : 0);
        GLES20.glUniform1i(program.getUniformLocation("s_texture"), 0);
    }

    public void finishDraw() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (program != null) {
            program.unuse();
        }
    }

    public void release() {
        if (program != null) {
            program.release();
            program = null;
        }
    }

    /** The quad: positions -1..1 and texture coordinates 0..1. */
    public static final class Mesh {
        public FloatBuffer vertices;
        public FloatBuffer texCoords;

        public void setup() {
            // Positions run bottom-left, bottom-right, top-left, top-right, the order a triangle
            // strip needs to cover the viewport with two triangles.
            vertices = buffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
            if (texCoords == null) {
                texCoords = buffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
            }
        }

        public void setTexCoords(float[] coords) {
            texCoords = buffer(coords);
        }

        private static FloatBuffer buffer(float[] data) {
            // The buffer is direct and in native byte order, four bytes per float, as GL reads
            // vertex data from it. Its position is reset to 0 so GL reads from the first float.
            FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            fb.put(data).position(0);
            return fb;
        }
    }
}
