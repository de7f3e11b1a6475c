/*
 * Draws a ring of fixed radius centred in the drawable's bounds: a full background circle, with a
 * progress arc on top. The arc starts at twelve o'clock and sweeps clockwise in proportion to
 * progress. setProgress clamps its input and redraws. Alpha and colour filter are applied to both
 * paints alike.
 */
package com.soldaza.phone.ui.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A download ring: a full background circle and, over it, an arc from the top that covers the
 * progress (0..1) clockwise.
 */
public class RingProgressDrawable extends Drawable {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is fixed at construction, so the ring does not scale with its bounds and is only
     * centred in them.
     */
    private final float circleRadius;
    private final RectF arcRect = new RectF();
    private float progress;

    public RingProgressDrawable(int progressColor, int backgroundColor, int backgroundStrokeWidth,
                                int progressStrokeWidth, float circleRadius) {
        this.circleRadius = circleRadius;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        // Round caps give rounded ends to the progress arc, and only to that arc.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Progress between 0 and 1; values outside are clamped. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        canvas.drawCircle(cx, cy, circleRadius, backgroundPaint);
        arcRect.set(cx - circleRadius, cy - circleRadius, cx + circleRadius, cy + circleRadius);
        // An angle of -90° is the top of the circle, and a positive sweep runs clockwise. For
        // example, progress 0.25 sweeps 90° and ends at three o'clock.
        canvas.drawArc(arcRect, -90f, 360f * progress, false, progressPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The size is the diameter plus the progress stroke width, rounded up. For example, radius
        // 20 and stroke 4 give 44. The background stroke width is not included.
        return (int) Math.ceil(circleRadius * 2 + progressPaint.getStrokeWidth());
    }

    @Override
    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        progressPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        progressPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because everything outside the ring stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
