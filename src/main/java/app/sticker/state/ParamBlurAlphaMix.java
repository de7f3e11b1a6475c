/*
 * Holds a mask bitmap with a blur radius and an integer mode. It also carries the base flags.
 */
package app.sticker.state;

import android.graphics.Bitmap;

/**
 * 带模糊的16 位透明渲染参数
 */
public class ParamBlurAlphaMix extends ParamBase {

    public int mode;
    public Bitmap maskBitmap;

    /**
     * Defaults to 6; mode has no initialiser and so starts at 0.
     */
    public float blurRadius = 6.0f;

    @Override
    public String toString() {
        return "ParamBlurAlphaMix{" +
                ", maskBitmap=" + maskBitmap +
                "blurRadius=" + blurRadius +
                '}';
    }

    public boolean isEnabled() {
        return false;
    }
}
