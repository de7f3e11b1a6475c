/*
 * Draws the swatch in onDraw, rebuilding a rounded-rect path each time from the colour, corner
 * radius, corner gravity and stroke width; each setter stores its value and calls invalidate, so
 * the next draw picks it up. Only Gravity.LEFT or Gravity.RIGHT rounds corners, on that side; any
 * other value, 0 included, gives square corners.
 */
package com.soldaza.phone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * A colour swatch of the text colour picker: a rect filled with the colour, rounded on the side the
 * corner gravity names (LEFT, RIGHT, or both ends for 0), outlined with the stroke when selected.
 */
public class ColorView extends AppCompatImageView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    private int color;
    private float cornerRadius;
    private int cornerGravity;
    private int strokeWidth;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // Clears any image, so super.onDraw draws nothing beneath the fill.
        setImageDrawable(null);
        invalidate();
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    public void setStroke(int strokeColor, int strokeWidth) {
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setCornerGravity(int gravity) {
        this.cornerGravity = gravity;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the path by half the stroke because a stroke is centred on the path: with a width
        // of 4 the rect starts 2 in, so the outline stays inside the view.
        float inset = strokeWidth / 2f;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float left = cornerGravity == Gravity.RIGHT ? 0 : cornerRadius;
        float right = cornerGravity == Gravity.LEFT ? 0 : cornerRadius;
        if (cornerGravity != Gravity.LEFT && cornerGravity != Gravity.RIGHT) {
            left = right = 0;
        }
        // Radii run top-left, top-right, bottom-right, bottom-left, as an x,y pair each, so left
        // lands on both left corners and right on both right corners.
        float[] radii = {left, left, right, right, right, right, left, left};
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        fillPaint.setColor(color);
        canvas.drawPath(path, fillPaint);
        // The outline shows only on a selected swatch that has a stroke width above 0; otherwise
        // the swatch is the fill alone.
        if (isSelected() && strokeWidth > 0) {
            canvas.drawPath(path, strokePaint);
        }
    }
}
