package app.util2;

/**
 * The emoji offered by the sticker panel, as Unicode code points: faces, people gestures,
 * animals, food and transport (blocks whose code points are all assigned emoji).
 */
public final class EmojiData {

    /** Inclusive ranges: faces, animals, food and drink, transport. */
    private static final int[][] RANGES = {
            {0x1F600, 0x1F64F},
            {0x1F400, 0x1F43E},
            {0x1F345, 0x1F37C},
            {0x1F680, 0x1F6A4},
    };

    private EmojiData() {
    }

    public static int[] getEmojiCodePoints() {
        int count = 0;
        for (int[] range : RANGES) {
            count += range[1] - range[0] + 1;
        }
        int[] codePoints = new int[count];
        int index = 0;
        for (int[] range : RANGES) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                codePoints[index++] = codePoint;
            }
        }
        return codePoints;
    }
}
