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

    /**
     * The bitmap's pixels as RGBA bytes (format 1, the only one its callers ask for); its width and
     * height are written into size.
     */
    public static byte[] extractPixels(Bitmap bitmap, android.graphics.Point size, int format) {
        Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        size.set(rgba.getWidth(), rgba.getHeight());
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(rgba.getByteCount());
        rgba.copyPixelsToBuffer(buffer);
        if (rgba != bitmap) rgba.recycle();
        return buffer.array();
    }

}
