/*
 * Draws a fixed-length selection window on a timeline scaled to the view width, and lets a
 * horizontal drag slide that window. Drawing and touch do nothing until setTimeRange gives a
 * positive duration. Each move shifts start and end by the same converted delta and reports the
 * pair with seekEnd false. Lift or cancel reports the final pair with seekEnd true.
 */
package com.soldaza.phone.ui.resource.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The bar that picks which part of a longer video fills a template slot: a window of fixed length
 * (end - start) slides over the source duration; the listener hears the new start and end while
 * dragging (seekEnd false) and once more when the drag ends (seekEnd true).
 */
public class TrimTimelineBar extends View {

    public interface OnTimeLineChangeListener {
        void onTimeLineChanged(long startMs, long endMs, int seekType, boolean seekEnd);
    }

    private final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTimeLineChangeListener listener;
    /**
     * Never less than endMs once set, so the window fits inside the scale.
     */
    private long totalMs;
    private long startMs;
    private long endMs;
    private int seekType;
    private boolean showIndicator;
    /**
     * Touch x from the previous event; each move measures its delta from here.
     */
    private float lastX;

    public TrimTimelineBar(Context context) {
        this(context, null);
    }

    public TrimTimelineBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setStrokeWidth(3f);
        windowPaint.setColor(Color.WHITE);
        indicatorPaint.setColor(Color.WHITE);
    }

    /** Sets the source duration and the window [startMs, endMs); seekType is passed back to the listener. */
    public void setTimeRange(long totalMs, long startMs, long endMs, int position, int seekType, boolean showIndicator) {
        // Widening the total to endMs keeps the window drawable and draggable when the given
        // duration ends before the window does.
        this.totalMs = Math.max(totalMs, endMs);
        this.startMs = startMs;
        this.endMs = endMs;
        this.seekType = seekType;
        this.showIndicator = showIndicator;
        invalidate();
    }

    public void setOnTimeLineChangeListener(OnTimeLineChangeListener listener) {
        this.listener = listener;
    }

    public void setIndicatorView(boolean show) {
        showIndicator = show;
        invalidate();
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (totalMs <= 0) {
            return;
        }
        // Example: width 300, total 10000 and start 2000 give l = 60.
        float l = getWidth() * startMs / (float) totalMs;
        float r = getWidth() * endMs / (float) totalMs;
        canvas.drawRect(l, 0, r, getHeight(), windowPaint);
        if (showIndicator) {
            canvas.drawRect(l, 0, l + 3f, getHeight(), indicatorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before a range or a layout exists also keeps the move math from dividing
        // by zero.
        if (totalMs <= 0 || getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Claiming ACTION_DOWN is what makes the view receive the later move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Pixels become milliseconds: a 30 px drag on a 300 px bar over 10000 ms is 1000
                // ms. The cast truncates toward zero.
                long delta = (long) ((event.getX() - lastX) * totalMs / getWidth());
                lastX = event.getX();
                long length = endMs - startMs;
                // Clamps start to [0, total - length]. For example, with total 10000 and length
                // 3000, start 6500 plus 1000 stops at 7000.
                startMs = Math.max(0, Math.min(totalMs - length, startMs + delta));
                endMs = startMs + length;
                invalidate();
                if (listener != null) {
                    listener.onTimeLineChanged(startMs, endMs, seekType, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTimeLineChanged(startMs, endMs, seekType, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
