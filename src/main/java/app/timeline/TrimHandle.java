/*
 * Draws one trim handle of a clip as a bitmap and keeps its pressed and selected flags. drawHandle
 * records the side it was last drawn for. It then picks one of four cached bitmaps by that side
 * and by the pressed flag, so setPressed must run before drawing to get the pressed image.
 */
package app.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cydalin.ui.TimelineBitmapCache;

public class TrimHandle {
    public Rect bounds;
    public boolean pressed;
    public boolean selected;
    public Paint paint;
    public boolean left;
    public int handleX;
    public int handleY;

    public TrimHandle(Context context) {
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
    }

    public TrimHandle setHandlePosition(int x, int y) {
        handleX = x;
        handleY = y;
        return this;
    }

    public TrimHandle setBounds(Rect bounds) {
        this.bounds = bounds;
        return this;
    }

    public boolean isPressed() {
        return pressed;
    }

    public Rect getBounds() {
        return bounds;
    }

    public boolean isLeft() {
        return left;
    }

    /**
     * Draws into the bounds passed in, not into the stored bounds field. The null source rect
     * makes the whole bitmap scale to fill those bounds.
     */
    public void drawHandle(Canvas canvas, Rect bounds, boolean left) {
        this.left = left;
        Bitmap bitmap;
        if (left) {
            if (pressed) {
                bitmap = TimelineBitmapCache.getAddPressBitmap();
            } else {
                bitmap = TimelineBitmapCache.getAddNormalBitmap();
            }
        } else {
            if (pressed) {
                bitmap = TimelineBitmapCache.getEmptyPressBitmap();
            } else {
                bitmap = TimelineBitmapCache.getEmptyNormalBitmap();
            }
        }
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
