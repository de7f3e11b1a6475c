/*
 * Shows a crop frame over content centred in the view and lets one finger drag it, while pinches
 * are passed to the listener as zoom factors. setCropState (which layoutCrop and updateLayout call
 * unchanged) or applyFormat set the crop in centre form; onDraw turns that into pixels using
 * left() and top(). In onTouchEvent the ScaleGestureDetector sees each event first; while it
 * reports a pinch, drag handling is skipped. Otherwise a move shifts the centre, clamped so the
 * frame stays inside the content. Zoom and rotation are only stored and handed back in callbacks;
 * drawing never applies them.
 */
package com.soldaza.phone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.soldaza.phone.ui.edit.clip.edit.BraviNixFormat;

/**
 * The crop frame drawn over a preview. The crop is kept in center form (x, y the centre, width,
 * height), in 0..1 units of the content, which is shown centred at contentWidth x contentHeight
 * inside a viewWidth x viewHeight area. Dragging moves the frame; the listener hears the moves
 * and the end of each gesture.
 */
public class MediaCropView extends View {

    /** Crop callbacks; every one is optional (zoom, rotation in radians, then the centre rect). */
    public interface CropListener {
        /**
         * On each drag move this fires first, then onCropRectChanging, both with the same values.
         */
        default void onCropMoving(float zoom, float rotation, float x, float y, float width, float height) {
        }

        default void onCropRectChanging(float zoom, float rotation, float x, float y, float width, float height) {
        }

        /**
         * notifyEnd calls this, then onCropRectUpdated, then onCropEnd, with the same values.
         */
        default void onCropFinished(float zoom, float rotation, float x, float y, float width, float height) {
        }

        default void onCropRectUpdated(float zoom, float rotation, float x, float y, float width, float height) {
        }

        default void onCropEnd(float zoom, float rotation, float x, float y, float width, float height) {
        }

        /** Pinch steps: the factor since the last step (twice, or with the focus y). */
        default void onZoom(float factorX, float factorY) {
        }

        default void onZoomChanging(float factor, float focusY) {
        }

