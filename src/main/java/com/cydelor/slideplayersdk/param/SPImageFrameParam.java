package com.cydelor.slideplayersdk.param;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cydelor.slideplayersdk.alg.SPFaceInfo;
import com.cydelor.slideplayersdk.alg.SPPoseInfo;

/**
 * An image for a layer in one of four forms (dataType): 1 a file (path), 2 a Bitmap, 3 pixel
 * bytes (data), 4 a GL texture (textureId); with size, rotation, pixel format, crop and optional
 * face/pose data.
 */
public class SPImageFrameParam extends SPResParam {
    public int dataType;
    public Bitmap imageBitmap;
    public byte[] data;
    public int textureId;
    public int width;
    public int height;
    public int rotate;
    public int pixelFormat;
    public int alphaType;
    public int bgColor;
    public RectF cropArea;
    public SPFaceInfo faceInfo;
    public SPPoseInfo poseInfo;

    @Override
    public int getResType() {
        return 2;
    }
}
