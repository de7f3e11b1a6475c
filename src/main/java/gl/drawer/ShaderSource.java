/*
 * Holds the GLSL sources the drawers compile. One vertex shader transforms positions by uMatVex
 * and texture coordinates by uMatTex. The fragment shaders sample a 2D texture, an external OES
 * texture, or a Y plane and a UV plane.
 */
package gl.drawer;

/**
 * The shaders of the drawers. Attributes a_position/a_texcoord, matrices uMatVex/uMatTex,
 * varying v_texcoord.
 */
public final class ShaderSource {
    /**
     * Only xy of the transformed texture coordinate is passed on, so a matrix acting in the 2D
     * plane, such as a rotation about the centre, carries through.
     */
    public static final String VERTEX_SHADER = "attribute vec4 a_position;attribute vec4 a_texcoord;"
            + "uniform mat4 uMatVex;uniform mat4 uMatTex;varying vec2 v_texcoord;"
            + "void main() {   gl_Position = uMatVex*a_position;   v_texcoord = (uMatTex*a_texcoord).xy;}";
    public static final String FRAGMENT_SHADER = "precision mediump float;varying vec2 v_texcoord;"
            + "uniform sampler2D s_texture;void main() {  gl_FragColor = texture2D(s_texture, v_texcoord);}";
    /**
     * The extension line ends in a newline because a preprocessor directive needs a line of its
     * own; the rest of the source can share one line.
     */
    public static final String FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 v_texcoord;uniform samplerExternalOES s_texture;"
            + "void main() {  gl_FragColor = texture2D(s_texture, v_texcoord);}";
    /** Y in s_texture, interleaved UV (luminance-alpha) in s_uv, BT.601 to RGB. */
    public static final String FRAGMENT_SHADER_YUV = "precision mediump float;varying vec2 v_texcoord;"
            + "uniform sampler2D s_texture;uniform sampler2D s_uv;void main() {"
            + "  float y = texture2D(s_texture, v_texcoord).r;"
            + "  vec4 uv = texture2D(s_uv, v_texcoord);"
            + "  float v = uv.r - 0.5; float u = uv.a - 0.5;"
            + "  gl_FragColor = vec4(y + 1.402*v, y - 0.344*u - 0.714*v, y + 1.772*u, 1.0);}";

    private ShaderSource() {
    }
}
