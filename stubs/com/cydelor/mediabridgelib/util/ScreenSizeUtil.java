// Stand-in for the media bridge SDK's screen size cache: reads the display size from the platform.
package com.cydelor.mediabridgelib.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenSizeUtil {
    public static int screenWidth;
    public static int screenHeight;

    public static void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private ScreenSizeUtil() {
    }
}
