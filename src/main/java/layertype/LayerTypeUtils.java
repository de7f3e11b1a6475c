package layertype;

/**
 * Groups of layer type codes (see BlendModes): what the engine loads a resource for, what plays
 * video, what is drawn over the whole project.
 */
public final class LayerTypeUtils {

    /** A layer showing one decoded video. */
    public static boolean isVideoLayer(int type) {
        return type == 1;
    }

    /** A layer whose resource holds video: a video or a combo. */
    public static boolean isVideoType(int type) {
        return type == 1 || type == 2;
    }

    public static boolean isImageType(int type) {
        return type == 3;
    }

    /** Layers the engine loads a resource folder for: video, combo, text and filter. */
    public static boolean isResourceType(int type) {
        return type == 1 || type == 2 || type == 6 || type == 7;
    }

    /** Layers drawn over the whole project: images and overlays. */
    public static boolean isOverlayType(int type) {
        return type == 3 || type == 4;
    }

    private LayerTypeUtils() {
    }
}
