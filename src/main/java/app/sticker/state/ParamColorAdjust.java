package app.sticker.state;

import util.ValueCurves;

/**
 * 调色参数
 */
public class ParamColorAdjust extends ParamBase {

    /**
     * 0: 饱和度
     * 1: 对比度
     * 2: 明亮度
     * 3: 锐化
     * 4: 颗粒
     * 5: 晕影
     * 6: 色温
     * 7: 色彩
     * 8: 褪色
     * 9: 高光
     * 10: 阴影
     * 11: 修饰
     * 12: 暗角
     * 13: 留白
     */
    public int adjustType = -1;

    public int adjustProgress = 0;

    /**
     * The result depends on ValueCurves for this type; while adjustType is -1, no type has been
     * chosen.
     */
    public float getAdjustValue() {
        return ValueCurves.computeValue(adjustType, adjustProgress);
    }

    public boolean isEnabled() {
        return false;
    }

    @Override
    public String toString() {
        return "ParamColorAdjust{" +
                "adjustType=" + adjustType +
                ", adjustProgress=" + adjustProgress +
                '}';
    }
}
