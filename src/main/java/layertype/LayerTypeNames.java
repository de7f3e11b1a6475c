package layertype;

import blend.BlendModes;

/** The name of a layer type code. */
public final class LayerTypeNames {

    public static String nameOf(int type) {
        return BlendModes.fromType(type);
    }

    private LayerTypeNames() {
    }
}
