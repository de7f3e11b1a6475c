/*
 * Single brightness strength whose neutral value is 0.5.
 */
package app.sticker.state;

public class ParamBrightness extends ParamBase {

    public float strength = 0.5f;

    /**
     * Exact float comparison, so only a value of exactly 0.5f counts as the default.
     */
    public boolean isDefault() {
        return strength == 0.5f;
    }

    @Override
    public String toString() {
        return "ParamBrightNess{" +
                "strength=" + strength +
                '}';
    }
}
