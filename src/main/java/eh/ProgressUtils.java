package eh;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size rules for pictures sent to the face-cartoon service.
 */
public final class ProgressUtils {
    /** The longest edge the service accepts. */
    public static final int MAX_TARGET_LENGTH = 1024;

    private ProgressUtils() {
    }

    /** The edge length to scale a picture to: the screen's shorter side, at most 1024 px. */
    public static int getTargetLength(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide <= 0 ? MAX_TARGET_LENGTH : Math.min(shortSide, MAX_TARGET_LENGTH);
    }
}
