/*
 * Concrete program adding nothing to GlShaderProgram's lazy build and setters.
 */
package glprogram;

public class SimpleGlProgram extends GlShaderProgram {

    public SimpleGlProgram(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }
}
