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

    /** A percentage rounded to a whole number, as the progress labels show it. */
    public static int toPercent(double percent) {
        return (int) Math.round(percent);
    }

    public static String format(float percent) {
        return String.valueOf(toPercent(percent));
    }
}
