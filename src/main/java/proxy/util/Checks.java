/*
 * Static precondition helpers. They throw NullPointerException for null values and
 * IllegalArgumentException for false conditions or empty text. Where a method returns a value, it
 * returns the checked one, so a call can sit inside an assignment.
 */
package proxy.util;

import java.util.Objects;

public final class Checks {

    public static void requireAllNonNull(Object... objs) {
        // Checks the arguments in order and throws on the first null; a call with no arguments
        // passes.
        for (Object obj : objs) {
            Objects.requireNonNull(obj);
        }
    }

    public static void checkArgument(boolean b) {
        if (!b) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentWithMessage(boolean b, String message) {
        if (!b) {
            throw new IllegalArgumentException(message);
        }
    }

    public static <T> T requireNonNull(T obj) {
        Objects.requireNonNull(obj);
        return obj;
    }

    public static <T> T requireNonNullWithMessage(T obj, String message) {
        Objects.requireNonNull(obj, message);
        return obj;
    }

    public static String requireNotEmpty(String text, String message) {
        if (text == null || text.isEmpty()) throw new IllegalArgumentException(message);
        return text;
    }

    /** Throws NullPointerException naming the parameter when it is null. */
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    /**
     * Float.compare treats NaN as equal to NaN and tells 0.0f apart from -0.0f, unlike ==.
     */
    public static boolean areEqual(float a, float b) {
        return Float.compare(a, b) == 0;
    }

}
