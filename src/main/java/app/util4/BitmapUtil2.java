package app.util4;

import android.graphics.Bitmap;

/**
 * Bitmap 工具类
 */
public final class BitmapUtil2 {

    /**
     * Bitmap 是否有效
     */
    public static boolean isValid(Bitmap bitmap) {
        return (bitmap != null && !bitmap.isRecycled());
    }

    /**
     * 安全的回收bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Calling this repeatedly or with null is a no-op after the first recycle.
        if (isValid(bitmap)) {
            bitmap.recycle();
        }
    }

}
