/*
 * Draws a dimmed layer over the whole activity content, clears a rectangle matching a given
 * timeline view, and places a hint text just above it. The caller sets the timeline, type, text
 * and close listener, then calls show. show adds the view to the window content and posts
 * placeHighlight, so positions are read after layout. onDraw paints the dim and cuts out the
 * rectangle. A touch-up, when allowed, calls close, which removes the view and notifies the
 * listener.
 */
package com.soldaza.phone.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydalin.ui.TimeLineView;
import com.soldaza.R;

/**
 * A full-window dimmed overlay that leaves the timeline uncovered and shows a hint above it.
 * Guide type: 1 zoom the timeline, 2 drag a clip edge to trim, 3 long-press to move a clip.
 * A touch closes it when allowed, which runs the close listener once.
 */
public class GuideMaskView extends FrameLayout {

    public interface OnViewCloseListener {
        void onClose();
    }

    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect highlight = new Rect();
    public final TextView guideText;
    public TimeLineView timeLineView;
    public int guideType;
    public boolean allowTouchClose;
    public OnViewCloseListener closeListener;
    /**
     * Set by the first close, so later calls neither remove the view again nor run the listener a
     * second time.
     */
    public boolean closed;

    public GuideMaskView(Context context) {
        super(context);
        // A FrameLayout skips onDraw unless this is cleared, and the mask is painted in onDraw.
        setWillNotDraw(false);
        // CLEAR then erases pixels in this view's own software layer, so the cut-out rectangle
        // shows the views below instead of an opaque fill.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        maskPaint.setColor(Color.parseColor("#B3000000"));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        LayoutInflater.from(context).inflate(R.layout.view_guide_mask, this);
        guideText = findViewById(R.id.tv_guide_mask);
    }

    public void setGuideTimeline(TimeLineView timeLineView, int guideType) {
        this.timeLineView = timeLineView;
        this.guideType = guideType;
    }

    public int getGuideType() {
        return guideType;
    }

    public void setAllowTouchClose(boolean allowTouchClose) {
        this.allowTouchClose = allowTouchClose;
    }

    public void setGuideStr(String guideStr) {
        guideText.setText(guideStr);
    }

    public String getGuideStr() {
        return guideText.getText().toString();
    }

    public void setOnViewCloseListener(OnViewCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Adds the overlay on top of the activity's window content; nothing happens without one.
     */
    public void show() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Posting delays placement until after the layout pass that follows addView, when both
        // views have their screen positions and sizes.
        post(this::placeHighlight);
    }

    public void placeHighlight() {
        if (timeLineView == null) {
            return;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        timeLineView.getLocationOnScreen(target);
        getLocationOnScreen(self);
        // Both positions are on screen, so subtracting gives the timeline's place in this view's
        // coordinates. For a timeline at screen y 1400 and this view at y 80, top is 1320.
        int left = target[0] - self[0];
        int top = target[1] - self[1];
        highlight.set(left, top, left + timeLineView.getWidth(), top + timeLineView.getHeight());
        LayoutParams params = (LayoutParams) guideText.getLayoutParams();
        // Puts the text's bottom 24 px above the rectangle, clamped at 0. With top 1320 and a text
        // 60 px high, the margin is 1320 - 60 - 24 = 1236.
        params.topMargin = Math.max(0, top - guideText.getMeasuredHeight() - 24);
        guideText.setLayoutParams(params);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        // Before placeHighlight has run, or without a timeline, the rect is empty and the whole
        // view stays dimmed.
        if (!highlight.isEmpty()) {
            canvas.drawRect(highlight, clearPaint);
        }
        // Children, such as the hint text, are drawn after the mask so they stay visible over it.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (allowTouchClose && event.getAction() == MotionEvent.ACTION_UP) {
            close();
        }
        // Every touch is consumed, even when closing is not allowed, so views beneath the overlay,
        // the uncovered timeline among them, receive none.
        return true;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    private static Activity findActivity(Context context) {
        // Walks the chain of wrapped contexts until it meets an Activity. An application context
        // ends the loop and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
