// Stand-in for the libNLE5x engine's global settings (com.cydalin.jni.NativeCore): keeps the paths and modes it is given.
package com.cydalin.jni;

import android.content.Context;

import java.io.File;

public class NativeCore {
    private static String sResourcePath;
    private static String sCachePath;
    private static boolean sExportMode;
    private static int sSystemARM;

    /**
     * The engine keeps its resource folder with a closing separator (callers add a resource's
     * name to it, e.g. MosaicEffects' "mosaic"); its built-in mosaic's folder is there, so a
     * mosaic clip's path names a folder that exists.
     */
    public static void setResourcePath(String path, Context context) {
        sResourcePath = path.endsWith(File.separator) ? path : path + File.separator;
        new File(sResourcePath, "mosaic").mkdirs();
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
