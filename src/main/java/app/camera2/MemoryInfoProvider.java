package app.camera2;

import android.content.Context;
import android.os.Build;

import java.util.Random;

/**
 * Provides memory information from system.
 */
public final class MemoryInfoProvider {

    /**
     * Gets the singleton instance of MemoryInfoProvider.
     */
    public static MemoryInfoProvider getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Gets the available system memory from ActivityManager.
     * @param context The context to access system services
     * @return Available memory in bytes
     */
    public long getAvailableMemory(Context context) {
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return memoryInfo.availMem;
            } else {
                return MemInfoReader.getMemAvailable() * 1024L;
            }
        }

        // Return random 50-200MB if service unavailable
        return (new Random().nextInt(200) % 151 + 50) * 1048576;
    }

    /**
     * The holder class creates the instance on first use, and class initialization makes that
     * thread-safe.
     */
    public static class SingletonHolder {

        public static final MemoryInfoProvider INSTANCE = new MemoryInfoProvider();

        /**
         * Gets the singleton instance of MemoryInfoProvider.
         */
        public static MemoryInfoProvider getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }
}
