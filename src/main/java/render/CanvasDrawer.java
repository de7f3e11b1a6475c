package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 画布绘制接口
 */
public interface CanvasDrawer {

    /**
     * 设置绘制区域的边界
     * @param bounds 表示绘制区域的矩形对象
     */
    void setBounds(Rect bounds);

    /**
     * 执行绘制操作
     * @param canvas 用于在其上执行绘制操作的画布
     * @param paint 绘制时使用的画笔
     * @param fullImage 用于绘制的图像
     */
    void draw(Canvas canvas, Paint paint, Bitmap fullImage);
}
