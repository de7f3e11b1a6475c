/*
 * Compares two values with null ordered first. The same reference, including two nulls, gives 0, a
 * single null gives -1 or 1, and anything else defers to compareTo.
 */
package comparisons;

/**
 * Null-safe comparison of comparable values; null sorts first.
 */
public final class ValueComparisons {

    private ValueComparisons() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Comparable<?>> int compareValues(T a, T b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        // The raw cast drops the type check, so values whose types cannot be compared throw
        // ClassCastException at run time.
        return ((Comparable) a).compareTo(b);
    }
}
