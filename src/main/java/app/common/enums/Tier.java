/*
 * Ranked levels 0 to 10, each with an isFinal flag. LEVEL_10 and LEVEL_10_ALT share rank 10 and
 * differ only in that flag.
 */
package app.common.enums;

public class Tier {
    public static final Tier LEVEL_0 = new Tier(0, false);
    public static final Tier LEVEL_1 = new Tier(1, true);
    public static final Tier LEVEL_2 = new Tier(2, false);
    public static final Tier LEVEL_3 = new Tier(3, true);
    public static final Tier LEVEL_4 = new Tier(4, false);
    public static final Tier LEVEL_5 = new Tier(5, true);
    public static final Tier LEVEL_6 = new Tier(6, false);
    public static final Tier LEVEL_7 = new Tier(7, true);
    public static final Tier LEVEL_8 = new Tier(8, false);
    public static final Tier LEVEL_9 = new Tier(9, true);
    public static final Tier LEVEL_10 = new Tier(10, false);
    public static final Tier LEVEL_10_ALT = new Tier(10, true);

    public static final Tier[] LEVELS = {
            LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6, LEVEL_7, LEVEL_8, LEVEL_9, LEVEL_10, LEVEL_10_ALT
    };
    public final int rank;
    public final boolean isFinal;

    public Tier(int rank, boolean isFinal) {
        this.rank = rank;
        this.isFinal = isFinal;
    }

    public boolean precedes(Tier other) {
        // && binds tighter than ||, so equal ranks count only if this tier is not final or is
        // LEVEL_9. LEVEL_2.precedes(LEVEL_2) is true, LEVEL_3.precedes(LEVEL_3) is false, and
        // LEVEL_10.precedes(LEVEL_10_ALT) is true.
        return rank < other.rank || (!isFinal || LEVEL_9 == this) && rank == other.rank;
    }

    public Tier next() {
        // LEVELS index equals rank for ranks 0 to 10. LEVEL_0 goes to LEVELS[1], which is LEVEL_1.
        // LEVEL_10 goes to LEVELS[11], which is LEVEL_10_ALT. Final tiers return themselves.
        if (!isFinal) return LEVELS[rank + 1];
        else return this;
    }
}
