// Stand-in for the Pangle (PAG) ads SDK (not served): init succeeds, every load reports no fill.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

public final class PAGSdk {
    private static volatile boolean initialized;

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    public static boolean isInitSuccess() {
        return initialized;
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        initialized = true;
        if (callback != null) {
            callback.success();
        }
    }
}
