/*
 * Three GPU beauty values kept in one array, with slot 0 for whitening, slot 1 for beauty strength
 * and slot 2 for the whole-image whitening flag, as toString labels them.
 */
package app.sticker.state;

public class ParamBeautyGpu extends ParamBase {

    public final float[] values = new float[]{0, 0, 0};

    /**
     * Valid indexes are 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
     */
    public float getValue(int index) {
        return values[index];
    }

    /**
     * Ignores slot 2, so the whole-image value alone never makes this non-zero.
     */
    public boolean isZero() {
        return values[0] <= 0 && values[1] <= 0;
    }

    public void setValue(int index, float value) {
        values[index] = value;
    }

    /**
     * Returns the live array, so it shares state with setValue.
     */
    public float[] getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "ParamBeautyGPU{" +
                "whiteStrength=" + values[0] +
                ", beautyStrength=" + values[1] +
                ", isWholeImageWhiten=" + values[2] +
                '}';
    }
}
