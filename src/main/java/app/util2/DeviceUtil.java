/*
 * isSupportedDevice returns true unconditionally. The Sony check is a case-sensitive substring
 * match on brand, manufacturer or model.
 */
package app.util2;

import android.os.Build;

public class DeviceUtil {

    public static boolean isSupportedDevice() {
        return true;
    }

    public static boolean isSonyDevice() {
        return Build.BRAND.contains("Sony") || Build.MANUFACTURER.contains("Sony") || Build.MODEL.contains("Sony");
    }
}
