package ej;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an encoded picture and scales it to the wanted size.
 */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /** Null when the bytes are no picture. A size of 0 keeps the decoded size. */
    public static Bitmap decode(byte[] bytes, int width, int height) {
        if (bytes == null || bytes.length == 0) return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }
}
