package gl.drawer;

/**
 * Draws a texture that may be external (GL_TEXTURE_EXTERNAL_OES, a decoder's output) or 2D,
 * following the GlTexture it is given.
 */
public class TextureDrawer extends Drawer {
    @Override
    public String fragmentShader() {
        return texture != null && texture.external ? ShaderSource.FRAGMENT_SHADER_OES : ShaderSource.FRAGMENT_SHADER;
    }

    @Override
    public void prepare() {
        // the shader depends on the texture kind, so it is rebuilt when that changes
        boolean external = texture != null && texture.external;
        if (program != null && external != builtExternal) {
            release();
        }
        builtExternal = external;
        super.prepare();
    }

    private boolean builtExternal;
}
