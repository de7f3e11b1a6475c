package app.sticker.state;

/**
 * 滤镜功能
 */
public class ParamFilter extends ParamBase {

    /**
     * [0, 1]：无 - 最大
     */
    public float intensity;

    /**
     * [0° , 360°]：顺时针旋转
     */
    public float angle;

    /**
     * [0, 3]：无 - 最大
     */
    public float scale = 1.0f;

    /**
     * [0, 1]：左顶部 - 右底部
     */
    public float offset;

    /**
     * Ranges in the field comments are expected values; nothing here clamps them.
     */
    public String resPath;
}
