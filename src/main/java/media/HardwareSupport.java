package media;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * What the device's hardware codecs can be trusted with.
 */
public final class HardwareSupport {

    /** The surface-based hardware pipeline needs API 18 (MediaMuxer, encoder input surfaces). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** Low-RAM devices decode probe frames at a small size. */
    public static boolean needsSmallSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    private HardwareSupport() {
    }
}
