/*
 * Plain settings for a particle effect. It has no initialisers, so an unset instance has zero
 * sizes, scales, times and counts and a null texture path.
 */
package app.sticker.state;

/**
 * 闪图
 */
public class ParamBling extends ParamBase {

    public boolean isEnabled() {
        return false;
    }

    /**
     * The inline notes give the meaning of each field. No code here orders the min and max pairs,
     * the keep times or the scales.
     */
    public float pointSize;          //大小
    public float minKeep;            //粒子最少维持时间
    public float maxKeep;            //粒子最多维持时间
    public int trackMode;           //粒子跟随模式
    public String resPath;           //粒子纹理资源
    public float distance;           //粒子初始位置最大随机距离
    public int imageDivision;       // 是否区分组，0： 均衡，1：包含
    public float minScale;           //粒子最小缩放系数
    public float maxScale;           //粒子最大缩放系数
    public float increaseMax;        //最多自动填充该比例的粒子
    /**
     * Stored as a float even though it counts particles.
     */
    public float countMax;           //最大粒子个数

    @Override
    public String toString() {
        return "ParamBling{" +
                ", pointSize=" + pointSize +
                ", minScale=" + minScale +
                ", maxScale=" + maxScale +
                ", minKeep=" + minKeep +
                ", maxKeep=" + maxKeep +
                ", distance=" + distance +
                ", increaseMax=" + increaseMax +
                ", countMax=" + countMax +
                ", imageDivision=" + imageDivision +
                ", trackMode=" + trackMode +
                '}';
    }
}
