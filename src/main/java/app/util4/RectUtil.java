/*
 * Helpers for RectF values: an exact comparison with the rectangle from (0,0) to (1,1), and
 * conversion to a left, top, width, height array.
 */
package app.util4;

import android.graphics.RectF;

/**
 * Rect工具类
 */
public final class RectUtil {

    public static final RectF UNIT_RECT = new RectF(0, 0, 1, 1);

    /**
     * 是否为单位矩形
     */
    public static boolean isUnitRect(RectF rect) {
        return rect.equals(UNIT_RECT);
    }

    /**
     * 将矩形转换成float数组
     * @return {left, top, width, height}, 矩形为空时返回null
     */
    public static float[] toFloatArray(RectF rect) {
        float[] value = null;

        // A null rect, or one with zero width or height, gives null. For example, (0,0,2,3) gives
        // {0,0,2,3}.
        if (rect != null && rect.width() != 0 && rect.height() != 0) {
            value = new float[]{rect.left, rect.top, rect.width(), rect.height()};
        }

        return value;
    }
}
