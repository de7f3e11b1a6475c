/*
 * Overlay drawer variant whose init compiles a program from an inline vertex shader, which
 * multiplies positions by uMatVex and texture coordinates by uMatTex, and a shared fragment
 * shader, then prepares the inherited mesh.
 */
package app.filter2;

import glprogram.SimpleGlProgram;

import gl.drawer.OverlayDrawer;
import gl.drawer.ShaderSource;

public final class TexturePassProgram extends OverlayDrawer {
    @Override
    public void init() {
        program = new SimpleGlProgram(" attribute vec4 a_position;attribute vec4 a_texcoord;uniform mat4 uMatVex;uniform mat4 uMatTex;varying vec2 v_texcoord;void main() {   gl_Position = uMatVex*a_position;   v_texcoord = (uMatTex*a_texcoord).xy;}",
                ShaderSource.FRAGMENT_SHADER);
        mesh.setup();
    }
}
