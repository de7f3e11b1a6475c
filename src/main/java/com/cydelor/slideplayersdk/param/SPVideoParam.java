package com.cydelor.slideplayersdk.param;

import android.graphics.RectF;

/** A video for a layer: its file, thumbnail, crop, and the part used (start and duration, ms). */
public class SPVideoParam extends SPResParam {
    public String thumbPath;
    public RectF cropArea;
    public int alphaType;
    public float resStart;
    public float resDuration;

    @Override
    public int getResType() {
        return 3;
    }
}
