// Stand-in for the libNLE5x algorithm module (com.cydalin.jni.NativeAlgorithm): keeps its directories, runs no algorithm.
package com.cydalin.jni;

public class NativeAlgorithm {
    private static String sLibDir;
    private static String sCacheDir;

    public static void nativeInit(String nativeLibDir, String dataDir) {
        sLibDir = nativeLibDir;
    }

    public static void nativeSetAlgCacheDir(String dir) {
        sCacheDir = dir;
    }
}
