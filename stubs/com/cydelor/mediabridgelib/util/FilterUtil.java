// Stand-in for the media bridge SDK's filter table setup: keeps the application context for later filter lookups.
package com.cydelor.mediabridgelib.util;

import android.content.Context;

public final class FilterUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    private FilterUtil() {
    }
}
