/*
 * Draws a rotated selection frame around the edited clip, with optional corner dots and child text
 * frames, and maps touches to moving, pinch-scaling and rotating the box, delete and copy taps,
 * and child selection. setBoxLayout sets the box's pixel size, the player size, scale, angle and
 * centre. centerPxX/centerPxY turn the centre fraction and the optional offset into view pixels,
 * and onDraw, getPoints, childRect, unrotate and the hit tests all build on them. ACTION_DOWN
 * picks the mode, a second finger switches to a pinch with a snapshot of scale, angle and size,
 * and moves only change the shared fields and redraw. Listeners hear the start on a move's first
 * touch and the end on lift or cancel.
 */
package com.soldaza.phone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The selection box drawn over the player around the clip being edited (media, text, sticker).
 * Its centre is kept as a fraction of the player, its size in pixels, its scale and angle as the
 * clip's. One finger moves it, two fingers scale (within the scale range) and rotate it; a tap
 * on the top-left dot deletes, on the bottom-right dot copies, on a child box selects that text.
 * Each gesture reports its start and end with the box's centre, size, scale, angle and padding.
 */
public class PlayerEditBoxView extends View {

    public interface OnMovingListener {
        /**
         * sx and sy both carry the one uniform scale; padding is the pixel gap between the box and
         * the drawn frame.
         */
        void onMoveStart(float x, float y, float width, float height, float sx, float sy, float degree, float padding);

        void onMoveEnd(float x, float y, float width, float height, float sx, float sy, float degree, float padding);
    }

    public interface OnDeleteOrCopyListener {
        void onCopy();

        void onDelete();
    }

    public interface OnValueChangeListener {
        void onTextIndexChanged(int index);
    }

    public final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint childPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10dp; the dots are drawn at this radius, and near() hit-tests a square reaching twice this
     * far each way (40dp across).
     */
    public final float dotRadius;
    /**
     * 4dp added on every side, so the frame, and the dots on its corners, sit just outside the
     * clip's box.
     */
    public final float padding;

    public OnMovingListener movingListener;
    public OnDeleteOrCopyListener deleteOrCopyListener;
    public OnValueChangeListener valueChangeListener;

    public boolean templateMode;
    public boolean themeMode;
    public boolean needShowEditInput;
    public boolean needShowChild;
    public boolean leftTopDot;
    public boolean rightBottomDot;
    /**
     * When set, drags snap each centre axis to 0.5 while within 0.01 of it.
     */
    public boolean borderAdsorption;
    /** Only the child boxes are outlined (set until the next setBoxLayout). */
    public boolean onlyChildBorder;
    public String input;
    /**
     * Limits pinch scaling only; setBoxLayout stores any scale it is given.
     */
    public float minScale = 0.1f;
    public float maxScale = 10f;

    /**
     * Box size in pixels at the current scale; a pinch rescales it along with scale.
     */
    public int boxWidth;
    public int boxHeight;
    public int playerWidth;
    public int playerHeight;
    public float scale;
    public float baseScale = 1f;
    public float angle;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    /**
     * A shift in player fractions added to the centre for drawing and hit tests. The centre
     * reported to listeners does not include it.
     */
    public android.graphics.PointF centerOffset;

    /**
     * Loops also stop at the end of childSizes, so a count larger than the list is harmless.
     */
    public int childCount;
    public List<PointF> childSizes = new ArrayList<>();
    /**
     * Entries that are PointF give a child's centre as fractions of the unpadded box; other
     * entries, or a missing one, centre the child on the box.
     */
    public List<?> childCenters;
    public List<?> childScales;
    public List<?> childAngles;
    public float childBgScale;

    public double realCenterX;
    public double realCenterY;
    public float realScale;
    public float realAngle;
    public boolean keyFrameMode;

    /**
     * 0 idle, 1 moving, 2 pinching, 3 pressed the delete dot, 4 pressed the copy dot.
     */
    public int touchMode;
    public float lastX;
    public float lastY;
    public float startSpan;
    public float startAngle;
    public float startScale;
    public float startBoxAngle;
    public int startBoxWidth;
    public int startBoxHeight;
    /**
     * Unsnapped centre built up from drags. Snapping writes only centerX/centerY, so once the
     * finger leaves the 0.01 band the true position comes back instead of staying stuck at 0.5.
     */
    private float rawCenterX;
    private float rawCenterY;

