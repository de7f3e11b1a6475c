/*
 * Fine shaping input: a one-element action array and a three-value smear, where the smear is a
 * start point and a push amount. Both getters hand back the live final arrays.
 */
package app.sticker.state;

import java.util.Arrays;

/**
 * 精细美型
 */
public class ParamDeform extends ParamBase {

    /**
     * 固定滤镜强度、固定人脸、无嘴唇
     */
    public final int[] action = new int[]{0};

    /**
     * 指尖取直线特征值
     * 0 : 起始点坐标x
     * 1 : 起始点坐标y
     * 2 : 平推大小
     */
    public final float[] smear = new float[]{0, 0, 0};

    /**
     * Returns the same array each time; callers change the action in place through it.
     */
    public final int[] getAction() {
        return action;
    }

    public final float[] getSmear() {
        return smear;
    }

    /**
     * True only when all three smear values are exactly zero, so a zero push from a non-zero point
     * still counts as non-zero.
     */
    public boolean isZero() {
        return smear[0] == 0 && smear[1] == 0 && smear[2] == 0;
    }

    @Override
    public String toString() {
        return "ParamDeform{" +
                "action=" + Arrays.toString(action) +
                ", paramSmear=" + Arrays.toString(smear) +
                '}';
    }
}
