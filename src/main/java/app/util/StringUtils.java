/*
 * Holds a null-safe check that a character sequence is empty.
 */
package app.util;

public final class StringUtils {
    public StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

}
