/*
 * Formats seconds as mm:ss with whole hours dropped, so 3725 becomes 02:05.
 */
package app.util5;

import java.util.Locale;

public class TimeFormatter {
    public static String formatDuration(int seconds) {
        String pattern = "%02d:%02d";
        return String.format(Locale.ENGLISH, pattern, (seconds % 3600) / 60, seconds % 60);
    }
}