        /** The pinch's last factor when the fingers lift. */
        default void onZoomFinished(float factor, float focusY) {
        }
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private CropListener listener;
    /**
     * Holds the factor from the latest onScale. The detector's factor is relative to the previous
     * scale event, so this is a per-step ratio, not a running total. It is never reset, so a pinch
     * that ends without any onScale reports the previous pinch's last factor, or 1 the first time.
     */
    private float lastZoomFactor = 1f;
    /**
     * Built in a field initializer, which runs after View's constructor, so getContext() already
     * returns the context.
     */
    private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            lastZoomFactor = detector.getScaleFactor();
            if (listener != null) {
                // The same factor is sent for both axes.
                listener.onZoom(lastZoomFactor, lastZoomFactor);
                listener.onZoomChanging(lastZoomFactor, detector.getFocusY());
            }
            // Returning true makes the detector take this event as the new baseline, which is why
            // each factor is a step ratio.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (listener != null) {
                listener.onZoomFinished(lastZoomFactor, detector.getFocusY());
            }
        }
    });
    /**
     * Pixel size of the content; while either is 0 nothing is drawn and touches are not taken.
     */
    private float contentWidth;
    private float contentHeight;
    private float viewWidth;
    private float viewHeight;
    /**
     * Centre 0.5, 0.5 with size 1 x 1 covers the whole content.
     */
    private float cropX = 0.5f;
    private float cropY = 0.5f;
    private float cropWidth = 1f;
    private float cropHeight = 1f;
    private float zoom = 1f;
    private float rotation;
    private BraviNixFormat format = BraviNixFormat.FORMAT_RESET;
    private float lastX;
    private float lastY;

    public MediaCropView(Context context) {
        this(context, null);
    }

    public MediaCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /** Lays out the content and the crop (centre form) with the zoom, rotation and format. */
    public void setCropState(float contentWidth, float contentHeight, float viewWidth, float viewHeight,
                             float x, float y, float width, float height, float zoom, float rotation,
                             BraviNixFormat format) {
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.cropX = x;
        this.cropY = y;
        // A size of 0 or less means the full size, and anything above 1 is cut to 1. The centre is
        // stored unclamped.
        this.cropWidth = width <= 0 ? 1f : Math.min(1f, width);
        this.cropHeight = height <= 0 ? 1f : Math.min(1f, height);
        this.zoom = zoom;
        this.rotation = rotation;
        // A null format keeps the previous one.
        if (format != null) {
            this.format = format;
        }
        invalidate();
    }

    public void layoutCrop(float contentWidth, float contentHeight, float viewWidth, float viewHeight,
                           float x, float y, float width, float height, float zoom, float rotation,
                           BraviNixFormat format) {
        setCropState(contentWidth, contentHeight, viewWidth, viewHeight, x, y, width, height, zoom, rotation, format);
    }

    public void updateLayout(float contentWidth, float contentHeight, float viewWidth, float viewHeight,
                             float x, float y, float width, float height, float zoom, float rotation,
                             BraviNixFormat format) {
        setCropState(contentWidth, contentHeight, viewWidth, viewHeight, x, y, width, height, zoom, rotation, format);
    }

    /**
     * Fits the largest crop of the format's ratio into the content, centred (or the whole content
     * for FORMAT_RESET/FORMAT_FREE), and reports it when notify is set.
     */
    public void applyFormat(boolean notify, BraviNixFormat format) {
        this.format = format == null ? BraviNixFormat.FORMAT_RESET : format;
        cropX = 0.5f;
        cropY = 0.5f;
        cropWidth = 1f;
        cropHeight = 1f;
        // A format width of 0 or less, or an unknown content size, keeps the full crop.
        if (this.format.getWidth() > 0 && contentWidth > 0 && contentHeight > 0) {
            float ratio = (float) this.format.getWidth() / this.format.getHeight();
            float contentRatio = contentWidth / contentHeight;
            // The side that is too long for the ratio shrinks. For 1:1 on 1600x900 content, ratio
            // 1 < 1.778, so cropWidth = 1 / 1.778 = 0.5625, which is 900 px, a square. For 16:9 on
            // square content, cropHeight = 1 / 1.778 = 0.5625.
            if (ratio > contentRatio) {
                cropHeight = contentRatio / ratio;
            } else {
                cropWidth = ratio / contentRatio;
            }
        }
        invalidate();
        if (notify) {
            // Sends the end callbacks as if a gesture had just finished.
            notifyEnd();
        }
    }

    private float left() {
        // Before layout getWidth() is 0, so the viewWidth given to setCropState is used instead.
        // Example: view 1080, content 900 gives a left edge of 90.
        return (getWidth() > 0 ? getWidth() : viewWidth) / 2f - contentWidth / 2f;
    }

    private float top() {
        return (getHeight() > 0 ? getHeight() : viewHeight) / 2f - contentHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        // Centre minus half the size, in fractions, times the content pixels: cropX 0.5 with width
        // 0.5625 on 1600 px content gives 0.21875 * 1600 = 350 px from the content's left edge.
        float l = left() + (cropX - cropWidth / 2f) * contentWidth;
        float t = top() + (cropY - cropHeight / 2f) * contentHeight;
        frame.set(l, t, l + cropWidth * contentWidth, t + cropHeight * contentHeight);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentWidth <= 0 || contentHeight <= 0) {
            return false;
        }
        // The detector gets every event, including those the drag code also uses.
        scaleDetector.onTouchEvent(event);
        // lastX/lastY are not updated while a pinch runs; ACTION_POINTER_UP rebases them on the
        // finger that stays, so the next drag does not jump.
        if (scaleDetector.isInProgress()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = (event.getX() - lastX) / contentWidth;
                float dy = (event.getY() - lastY) / contentHeight;
                lastX = event.getX();
                lastY = event.getY();
                // The clamp keeps the frame inside the content: with width 0.5625 the centre stays
                // in 0.28125..0.71875, and a full-width crop is pinned at 0.5.
                cropX = clamp(cropX + dx, cropWidth / 2f, 1f - cropWidth / 2f);
                cropY = clamp(cropY + dy, cropHeight / 2f, 1f - cropHeight / 2f);
                invalidate();
                if (listener != null) {
                    listener.onCropMoving(zoom, rotation, cropX, cropY, cropWidth, cropHeight);
                    listener.onCropRectChanging(zoom, rotation, cropX, cropY, cropWidth, cropHeight);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // If pointer 0 lifted, follow pointer 1; otherwise follow pointer 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifyEnd();
                return true;
            default:
                // Other actions, ACTION_POINTER_DOWN among them, go to View's default handling.
                return super.onTouchEvent(event);
        }
    }

    private void notifyEnd() {
        if (listener != null) {
            listener.onCropFinished(zoom, rotation, cropX, cropY, cropWidth, cropHeight);
            listener.onCropRectUpdated(zoom, rotation, cropX, cropY, cropWidth, cropHeight);
            listener.onCropEnd(zoom, rotation, cropX, cropY, cropWidth, cropHeight);
        }
    }

    private static float clamp(float v, float min, float max) {
        // When the range is empty (crop larger than the content) the centre falls back to 0.5.
        return min > max ? 0.5f : Math.max(min, Math.min(max, v));
    }
}
