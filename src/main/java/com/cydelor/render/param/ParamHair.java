package com.cydelor.render.param;

/** A hair mask (width x height bytes) and its bounds for the effect renderer. */
public class ParamHair {
    public long timestamp;
    public byte[] mask;
    public int width;
    public int height;
    public float[] hairRect;
}
