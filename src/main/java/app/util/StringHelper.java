package app.util;

/**
 * Null-safe string helpers.
 */
public final class StringHelper {
    private StringHelper() {
    }

    /** True when both are null or both hold the same characters. */
    public static boolean equalStrings(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
