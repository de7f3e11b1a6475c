/*
 * Texture with an extra mask path and a weight array that starts as {1}.
 */
package app.sticker.state;

import android.text.TextUtils;

/**
 * 蒙版贴图
 */
public class ParamMaskedTexture extends ParamTexture {

    public final float[] weights = {1};

    public String maskPath;

    /**
     * Empty only when both the mask path and the base texture path are empty.
     */
    @Override
    public boolean isPathEmpty() {
        return TextUtils.isEmpty(maskPath) && super.isPathEmpty();
    }

    /**
     * Returns the live weight array.
     */
    public float[] getWeights() {
        return weights;
    }
}
