/*
 * Draws a mask outline and a round handle over a video area centred in this view, and turns
 * touches into changes of the mask's position, scale, rotation and blur. setMaskParams loads the
 * whole state and redraws. onDraw builds the shape at base size times scale, moves it onto the
 * centre pixel from centerPxX/centerPxY, rotates it about that point and strokes it. onTouchEvent
 * picks a mode on the first finger (move or blur handle) or the second (pinch), and edits the
 * shared fields on each move. Live changes go out through notifyMoving or onMaskBlurChanged, and
 * the final values go out once on lift or cancel.
 */
package com.soldaza.phone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.mask.ShapePaths;

/**
 * The outline of a clip's mask over the player (shapes from ShapePaths, type 1 line to 7 star).
 * One finger moves it, two fingers scale and rotate it, a drag on the handle under it changes
 * the feather (blur 0..1). Positions are reported as fractions of the video area, scales as
 * factors of the base size.
 */
public class MaskView extends View {

    public interface OnMaskChangeListener {
        /**
         * This view always passes false for playback.
         */
        void onMaskTouchEnd(boolean playback, float positionX, float positionY, float scaleX, float scaleY, float rotation);

        void onMaskBlurChanged(float blur);

        void onMaskMoving(float positionX, float positionY, float scaleX, float scaleY, float rotation);
    }

    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix matrix = new Matrix();
    public OnMaskChangeListener listener;
    /**
     * 0 means no mask: onDraw draws nothing and onTouchEvent lets every event through.
     */
    public int maskType;
    public int maskWidth;
    public int maskHeight;
    /**
     * The mask's pixel size at scale 1; the drawn size is this times scaleX/scaleY.
     */
    public int baseWidth;
    public int baseHeight;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float rotation;
    /**
     * Centre as fractions of the video area, 0.5 being the middle. Drags add to it without
     * clamping, so it can leave 0..1.
     */
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    /**
     * Pixel size of the video area, taken to be centred in this view. Drags divide by these, so
     * touches are ignored while either is 0.
     */
    public int projectWidth;
    public int projectHeight;
    /**
     * Kept in 0..1 only by handle drags; setMaskParams stores whatever it is given.
     */
    public float blur;

