/*
 * Defines the base for drawing one timeline clip: it fills the clip's body, draws its trim handles
 * or drag border, and hit-tests the handle strips for touches. A subclass fills in the abstract
 * drawing methods and may widen the drawn area through the padding getters. drawContent computes
 * drawRect and picks one of the three abstract draw methods by drawMode. drawFrame then reuses
 * that drawRect, so it must run after drawContent. The handle width follows a single static
 * progress value that the nested ProgressAnimator writes, and every ClipView instance reads that
 * same value.
 */
package com.cydalin.ui;

import com.soldaza.R;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ICopying;

import util.ScreenUtils;

import java.util.List;
import java.util.Map;

/**
 * 片段视图，负责绘制和触摸反馈
 */
public abstract class ClipView implements ICopying {

    /**
     * Shared by every instance; drawHandles sets it on the shared paint to punch the inner hole
     * and resets it to null afterwards.
     */
    public static final Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /**
     * Static, so one value is shared by all clip views. The animator writes it, and drawHandles
     * and the early returns in animateIn/animateOut read it.
     */
    public static float animationProgress = 0.0f;

    public Context context;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect drawRect = new Rect();
    public final Path clipPath = new Path();
    public final Path borderPath = new Path();
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each view owns its own animator, but the animator reports its values through the static
     * animationProgress.
     */
    public final ProgressAnimator animator = new ProgressAnimator();
    /**
     * Must be set through setBounds before hitTestLeft, hitTestRight or getExpandedBounds run,
     * since those read it without a null check.
     */
    public Rect bounds;
    public Rect contentBounds;
    //是否选中
    public boolean selected;
    //是否可以修剪
    public boolean trimmable;

    //绘制编辑区域的边框
    public boolean showBorder;

    /**
     * While true, both hit tests return false, so neither trim handle can be grabbed.
     */
    public boolean touchDisabled = false;
    public Clip clip;
    public int clipIndex;

    public int drawMode; //绘制的模式，0=naught 1=full, 2=dense
    public float cornerRadius;
    public final float handleWidth;
    public final float handleHeight;
    public final float signWidth;
    public final float signHeight;
    public int handleBackgroundColor;
    public int signColor;
    public final float dragBorderWidth;
    public int dragBorderColor;
    /**
     * Inset applied on every side of the preview rect in drawContent before the subclass padding
     * widens it again.
     */
    public int padding = 1;
    public boolean highlighted;
    public TimeLineView timeLineView;
    public int strokeWidth;
    public int arrowSize;

    public static float getAnimationProgress() {
        return animationProgress;
    }

    public static float setAnimationProgress(float progress) {
        return animationProgress = progress;
    }

    /**
     * Reads every size and colour from resources once. Only cornerRadius and the colours stay
     * mutable afterwards; the handle, sign and drag-border widths are final.
     */
    public ClipView(Context context) {
        this.context = context;

        // EVEN_ODD makes overlapping sub-paths cancel out, leaving holes where they overlap.
        this.clipPath.setFillType(Path.FillType.EVEN_ODD);
        this.borderPath.setFillType(Path.FillType.EVEN_ODD);

        Resources resources = context.getResources();

        this.cornerRadius = resources.getDimension(R.dimen.clip_width_clip_radius);

        this.handleWidth = resources.getDimension(R.dimen.clip_width_selector_horizontal);
        this.handleHeight = resources.getDimension(R.dimen.clip_width_selector_vertical);

        this.signWidth = resources.getDimension(R.dimen.clip_width_selector_sign_width);
        this.signHeight = resources.getDimension(R.dimen.clip_width_selector_sign_height);

        this.handleBackgroundColor = ContextCompat.getColor(context, R.color.clip_selector_background);
        this.signColor = ContextCompat.getColor(context, R.color.clip_selector_sign);

        this.dragBorderWidth = resources.getDimension(R.dimen.clip_width_drag_border);
        this.dragBorderColor = ContextCompat.getColor(context, R.color.clip_drag_border);

        this.strokeWidth = ScreenUtils.dpToPx(context, 1);
        this.arrowSize = ScreenUtils.dpToPx(context, 3);
    }

