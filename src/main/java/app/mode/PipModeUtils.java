package app.mode;

/**
 * The picker's modes (AddResourceActivity's add_resource_mode, MediaImporter's import type) and
 * what each allows.
 */
public final class PipModeUtils {
    /** A new project or clips added to the main track; several items, with numbers. */
    public static final int MODE_NORMAL = 0;
    /** Media for extracting its audio. */
    public static final int MODE_AUDIO = 4;
    /** Overlays (picture in picture). */
    public static final int MODE_PIP = 5;
    /** One clip that replaces the selected clip. */
    public static final int MODE_REPLACE = 6;
    /** One clip for the AI cutout. */
    public static final int MODE_CUTOUT = 7;
    /** One image for a freeze frame background. */
    public static final int MODE_FREEZE = 8;
    /** The clips that fill a template's slots. */
    public static final int MODE_TEMPLATE = 9;

    private PipModeUtils() {
    }

    public static boolean isPipMode(int mode) {
        return mode == MODE_PIP;
    }

    public static boolean isPipImport(int mode) {
        return mode == MODE_PIP;
    }

    public static boolean isReplaceMode(int mode) {
        return mode == MODE_REPLACE;
    }

    /** Modes that take exactly one item. */
    public static boolean isSingleSelectMode(int mode) {
        return mode == MODE_REPLACE || mode == MODE_CUTOUT || mode == MODE_FREEZE || mode == MODE_AUDIO;
    }

    /** Modes whose videos are taken whole (no trimming in the picker). */
    public static boolean isNoCutMode(int mode) {
        return mode == MODE_CUTOUT || mode == MODE_FREEZE || mode == MODE_AUDIO || mode == MODE_TEMPLATE;
    }

    /** Modes whose selected items show no order number. */
    public static boolean isIndexHidden(int mode) {
        return isSingleSelectMode(mode) || isPipMode(mode);
    }

    /** The tracking name of an import in this mode. */
    public static String getPipTrackName(int mode) {
        switch (mode) {
            case MODE_PIP:
                return "pip";
            case MODE_REPLACE:
                return "replace";
            case MODE_CUTOUT:
                return "cutout";
            case MODE_FREEZE:
                return "freeze";
            case MODE_AUDIO:
                return "audio";
            case MODE_TEMPLATE:
                return "template";
            default:
                return "main_album";
        }
    }
}
