/*
 * Draws the clip's shade as one rounded fill over the whole bounds plus a stroked line chosen by
 * animationType. Each setter stores its value and calls invalidateSelf so the host redraws. The
 * rect and path are fields that are reset on each draw.
 */
package com.soldaza.phone.ui.edit.timeline.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The shade over the part of a timeline clip that an animation covers: a translucent rounded
 * area with a diagonal edge line, rising for an in-animation, falling for an out-animation and
 * both ways for a combo.
 */
public class AnimationMaskDrawable extends Drawable {

    public enum ANIMATION_TYPE {
        ANIMATION_IN, ANIMATION_OUT, ANIMATION_COMBO
    }

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public final Path path = new Path();
    public ANIMATION_TYPE animationType = ANIMATION_TYPE.ANIMATION_IN;
    public float cornerRadius;

    public AnimationMaskDrawable() {
        fillPaint.setColor(Color.parseColor("#66000000"));
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.parseColor("#CCFFFFFF"));
        linePaint.setStyle(Paint.Style.STROKE);
        // The stroke stays 2 pixels until setStrokeWidth replaces it.
        linePaint.setStrokeWidth(2);
    }

    public void setAnimationType(ANIMATION_TYPE animationType) {
        this.animationType = animationType;
        invalidateSelf();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    public void setStrokeWidth(float strokeWidth) {
        linePaint.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        rect.set(bounds);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        // The path is a shared field, so without this reset the lines of earlier draws would pile
        // up in it.
        path.reset();
        switch (animationType) {
            case ANIMATION_IN:
                // With bounds 0,0,100,40 the in line runs from (0,40) up to (100,0); the out line
                // mirrors it, from (0,0) to (100,40).
                path.moveTo(rect.left, rect.bottom);
                path.lineTo(rect.right, rect.top);
                break;
            case ANIMATION_OUT:
                path.moveTo(rect.left, rect.top);
                path.lineTo(rect.right, rect.bottom);
                break;
            default:
                // Combo, and any other value, draws a peak: for the same bounds it runs from
                // (0,40) to (50,0) to (100,40).
                path.moveTo(rect.left, rect.bottom);
                path.lineTo(rect.centerX(), rect.top);
                path.lineTo(rect.right, rect.bottom);
                break;
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter reach only the fill; the edge line keeps its own color and
        // alpha.
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the fill color is partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
