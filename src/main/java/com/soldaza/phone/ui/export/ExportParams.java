package com.soldaza.phone.ui.export;

/**
 * The export choices saved under "Qual_choice" (resolution) and "Frame_choice" (frame rate). The
 * key is what is stored and shown as the number; the value is the title shown for the choice.
 */
public enum ExportParams {
    QUAL_1("480P", "480P"),
    QUAL_2("720P", "720P"),
    QUAL_3("1080P", "1080P"),
    QUAL_4("2K", "2K"),
    QUAL_5("4K", "4K"),
    FRAME_1("24", "24fps"),
    FRAME_2("25", "25fps"),
    FRAME_3("30", "30fps"),
    FRAME_4("50", "50fps"),
    FRAME_5("60", "60fps");

    private final String key;
    private final String value;

    ExportParams(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /** The quality choice stored under key; QUAL_2 (720P) when nothing matches. */
    public static ExportParams getQualWithKey(String key) {
        for (ExportParams p : values()) {
            if (p.name().startsWith("QUAL_") && p.key.equals(key)) {
                return p;
            }
        }
        return QUAL_2;
    }

    /** The frame-rate choice stored under key; FRAME_3 (30 fps) when nothing matches. */
    public static ExportParams getFrameWithKey(String key) {
        for (ExportParams p : values()) {
            if (p.name().startsWith("FRAME_") && p.key.equals(key)) {
                return p;
            }
        }
        return FRAME_3;
    }
}
