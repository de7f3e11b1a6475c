/*
 * Draws one bitmap over another. The overlay is stretched to the background's full size and
 * painted onto a mutable ARGB_8888 copy of the background, reached through the shared static
 * helper. With a null overlay the background itself is returned rather than a copy.
 */
package editor.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class BitmapMerger {
    public static final MergeHelper helper = new MergeHelper();

    public static final class MergeHelper {


        public final Bitmap overlayBitmap(Bitmap backgroundBitmap, Bitmap overlayBitmap) {
            if (overlayBitmap == null) {
                return backgroundBitmap;
            }

            Bitmap resultBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(resultBitmap);

            Rect rect1 = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            Rect rect2 = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());

            Bitmap copyBit = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // The source rectangle spans the whole overlay and the destination spans the whole
            // background, so a 100x50 overlay on a 400x200 background is scaled 4x each way.
            canvas.drawBitmap(copyBit, rect2, rect1, (Paint) null);
            copyBit.recycle();

            return resultBitmap;
        }


    }
}
