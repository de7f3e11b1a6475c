package util;

/**
 * Static curves that map a slider-style integer, mostly 0 to 100, onto float ranges picked by a
 * numeric curve id.
 */
public final class ValueCurves {

    /**
     * Maps {@code num} through the curve selected by {@code range}.
     *
     * @param range Curve id, 0 to 11.
     * @param num   Input value.
     * @return The mapped value, or 0 for an unknown curve id.
     */
    public static float computeValue(int range, int num) {
        // Ids are tested in no numeric order; each id maps to exactly one curve, so the order of
        // tests does not change the result.
        if (5 == range) {
            return scaledQuarterOffset(num);
        } else if (1 == range) {
            return hundredthsToOffset(num);
        } else if (3 == range) {
            return piecewiseCurve(num);
        } else if (7 == range) {
            return inverseHalfRange(num);
        } else if (8 == range) {
            return fiftiethsToUnit(num);
        } else if (2 == range) {
            return fiftiethsToUnit2(num);
        } else if (6 == range) {
            return hundredthsIdentity(num);
        } else if (4 == range) {
            return hundredthsToDouble(num);
        } else if (0 == range) {
            return fiftiethsToSignedRange(num);
        } else if (9 == range) {
            return hundredthsToSignedRange(num);
        } else if (10 == range) {
            return hundredthsToFraction(num);
        }
        else if (11 == range) {
            return hundredthsIdentity2(num);
        }
        // Any id outside 0 to 11, including negatives, falls through to 0 rather than throwing.
        return 0;
    }

    /**
     * Map 0-100 to 0-1.
     * @param num 0-100
     * @return 0 - 1
     */
    public static float hundredthsToFraction(int num) {
        return num / 100.0f;
    }

    /**
     * Map 0-100 to -0.5 to 1.5.
     * @param num 0-100
     * @return -0.5 to +1.5
     */
    public static float fiftiethsToSignedRange(int num) {
        // Dividing by 50 gives a span of 2, so 0 maps to -0.5, 50 to 0.5 and 100 to 1.5.
        return num / 50.0f - 0.5f;
    }

    /**
     * Map 0-100 to 0.5-1.5.
     * @param num 0-100
     * @return 0.5 - 1.5
     */
    public static float hundredthsToOffset(int num) {
        return num / 100.0f * 1.0f + 0.5f;
    }

    /**
     * Map 0-100 to 0.25 - 1.75.
     * @param num 0-100
     * @return 0.25 - 1.75
     */
    public static float scaledQuarterOffset(int num) {
        // A span of 1.5 plus 0.25: 0 gives 0.25, 50 gives 1.0, 100 gives 1.75.
        return (num * 1.5f) / 100.0f + 0.25f;
    }

    /**
     * Map 0-100 to 1.25-0.75.
     * @param num 0-100
     * @return 0.75 - 1.25
     */
    public static float inverseHalfRange(int num) {
        // Decreasing: 0 gives 1.25, 50 gives 1.0, 100 gives 0.75.
        return 1.25f - num / 200.0f;
    }

    /**
     * Map 0-100 to 0-2.
     * @param num 0-100
     * @return 0 - 2
     */
    public static float hundredthsToDouble(int num) {
        return num / 100.0f * 2.0f + 0;
    }

    /**
     * Map 0-100 to 0-1.
     * @param num 0-100
     * @return 0 - 1
     */
    public static float hundredthsIdentity(int num) {
        return num / 100.0f;
    }

    /**
     * Map 0-100 to 0-1.
     * @param num 0-100
     * @return 0 - 1
     */
    public static float hundredthsIdentity2(int num) {
        return num / 100.0f;
    }

    /**
     * Two-piece linear curve, falling from 40000 at 0 to 6600 at 50
     * and from 6600 at 50 to 2000 at 100.
     * @param num 0-100
     * @return 2000 - 40000
     */
    public static float piecewiseCurve(int num) {
        float offset;
        float scale;
        // The first branch covers num below 50; num of exactly 50 takes the second branch and
        // gives 2000 + 4600 = 6600, matching the first branch's limit.
        if (100 - num > 50) {
            offset = 6600.0f;
            scale = (100 - num - 50);
            scale /= 50.0f;
            // Example: num 0 gives scale 50/50 * 33400 = 33400, plus 6600 is 40000.
            scale *= 33400.0f;
        } else {
            offset = 2000.0f;
            scale = (100 - num);
            scale /= 50.0f;
            // Example: num 100 gives scale 0, so the value is 2000; num 75 gives 25/50 * 4600 +
            // 2000 = 4300.
            scale *= 4600.0f;
        }
        return offset + scale;
    }

    /**
     * Map 0-50 to 0-1.
     * @param num 0-50
     * @return 0 - 1
     */
    public static float fiftiethsToUnit(int num) {
        // Inputs are not clamped; num 100 here gives 2.0.
        return num / 50.0f;
    }

    /**
     * Map 0-100 to -0.5 to 0.5.
     * @param num 0-100
     * @return -0.5 - 0.5
     */
    public static float hundredthsToSignedRange(int num) {
        return num / 100.0f - 0.5f;
    }

    /**
     * Map 0-50 to 0-1.
     * @param num 0-50
     * @return 0 - 1
     */
    public static float fiftiethsToUnit2(int num) {
        return num / 50.0f;
    }
}
