/*
 * Passes debug and error messages straight to android.util.Log under the caller's tag, with no
 * filtering or formatting.
 */
package com.calnonex.component.base.utils;

import android.util.Log;

/**
 * The media components' log.
 */
public final class BZLogUtil {

    private BZLogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
