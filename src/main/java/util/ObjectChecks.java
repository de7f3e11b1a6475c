/*
 * Fails fast with a NullPointerException carrying the given message, and otherwise returns the
 * argument so the check can sit inline.
 */
package util;

/** Argument checks. */
public final class ObjectChecks {

    private ObjectChecks() {
    }

    public static <T> T requireNonNull(T object, String message) {
        if (object == null) throw new NullPointerException(message);
        return object;
    }
}
