/*
 * A static logging switch: nothing is written unless enabled is true, and level sets the lowest
 * android.util.Log priority that passes. error and errorWithThrowable write through Log.e when
 * both checks pass; the debug, info and warn methods write nothing to Log.
 */
package app.util3;

import android.util.Log;

@SuppressWarnings("all")
public class AppLogger {
    public static final AppLogger INSTANCE = new AppLogger();

    public static boolean enabled;
    /**
     * The default INFO (4) already lets ERROR (6) through. enable lowers it to DEBUG, and disable
     * raises it to ASSERT, which is above ERROR.
     */
    public static int level = Log.INFO;

    public static void enable() {
        enabled = true;
        setLevel(Log.DEBUG);
    }

    public static void disable() {
        enabled = false;
        setLevel(Log.ASSERT);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setLevel(int level) {
        AppLogger.level = level;
    }

    public static void debug(String b) {
        if(!enabled) return;
        debugTagged("Logger",b);
    }

    public static void debugTagged(String tag, String b) {
        // Intentionally empty.
    }

    public static void debugTaggedWithThrowable(String tag, String b, Throwable e) {
        // Intentionally empty.
    }

    public static void debugFormat(String format, Object... args) {
        if(!enabled) return;
        if (args == null) return;
        if (level <= Log.DEBUG) {
            format(args);
        }
    }

    public static void infoFormat(String format, Object... args) {
        if(!enabled) return;
        if (args == null) return;
        if (level <= Log.INFO) {
            format(args);
        }
    }

    public static String format(Object... args) {
        // format("a", null, 3) gives "a  null  3 ": each item is followed by one space, and null
        // prints as " null ". A null or empty args array gives "".
        if (args == null || args.length==0) return "";
        StringBuilder builder = new StringBuilder();
        for (Object arg : args) {
            if (arg == null) {
                builder.append(" null ");
            } else
                builder.append(arg.toString());
            builder.append(" ");
        }
        return builder.toString();
    }

    public static void warn(String tag, String b) {
        // Intentionally empty.
    }

    public static void warnWithThrowable(String tag, String b, Throwable e) {
        // Intentionally empty.
    }

    public static void error(String tag, String msg) {
        if(!enabled) return;
        if (msg == null) return;
        if (level <= Log.ERROR) {
            LogE(tag, msg);
        }
    }

    public static void errorWithThrowable(String tag, String b, Throwable e) {
        if(!enabled) return;
        // Skips only when both the message and the throwable are null; either one alone is still
        // logged.
        if (b == null && e == null)
            return;
        if (level <= Log.ERROR) {
            LogE(tag, b, e);
        }
    }

    private static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    private static void LogE(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

}
