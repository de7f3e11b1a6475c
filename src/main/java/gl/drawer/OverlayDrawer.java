package gl.drawer;

/**
 * Draws a GL_TEXTURE_2D texture (a layer or an overlay bitmap).
 */
public class OverlayDrawer extends Drawer {
    @Override
    public String fragmentShader() {
        return ShaderSource.FRAGMENT_SHADER;
    }
}
