package com.cydelor.slideplayersdk.param;

import android.graphics.RectF;

/** An image file for a layer, with its crop (normalized) and alpha type. */
public class SPImageParam extends SPResParam {
    public RectF cropArea;
    public int alphaType;

    @Override
    public int getResType() {
        return 1;
    }

    /** The same image as a file frame (data type 1). */
    public SPImageFrameParam toFrameParam() {
        SPImageFrameParam frame = new SPImageFrameParam();
        frame.layerId = layerId;
        frame.resId = resId;
        frame.path = path;
        frame.cropArea = cropArea;
        frame.alphaType = alphaType;
        frame.dataType = 1;
        return frame;
    }
}
