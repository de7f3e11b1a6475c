package app.roomutil;

/**
 * Builds SQL with a list of "?" placeholders, as Room's StringUtil does.
 */
public final class QueryStringUtil {

    private QueryStringUtil() {
    }

    public static StringBuilder newStringBuilder() {
        return new StringBuilder();
    }

    /** Appends count placeholders separated by commas: "?,?,?". */
    public static void appendPlaceholders(StringBuilder builder, int count) {
        for (int i = 0; i < count; i++) {
            builder.append('?');
            if (i < count - 1) builder.append(',');
        }
    }
}
