package slidelayer;

import blend.BlendModes;

/** The mode name a layer of a type code is created with. */
public final class LayerModes {

    public static String getModeName(int type) {
        return BlendModes.fromType(type);
    }

    private LayerModes() {
    }
}
