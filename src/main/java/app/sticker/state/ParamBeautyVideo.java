/*
 * Three video beauty intensities kept in one array, in the order that toString prints them.
 */
package app.sticker.state;

public class ParamBeautyVideo extends ParamBase {

    public final float[] intensities = new float[]{0, 0, 0};

    /**
     * Returns the live array, so the caller's writes change these intensities.
     */
    public float[] getIntensities() {
        return intensities;
    }

    /**
     * Non-zero as soon as any one of the three intensities is above 0.
     */
    public boolean isZero() {
        return intensities[0] <= 0 && intensities[1] <= 0 && intensities[2] <= 0;
    }

    @Override
    public String toString() {
        return "ParamBeautyVideo{" +
                "intensityMatte=" + intensities[0] +
                ", intensityGlow=" + intensities[1] +
                ", intensityVibrance=" + intensities[2] +
                '}';
    }
}
