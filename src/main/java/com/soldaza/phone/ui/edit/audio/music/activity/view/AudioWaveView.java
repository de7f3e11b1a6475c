/*
 * Draws a trim bar of 48 vertical bars across the view's width and lets a touch move the preview
 * position. setAudioPath stores the path and duration, then clamps the position through
 * setCurrentValue. onTouchEvent turns the touch's share of the width into milliseconds. onDraw
 * paints white every bar whose center lies at or left of the played x, and gray the rest.
 */
package com.soldaza.phone.ui.edit.audio.music.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The trim bar of a music preview: bars over the whole duration, the played part highlighted.
 * Dragging picks a position (in milliseconds) and reports it to the value listener.
 */
public class AudioWaveView extends View {

    public interface OnValueChangeListener {
        void onValueChange(int value);
    }

    private static final int BAR_COUNT = 48;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangeListener listener;
    private String audioPath;
    private long duration;
    private long currentValue;

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The music shown, where its preview stands and how long it is, in milliseconds. */
    public void setAudioPath(String path, long position, long duration) {
        this.audioPath = path;
        // A negative duration becomes 0, which turns touch off and draws every bar gray.
        this.duration = Math.max(0, duration);
        setCurrentValue(position);
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setCurrentValue(long value) {
        // Clamps to 0..duration, and only to the lower bound while there is no duration yet; e.g.
        // duration 30000 and value 45000 give 30000.
        currentValue = Math.max(0, duration > 0 ? Math.min(duration, value) : value);
        invalidate();
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no duration or width lets the touch pass on, and it keeps the
        // division below from using a zero width.
        if (duration <= 0 || getWidth() <= 0)
            return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Share of the width, clamped to 0..1 so a drag past either edge pins to the start or
            // the end; e.g. x 150 on a 600-px view with duration 20000 gives 5000 ms.
            float share = Math.max(0, Math.min(1, event.getX() / getWidth()));
            setCurrentValue((long) (share * duration));
            // Only the lift reports, so the listener gets one value per gesture, not one per move.
            if (action == MotionEvent.ACTION_UP && listener != null)
                listener.onValueChange((int) currentValue);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) BAR_COUNT;
        // Pixel x of the played position; it is 0 without a duration, so no bar counts as played.
        float played = duration > 0 ? currentValue * 1f / duration * getWidth() : 0;
        int h = getHeight();
        for (int i = 0; i < BAR_COUNT; i++) {
            // Bar centers sit in the middle of the 48 equal slots; e.g. width 480 gives step 10
            // and centers at 5, 15, 25 and so on.
            float x = i * step + step / 2;
            // Bar heights follow a fixed pattern; the file's samples are not read.
            float level = 0.3f + 0.6f * Math.abs((float) Math.sin(i * 0.7));
            paint.setColor(x <= played ? Color.WHITE : Color.GRAY);
            // Each bar is half a slot wide, leaving a half-slot gap between bars.
            paint.setStrokeWidth(step * 0.5f);
            // Each bar is centered vertically and covers level 0.3 to 0.9 of the height; e.g.
            // level 0.5 on a 100-px view spans 25 to 75.
            canvas.drawLine(x, h * (1 - level) / 2, x, h * (1 + level) / 2, paint);
        }
    }
}