    public PlayerEditBoxView(Context context) {
        this(context, null);
    }

    public PlayerEditBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 10 * density;
        padding = 4 * density;
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(1.5f * density);
        // Copies boxPaint's stroke settings and then swaps in a translucent white, so it must run
        // after boxPaint is set up.
        childPaint.set(boxPaint);
        childPaint.setColor(Color.parseColor("#99FFFFFF"));
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnMovingListener(OnMovingListener movingListener) {
        this.movingListener = movingListener;
    }

    public void setOnDeleteOrCopyListener(OnDeleteOrCopyListener deleteOrCopyListener) {
        this.deleteOrCopyListener = deleteOrCopyListener;
    }

    public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public void setTemplateMode(boolean templateMode) {
        this.templateMode = templateMode;
    }

    public void setThemeMode(boolean themeMode) {
        this.themeMode = themeMode;
    }

    public void setNeedShowEditInput(boolean needShowEditInput) {
        this.needShowEditInput = needShowEditInput;
    }

    public void setNeedShowChild(boolean needShowChild) {
        this.needShowChild = needShowChild;
        invalidate();
    }

    public void setLeftTopDot(boolean leftTopDot) {
        this.leftTopDot = leftTopDot;
    }

    public void setRightBottomDot(boolean rightBottomDot) {
        this.rightBottomDot = rightBottomDot;
    }

