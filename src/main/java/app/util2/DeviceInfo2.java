package app.util2;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's class for the editor's limits (caches, preview frames, bit rates): 1 low, 2 middle,
 * 3 high, from its memory and processor count.
 */
public final class DeviceInfo2 {

    public static final long GB = 1024L * 1024L * 1024L;

    private DeviceInfo2() {
    }

    public static int getDeviceLevel(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) am.getMemoryInfo(info);
        int cores = Runtime.getRuntime().availableProcessors();
        if (info.totalMem >= 6 * GB && cores >= 8) return 3;
        if (info.totalMem >= 3 * GB && cores >= 4) return 2;
        return 1;
    }

    public static int getPerformanceLevel(Context context) {
        return getDeviceLevel(context);
    }
}
