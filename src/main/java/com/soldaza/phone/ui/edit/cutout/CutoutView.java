package com.soldaza.phone.ui.edit.cutout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * The eyedropper overlay of chroma key: a picker circle that the user drags over the clip shown in
 * the player. The clip's on-screen box is given by its four corners (top-left, top-right,
 * bottom-right, bottom-left); each move reports the picker's place as fractions 0..1 of the clip's
 * unrotated width and height as shown (mirrored or flipped as on the player, as the sampled frame is).
 */
public class CutoutView extends View {

    public interface CutoutListener {
        /** x, y: fractions of the clip; start/end: the first and the last event of one drag. */
        void onCutoutChanged(CutoutView view, float x, float y, boolean start, boolean end);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CutoutListener listener;
    private PointF[] corners;
    private boolean showPicker = true;
    private float pickerX = -1;
    private float pickerY = -1;
    private final float pickerRadius;
    private String text;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pickerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(pickerRadius / 4);
        colorPaint.setStyle(Paint.Style.FILL);
        colorPaint.setColor(Color.TRANSPARENT);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnCutoutListener(@Nullable CutoutListener listener) {
        this.listener = listener;
    }

    /**
     * The clip's box on screen (four corners, in this view's coordinates), its rotation and its
     * mirror/flip state (shown already). The picker moves to the box's centre when it is not inside the box.
     */
    public void setBounds(@Nullable List<PointF> points, float angle, boolean mirror, boolean flipUp) {
        if (points == null || points.size() < 4) {
            corners = null;
        } else {
            corners = new PointF[]{points.get(0), points.get(1), points.get(2), points.get(3)};
            float[] uv = toClip(pickerX, pickerY);
            if (pickerX < 0 || uv[0] < 0 || uv[0] > 1 || uv[1] < 0 || uv[1] > 1) {
                pickerX = (corners[0].x + corners[2].x) / 2;
                pickerY = (corners[0].y + corners[2].y) / 2;
            }
        }
        invalidate();
    }

    public void setShowPicker(boolean show) {
        showPicker = show;
        invalidate();
    }

    public void setPickedColor(int color) {
        colorPaint.setColor(color);
        invalidate();
    }

    /** A hint drawn above the picker (size in sp); null removes it. */
    public void setText(@Nullable String text, float textSize, int color) {
        this.text = text;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        textPaint.setColor(color);
        invalidate();
    }

    /** Back to no colour, the picker at the box's centre and no hint. */
    public void reset() {
        colorPaint.setColor(Color.TRANSPARENT);
        text = null;
        if (corners != null) {
            pickerX = (corners[0].x + corners[2].x) / 2;
            pickerY = (corners[0].y + corners[2].y) / 2;
        }
        invalidate();
    }

    /** Fractions of the clip (u along top edge, v along left edge) for a point of this view. */
    private float[] toClip(float x, float y) {
        PointF o = corners[0];
        float ux = corners[1].x - o.x, uy = corners[1].y - o.y;
        float vx = corners[3].x - o.x, vy = corners[3].y - o.y;
        float uu = ux * ux + uy * uy;
        float vv = vx * vx + vy * vy;
        float u = uu == 0 ? 0 : ((x - o.x) * ux + (y - o.y) * uy) / uu;
        float v = vv == 0 ? 0 : ((x - o.x) * vx + (y - o.y) * vy) / vv;
        return new float[]{u, v};
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showPicker || corners == null) {
            return false;
        }
        int action = event.getActionMasked();
        boolean start = action == MotionEvent.ACTION_DOWN;
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (!start && !end && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        float[] uv = toClip(event.getX(), event.getY());
        float u = Math.max(0f, Math.min(1f, uv[0]));
        float v = Math.max(0f, Math.min(1f, uv[1]));
        // The picker stays inside the clip: the clamped fractions are mapped back to the screen.
        PointF o = corners[0];
        pickerX = o.x + u * (corners[1].x - o.x) + v * (corners[3].x - o.x);
        pickerY = o.y + u * (corners[1].y - o.y) + v * (corners[3].y - o.y);
        invalidate();
        if (listener != null) {
            listener.onCutoutChanged(this, u, v, start, end);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showPicker || pickerX < 0) {
            return;
        }
        canvas.drawCircle(pickerX, pickerY, pickerRadius, colorPaint);
        canvas.drawCircle(pickerX, pickerY, pickerRadius, ringPaint);
        if (text != null) {
            canvas.drawText(text, pickerX, pickerY - pickerRadius * 1.6f, textPaint);
        }
    }
}
