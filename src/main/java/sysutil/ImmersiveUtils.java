/*
 * Hides the system bars on an activity window, choosing flags by API level.
 */
package sysutil;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 沉浸式工具类
 *
 * 功能说明：
 * - 沉浸式模式：设置全屏沉浸式模式
 */
public class ImmersiveUtils {

    public static void setImmersiveMode(Activity context, boolean isImmersive) {
        // Only turns immersive mode on; passing false, or passing an activity that is finishing,
        // leaves the window untouched.
        if (!isImmersive || context.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 and up adds FULLSCREEN and IMMERSIVE_STICKY, so bars swiped into view hide
            // again on their own.
            context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // IMMERSIVE_STICKY needs API 19, so this branch leaves it out and hides only the
            // navigation bar.
            context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }


}
