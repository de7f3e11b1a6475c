package geometry;

/**
 * Angles reported by the engine, brought into [0, 360) degrees for the edit boxes.
 */
public final class AngleUtils {

    private AngleUtils() {
    }

    public static double convertAngle(double angle) {
        double converted = angle % 360.0;
        return converted < 0 ? converted + 360.0 : converted;
    }
}
