/*
 * Rates the device 0, 1 or 2. Each level needs both its RAM threshold and its core threshold, read
 * from ActivityManager and from the runtime.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Rough device class from memory and cores: 0 low, 1 middle, 2 high.
 */
public final class DevicePerformance {
    private DevicePerformance() {
    }

    public static int getLevel(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long totalMem = 0;
        if (manager != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            totalMem = info.totalMem;
        }
        int cores = Runtime.getRuntime().availableProcessors();
        long gb = 1024L * 1024L * 1024L;
        if (totalMem >= 6 * gb && cores >= 8) {
            return 2;
        }
        // A device with 8 GB and 6 cores misses level 2 on cores and lands here. Without an
        // ActivityManager, totalMem stays 0 and the result is 0.
        if (totalMem >= 3 * gb && cores >= 4) {
            return 1;
        }
        return 0;
    }
}
