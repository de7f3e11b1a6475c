/*
 * Overwrites the density fields of a Resources object's display metrics in place and returns that
 * same object.
 */
package app.util2;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Density utility class.
 */
public class DensityUtil {
    public static Resources applyDensity(Resources res, float density) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Changes are made only for a positive density that differs by more than 0.1. Density 3.0
        // gives densityDpi 480, and scaledDensity is set equal to density, so any font scaling is
        // dropped.
        if (Math.abs(metrics.density - density) > 0.1 && density > 0) {

            metrics.density = density;
            metrics.scaledDensity = density;
            metrics.densityDpi = Math.round(160 * density);
        }
        return res;
    }
}
