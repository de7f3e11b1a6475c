/*
 * Base texture: a path, a flip switch, a one-element index array and four ratios, which start as
 * 1, 1, 0 and 0.
 */
package app.sticker.state;

import android.text.TextUtils;

/**
 * 贴图参数
 *
 *
 */
public class ParamTexture extends ParamBase {

    public boolean flipped = false;
    public String resPath;

    public final int[] indexes = {0};
    public final float[] ratios = {1f, 1f, 0f, 0f};

    /**
     * Returns the live array; getRatios does the same for ratios.
     */
    public int[] getIndexes() {
        return this.indexes;
    }

    /**
     * Builds a new one-element array from flipped on each call: 1 if flipped, else 0.
     */
    public int[] getFlags() {
        return new int[]{flipped ? 1 : 0};
    }

    public float[] getRatios() {
        return this.ratios;
    }

    public boolean isPathEmpty() {
        return TextUtils.isEmpty(resPath);
    }

}
