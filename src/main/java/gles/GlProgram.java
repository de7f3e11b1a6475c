/*
 * Holds one GL program id. create compiles both shaders, links them and stores the id; the
 * location lookups, use and release all act on that id. Each call needs a current GL context.
 */
package gles;

import android.opengl.GLES20;

import gl.util.GlUtil;

/**
 * A linked vertex + fragment shader program.
 */
public class GlProgram {
    public int programId;

    public GlProgram() {
    }

    /** Compiles and links the two shaders; returns the program id, 0 on failure. */
    public int create(String vertexSource, String fragmentSource) {
        // Any program already held is deleted first, so calling create a second time does not
        // leave the old program behind.
        release();
        int vs = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GlUtil.checkError("glCreateProgram");
        if (program != 0) {
            GLES20.glAttachShader(program, vs);
            GLES20.glAttachShader(program, fs);
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            GlUtil.checkError("glLinkProgram");
            if (status[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // The shaders are deleted whether or not the link succeeded. Shaders still attached are
        // only flagged, and GL frees them with their program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        // After a failed link the id stored here is 0, so use then binds no program.
        programId = program;
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        // A shader that fails to compile makes the link fail, which create reports by returning 0.
        GLES20.glCompileShader(shader);
        return shader;
    }

    public int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(programId, name);
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public void use() {
        GLES20.glUseProgram(programId);
    }

    public void unbind() {
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }
}
