package ui;

import android.content.Context;

public final class DensityUtils {

    /**
     * dp to px
     */
    public static int dpToPx(Context context, double dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 +
        // 0.5, which becomes 28 px.
        return (int) (dp * scale + 0.5);
    }

    /** A percentage as shown in progress texts: the whole number, e.g. 42.0 gives "42". */
    public static String format(float value) {
        return String.valueOf((int) value);
    }

    /** A percentage as a whole number, e.g. 50.0 gives 50. */
    public static int toPercent(double value) {
        return (int) value;
    }
}
