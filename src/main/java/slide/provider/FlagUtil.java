package slide.provider;

/**
 * Fields of the slide engine's decode flag.
 */
public final class FlagUtil {
    /** Bits 0-3: how the stream is read. */
    public static final int READ_MODE = 0x0F;
    /** Set: do not cache the bitmap. */
    public static final int NO_CACHE = 0x10;
    /** Set: premultiply the alpha. */
    public static final int PREMUL_ALPHA = 0x20;
    /** Set: return null rather than a placeholder when the file is missing. */
    public static final int NULL_RETURN = 0x40;

    public static int getFlag(int flag, int field) {
        return (flag & field) >> Integer.numberOfTrailingZeros(field);
    }

    private FlagUtil() {
    }
}
