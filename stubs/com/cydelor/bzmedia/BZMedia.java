// Stand-in for the BZMedia native media SDK (recording/encoding library): init only records the settings.
package com.cydelor.bzmedia;

import android.content.Context;

public final class BZMedia {
    public enum PixelFormat {
        TEXTURE,
        YUV420,
        NV21,
        RGBA
    }

    private static Context appContext;
    private static boolean debug;

    private BZMedia() {
    }

    public static void init(Context context, boolean isDebug) {
        appContext = context == null ? null : context.getApplicationContext();
        debug = isDebug;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
