package app.param;

import android.text.TextUtils;

/**
 * Reads the numeric resource type that links and push messages carry as text; -1 when absent or
 * not a number.
 */
public final class ParamParser {
    private ParamParser() {
    }

    public static int parseType(String type) {
        if (TextUtils.isEmpty(type)) {
            return -1;
        }
        try {
            return Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int parseResourceType(String type) {
        return parseType(type);
    }
}
