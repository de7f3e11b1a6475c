package glprogram;

/**
 * Common operations for a GLSL program. All calls must run on a thread with a current GL context.
 */
public interface ShaderProgram {

    void release();

    void use();

    void unuse();

    void setUniform1i(int location, int value);

    void setUniform1f(int location, float floatValue);

    void setUniformMatrix4f(int location, int count, boolean transpose, float[] value);

    void setUniform1fv(int location, int count, float[] value, int offset);

    /**
     * Get the location of an attribute variable.
     *
     * @param name Name of the variable to locate.
     * @return Location for the specified attribute
     */
    int getAttribLocation(String name);

    /**
     * Get the location of a uniform variable.
     *
     * @param name Name of the variable to locate.
     * @return Location for the specified uniform
     */
    int getUniformLocation(String name);

}
