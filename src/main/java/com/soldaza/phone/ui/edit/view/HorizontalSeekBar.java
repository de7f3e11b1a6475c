/*
 * Keeps two progress counts on one scale of maxProgress units: inProgress is measured from the
 * left end and outProgress from the right, so the out handle is drawn at maxProgress -
 * outProgress. A touch down picks a handle, each move updates that handle and notifies the
 * listeners, and up or cancel reports the final range. Both listener kinds may be set at once, and
 * each is called on its own. Drags keep the two handles from crossing, while the setters only
 * clamp each value to 0..maxProgress. Every shown and reported value goes through transform().
 */
package com.soldaza.phone.ui.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The motion-duration bar. Two handles share one track of maxProgress units: the in handle grows
 * from the left end, the out handle from the right end; the combo duration uses the in handle
 * alone. Values are reported divided by the transform divisor (milliseconds to seconds) and
 * rounded to its number of decimals.
 */
public class HorizontalSeekBar extends View {

    /** Listener of the clip motion panel: each handle reports its own value while dragged. */
    public interface OnRangeListener {
        void onInProgressChanged(float currentProgress);

        void onOutProgressChanged(float currentProgress);

        void onRangeChanged(float currentProgress, float currentBigProgress);
    }

    /** Listener of the text animation panel: the out handle reports while dragged, the in (or combo) handle on release. */
    public interface RangeListener {
        void onRangeChanged(float low, float big);

        void onValueChanged(float value);

        void onValueReleased(float value);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeListener onRangeListener;
    private RangeListener rangeListener;
    /**
     * Starts at 1, and setMaxProgress keeps it at least 1, so xOf and progressAt never divide by
     * zero.
     */
    private int maxProgress = 1;
    private int inProgress;
    private int outProgress;
    private boolean combo;
    private float divisor = 1f;
    private int decimals;
    /** 1 = in handle, 2 = out handle, 0 = none. */
    private int dragging;

