package com.soldaza.phone.ui.edit.clip.edit;

/**
 * The crop ratios offered by the crop dialogs. width/height are the ratio's terms; FORMAT_RESET
 * (the media's own frame) and FORMAT_FREE (any ratio) have none.
 */
public enum BraviNixFormat {
    FORMAT_RESET(0, 0),
    FORMAT_FREE(-1, -1),
    FORMAT_11(1, 1),
    FORMAT_45(4, 5),
    FORMAT_54(5, 4),
    FORMAT_169(16, 9),
    FORMAT_916(9, 16);

    private final int width;
    private final int height;

    BraviNixFormat(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Whether other fixes the same ratio terms as this one. */
    public boolean equalsFormat(BraviNixFormat other) {
        return other != null && other.width == width && other.height == height;
    }

    /** The format stored as formatX/formatY; FORMAT_RESET for terms that none has. */
    public static BraviNixFormat getFormat(int formatX, int formatY) {
        for (BraviNixFormat f : values()) {
            if (f.width == formatX && f.height == formatY) {
                return f;
            }
        }
        return FORMAT_RESET;
    }

    /** The fixed format whose ratio equals width:height; FORMAT_FREE when none does. */
    public static BraviNixFormat getFormatByRatio(int width, int height) {
        if (width > 0 && height > 0) {
            for (BraviNixFormat f : values()) {
                if (f.width > 0 && (long) f.width * height == (long) f.height * width) {
                    return f;
                }
            }
        }
        return FORMAT_FREE;
    }
}
