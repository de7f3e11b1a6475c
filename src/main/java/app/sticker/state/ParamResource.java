/*
 * Holds one resource path on top of the base flags.
 */
package app.sticker.state;

public class ParamResource extends ParamBase {

    public boolean isEnabled() {
        return false;
    }

    public String resPath;

}
