/*
 * Caches the default display's width and height in static fields so other code can read them
 * without a Context; both getters return 0 until updateScreenSize has run.
 */
package app.camera2;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * Utility class for screen dimensions.
 */
public final class ScreenUtil {

    /**
     * Read by ImageMemoryPlanner when its singleton is created, so updateScreenSize must run
     * before that class is first used or its target width starts at 0.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Gets the screen height.
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Gets the screen width.
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Updates screen dimensions from display metrics.
     */
    public static void updateScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            display.getRealSize(realSize);
        }
    }
}