    /**
     * Accepts touches on a strip that reaches outward from the left edge by handleWidth plus touch
     * slop, and inward by touch slop. For example, with bounds.left=100, slop=16 and
     * handleWidth=20, x must fall in [64,116). Vertically the strip spans bounds.top-16 to
     * bounds.bottom+16.
     */
    public boolean hitTestLeft(float x, float y) {
        if (touchDisabled) {
            return false;
        }

        // Touch slop comes from the platform for this context, so the target scales with screen
        // density.
        float touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        float minLeft = bounds.left - touchSlop - handleWidth;
        float minTop = bounds.top - touchSlop;
        float maxRight = bounds.left + touchSlop;
        float maxBottom = bounds.bottom + touchSlop;

        // The first two comparisons reject an empty or inverted strip before the point is tested.
        // Both ranges include their start and exclude their end.
        return minLeft < maxRight && minTop < maxBottom &&
                x >= minLeft && x < maxRight &&
                y >= minTop && y < maxBottom;
    }

    /**
     * Mirror of hitTestLeft. The strip runs from bounds.right-slop to
     * bounds.right+slop+handleWidth.
     */
    public boolean hitTestRight(float x, float y) {
        if (touchDisabled) {
            return false;
        }

        float touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        float minLeft = bounds.right - touchSlop;
        float minTop = bounds.top - touchSlop;
        float maxRight = bounds.right + touchSlop + handleWidth;
        float maxBottom = bounds.bottom + touchSlop;

        return minLeft < maxRight && minTop < maxBottom &&
                x >= minLeft && x < maxRight &&
                y >= minTop && y < maxBottom;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isTrimmable() {
        return trimmable;
    }

    /**
     * Empty hook a subclass may override. It receives the preview rects and cached thumbnail
     * offsets.
     */
    public void onDrawBefore(Canvas canvas, List<Rect> previewBounds, Map<Integer, List<Float>> cachedThumbnails) {

    }

    public void onDrawAfter(Canvas canvas, List<Rect> previewBounds, Map<Integer, List<Float>> cachedThumbnails) {

    }

    /**
     * Sets drawRect, then draws inside an offscreen layer. Any drawMode other than 1 or 2,
     * including 0, falls through to drawPlaceholder.
     */
    public void drawContent(Canvas canvas, Rect previewTime, int previewLayer, float previewIndex, boolean muxerClip, boolean newClip, int timelineType) {
        // The base padding shrinks the preview rect by 1 on each side, and the subclass padding
        // widens it again. For example, left=50 with padding 1 and getPaddingLeft 0 gives
        // drawRect.left=51.
        drawRect.set(previewTime.left + padding - getPaddingLeft(), previewTime.top + padding - getPaddingTop(), previewTime.right - padding + getPaddingRight(), previewTime.bottom - padding + getPaddingBottom());

        // The layer extends past drawRect by the handle size on each side, so drawing up to that
        // far out is kept when the layer is merged back.
        int layer = canvas.saveLayer(drawRect.left - handleWidth, drawRect.top - handleHeight, drawRect.right + handleWidth, drawRect.bottom + handleHeight, paint);
        textPaint.reset();
        // Clip types 1 and 7 are never drawn highlighted. drawFrame applies the same test.
        boolean highlight = highlighted && clip.getType() != 1 && clip.getType() != 7;
        if (highlight) {
            textPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#80ffffff"), PorterDuff.Mode.MULTIPLY));
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        textPaint.density = displayMetrics.density;
        textPaint.setAntiAlias(true);
        // textPaint was reset above, so no filter or settings from the previous clip carry into
        // this draw.
        if (drawMode == 1) {
            drawClip(canvas, clip, drawRect, previewLayer, previewIndex, muxerClip, newClip, timelineType, textPaint);
        } else if (drawMode == 2) {
            drawClipCompact(canvas, clip, drawRect, previewLayer, previewIndex, muxerClip, newClip, textPaint);
        } else {
            drawPlaceholder(canvas, drawRect, textPaint);
        }

        // Restores to the saved count, which also discards any save the subclass left unbalanced.
        canvas.restoreToCount(layer);

        // Clears any xfermode a subclass left on the shared paint, so later drawing with it blends
        // normally.
        paint.setXfermode(null);
    }

    public abstract void drawPlaceholder(Canvas canvas, Rect bounds, TextPaint textPaint);

    public abstract void drawClip(Canvas canvas, Clip clip, Rect bounds, int previewLayer, float previewIndex, boolean muxerClip, boolean newClip, int timelineType, TextPaint textPaint);

    public abstract void drawClipCompact(Canvas canvas, Clip clip, Rect bounds, int previewLayer, float previewIndex, boolean muxerClip, boolean newClip, TextPaint textPaint);

    /**
     * All four padding getters return 0 here. Overriding them moves drawRect in drawContent and
     * changes getExpandedBounds.
     */
    public int getPaddingLeft() {
        return 0;
    }

    public int getPaddingTop() {
        return 0;
    }

    public int getPaddingRight() {
        return 0;
    }

    public int getPaddingBottom() {
        return 0;
    }

    /**
     * Cancels any running animation and sets the shared progress to 0, which collapses the handles
     * for every view.
     */
    public void cancelAnimation() {
        animator.resetProgress();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setTouchDisabled(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    public interface ProgressListener {

        void onUpdate();
    }

    /**
     * ValueAnimator that moves the static progress between 0 and 1. A reversal partway through
     * continues from the current value instead of jumping to an end.
     */
    public static class ProgressAnimator extends ValueAnimator {

        public ProgressListener listener;
        /**
         * True while the running animation heads toward 0. Both animate methods use it to tell
         * whether a running animation is going the other way.
         */
        public boolean reverse = false;

        public ProgressAnimator() {
            this.addUpdateListener(this::onProgressUpdate);
        }

        /**
         * Replaces the listener on every call. An animation already running forward is left alone.
         */
        public void animateIn(ProgressListener listener) {
            this.listener = listener;

            if (isRunning()) {
                if (reverse) {
                    // The reversed run lasts as long as the outgoing one had played. For example,
                    // after 120 of 200 ms it returns from the current progress to 1 over 120 ms.
                    long currentPlayTime = getCurrentPlayTime();
                    cancel();

                    reverse = false;
                    setFloatValues(ClipView.getAnimationProgress(), 1.0f);
                    setRepeatCount(0);
                    setDuration(currentPlayTime);
                    start();
                }
            } else {
                // From rest, it runs the full 0 to 1 range in 200 ms.
                reverse = false;
                setFloatValues(0.0f, 1.0f);
                setRepeatCount(0);
                setDuration(200);
                start();
            }
        }

        /**
         * Mirror of animateIn: it runs toward 0, and a running forward animation turns around from
         * the current progress.
         */
        public void animateOut(ProgressListener listener) {
            this.listener = listener;

            if (isRunning()) {
                if (!reverse) {
                    long currentPlayTime = getCurrentPlayTime();
                    cancel();

                    reverse = true;
                    setFloatValues(ClipView.getAnimationProgress(), 0.0f);
                    setRepeatCount(0);
                    setDuration(currentPlayTime);
                    start();
                }
            } else {
                reverse = true;
                setFloatValues(1.0f, 0.0f);
                setRepeatCount(0);
                setDuration(200);
                start();
            }
        }

        /**
         * Publishes each frame's value to the shared static before notifying the listener, so the
         * listener's redraw sees the new progress.
         */
        public final void onProgressUpdate(ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();
            setAnimationProgress(progress);

            if (listener != null) {
                listener.onUpdate();
            }
        }

        /**
         * Cancel comes first, so no update frame can overwrite the 0 afterward.
         */
        public void resetProgress() {
            this.cancel();
            setAnimationProgress(0.0f);
        }
    }

    /**
     * Skips starting when the shared progress is already 1, whichever view's animator set it.
     */
    public void animateIn(ProgressListener listener) {
        if (getAnimationProgress() == 1.0f) {
            return;
        }

        animator.animateIn(listener);
    }

    /**
     * Skips starting when the shared progress is already 0.
     */
    public void animateOut(ProgressListener listener) {
        if (getAnimationProgress() == 0.0f) {
            return;
        }

        animator.animateOut(listener);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public void setTimeLineView(TimeLineView timeLineView) {
        this.timeLineView = timeLineView;
    }

    public void setSelectedAndTrimmable(boolean selected, boolean trimmable) {
        this.selected = selected;
        this.trimmable = trimmable;
    }

    public void onSelectedChanged(boolean selected) {

    }

    public abstract void layout(int l, int t, int r, int b);

    /**
     * Draws a white rounded-stroke line from (x,y) to (endX,endY) only when at least one flag is
     * set. Each flagged end gets a two-stroke arrowhead at that point.
     */
    public void drawArrows(Canvas canvas, int x, int y, int endX, int endY, boolean left, boolean right) {
        Paint p = new Paint();
        // 设置图片描边
        p.setStyle(Paint.Style.STROKE);
        // 设置描边颜色
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        // 设置描边宽度
        p.setStrokeWidth(strokeWidth);
        p.setStrokeCap(Paint.Cap.ROUND);
        Path path;
        // The head half-size is arrowSize times Math.sin(45), truncated to an int and made
        // non-negative. It serves as both the x and y offset.
        double arrowWidth = arrowSize * 1.0F * Math.sin(45) * 1.0;
        int pW = (int) arrowWidth;
        pW = Math.abs(pW);
        int pH = pW;
        if (right) {
            path = new Path();
            // The head's back points sit on the side of endX that faces x, so the tip points away
            // from the line.
            int pointX = endX + (x > endX ? pW : -pW);
            int pointY = endY + pH;
            path.moveTo(pointX, pointY);
            path.lineTo(endX, endY);
            pointY = endY - pH;
            path.lineTo(pointX, pointY);
            canvas.drawPath(path, p);
        }
        if (left) {
            path = new Path();
            // The same rule is mirrored for the start point.
            int pointX = x - (x > endX ? pW : -pW);
            int pointY = y + pH;
            path.moveTo(pointX, pointY);
            path.lineTo(x, y);
            pointY = y - pH;
            path.lineTo(pointX, pointY);
            canvas.drawPath(path, p);
        }
        if (left || right) {
            path = new Path();
            path.moveTo(x, y);
            path.lineTo(endX, endY);
            canvas.drawPath(path, p);
        }
    }

    /**
     * Draws nothing while the clip is highlighted. Otherwise it draws either the drag border or
     * the handles around the drawRect from the last drawContent.
     */
    public void drawFrame(Canvas canvas) {
        boolean highlight = highlighted && clip.getType() != 1 && clip.getType() != 7;
        if (!highlight) {
            if (showBorder) {
                drawRoundBorder(canvas, drawRect);
            } else {
                // The handle frame is drawRect widened by the handle size on each side, with the
                // float offsets truncated to int.
                drawHandles(canvas, new Rect((int) (drawRect.left - handleWidth), (int) (drawRect.top - handleHeight),
                        (int) (drawRect.right + handleWidth), (int) (drawRect.bottom + handleHeight)));
            }
        }
    }

    /**
     * Strokes at twice the border width and clips to the same rounded rect. Only the inner half of
     * the stroke survives, so dragBorderWidth shows inside the frame.
     */
    public final void drawRoundBorder(Canvas canvas, Rect focusedFrameRect) {
        paint.setColor(dragBorderColor);
        paint.setStrokeWidth(dragBorderWidth * 2);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        clipPath.reset();
        clipPath.addRoundRect(focusedFrameRect.left, focusedFrameRect.top, focusedFrameRect.right, focusedFrameRect.bottom, cornerRadius, cornerRadius, Path.Direction.CW);

        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawRoundRect(focusedFrameRect.left, focusedFrameRect.top, focusedFrameRect.right, focusedFrameRect.bottom, cornerRadius, cornerRadius, paint);
        canvas.restore();

        // Only the style is restored. The stroke width, join and cap stay set on the shared paint.
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Fills the frame in the handle colour, draws a sign line in each side handle, then clears the
     * inner rounded rect so the clip body shows through.
     */
    public final void drawHandles(Canvas canvas, Rect focusedFrameRect) {
        // Side handles narrow from handleWidth at progress 0 to handleHeight at progress 1. For
        // example, with width 20, height 4 and progress 0.5, the offset is 8 and the actual width
        // is 12.
        float signOffset = (handleWidth - handleHeight) * getAnimationProgress();
        float actualHandleWidth = handleWidth - signOffset;

        // The layer is inset by the same offset, so the CLEAR below erases only within this layer.
        // Sign lines falling outside the narrowed band are cut off.
        int layer = canvas.saveLayer(focusedFrameRect.left + handleWidth - actualHandleWidth, focusedFrameRect.top, focusedFrameRect.right - handleWidth + actualHandleWidth, focusedFrameRect.bottom, paint);

        clipPath.reset();
        clipPath.addRoundRect(focusedFrameRect.left + handleWidth - actualHandleWidth, focusedFrameRect.top, focusedFrameRect.right - handleWidth + actualHandleWidth, focusedFrameRect.bottom, cornerRadius, cornerRadius, Path.Direction.CW);
        paint.setColor(handleBackgroundColor);
        canvas.drawPath(clipPath, paint);

        paint.setColor(signColor);
        // Signs sit at half of the full handleWidth from each outer edge, whatever the progress.
        float left = focusedFrameRect.left + handleWidth * 0.5f;
        float right = focusedFrameRect.right - handleWidth * 0.5f;
        float middle = focusedFrameRect.centerY();
        float halfSignHeight = signHeight * 0.5f;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(signWidth);
        canvas.drawLine(left, middle - halfSignHeight, left, middle + halfSignHeight, paint);
        canvas.drawLine(right, middle - halfSignHeight, right, middle + halfSignHeight, paint);

        paint.setColor(Color.BLACK);
        // CLEAR turns the inner area transparent in the layer, leaving only the ring of handles.
        paint.setXfermode(clearXfermode);
        canvas.drawRoundRect(focusedFrameRect.left + handleWidth, focusedFrameRect.top + handleHeight, focusedFrameRect.right - handleWidth, focusedFrameRect.bottom - handleHeight, cornerRadius, cornerRadius, paint);

        canvas.restoreToCount(layer);

        paint.setXfermode(null);
    }

    public Clip getClip() {
        return clip;
    }

    public int getClipIndex() {
        return clipIndex;
    }

    /**
     * Returns this so a call can chain on to setBounds.
     */
    public ClipView bind(Clip clip, int clipIndex) {
        this.clip = clip;
        this.clipIndex = clipIndex;

        return this;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public Rect getBounds() {
        return bounds;
    }

    public ClipView setBounds(Rect bounds) {
        this.bounds = bounds;
        return this;
    }

    /**
     * Builds a new rect each call: bounds widened by the subclass padding. With the base zero
     * paddings, it is a copy of bounds.
     */
    public Rect getExpandedBounds() {
        Rect rect = new Rect();
        rect.set(bounds.left - getPaddingLeft(), bounds.top - getPaddingTop(), bounds.right + getPaddingRight(), bounds.bottom + getPaddingBottom());
        return rect;
    }

    public ClipView setContentBounds(Rect contentBounds) {
        this.contentBounds = contentBounds;
        return this;
    }
}
