/*
 * Holds a kind, starting at 0, and an index, starting at -1.
 */
package app.sticker.state;

/**
 * 3D 上下文渲染参数
 */
public class ParamMode extends ParamBase {

    public int kind = 0;
    public int index = -1;

    public boolean isEnabled() {
        return false;
    }
}
