/*
 * Formats whole seconds as "MM:SS", or "HH:MM:SS" from one hour up, with two-digit padding. A
 * frame count gets that same form only when it lands on a whole second, and otherwise becomes a
 * ".Nf" remainder label.
 */
package timeline.ruler;

public class TimeFormatter {
    /**
     * @param duration time in second
     */
    public static String formatDuration(long duration) {
        StringBuffer ret = new StringBuffer();
        // For example, 3725 seconds gives hour 1, minute 2 and second 5, so "01:02:05", while 59
        // gives "00:59".
        if (duration >= 3600) {
            long hour = duration / 3600;
            ret.append((hour < 10 ? "0" : "") + (int) hour + ":");
            int min = (int) ((duration % 3600) / 60);
            appendMinutesSeconds(duration, min, ret);
        } else {
            int min = (int) (duration % 3600) / 60;
            appendMinutesSeconds(duration, min, ret);
        }
        return ret.toString();
    }

    public static void appendMinutesSeconds(long duration, int min, StringBuffer ret) {
        ret.append(min < 10 ? "0" + min : "" + min).append(":");
        int sec = (int) ((duration % 3600) % 60);
        ret.append(sec < 10 ? "0" + sec : "" + sec);
    }

    public static String formatFrames(int frames, int frameRate) {
        if (frameRate == 0) {
            return formatDuration(0);
        }
        // At 30 fps, 75 frames leave 15 and give ".15f", while 60 frames give "00:02". A zero
        // frame rate yields "00:00".
        int remainF = frames % frameRate;
        if (remainF == 0) {
            int duration = frames / frameRate;

            return formatDuration(duration);
        } else {
            return "." + remainF + "f";
        }
    }
}
