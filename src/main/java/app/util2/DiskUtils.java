package app.util2;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the external storage and the size estimates that are checked against it.
 */
public final class DiskUtils {

    private DiskUtils() {
    }

    /** Bytes available to the app on the external storage (0 when it cannot be read). */
    public static long getAvailableSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getAvailableBytes() {
        return getAvailableSize();
    }

    public static long getAvailableSpace() {
        return getAvailableSize();
    }

    public static long getFreeSpace() {
        return getAvailableSize();
    }

    /** Bytes that bitrate (bits per second) needs over seconds. */
    public static long computeFrameTime(int bitrate, int seconds) {
        return (long) bitrate * seconds / 8L;
    }

    /** Bytes a transcode at bitrate (bits per second) writes for seconds of media. */
    public static long estimateTranscodeSize(int bitrate, long seconds) {
        return bitrate * seconds / 8L;
    }
}