    public HorizontalSeekBar(Context context) {
        this(context, null);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnRangeListener(OnRangeListener listener) {
        this.onRangeListener = listener;
    }

    public void setOnRangeListener(RangeListener listener) {
        this.rangeListener = listener;
    }

    public void setMaxProgress(int max) {
        // Shrinking clamps in first and then gives out only the room left: going from max 10 to 6
        // with in 4 and out 5 leaves in 4 and out 2.
        maxProgress = Math.max(1, max);
        inProgress = Math.min(inProgress, maxProgress);
        outProgress = Math.min(outProgress, maxProgress - inProgress);
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setTransformText(int divisor, int decimals) {
        // A divisor of 0 or less falls back to 1, and negative decimals fall back to 0; with
        // (1000, 1) a progress of 1500 shows as 1.5.
        this.divisor = divisor <= 0 ? 1f : divisor;
        this.decimals = Math.max(0, decimals);
        invalidate();
    }

    public void setInProgress(int progress) {
        combo = false;
        inProgress = clamp(progress);
        invalidate();
    }

    public void setOutProgress(int progress) {
        combo = false;
        outProgress = clamp(progress);
        invalidate();
    }

    public void setComboProgress(int progress) {
        // A combo of 0 leaves combo off and outProgress untouched, so both handles stay visible.
        combo = progress > 0;
        inProgress = clamp(progress);
        if (combo)
            outProgress = 0;
        invalidate();
    }

    public void setInDuration(int progress) {
        setInProgress(progress);
    }

    public void setOutDuration(int progress) {
        setOutProgress(progress);
    }

    public void setComboDuration(int progress) {
        setComboProgress(progress);
    }

    public int getInProgress() {
        return inProgress;
    }

    public int getOutProgress() {
        return outProgress;
    }

    public void resetProgress() {
        combo = false;
        inProgress = 0;
        outProgress = 0;
        invalidate();
    }

    private int clamp(int progress) {
        return Math.max(0, Math.min(maxProgress, progress));
    }

    /** Progress as shown and reported: divided by the divisor and rounded half up. */
    public float transform(int progress) {
        // With divisor 1000 and 1 decimal, 1250 gives 1.25, which rounds half up to 1.3.
        return BigDecimal.valueOf(progress / divisor).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }

    private float xOf(int progress) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + w * (progress / (float) maxProgress);
    }

    private int progressAt(float x) {
        int w = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        // Works as the inverse of xOf, rounded and clamped so that touches past either end land on
        // 0 or maxProgress: with width 200, no padding and max 10, x 47 gives 2.35, so 2.
        return clamp(Math.round((x - getPaddingLeft()) * maxProgress / w));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, which leaves the touch to other views.
        if (!isEnabled())
            return false;
        int at = progressAt(event.getX());
        switch (event.getActionMasked()) {
            // && binds before ||, so the in handle is taken in combo mode, when only it is set, or
            // when the touch is at least as near to it as to the out handle; ties go to in. With
            // max 10, in 3, out 2 and a touch at 6, the distances are 3 and 2, so the out handle
            // is dragged.
            case MotionEvent.ACTION_DOWN:
                // The nearer handle is taken; in combo mode only the in handle exists.
                dragging = combo || outProgress == 0 && inProgress > 0 || Math.abs(at - inProgress) <= Math.abs(maxProgress - outProgress - at) ? 1 : 2;
                // When only the out handle is set, it is taken wherever the touch lands,
                // overriding the distance rule.
                if (inProgress == 0 && outProgress > 0 && !combo)
                    dragging = 2;
                // Stops a scrolling parent from taking the drag over.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The picked handle jumps to the touch point at once.
                move(at);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(at);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // RangeListener hears about the in handle only on release; the out handle was
                // already reported through onValueChanged during the drag.
                if (rangeListener != null && dragging == 1)
                    rangeListener.onValueReleased(transform(inProgress));
                // Both range callbacks pass positions measured from the left end, the second being
                // maxProgress - outProgress: max 10, in 3 and out 2 give 3 and 8 before transform.
                if (onRangeListener != null)
                    onRangeListener.onRangeChanged(transform(inProgress), transform(maxProgress - outProgress));
                if (rangeListener != null)
                    rangeListener.onRangeChanged(transform(inProgress), transform(maxProgress - outProgress));
                dragging = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(int at) {
        if (dragging == 1) {
            // The in handle stops at the out handle's position.
            inProgress = Math.min(at, maxProgress - outProgress);
            if (onRangeListener != null)
                onRangeListener.onInProgressChanged(transform(inProgress));
        } else if (dragging == 2) {
            // The out handle stops at the in handle and is stored as its distance from the right
            // end: max 10, in 3 and a touch at 1 give out 7, drawn at 3.
            outProgress = maxProgress - Math.max(at, inProgress);
            if (onRangeListener != null)
                onRangeListener.onOutProgressChanged(transform(outProgress));
            if (rangeListener != null)
                rangeListener.onValueChanged(transform(outProgress));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track sits at 65% of the height and the labels at 30%, and the handles have a radius
        // of 12% of the height.
        float cy = getHeight() * 0.65f;
        canvas.drawLine(xOf(0), cy, xOf(maxProgress), cy, trackPaint);
        float r = getHeight() * 0.12f;
        float inX = xOf(inProgress);
        canvas.drawCircle(inX, cy, r, thumbPaint);
        // Each label shows its handle's transformed length from its own end; for the out handle
        // that differs from its position.
        canvas.drawText(String.valueOf(transform(inProgress)), inX, getHeight() * 0.3f, textPaint);
        // In combo mode the out handle and its label are not drawn.
        if (!combo) {
            float outX = xOf(maxProgress - outProgress);
            canvas.drawCircle(outX, cy, r, thumbPaint);
            canvas.drawText(String.valueOf(transform(outProgress)), outX, getHeight() * 0.3f, textPaint);
        }
    }
}
