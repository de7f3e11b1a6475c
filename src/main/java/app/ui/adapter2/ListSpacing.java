/*
 * Declares a single spacing hook that takes an integer spacing value.
 */
package app.ui.adapter2;

public class ListSpacing {

    public final void applySpacing(int spacing) {
        throw null;
    }
}
