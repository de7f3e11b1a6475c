/*
 * Rejects four listed model names, matched whole and ignoring case, and any model starting with
 * the given prefix, which is matched case-sensitively. Every other model counts as supported.
 */
package app.util6;

import android.os.Build;

public class DeviceModels {

    public static boolean isSupportedModel() {
        String deviceModel = Build.MODEL;
        if (deviceModel.equalsIgnoreCase("Galaxy Nexus")) {
            return false;
        }

        if (deviceModel.equalsIgnoreCase("GT-I9300")) {
            return false;
        }

        if (deviceModel.equalsIgnoreCase("GT-I9100G")) {
            return false;
        }

        if (deviceModel.equalsIgnoreCase("GT-I9500")) {
            return false;
        }

        return !deviceModel.startsWith("MI ");
    }

}
