package blend;

/**
 * The layer types of a slide project by name and code: 0 none, 1 video, 2 combo, 3 image,
 * 4 overlay, 5 audio, 6 text, 7 filter. Unknown names are 0, unknown codes "none".
 */
public final class BlendModes {
    public static final String[] NAMES = {"none", "video", "combo", "image", "overlay", "audio", "text", "filter"};

    public static int codeOf(String name) {
        if (name != null) {
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static String fromType(int code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : NAMES[0];
    }

    private BlendModes() {
    }
}
