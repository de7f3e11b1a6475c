/*
 * A horizontal dial holding an integer position from MIN_PROGRESS to MAX_PROGRESS. Touch drags are
 * turned into whole steps of width / 98 pixels. Each drag goes through change(), which clamps the
 * value via setProgress and then reports it to the one listener. setProgress on its own redraws
 * but never reports. onDraw paints 99 ticks, the text labels spread across the width, and a dot at
 * the current position.
 */
package com.soldaza.phone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal dial. Its progress runs from -49 to 49; dragging sideways moves it, and every change
 * is reported with moving=true while the finger is down. The text list labels the ticks evenly
 * from the left end to the right end.
 */
public class RotateIndicateView extends View {
    /**
     * The range spans 98 steps, and both onTouchEvent and onDraw divide the width by that count.
     */
    public static final int MIN_PROGRESS = -49;
    public static final int MAX_PROGRESS = 49;

    public interface OnRotateChangeListener {
        void onRotateChanged(int progress, boolean moving);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> showTextList = new ArrayList<>();
    private OnRotateChangeListener listener;
    private int progress;
    private float lastX;

    public RotateIndicateView(Context context) {
        this(context, null);
    }

    public RotateIndicateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateIndicateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setShowTextList(List<String> list) {
        showTextList.clear();
        if (list != null)
            showTextList.addAll(list);
        invalidate();
    }

    public void setOnRotateChangeListener(OnRotateChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the dial without reporting it. */
    public void setProgress(int value) {
        // Out-of-range values are clamped, so the value stored and later reported always lies
        // between -49 and 49.
        progress = Math.max(MIN_PROGRESS, Math.min(MAX_PROGRESS, value));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The listener gets the clamped value, not the requested one: at 48, a drag of 3 steps reports
     * 49. It is also called when clamping leaves the value unchanged.
     */
    private void change(int value, boolean moving) {
        setProgress(value);
        if (listener != null)
            listener.onRotateChanged(progress, moving);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is the pixel width of one step, with a floor of 1 px. For example, a 392 px wide
        // view gives 4 px per step.
        float unit = Math.max(1f, getWidth() / (float) (MAX_PROGRESS - MIN_PROGRESS));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Stops a scrolling parent from taking the gesture over, so that sideways and
                // slightly diagonal drags stay with the dial.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The cast truncates toward zero. With a 4 px unit, a 9 px drag gives 2 steps, and
                // lastX moves by only 8 px, so the leftover 1 px counts toward the next move.
                int steps = (int) ((event.getX() - lastX) / unit);
                if (steps != 0) {
                    lastX += steps * unit;
                    change(progress + steps, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The current value is always reported once more with moving=false when the finger
                // lifts or the gesture is cancelled, even if the dial did not move.
                change(progress, false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Unlike in onTouchEvent, this unit has no 1 px floor, so the ticks exactly span the view:
        // -49 sits at x 0 and 49 at x w.
        float unit = w / (float) (MAX_PROGRESS - MIN_PROGRESS);
        for (int i = MIN_PROGRESS; i <= MAX_PROGRESS; i++) {
            float x = (i - MIN_PROGRESS) * unit;
            // Every seventh value gets a longer tick: -49, -42, …, 0, …, 49, which is 15 long
            // ticks in all.
            canvas.drawLine(x, h * 0.55f, x, i % 7 == 0 ? h * 0.85f : h * 0.75f, paint);
        }
        int n = showTextList.size();
        for (int i = 0; i < n; i++) {
            // Labels are spaced evenly from x 0 to x w-1. For example, three labels on a 301 px
            // wide view land at 0, 150 and 300. A single label is centred, which also avoids
            // dividing by n-1 = 0.
            float x = n == 1 ? w / 2f : i * (w - 1f) / (n - 1);
            canvas.drawText(showTextList.get(i), x, h * 0.4f, paint);
        }
        // The dot uses the same position formula as the ticks, so it sits on the tick for the
        // current value.
        float cx = (progress - MIN_PROGRESS) * unit;
        canvas.drawCircle(cx, h * 0.7f, h * 0.1f, paint);
    }
}
