/*
 * Describes one touch-driven beauty stroke: a segment from start to end with a radius, plus
 * per-type options. getValues flattens these into a reused seven-slot array whose last two slots
 * depend on type, and getTypeName gives the text name for the same four type constants. A type of
 * -1 means no stroke is chosen.
 */
package app.sticker.state;

public class ParamBeautyTune extends ParamBase {

    public static final int TEETH_WHITEN = 0;
    public static final int SMOOTH = 1;
    public static final int EYE_BRIGHTEN = 2;
    public static final int RESHAPE = 3;

    /**
     * Reused output buffer for getValues; slots 0 to 4 are geometry and slots 5 and 6 are type
     * options.
     */
    public final float[] values = new float[7];

    /**
     * One of the four constants above, or -1 when no stroke is chosen.
     */
    public int type = -1;

    public float startX = 0.0f;

    public float startY = 0.0f;

    public float endX = 0.0f;

    public float endY = 0.0f;

    public float radius = 0.2f;

    public boolean isEraser = false;

    public boolean isSmoothMore = false;

    public boolean isReshapeFineTune = false;

    public float reshapeScale = 1.0f;

    /**
     * Fills the shared buffer on each call and returns that same array. For example, SMOOTH with
     * isEraser true and isSmoothMore false gives slots 5 and 6 as 1 and 0, while RESHAPE with
     * isReshapeFineTune false and reshapeScale 1.2 gives 0 and 1.2. For a type outside the four
     * constants, slots 5 and 6 keep whatever an earlier call wrote, which is 0 before the first
     * call.
     */
    public final float[] getValues() {
        values[0] = startX;
        values[1] = startY;
        values[2] = endX;
        values[3] = endY;
        values[4] = radius;
        if (type == TEETH_WHITEN) {
            values[5] = isEraser ? 1.0f : 0.0f;
            values[6] = 0;
        } else if (type == SMOOTH) {
            values[5] = isEraser ? 1.0f : 0.0f;
            values[6] = isSmoothMore ? 1.0f : 0.0f;
        } else if (type == EYE_BRIGHTEN) {
            values[5] = isEraser ? 1.0f : 0.0f;
            values[6] = 0;
        } else if (type == RESHAPE) {
            values[5] = isReshapeFineTune ? 1.0f : 0.0f;
            values[6] = reshapeScale;
        }
        return values;
    }

    public boolean isNone() {
        return type == -1;
    }

    public final String getTypeName() {
        if (type == TEETH_WHITEN) {
            return "teethWhiten";
        } else if (type == SMOOTH) {
            return "smooth";
        } else if (type == EYE_BRIGHTEN) {
            return "eyeBrighten";
        } else if (type == RESHAPE) {
            return "reshape";
        }
        // An unknown type, including -1, maps to the empty string.
        return "";
    }

    @Override
    public String toString() {
        return "ParamBeautyTune{" +
                "type=" + type +
                ", startX=" + startX +
                ", startY=" + startY +
                ", endX=" + endX +
                ", endY=" + endY +
                ", radius=" + radius +
                ", isEraser=" + isEraser +
                ", isSmoothMore=" + isSmoothMore +
                ", isReshapeFineTune=" + isReshapeFineTune +
                ", reshapeScale=" + reshapeScale +
                '}';
    }
}
