/*
 * Facial feature warp data kept in three parallel five-slot arrays (x offsets, y offsets and
 * weights) with a resource path. Weights start at zero.
 */
package app.sticker.state;

import android.text.TextUtils;

/**
 * 五官形变功能
 */
public class ParamFaceFeature extends ParamBase {


    public float XOffsets[] = new float[]{-1.0f, 1.0f, 0.5f, 0.5f, -0.5f};

    public float YOffsets[] = new float[]{0.0f, 0.0f, 1.0f, -1.0f, 1.0f};


    public float[] weights = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f};

    public String resPath;

    /**
     * TextUtils treats both null and "" as empty.
     */
    public boolean isResEmpty() {
        return TextUtils.isEmpty(resPath);
    }

}
