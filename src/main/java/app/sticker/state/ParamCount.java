/*
 * Holds one integer count, starting at 0, on top of the base flags.
 */
package app.sticker.state;

/**
 * 计数参数
 */
public class ParamCount extends ParamBase {

    public int count = 0;

    public boolean isEnabled() {
        return false;
    }
}
