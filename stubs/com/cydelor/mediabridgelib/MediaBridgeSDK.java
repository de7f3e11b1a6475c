// Stand-in for the media bridge SDK's native setup (libmediabridge): records that it was initialised.
package com.cydelor.mediabridgelib;

import android.content.Context;

public final class MediaBridgeSDK {
    private static volatile boolean initialized;
    private static volatile boolean debug;

    public static void init(Context context, boolean debugMode) {
        debug = debugMode;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private MediaBridgeSDK() {
    }
}
