// The Minovik mediation SDK (the project's own mediation): its log, written to android.util.Log.
package com.minovik.sdk.utils;

import android.util.Log;

public final class AdLog {
    private AdLog() {
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void LogD(String msg) {
        Log.d("AdLog", String.valueOf(msg));
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void LogE(String msg) {
        Log.e("AdLog", String.valueOf(msg));
    }
}
