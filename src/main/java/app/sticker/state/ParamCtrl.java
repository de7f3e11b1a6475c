/*
 * Records whether a hand was seen and the rectangle of the fingertip. It does not extend
 * ParamBase, so it has neither the encryption flag nor the dirty flag.
 */
package app.sticker.state;

import java.util.Arrays;

/**
 * 控制参数
 */
@Deprecated
public class ParamCtrl {

    /**
     * 是否检测到手
     */
    public boolean hasHand = false;

    /**
     * 检测到指尖点所在矩形
     */
    public float[] rect = new float[4];

    /**
     * Prints the four rectangle floats through Arrays.toString.
     */
    @Override
    public String toString() {
        return "ParamCtrl{" +
                "hasHand = " + hasHand +
                "# rect= " + Arrays.toString(rect) +
                '}';
    }
}
