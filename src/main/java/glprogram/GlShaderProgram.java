/*
 * Builds and drives one OpenGL ES 2.0 program from vertex and fragment source strings. Linking is
 * lazy: use links on its first call. linkProgram compiles both shaders, attaches them, links and
 * validates, and sets linked only when every step passes. The setters and use go straight to
 * GLES20 and then check the GL error state. release deletes the program and clears linked, so the
 * next use builds it again. All calls need a GL context current on the calling thread.
 */
package glprogram;

import android.opengl.GLES20;

import gl.util.GlUtil;
import app.log2.Logger;

/**
 * Base class for a GLSL program.
 */
public abstract class GlShaderProgram implements ShaderProgram {

    /**
     * 0 until a link succeeds; release and a failed link or validation reset it to 0.
     */
    public int programId;
    public String vertexSource;
    public String fragmentSource;
    /**
     * Guards linkProgram so an already linked program is not built twice.
     */
    public boolean linked = false;

    public GlShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
        this.linked = false;
    }

    @Override
    public void setUniform1i(int location, int value) {
        // Unlike setUniform1f, no second error check here; applyUniform1i does its own.
        applyUniform1i(location, value);
    }

    @Override
    public void setUniform1f(int location, float value) {
        applyUniform1f(location, value);
        GlUtil.checkError("setUniform1f");
    }

    @Override
    public void unuse() {
        GLES20.glUseProgram(0);
        GlUtil.checkError("glunUseProgram");
    }

    @Override
    public int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(programId, name);
    }

    @Override
    public void use() {
        if (!linked) {
            // After a failed link, linked stays false, so each later use tries linking again.
            linkProgram();
        }
        GLES20.glUseProgram(programId);
        GlUtil.checkError("glUseProgram");
    }

    @Override
    public void setUniformMatrix4f(int location, int count, boolean transpose, float[] value) {
        GLES20.glUniformMatrix4fv(location, count, transpose, value, 0);
        GlUtil.checkError("setMatrix4f");
    }

    @Override
    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public void setUniform1fv(int location, int count, float[] value, int offset) {
        GLES20.glUniform1fv(location, count, value, offset);
        GlUtil.checkError("setUniform1fv");
    }

    @Override
    public void release() {
        // glIsProgram skips the delete for id 0 or an id already gone; the fields are reset either
        // way.
        if (GLES20.glIsProgram(programId)) {
            GLES20.glDeleteProgram(programId);
            GlUtil.checkError("glDeleteProgram");
        }
        programId = 0;
        linked = false;
    }

    /**
     * Returns true only when GL_COMPILE_STATUS is nonzero; on failure the info log is logged
     * before the shader is deleted.
     */
    public final boolean compileShader(int shader) {
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Logger.error("GLBaseProgram", "compileShader error: " + GLES20.glGetShaderInfoLog(shader));
            // The shader is deleted on failure. The other shader of the pair is deleted by
            // linkProgram.
            GLES20.glDeleteShader(shader);
            return false;
        }
        return true;
    }

    /**
     * Returns false both when already linked and on any failure; only the linked field tells the
     * two apart.
     */
    public boolean linkProgram() {
        if (linked) {
            return false;
        }

        int vShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GlUtil.checkError("glCreateShader GL_VERTEX_SHADER");
        int fShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GlUtil.checkError("glCreateShader GL_FRAGMENT_SHADER");

        String source = vertexSource;
        GLES20.glShaderSource(vShader, source);
        GlUtil.checkError("glShaderSource vert");
        source = fragmentSource;
        GLES20.glShaderSource(fShader, source);
        GlUtil.checkError("glShaderSource frag");

        // The vertex shader compiles first, so a bad vertex shader leaves the fragment shader
        // uncompiled before both are gone.
        if (!compileShader(vShader)) {
            GLES20.glDeleteShader(fShader);
            return false;
        }

        if (!compileShader(fShader)) {
            GLES20.glDeleteShader(vShader);
            return false;
        }

        programId = GLES20.glCreateProgram();
        GlUtil.checkError("glCreateProgram");

        GLES20.glAttachShader(programId, vShader);
        GlUtil.checkError("glAttachShader vert");
        // Deleting right after attach only marks the shader; GL frees it when the program holding
        // it is deleted.
        GLES20.glDeleteShader(vShader);

        GLES20.glAttachShader(programId, fShader);
        GlUtil.checkError("glAttachShader frag");
        GLES20.glDeleteShader(fShader);

        GLES20.glLinkProgram(programId);
        GlUtil.checkError("glLinkProgram");

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            Logger.error("Error linking shader program: ", GLES20.glGetProgramInfoLog(programId));
            GLES20.glDeleteProgram(programId);
            programId = 0;
            return false;
        }

        GLES20.glValidateProgram(programId);
        // Reuses the link status array; the validate query overwrites its value.
        int[] validateStatus = linkStatus;
        GLES20.glGetProgramiv(programId, GLES20.GL_VALIDATE_STATUS, validateStatus, 0);
        if (validateStatus[0] == 0) {
            Logger.errorFormat("GLBaseProgram", "Failed to validate program %d", programId);
            GLES20.glDeleteProgram(programId);
            programId = 0;
            return false;
        }

        linked = true;
        return true;
    }

    /**
     * setUniform1f calls this and then checks the error again, so a float upload is checked twice.
     */
    public void applyUniform1f(int location, float value) {
        GLES20.glUniform1f(location, value);
        GlUtil.checkError("setUniform1f");
    }

    public void applyUniform1i(int location, int value) {
        GLES20.glUniform1i(location, value);
        GlUtil.checkError("setUniform1iv");
    }
}
