package com.lanrovo.camerabase.options;

/**
 * Camera facing, with the codes of Camera.CameraInfo.facing (back 0, front 1).
 */
public enum Facing {
    BACK(0x0),
    FRONT(0x1);

    private int value;

    private Facing(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Returns null for an unknown code.
     */
    public static Facing fromValue(int value) {
        for (Facing facing : values()) {
            if (facing.value() == value) {
                return facing;
            }
        }
        return null;
    }
}
