/*
 * Blur settings: a shape, the area it acts on, a centre, a rotation, inner and transition radii, a
 * strength and the image aspect ratio.
 */
package app.sticker.state;

import android.graphics.PointF;

public class ParamTransBlur extends ParamBase {

    public boolean isEnabled() {
        return false;
    }

    public int shapeType = 2;        // 模糊类型: 0：圆形， 1：星形，2：线性 默认线性模糊
    public int action = 2;           // 模糊作用区域: 0 模糊中心，1 模糊四周，2 都模糊
    /**
     * new PointF() starts at (0, 0).
     */
    public PointF center = new PointF();   // 中心点(x,y) ∈[0,1]
    public float rotate = 0.0f;      // 	旋转角度: ∈[-1/4,1/4]
    public float innerRadius = 0.25f;   // 	内圈大小
    public float diffRadius = 0.1f;     // 	内外半径之差，模糊过渡大小参数
    /**
     * Starts at 0, the low end of the range given here.
     */
    public float strength = 0f;  // 模糊程度 0 到1，值越大越模糊
    /**
     * Starts at 1; this class does not derive it from any image.
     */
    public float imageAspect = 1.0f;

    @Override
    public String toString() {
        return "ParamTransBlur{" +
                "shapeType=" + shapeType +
                ", action=" + action +
                ", center=" + center.toString() +
                ", rotate=" + rotate +
                ", innerRadius=" + innerRadius +
                ", diffRadius=" + diffRadius +
                ", strength=" + strength +
                ", imageAspect=" + imageAspect +
                '}';
    }
}
