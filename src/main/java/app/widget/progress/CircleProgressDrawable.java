/*
 * Draws a circular progress ring as a Drawable: a background ring, plus a progress arc that grows
 * clockwise from the left edge as progress moves from 0 to 1. The constructor fixes the intrinsic
 * width and height. setProgress, setAlpha and setColorFilter invalidate only when the value
 * actually changes.
 */
package app.widget.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CircleProgressDrawable extends Drawable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This value is not clamped: draw treats anything at or below 0 as empty and anything at or
     * above 1 as full.
     */
    public float progress;

    public final int progressColor;
    public final int backgroundColor;

    public final int width;
    public final int height;

    public final float strokeWidth;

    public CircleProgressDrawable(int progressColor, int backgroundColor, int width, int height, float strokeWidth) {
        this.progressColor = progressColor;
        this.backgroundColor = backgroundColor;

        this.width = width;
        this.height = height;

        this.strokeWidth = strokeWidth;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeMiter(10);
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

        // The paint's own alpha holds the drawable alpha set through setAlpha. It is saved here
        // because setColor below overwrites it with each colour's alpha, and it is restored at the
        // end for the next draw.
        paint.setStrokeWidth(strokeWidth);
        int alpha = paint.getAlpha();

        if (progress <= 0) {
            paint.setColor(backgroundColor);
            // Scales the colour's alpha by the drawable alpha. For example, a colour with alpha
            // 128 drawn at drawable alpha 128 gives 128 * 128 / 255 = 64.
            paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
            // The stroke is centred on the oval's outline, so insetting by half the stroke width
            // keeps it inside the bounds.
            float inset = strokeWidth * 0.5f;
            canvas.drawOval(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset, paint);
        } else if (progress >= 1f) {
            paint.setColor(progressColor);
            paint.setAlpha(Color.alpha(progressColor) * alpha / 255);
            float inset = strokeWidth * 0.5f;
            canvas.drawOval(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset, paint);
        } else {
            paint.setColor(backgroundColor);
            paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
            float inset = strokeWidth * 0.5f;
            canvas.drawOval(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset, paint);

            paint.setColor(progressColor);
            paint.setAlpha(Color.alpha(progressColor) * alpha / 255);
            // The arc starts at 180 degrees, the left side, and sweeps clockwise. For example,
            // progress 0.25 gives 90 degrees, ending at the top.
            float sweepAngle = progress * 360;
            canvas.drawArc(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset, 180f, sweepAngle, false, paint);
        }
        paint.setAlpha(alpha);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() == alpha) {
            return;
        }

        paint.setAlpha(alpha);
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
