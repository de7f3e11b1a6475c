/*
 * Small bitmap helpers: one decodes a drawable resource and scales it to a square, and the other
 * converts dp to pixels using the system display density.
 */
package layer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;

/**
 * Bitmap操作工具类
 *
 * 功能说明：
 * - 图片加载：加载并缩放图片
 * - 尺寸计算：dp 转 px
 */
public final class BitmapUtils {

    /**
     * 加载并缩放图片
     */
    public static final Bitmap loadScaledBitmap(View view,
                                                int drawableId,
                                                int size) {
        // 加载原始图片
        Bitmap source = BitmapFactory.decodeResource(view.getResources(), drawableId);

        // 计算缩放比例
        float scaleWidth = (float) size / (float) source.getWidth();
        // Each axis scales independently, so a 200x100 source with size 50 becomes 50x50, at
        // factors 0.25 and 0.5.
        float scaleHeight = (float) size / (float) source.getHeight();

        // 创建变换矩阵
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);  // 缩放

        // 应用变换生成新图片
        Bitmap scaledBitmap = Bitmap.createBitmap(source, 0, 0,
            source.getWidth(), source.getHeight(), matrix, true);

        return scaledBitmap;
    }

    /**
     * dp 转 px
     */
    public static final int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 28.
        return (int) ((dp) * density + 0.5f);
    }
}
