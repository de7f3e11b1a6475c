package app.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text of the market server ("yyyy-MM-dd HH:mm:ss", or a plain "yyyy-MM-dd") and of the logs.
 */
public final class DateUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    private DateUtils() {
    }

    /** The date the text names, or null for empty or unreadable text. */
    public static Date parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        for (String pattern : new String[]{DATE_TIME, DATE}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static String formatDateTime(long timeMillis) {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date(timeMillis));
    }
}