    /**
     * 0 idle, 1 moving, 2 pinching, 3 dragging the blur handle.
     */
    public int touchMode;
    public float lastX;
    public float lastY;
    /**
     * Pinch baselines taken when the second finger lands; each move computes from them, so
     * rounding does not build up across moves.
     */
    public float startSpan;
    public float startAngle;
    public float startScaleX;
    public float startScaleY;
    public float startRotation;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        outlinePaint.setColor(Color.parseColor("#FFC53D"));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1.5f * density);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    public void setOnMovingListener(OnMaskChangeListener listener) {
        this.listener = listener;
    }

    public void setMaskMenuType(int maskType) {
        this.maskType = maskType;
        invalidate();
    }

    public void setMaskParams(int maskWidth, int maskHeight, int baseWidth, int baseHeight, float scaleX, float scaleY,
                              float rotation, float centerX, float centerY, int projectWidth, int projectHeight, float blur) {
        this.maskWidth = maskWidth;
        this.maskHeight = maskHeight;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.centerX = centerX;
        this.centerY = centerY;
        this.projectWidth = projectWidth;
        this.projectHeight = projectHeight;
        this.blur = blur;
        invalidate();
    }

    public float centerPxX() {
        // Left margin of the centred area plus the fraction: in a 1080 px wide view with a 960 px
        // area the margin is 60, so centerX 0.5 gives 60 + 480 = 540.
        return (getWidth() - projectWidth) / 2f + centerX * projectWidth;
    }

    public float centerPxY() {
        return (getHeight() - projectHeight) / 2f + centerY * projectHeight;
    }

    public float handleY() {
        // 24dp below the bottom of the unrotated scaled mask. Rotation is ignored, so the handle
        // stays straight under the centre. Example: baseHeight 200, scaleY 1.5 gives a half height
        // of 150 px, plus 24dp.
        return centerPxY() + baseHeight * scaleY / 2f + 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskType == 0 || baseWidth <= 0 || baseHeight <= 0) {
            return;
        }
        // Floored at 1 px so the shape is never built with a zero size; 200 * 0.004 = 0.8
        // truncates to 0 and becomes 1.
        int w = Math.max(1, (int) (baseWidth * scaleX));
        int h = Math.max(1, (int) (baseHeight * scaleY));
        Path path = ShapePaths.buildShape(maskType, w, h, Math.min(w, h), 0);
        matrix.reset();
        // Translate first, then rotate about the centre pixel, so the shape turns in place;
        // reversing the order would swing it around a different pivot.
        matrix.postTranslate(centerPxX() - w / 2f, centerPxY() - h / 2f);
        matrix.postRotate(rotation, centerPxX(), centerPxY());
        path.transform(matrix);
        canvas.drawPath(path, outlinePaint);
        canvas.drawCircle(centerPxX(), handleY(), 8 * getResources().getDisplayMetrics().density, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the events to views underneath, and also keeps the drag divisions
        // below from dividing by zero.
        if (maskType == 0 || projectWidth <= 0 || projectHeight <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float radius = 24 * getResources().getDisplayMetrics().density;
                // A 48dp square around the handle starts a blur drag; anywhere else starts a move.
                touchMode = Math.abs(event.getX() - centerPxX()) < radius && Math.abs(event.getY() - handleY()) < radius ? 3 : 1;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger takes baselines; a third finger does not reset them.
                if (event.getPointerCount() == 2) {
                    touchMode = 2;
                    startSpan = span(event);
                    startAngle = angle(event);
                    startScaleX = scaleX;
                    startScaleY = scaleY;
                    startRotation = rotation;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Pixel delta over area size: a 96 px drag across a 960 px wide area adds 0.1.
                    centerX += (event.getX() - lastX) / projectWidth;
                    centerY += (event.getY() - lastY) / projectHeight;
                    lastX = event.getX();
                    lastY = event.getY();
                    notifyMoving();
                } else if (touchMode == 2 && event.getPointerCount() >= 2 && startSpan > 0) {
                    // The span ratio scales both axes alike, keeping the aspect: span 100 to 150
                    // gives 1.5, so scaleX 1 becomes 1.5.
                    float factor = span(event) / startSpan;
                    scaleX = startScaleX * factor;
                    scaleY = startScaleY * factor;
                    rotation = startRotation + angle(event) - startAngle;
                    notifyMoving();
                } else if (touchMode == 3) {
                    // Dragging down raises blur and dragging up lowers it. A drag of half the area
                    // height adds 0.5, and the result is clamped to 0..1.
                    blur = Math.max(0f, Math.min(1f, blur + (event.getY() - lastY) / projectHeight));
                    lastY = event.getY();
                    invalidate();
                    if (listener != null) {
                        listener.onMaskBlurChanged(blur);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting one of two fingers goes to the default branch instead, so mode 2 stays
                // on and single-finger moves do nothing until every finger is up.
                touchMode = 0;
                if (listener != null) {
                    // Sent once per gesture whatever the mode, including blur drags and plain
                    // taps.
                    listener.onMaskTouchEnd(false, centerX, centerY, scaleX, scaleY, rotation);
                }
                return true;
            default:
                return true;
        }
    }

    public void notifyMoving() {
        invalidate();
        if (listener != null) {
            listener.onMaskMoving(centerX, centerY, scaleX, scaleY, rotation);
        }
    }

    /**
     * Distance between pointer indices 0 and 1.
     */
    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(MotionEvent event) {
        // Angle in degrees of the line from pointer 0 to pointer 1. Screen y points down, so
        // clockwise is positive, matching Matrix.postRotate.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
