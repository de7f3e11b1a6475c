/*
 * Draws each clip as a dark bar whose left edge sits at its position and whose width is its trim
 * length, both in frames scaled by FRAME_WIDTH_PX. The bars are shifted so that currentFrame falls
 * on a white line at the view's centre. Horizontal drags move currentFrame by the dragged distance
 * in frames, clamped to the clips' span, and report it to the listener. setCurrentFrame moves it
 * from code without reporting.
 */
package com.soldaza.phone.ui.edit.cover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.mid.base.Clip;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame strip of the cover picker: the main track's clips side by side on a timeline of
 * frames, with a fixed playhead in the middle. Scrolling moves the timeline under the playhead;
 * the current position is the frame under it.
 */
public class SelectCoverThumbnailView extends View {

    public interface OnUserScrollTimeLineFrameChangeListener {
        void onFrameChanged(long positionMs);
    }

    /** Frames per pixel-free unit: one frame takes this many pixels. */
    private static final float FRAME_WIDTH_PX = 2f;

    private final List<Clip> clips = new ArrayList<>();
    private final Paint clipPaint = new Paint();
    private final Paint headPaint = new Paint();
    private OnUserScrollTimeLineFrameChangeListener listener;
    private float currentFrame;
    private float lastX;

    public SelectCoverThumbnailView(Context context) {
        this(context, null);
    }

    public SelectCoverThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipPaint.setColor(Color.DKGRAY);
        headPaint.setColor(Color.WHITE);
    }

    public void setClips(List<Clip> clips) {
        this.clips.clear();
        if (clips != null) {
            this.clips.addAll(clips);
        }
        invalidate();
    }

    public void setOnUserScrollTimeLineFrameChangeListener(OnUserScrollTimeLineFrameChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentFrame(float frame) {
        // Clamped to the range from 0 to the furthest clip end, so with no clips the frame is
        // always 0.
        currentFrame = Math.max(0f, Math.min(frame, totalFrames()));
        invalidate();
    }

    /** The timeline frame under the playhead. */
    public float getCurrentPosition() {
        return currentFrame;
    }

    private float totalFrames() {
        long end = 0;
        for (Clip clip : clips) {
            // The end of the latest-ending clip is taken, not a sum of lengths, so gaps and
            // overlaps count correctly; e.g. clips at 0 (100 long) and 150 (50 long) give 200.
            end = Math.max(end, clip.getPosition() + clip.getTrimLength());
        }
        return end;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getWidth() / 2f;
        for (Clip clip : clips) {
            float l = center + (clip.getPosition() - currentFrame) * FRAME_WIDTH_PX;
            // Subtracting 2 px leaves a visible gap between neighbouring clips.
            float r = l + clip.getTrimLength() * FRAME_WIDTH_PX - 2f;
            canvas.drawRect(l, 0, r, getHeight(), clipPaint);
        }
        canvas.drawRect(center - 1f, 0, center + 1f, getHeight(), headPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // DOWN is consumed so that the MOVE events that follow are delivered here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag to the left (x falling) advances the timeline; e.g. moving 10 px left
                // adds 5 frames.
                float frames = (lastX - event.getX()) / FRAME_WIDTH_PX;
                lastX = event.getX();
                setCurrentFrame(currentFrame + frames);
                if (listener != null) {
                    // The listener receives the clamped frame truncated toward zero.
                    listener.onFrameChanged((long) currentFrame);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
