/*
 * Paints a preview of a text style: an optional background rectangle in the label colour, then
 * "Aa" drawn in up to two passes, a stroke pass for the border and a fill pass. The setters only
 * store values and return the view for chaining. They do not call invalidate(), so new values
 * appear only on the next draw. A colour of 0 (fully transparent) turns off the background, border
 * or shadow.
 */
package com.soldaza.phone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Preview of a preset text style: a sample "Aa" drawn with the fill colour on the label colour,
 * with the border (stroke) and the shadow of the preset.
 */
public class TextStylePackView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The index is only stored and returned, and drawing does not use it.
     */
    private int index;
    private int fillColor = Color.WHITE;
    private int labelColor;
    private int borderColor;
    private int borderWidth;
    private int shadowColor;
    private int shadowRadius;
    private int shadowOffset;

    public TextStylePackView(Context context) {
        this(context, null);
    }

    public TextStylePackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public int getIndex() {
        return index;
    }

    public TextStylePackView setIndex(int index) {
        this.index = index;
        return this;
    }

    public TextStylePackView setFillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public TextStylePackView setLabelColor(int color) {
        this.labelColor = color;
        return this;
    }

    public TextStylePackView setBorder(int color, int width) {
        this.borderColor = color;
        this.borderWidth = width;
        return this;
    }

    public TextStylePackView setShadow(int color, int radius, int offset) {
        this.shadowColor = color;
        this.shadowRadius = radius;
        this.shadowOffset = offset;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A labelColor of 0 means no background is drawn, and the view's own background shows
        // through.
        if (labelColor != 0) {
            labelPaint.setColor(labelColor);
            canvas.drawRect(0, 0, getWidth(), getHeight(), labelPaint);
        }
        // The text size follows the view: it is half the height, so the preview scales with the
        // view.
        textPaint.setTextSize(getHeight() * 0.5f);
        float x = getWidth() / 2f;
        // Centres the text vertically by moving the baseline by half of ascent + descent. For
        // example, height 100, ascent -40 and descent 10 give y = 50 + 15 = 65.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        if (shadowColor != 0 && shadowRadius > 0) {
            // The shadow's x and y offsets both use the single shadowOffset, so it always falls
            // diagonally down and to the right for positive values.
            textPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
        } else {
            textPaint.clearShadowLayer();
        }
        if (borderColor != 0 && borderWidth > 0) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(borderWidth);
            textPaint.setColor(borderColor);
            canvas.drawText("Aa", x, y, textPaint);
            // After the border pass, the shadow is cleared so the fill pass does not draw a second
            // one. Without a border, the fill pass carries the shadow itself.
            textPaint.clearShadowLayer();
        }
        // The paint is shared between passes and draws, so style and colour are set again every
        // time.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(fillColor);
        canvas.drawText("Aa", x, y, textPaint);
    }
}
