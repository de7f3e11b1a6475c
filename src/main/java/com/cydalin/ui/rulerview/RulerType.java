package com.cydalin.ui.rulerview;

/**
 * Units of the timeline ruler, finest first. A tick step is arr[i] * scale frames (30 frames a
 * second).
 */
public enum RulerType {
    Frame(new float[]{1, 2, 5, 10, 15}, 1),
    Second(new float[]{1, 2, 5, 10, 15, 30}, 30),
    Minute(new float[]{1, 2, 5, 10, 15, 30}, 1800);

    private final float[] arr;
    private final float scale;

    RulerType(float[] arr, float scale) {
        this.arr = arr;
        this.scale = scale;
    }

    public float[] getArr() {
        return arr;
    }

    public float getScale() {
        return scale;
    }
}