    public void setBorderAdsorption(boolean borderAdsorption) {
        this.borderAdsorption = borderAdsorption;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /**
     * Places the box: viewWidth/viewHeight are this view's size, boxWidth/boxHeight the box in
     * pixels at scale, the player's size, then the clip's scale, angle and centre (fractions of
     * the player); offset shifts the shown centre (text templates), or null.
     */
    public void setBoxLayout(int viewWidth, int viewHeight, int boxWidth, int boxHeight, int playerWidth, int playerHeight,
                             float scale, float angle, float centerX, float centerY, android.graphics.PointF offset) {
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        // A player size of 0 or less falls back to the view size, so centre maths and drag
        // divisions have a non-zero base.
        this.playerWidth = playerWidth > 0 ? playerWidth : viewWidth;
        this.playerHeight = playerHeight > 0 ? playerHeight : viewHeight;
        this.scale = scale;
        this.baseScale = scale > 0 ? scale : 1f;
        this.angle = angle;
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerOffset = offset;
        // Each new layout shows the main frame again.
        this.onlyChildBorder = false;
        invalidate();
    }

    public void setOnlyShowChildBorder() {
        this.onlyChildBorder = true;
        invalidate();
    }

    public void setChildBoxes(int childCount, ArrayList<PointF> childSizes, List<?> centers, List<?> scales, List<?> angles, float bgScale) {
        this.childCount = childCount;
        // Null becomes an empty list, so the loops and childRect can index it.
        this.childSizes = childSizes == null ? new ArrayList<>() : childSizes;
        this.childCenters = centers;
        this.childScales = scales;
        this.childAngles = angles;
        this.childBgScale = bgScale;
        invalidate();
    }

    /**
     * The clip's own transform, and with keyFrame true the key frame's transform at the playhead.
     */
    public void setRealParameter(double centerX, double centerY, float scale, float angle,
                                 double keyCenterX, double keyCenterY, double keyScale, double keyAngle, boolean keyFrame) {
        // keyFrame picks which transform is kept; the other one is dropped.
        this.keyFrameMode = keyFrame;
        this.realCenterX = keyFrame ? keyCenterX : centerX;
        this.realCenterY = keyFrame ? keyCenterY : centerY;
        this.realScale = keyFrame ? (float) keyScale : scale;
        this.realAngle = keyFrame ? (float) keyAngle : angle;
    }

    public float getRealScale() {
        return realScale;
    }

    public float getAngle() {
        return angle;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float centerPxX() {
        // Same centring as the video area: view 1080, player 960, centerX 0.25 gives 60 + 240 =
        // 300, then the offset fraction times 960 is added.
        float x = (getWidth() - playerWidth) / 2f + centerX * playerWidth;
        return centerOffset == null ? x : x + centerOffset.x * playerWidth;
    }

    public float centerPxY() {
        float y = (getHeight() - playerHeight) / 2f + centerY * playerHeight;
        return centerOffset == null ? y : y + centerOffset.y * playerHeight;
    }

    /**
     * The box's four corners on screen, clockwise from the top left.
     */
    public List<PointF> getPoints() {
        // Padded corners around the origin, clockwise from top left; rotating first and then
        // translating turns the box about its own centre.
        float[] pts = {
                -boxWidth / 2f - padding, -boxHeight / 2f - padding,
                boxWidth / 2f + padding, -boxHeight / 2f - padding,
                boxWidth / 2f + padding, boxHeight / 2f + padding,
                -boxWidth / 2f - padding, boxHeight / 2f + padding};
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        matrix.postTranslate(centerPxX(), centerPxY());
        matrix.mapPoints(pts);
        return new ArrayList<>(Arrays.asList(new PointF(pts[0], pts[1]), new PointF(pts[2], pts[3]),
                new PointF(pts[4], pts[5]), new PointF(pts[6], pts[7])));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (boxWidth <= 0 || boxHeight <= 0) {
            return;
        }
        // Rotating the canvas about the centre lets the frame, children and dots be drawn with
        // axis-aligned coordinates; restore keeps the rotation from reaching later drawing.
        canvas.save();
        canvas.rotate(angle, centerPxX(), centerPxY());
        RectF box = new RectF(centerPxX() - boxWidth / 2f - padding, centerPxY() - boxHeight / 2f - padding,
                centerPxX() + boxWidth / 2f + padding, centerPxY() + boxHeight / 2f + padding);
        if (!onlyChildBorder) {
            canvas.drawRect(box, boxPaint);
        }
        if (needShowChild) {
            for (int i = 0; i < childCount && i < childSizes.size(); i++) {
                canvas.drawRect(childRect(i), childPaint);
            }
        }
        if (leftTopDot) {
            // The dots sit on the padded corners, the same points ACTION_DOWN tests.
            canvas.drawCircle(box.left, box.top, dotRadius, dotPaint);
        }
        if (rightBottomDot) {
            canvas.drawCircle(box.right, box.bottom, dotRadius, dotPaint);
        }
        canvas.restore();
    }

    /** Child text box index around its centre (fractions of the box), unrotated. */
    public RectF childRect(int index) {
        PointF size = childSizes.get(index);
        float cx = centerPxX();
        float cy = centerPxY();
        if (childCenters != null && index < childCenters.size() && childCenters.get(index) instanceof PointF) {
            PointF c = (PointF) childCenters.get(index);
            // c is a fraction of the unpadded box: a 400 px wide box with c.x 0.25 puts the
            // child's centre 100 px from the box's left edge.
            cx = centerPxX() - boxWidth / 2f + c.x * boxWidth;
            cy = centerPxY() - boxHeight / 2f + c.y * boxHeight;
        }
        // Half-size is the child's size times the box's current scale, halved: size.x 200 at scale
        // 1.5 gives 150 px either side of the centre.
        float w = size.x * scale / 2f;
        float h = size.y * scale / 2f;
        return new RectF(cx - w, cy - h, cx + w, cy + h);
    }

    /** (x, y) turned into the box's unrotated frame. */
    public float[] unrotate(float x, float y) {
        float[] pt = {x, y};
        Matrix matrix = new Matrix();
        // Rotating by -angle about the box centre undoes the drawing rotation, so touches can be
        // compared with the unrotated rects and corners.
        matrix.setRotate(-angle, centerPxX(), centerPxY());
        matrix.mapPoints(pt);
        return pt;
    }

    public boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= dotRadius * 2 && Math.abs(y - py) <= dotRadius * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass to views underneath.
        if (boxWidth <= 0 || playerWidth <= 0 || playerHeight <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] p = unrotate(event.getX(), event.getY());
                float left = centerPxX() - boxWidth / 2f - padding;
                float top = centerPxY() - boxHeight / 2f - padding;
                float right = centerPxX() + boxWidth / 2f + padding;
                float bottom = centerPxY() + boxHeight / 2f + padding;
                // The delete dot is tested before the copy dot, so a touch near both counts as
                // delete.
                if (leftTopDot && near(p[0], p[1], left, top)) {
                    touchMode = 3;
                    return true;
                }
                if (rightBottomDot && near(p[0], p[1], right, bottom)) {
                    touchMode = 4;
                    return true;
                }
                // Any other touch, inside the box or not, starts a move.
                touchMode = 1;
                rawCenterX = centerX;
                rawCenterY = centerY;
                lastX = event.getX();
                lastY = event.getY();
                // Reports the state from before any change in this gesture.
                notifyMoveStart();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    touchMode = 2;
                    startSpan = span(event);
                    startAngle = touchAngle(event);
                    startScale = scale;
                    startBoxAngle = angle;
                    startBoxWidth = boxWidth;
                    startBoxHeight = boxHeight;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Pixel delta over player size: 48 px across a 960 px player adds 0.05.
                    rawCenterX += (event.getX() - lastX) / playerWidth;
                    rawCenterY += (event.getY() - lastY) / playerHeight;
                    centerX = rawCenterX;
                    centerY = rawCenterY;
                    if (borderAdsorption) {
                        // Example: raw 0.505 is shown as 0.5, while raw 0.52 stays 0.52.
                        centerX = Math.abs(rawCenterX - 0.5f) < 0.01f ? 0.5f : rawCenterX;
                        centerY = Math.abs(rawCenterY - 0.5f) < 0.01f ? 0.5f : rawCenterY;
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                } else if (touchMode == 2 && event.getPointerCount() >= 2 && startSpan > 0) {
                    float factor = span(event) / startSpan;
                    // The clamped scale drives the box size, so size and scale stay in step: with
                    // startScale 1 and factor 12, scale stops at 10 and the box grows tenfold.
                    float newScale = Math.max(minScale, Math.min(maxScale, startScale * factor));
                    // A start scale of 0 gives a ratio of 1, leaving the box size unchanged
                    // instead of dividing by zero.
                    float applied = startScale > 0 ? newScale / startScale : 1f;
                    scale = newScale;
                    // Computed from the snapshot each time, so integer truncation does not build
                    // up across moves.
                    boxWidth = (int) (startBoxWidth * applied);
                    boxHeight = (int) (startBoxHeight * applied);
                    angle = startBoxAngle + touchAngle(event) - startAngle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Delete or copy fire on lift only when the press began on that dot; moves in
                // between are ignored.
                if (touchMode == 3 && deleteOrCopyListener != null) {
                    deleteOrCopyListener.onDelete();
                } else if (touchMode == 4 && deleteOrCopyListener != null) {
                    deleteOrCopyListener.onCopy();
                } else if (touchMode == 1 || touchMode == 2) {
                    // Child selection uses the lift point and runs after moves and pinches too,
                    // before the end is reported.
                    selectChildAt(event.getX(), event.getY());
                    notifyMoveEnd();
                }
                touchMode = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel reports the end but never selects a child, deletes or copies.
                if (touchMode == 1 || touchMode == 2) {
                    notifyMoveEnd();
                }
                touchMode = 0;
                return true;
            default:
                // Lifting one of two fingers lands here, so mode 2 stays on and single-finger
                // moves do nothing until every finger is up.
                return true;
        }
    }

    public void selectChildAt(float x, float y) {
        // Needs the children shown and someone to tell.
        if (!needShowChild || valueChangeListener == null) {
            return;
        }
        float[] p = unrotate(x, y);
        for (int i = 0; i < childCount && i < childSizes.size(); i++) {
            // The first child in index order that contains the point wins.
            if (childRect(i).contains(p[0], p[1])) {
                valueChangeListener.onTextIndexChanged(i);
                return;
            }
        }
    }

    public void notifyMoveStart() {
        if (movingListener != null) {
            // The single scale is sent as both sx and sy.
            movingListener.onMoveStart(centerX, centerY, boxWidth, boxHeight, scale, scale, angle, padding);
        }
    }

    public void notifyMoveEnd() {
        if (movingListener != null) {
            movingListener.onMoveEnd(centerX, centerY, boxWidth, boxHeight, scale, scale, angle, padding);
        }
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float touchAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
