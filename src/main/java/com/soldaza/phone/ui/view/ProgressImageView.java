/*
 * Draws the image and then covers it with two rectangles that split the view's width at width ×
 * progress. The left part gets the progress colour and the rest gets the cover colour. Each setter
 * stores its value and calls invalidate(), so a change shows on the next draw. Progress is kept
 * between 0 and 1, and both colours start transparent, so the image shows unchanged until a colour
 * is set.
 */
package com.soldaza.phone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The export cover: the image under a cover colour, with the part already done (progress 0..1,
 * from the left) in the progress colour.
 */
public class ProgressImageView extends AppCompatImageView {

    private final Paint coverPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private float progress;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints start fully transparent, so until a setter supplies a colour the overlay
        // rectangles draw nothing visible.
        coverPaint.setColor(Color.TRANSPARENT);
        progressPaint.setColor(Color.TRANSPARENT);
    }

    public void setCoverColor(int color) {
        coverPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so that both rectangles land on top of it.
        super.onDraw(canvas);
        // For example, width 200 and progress 0.25 give done = 50: the progress colour fills x
        // 0..50 and the cover colour fills x 50..200.
        float done = getWidth() * progress;
        canvas.drawRect(0, 0, done, getHeight(), progressPaint);
        canvas.drawRect(done, 0, getWidth(), getHeight(), coverPaint);
    }
}
