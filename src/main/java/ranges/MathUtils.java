package ranges;

import kotlin.random.Random;

/**
 * Random numbers in a range.
 */
public final class MathUtils {
    private MathUtils() {
    }

    /**
     * A random int of the closed range, first and last included.
     */
    public static int nextInt(IndexRange range, Random random) {
        if (range.last < range.first) {
            throw new IllegalArgumentException("empty range " + range.first + ".." + range.last);
        }
        return random.nextInt(range.first, range.last + 1);
    }
}
