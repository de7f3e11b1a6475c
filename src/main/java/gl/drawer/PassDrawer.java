package gl.drawer;

/**
 * Copies a 2D texture into the bound framebuffer unchanged.
 */
public class PassDrawer extends Drawer {
    @Override
    public String fragmentShader() {
        return ShaderSource.FRAGMENT_SHADER;
    }
}
