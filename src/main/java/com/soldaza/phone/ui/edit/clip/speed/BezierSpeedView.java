/*
 * Keeps the curve in a TreeMap from clip position to speed, so points stay sorted and a drag never
 * changes a point's position. setSpeed loads the clip's or the preset's map. On ACTION_DOWN,
 * onTouchEvent grabs a point within 24 dp or else moves the play line. onDraw joins the points
 * with cubic segments and draws the play line at progress. Listeners get onDragStart when a point
 * is grabbed, onScrollChanged for each play-line move and onSpeedListChanged with a copy of the
 * map when a drag ends.
 */
package com.soldaza.phone.ui.edit.clip.speed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Draws a speed curve (position in the clip 0..1 to speed) through its points and lets the user
 * drag a point up or down. The speed axis is logarithmic from MIN_SPEED at the bottom to
 * MAX_SPEED at the top, 1x in the middle. Touching away from a point moves the play line instead.
 */
public class BezierSpeedView extends View {
    /**
     * 1x sits halfway because log10 of 0.1 and of 10 are -1 and 1.
     */
    public static final double MIN_SPEED = 0.1;
    public static final double MAX_SPEED = 10;

    public interface BezierSpeedListener {
        void onScrollChanged(double progress, boolean byTouch);

        void onValueChanged(double curveValue);

        void onModeChanged(int newMode);

        void onDragStart();

        void onSpeedListChanged(TreeMap<Double, Double> speedList);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Positions 0..1 map to speeds; getSpeedList hands out copies, so outside edits never touch
     * it.
     */
    private final TreeMap<Double, Double> points = new TreeMap<>();
    private BezierSpeedListener listener;
    private double progress;
    /**
     * Key of the point being dragged, or null when the touch moves the play line; ACTION_DOWN sets
     * it, and up or cancel clears it.
     */
    private Double draggingKey;

    public BezierSpeedView(Context context) {
        this(context, null);
    }

    public BezierSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        pointPaint.setColor(Color.YELLOW);
    }

    public void setListener(BezierSpeedListener listener) {
        this.listener = listener;
    }

    /** Shows the clip's own speed points, else the preset's, else a flat 1x line. */
    public void setSpeed(TreeMap<Double, Double> clipSpeed, TreeMap<Double, Double> presetSpeed) {
        points.clear();
        // An empty clip map counts as none, so the preset's map is used.
        TreeMap<Double, Double> source = clipSpeed != null && !clipSpeed.isEmpty() ? clipSpeed : presetSpeed;
        if (source != null)
            points.putAll(source);
        // When both maps are null or empty, the curve falls back to two 1x points at the start and
        // the end.
        if (points.isEmpty()) {
            points.put(0.0, 1.0);
            points.put(1.0, 1.0);
        }
        invalidate();
    }

    public TreeMap<Double, Double> getSpeedList() {
        // A copy, so callers and listeners can keep or edit it without changing the drawn curve.
        return new TreeMap<>(points);
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    /** Speed to height share, 0 at the bottom and 1 at the top. */
    public static double speedToLevel(double speed) {
        // Clamped first, so speeds outside 0.1..10 draw on the edge; e.g. speed 1 gives (0 - (-1))
        // / (1 - (-1)) = 0.5, and speed 10 gives 1.
        double s = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
        return (Math.log10(s) - Math.log10(MIN_SPEED)) / (Math.log10(MAX_SPEED) - Math.log10(MIN_SPEED));
    }

    public static double levelToSpeed(double level) {
        double l = Math.max(0, Math.min(1, level));
        double log = Math.log10(MIN_SPEED) + l * (Math.log10(MAX_SPEED) - Math.log10(MIN_SPEED));
        // Rounded to one decimal; e.g. level 0.75 gives 10^0.5 ≈ 3.162, stored as 3.2, and near
        // the bottom nearby levels round to the same speed.
        return Math.round(Math.pow(10, log) * 10) / 10.0;
    }

    private float xOf(double p) {
        // Maps progress 0..1 across the padded width; e.g. padding 10 on each side of a 220-px
        // view puts 0.5 at 110.
        return (float) (getPaddingLeft() + p * (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private float yOf(double speed) {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Inverted because screen y grows downward, which puts the fastest speed at the top.
        return (float) (getPaddingTop() + (1 - speedToLevel(speed)) * h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At least 1, so the divisions below never use zero on a view that has not been laid out.
        int w = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        int h = Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom());
        // Touch x as a position 0..1, clamped so drags past the edges pin to the start or the end.
        double p = Math.max(0, Math.min(1, (event.getX() - getPaddingLeft()) / w));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingKey = null;
                // Hit box of 24 dp each way around a point; when points overlap, the first in
                // position order wins.
                float slop = 24 * getResources().getDisplayMetrics().density;
                for (Map.Entry<Double, Double> e : points.entrySet()) {
                    if (Math.abs(xOf(e.getKey()) - event.getX()) < slop && Math.abs(yOf(e.getValue()) - event.getY()) < slop) {
                        draggingKey = e.getKey();
                        break;
                    }
                }
                if (listener != null && draggingKey != null)
                    listener.onDragStart();
                // A touch that misses every point moves the play line at once.
                if (draggingKey == null)
                    scrollTo(p);
                // Keeps parent views, such as scroll containers, from taking over the gesture
                // mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingKey != null) {
                    // Only the speed changes, so the point moves vertically; e.g. a touch a
                    // quarter of the way down gives level 0.75 and speed 3.2.
                    points.put(draggingKey, levelToSpeed(1 - (event.getY() - getPaddingTop()) / h));
                    invalidate();
                } else {
                    scrollTo(p);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a finished drag reports, with a copy of the map; play-line moves were
                // already reported while moving.
                if (draggingKey != null && listener != null)
                    listener.onSpeedListChanged(getSpeedList());
                draggingKey = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(double p) {
        // setProgress clamps and redraws, so the listener gets the clamped value with byTouch
        // true.
        setProgress(p);
        if (listener != null)
            listener.onScrollChanged(progress, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Copied into a list so each segment can read its previous point by index.
        ArrayList<Map.Entry<Double, Double>> list = new ArrayList<>(points.entrySet());
        // Empty only before setSpeed has run.
        if (list.isEmpty())
            return;
        Path path = new Path();
        path.moveTo(xOf(list.get(0).getKey()), yOf(list.get(0).getValue()));
        for (int i = 1; i < list.size(); i++) {
            float x0 = xOf(list.get(i - 1).getKey());
            float y0 = yOf(list.get(i - 1).getValue());
            float x1 = xOf(list.get(i).getKey());
            float y1 = yOf(list.get(i).getValue());
            float mx = (x0 + x1) / 2;
            // Both control points sit at the horizontal midpoint, one at each end's height, so
            // each segment leaves and meets its points flat and stays between their two heights.
            path.cubicTo(mx, y0, mx, y1, x1, y1);
        }
        canvas.drawPath(path, linePaint);
        // The points are drawn after the path so they sit on top, with a 6 dp radius.
        float r = 6 * getResources().getDisplayMetrics().density;
        for (Map.Entry<Double, Double> e : list)
            canvas.drawCircle(xOf(e.getKey()), yOf(e.getValue()), r, pointPaint);
        // The play line spans the full view height, padding included.
        canvas.drawLine(xOf(progress), 0, xOf(progress), getHeight(), linePaint);
    }
}
