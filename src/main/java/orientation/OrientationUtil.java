package orientation;

/**
 * Orientation values.
 */
public final class OrientationUtil {

    /**
     * Degrees for an orientation value: 0..3 are quarter turns (0, 90, 180, 270); other values
     * are taken as degrees and brought into 0..359.
     */
    public static int toRotation(int value) {
        if (value >= 0 && value <= 3) {
            return value * 90;
        }
        int deg = value % 360;
        return deg < 0 ? deg + 360 : deg;
    }

    private OrientationUtil() {
    }
}
