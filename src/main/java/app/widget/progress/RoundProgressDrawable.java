/*
 * Draws a rounded-rectangle progress bar as a Drawable that fills its bounds: a background shape,
 * then the progress colour covering a left-hand share of the same shape. Alpha from setAlpha is
 * kept in a field and multiplied into each colour as it is applied.
 */
package app.widget.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundProgressDrawable extends Drawable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    /**
     * A negative value, which the two-argument constructor passes, means the radius is taken at
     * draw time from the larger side of the bounds.
     */
    public float radius;

    public final int progressColor;
    public final int backgroundColor;

    public float progress;

    private int alpha = 255;

    public final Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public RoundProgressDrawable(int progressColor, int backgroundColor) {
        this(-1, progressColor, backgroundColor);
    }

    public RoundProgressDrawable(float radius, int progressColor, int backgroundColor) {
        this.radius = radius;
        this.progressColor = progressColor;
        this.backgroundColor = backgroundColor;
    }

    public void setProgress(float progress) {
        if (this.progress == progress) {
            return;
        }

        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }

        float r;
        if (this.radius < 0) {
            r = Math.max(bounds.width(), bounds.height());
        } else {
            r = this.radius;
        }

        applyColor(backgroundColor);
        rect.set(bounds);
        canvas.drawRoundRect(rect, r, r, paint);

        if (progress <= 0) {
            return;
        }

        if (progress >= 1f) {
            applyColor(progressColor);
            canvas.drawRoundRect(rect, r, r, paint);
            return;
        }

        // The progress shape goes into its own layer so the CLEAR pass below erases only that
        // shape, not the background already drawn. Restoring the layer composites what remains.
        int checkpoint = canvas.saveLayer(rect, null);
        applyColor(progressColor);
        canvas.drawRoundRect(rect, r, r, paint);

        paint.setColor(Color.BLACK);
        paint.setXfermode(clearMode);
        // Clears everything right of the progress point. For example, with width 200 and progress
        // 0.3 the clear starts 60 pixels from the left, leaving a 60-pixel fill that keeps the
        // rounded left corners.
        canvas.drawRect(rect.left + rect.width() * progress, rect.top, rect.right, rect.bottom, paint);
        // The mode is reset so later draws with this paint, including the next background pass,
        // are not drawn in clear mode.
        paint.setXfermode(null);

        canvas.restoreToCount(checkpoint);
    }

    private void applyColor(int color) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    @Override
    public void setAlpha(int alpha) {
        if (this.alpha == alpha) {
            return;
        }

        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (paint.getColorFilter() == colorFilter) {
            return;
        }

        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
