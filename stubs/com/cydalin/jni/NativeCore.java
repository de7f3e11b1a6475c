// Stand-in for the libNLE5x engine's global settings (com.cydalin.jni.NativeCore): keeps the paths and modes it is given.
package com.cydalin.jni;

import android.content.Context;

public class NativeCore {
    private static String sResourcePath;
    private static String sCachePath;
    private static boolean sExportMode;
    private static int sSystemARM;

    public static void setResourcePath(String path, Context context) {
        sResourcePath = path;
    }

    public static String getResourcePath() {
        return sResourcePath;
    }

    public static void setCachePath(String path) {
        sCachePath = path;
    }

    public static String getCachePath() {
        return sCachePath;
    }

    public static void setExportMode(boolean stable) {
        sExportMode = stable;
    }

    public static void setSystemARM(int memory) {
        sSystemARM = memory;
    }
}
