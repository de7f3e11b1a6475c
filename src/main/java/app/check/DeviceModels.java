/*
 * Static device checks: isExcludedDevice compares Build.MODEL against two fixed model strings, and
 * isFeatureEnabled always returns false.
 */
package app.check;

import android.os.Build;

public class DeviceModels {
    public static boolean isExcludedDevice() {
        final String MODEL = Build.MODEL;
        // equals is called on the literals, so a null MODEL yields false instead of throwing.
        return "M2101K9G".equals(MODEL) || "M2101K9C".equals(MODEL);
    }

    public static boolean isFeatureEnabled() {
        return false;
    }
}
