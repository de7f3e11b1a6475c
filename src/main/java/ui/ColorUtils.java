package ui;

public class ColorUtils {

    /**
     * Blends two ARGB colours channel by channel as start + (end - start) * ratio. The product is
     * truncated toward zero. Ratio is meant to lie in 0..1. For example, 0.5 between 0xFF000000
     * and 0xFFFFFFFF gives 255 + 0 for alpha and 127 for each colour channel, so the result is
     * 0xFF7F7F7F.
     */
    public static int interpolateColor(final float ratio, final int start, final int end) {
        // The mask drops the sign bits that the arithmetic shift copies in for colours with the
        // top alpha bit set.
        final int startAlpha = (start >> 24) & 0xFF;
        final int startRed = (start >> 16) & 0xFF;
        final int startGreen = (start >> 8) & 0xFF;
        final int startBlue = start & 0xFF;
        final int endAlpha = (end >> 24) & 0xFF;
        final int endRed = (end >> 16) & 0xFF;
        final int endGreen = (end >> 8) & 0xFF;
        final int endBlue = end & 0xFF;
        return ((int) ((endBlue - startBlue) * ratio) + startBlue) |
                ((int) ((endGreen - startGreen) * ratio) + startGreen) << 8 |
                ((int) ((endRed - startRed) * ratio) + startRed) << 16 |
                ((int) ((endAlpha - startAlpha) * ratio) + startAlpha) << 24;
    }
}
