/*
 * A list of items with a parallel float array, built the same way as the anchor list.
 */
package app.sticker.state;

import java.util.ArrayList;
import java.util.List;

public class ParamShapeList extends ParamBase {

    public final List<Object> items = new ArrayList<>();

    public float[] values = new float[0];

    /**
     * Returns the live array, so writes by the caller change this object's state.
     */
    public final float[] getValues() {
        return values;
    }

    /**
     * Checks items only; the values array does not count.
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

}
