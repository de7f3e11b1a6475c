/*
 * Converts between frame counts, microseconds, milliseconds and seconds at a given frame rate,
 * using integer division that truncates.
 */
package app.util2;

import java.util.Locale;

import app.ui.base2.AppContext;

/**
 * Conversions between timeline frames and clock time at a frame rate (frames per second).
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long framesToUs(long frames, int fps) {
        // For example, 45 frames at 30 fps is 1,500,000 µs, and an fps of 0 or less gives 0.
        return fps <= 0 ? 0 : frames * 1_000_000L / fps;
    }

    public static long usToFrames(long us, int fps) {
        // This has no fps guard and truncates: 1,010,000 µs at 30 fps gives 30 frames.
        return us * fps / 1_000_000L;
    }

    public static long framesToMillis(long frames, int fps) {
        return fps <= 0 ? 0 : frames * 1000L / fps;
    }

    public static long toMillis(long frames, int fps) {
        return framesToMillis(frames, fps);
    }

    public static long msToFrames(long ms, int fps) {
        return ms * fps / 1000L;
    }

    public static long millisToFrames(long ms, int fps) {
        return msToFrames(ms, fps);
    }

    public static int msToFrame(int ms, int fps) {
        return (int) msToFrames(ms, fps);
    }

    public static double framesToSeconds(long frames, int fps) {
        return fps <= 0 ? 0 : (double) frames / fps;
    }

    public static double toSeconds(long frames, int fps) {
        return framesToSeconds(frames, fps);
    }

    public static double frameToSecond(long frames, int fps) {
        return framesToSeconds(frames, fps);
    }

    public static double frameToSecond(int frames, int fps) {
        return framesToSeconds(frames, fps);
    }

    /** A clip's trimmed length in frames, capped at maxFrames, as seconds with one decimal: "3.5". */
    public static String toTrimTime(long frames, long maxFrames) {
        // A maxFrames of 0 or less means no cap.
        long capped = maxFrames > 0 ? Math.min(frames, maxFrames) : frames;
        // Uses the app's frame rate, so 105 frames at 30 fps gives "3.5".
        return String.format(Locale.US, "%.1f", framesToSeconds(capped, AppContext.getInstance().getFrameRate()));
    }
}
