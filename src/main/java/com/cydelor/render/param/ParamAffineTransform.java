package com.cydelor.render.param;

import android.graphics.PointF;
import android.graphics.RectF;

/** Crop, flip, rotation, scale and translation of a layer for the effect renderer. */
public class ParamAffineTransform {
    public RectF crop = new RectF(0, 0, 1, 1);
    public int flip;
    public float rotate;
    public PointF scale = new PointF(1, 1);
    public PointF translate = new PointF(0, 0);

    public RectF getCrop() {
        return crop;
    }

    public int getFlip() {
        return flip;
    }

    public float getRotate() {
        return rotate;
    }

    public PointF getScale() {
        return scale;
    }

    public PointF getTranslate() {
        return translate;
    }
}
