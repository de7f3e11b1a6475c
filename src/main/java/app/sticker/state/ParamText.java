/*
 * Greeting text, starting as an empty string, with a size starting at 1.
 */
package app.sticker.state;

/**
 * 祝福语参数
 */
public class ParamText extends ParamBase {

    public String text = "";
    public float size = 1.0f;

    public boolean isEnabled() {
        return false;
    }
}
