// The Minovik mediation SDK (the project's own mediation): runs work on the main thread.
package com.minovik.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HandlerUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
