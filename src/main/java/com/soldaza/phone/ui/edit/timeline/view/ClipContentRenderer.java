/*
 * Draws one clip on an editing timeline as a strip of square thumbnail tiles clipped to a rounded
 * rectangle, with a filter badge, a speed tab at the bottom left, a duration tab at the top right
 * and optional animation masks. drawClip drives each pass: it refreshes visibleBounds,
 * computeFrameTimes fills pendingFrameTimes with one source time per tile, and drawThumbnails
 * walks that list through getThumbnail. Cache misses are recorded in requestedTimes and
 * pendingRequests, and the last cached bitmap stands in for them. requestThumbnails then hands the
 * misses to FrameCacheManager. computeFrameTimes and drawThumbnails share the same whole-tile and
 * trim-overflow arithmetic, so the nth time lands on the nth tile, and the calls must run in this
 * order.
 */
package com.soldaza.phone.ui.edit.timeline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.soldaza.R;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.ClipDataUtil;
import com.cydalin.ui.ClipView;

import util.ScreenUtils;

import app.videocache.FrameTimeCalculator;
import app.videocache.FrameCacheManager;

import app.util2.TimeFormat;

import app.clip2.MotionUtils;

import app.log.LogDispatcher;

import app.playback.PlaybackController;

import app.ui.base2.AppContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeMap;

public class ClipContentRenderer extends ClipView {

    /**
     * Pixel inset from contentBounds that keeps both labels clear of the content edges; it is
     * applied on the right for the duration tab and on the left for the speed tab.
     */
    private static final int LABEL_MARGIN_RIGHT_OFFSET = 50;

    public final String logTag = ClipContentRenderer.class.getSimpleName();
    /**
     * These dp sizes are computed in field initializers, which run after the ClipView constructor,
     * so context is already available here.
     */
    public final float horizontalPadding = ScreenUtils.dpToPx(context, 5);
    public final float labelTextSize = ScreenUtils.dpToPx(context, 9);
    public final float cornerRadius2 = ScreenUtils.dpToPx(context, 6);
    public final float topMargin = ScreenUtils.dpToPx(context, 12);
    public final float speedCurveWidth = ScreenUtils.dpToPx(context, 26);
    /**
     * Translucent black (alpha 0x4C) used for the label backgrounds; the label text is then drawn
     * in white over it.
     */
    public final int labelColor = Color.parseColor("#4C000000");
    /**
     * Source-material frame times, one per tile, rebuilt by computeFrameTimes on every draw and
     * consumed in order by drawThumbnails.
     */
    public final LinkedList<Long> pendingFrameTimes = new LinkedList<>();
    /**
     * Keys are cache-miss frame times truncated to int. A key is removed only when its bitmap is
     * later found, and requestThumbnails only queries while the map is non-empty.
     */
    public final HashMap<Integer, Object> pendingRequests = new HashMap<>();
    /**
     * Times that missed the cache during the current drawThumbnails pass; this is the list passed
     * to queryFrame.
     */
    public final ArrayList<Long> requestedTimes = new ArrayList<>();
    /**
     * Set at the start of drawClip; computeFrameTimes and drawThumbnails read it and need drawClip
     * to have set it first.
     */
    public Rect visibleBounds;

    public ClipContentRenderer(Context context) {
        super(context);
    }

    @Override
    public ClipView bind(Clip clip, int pos) {
        return super.bind(clip, pos);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
    }

    @Override
    public void drawClip(Canvas canvas, Clip clip, Rect bounds, int width, float scale,
            boolean isFirstClip, boolean isLastClip, int transIndicatorOffset,
            TextPaint textPaint) {

        // A zero scale would make 1 / scale infinite in the time step, so nothing is drawn.
        if (scale == 0) {
            return;
        }

        visibleBounds = getBounds();
        computeFrameTimes(clip, width, scale, bounds);
        canvas.save();
        Path path = new Path();
        path.addRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
        // Time per tile, not floored here. For example, scale 0.25 gives 4, which is truncated to
        // int when passed to requestThumbnails.
        float scaledTimeOffset = 1.0f * 1 / scale;

        // The clip width is passed as the step, tile width and tile height, so every tile is a
        // width-by-width square.
        drawThumbnails(canvas, clip, width, textPaint, bounds, width, width, scale);
        if (clip != null && ((MediaClip) clip).getFilter() != null) {
            drawFilterIcon(canvas, bounds, textPaint);
            LogDispatcher.debug(this.logTag, "drawClipContent");
        }
        if (!isHighlighted()) {
            drawSpeedLabel(canvas, bounds, textPaint);
            drawDurationLabel(canvas, bounds, textPaint, width, scale);
        }
        if (clip != null) {
            // Runs after the thumbnail pass so that requestedTimes holds exactly this frame's
            // misses.
            requestThumbnails(clip, width, (int) scaledTimeOffset);
        }
        canvas.restore();
        // Flag 0x2000 turns on the animation masks.
        if ((transIndicatorOffset & 0x2000) == 0x2000) {
            drawAnimationMasks(clip, canvas, bounds, width * scale);
        }
    }

    @Override
    public void drawPlaceholder(Canvas canvas, Rect rect, TextPaint textPaint) {

    }

    @Override
    public void drawClipCompact(Canvas canvas, Clip clip, Rect bounds, int width, float scale, boolean showText, boolean isOverlap, TextPaint textPaint) {
    }

    @Override
    public ClipContentRenderer copy() {
        // Binds a copy of the clip at the same index and a new Rect, so the copy's bounds do not
        // share the original Rect instance.
        ClipContentRenderer copy = new ClipContentRenderer(context);
        copy.bind((Clip) clip.copy(), getClipIndex()).setBounds(new Rect(bounds));
        return copy;
    }

    public final void drawThumbnails(Canvas canvas, Clip clip, int sessionWidth, Paint paint, Rect clipViewRect, int tileWidth,
            int tileHeight, float scaledTileWidth) {
        if (clip == null) {
            return;
        }

        // Pixel width of the trimmed clip. For example, a trim length of 3, a step of 100 and a
        // scale of 0.5 give 150.
        final int tgtWidth = (int) ((1.0f * clip.getTrimLength()) * sessionWidth * scaledTileWidth);

        int overflowWidth = visibleBounds.width() - tgtWidth;
        // The leftover partial tile when the visible area is wider than the clip;
        // computeFrameTimes uses the same remainder to add one extra leading tile.
        int hPadding = overflowWidth % sessionWidth;

        int offset;
        // Align the first tile to the tile grid of the visible area.
        offset = (clipViewRect.left - visibleBounds.left - padding) % sessionWidth;
        Rect srcRect = new Rect(), tgtRect = new Rect();
        tgtRect.left = clipViewRect.left - offset;
        tgtRect.right = tgtRect.left + tileWidth;
        tgtRect.top = clipViewRect.top;
        tgtRect.bottom = tgtRect.top + tileHeight;

        if (isTrimmable()) {
            if (hPadding > 1) {
                // With a remainder of more than one pixel, the first tile starts one tile further
                // left, matching the extra step that computeFrameTimes takes back.
                tgtRect.left += hPadding - tileWidth;
            } else {
                tgtRect.left += hPadding;
            }
            tgtRect.right = tgtRect.left + tileWidth;
        }

        // Clearing the list here limits requestedTimes to the misses from this pass.
        requestedTimes.clear();
        for (long frameTimeUs : pendingFrameTimes) {
            Bitmap previewBmp = getThumbnail(frameTimeUs, tileWidth, tileHeight);
            if (previewBmp != null) {
                // Center-crops to a square. For example, a 160x90 bitmap uses source x 35..125,
                // and a 90x160 bitmap uses source y 35..125.
                if (previewBmp.getWidth() > previewBmp.getHeight()) { // landscape
                    srcRect.top = 0;
                    srcRect.bottom = previewBmp.getHeight();
                    int trimLeft = (previewBmp.getWidth() - srcRect.height()) / 2;
                    srcRect.left = trimLeft;
                    srcRect.right = trimLeft + srcRect.height();
                } else {
                    srcRect.left = 0;
                    srcRect.right = previewBmp.getWidth();
                    int trimTop = (previewBmp.getHeight() - srcRect.width()) / 2;
                    srcRect.top = trimTop;
                    srcRect.bottom = trimTop + srcRect.width();
                }
                canvas.drawBitmap(previewBmp, srcRect, tgtRect, paint);
            }
            // The tile advances even when no bitmap exists, so later times stay on their own
            // tiles.
            tgtRect.left += tileWidth;
            tgtRect.right += tileWidth;
        }
    }

    public final Bitmap getThumbnail(long frameTimeUs, int width, int height) {
        // Reads the bound clip field rather than a parameter; the width and height arguments are
        // not used.
        Bitmap bmp = ClipDataUtil.getBitmapFromCache(clip.getPath(), frameTimeUs, false);
        if (bmp == null) {
            if (clip.getPath() != null) {
                requestedTimes.add(frameTimeUs);
                pendingRequests.put((int) frameTimeUs, null);
            }
            // On a miss, the most recent cached bitmap fills the tile, or null if none has been
            // stored yet.
            if (FrameCacheManager.getInstance().getLastBitmap() != null) {
                bmp = FrameCacheManager.getInstance().getLastBitmap();
            }
        } else {
            FrameCacheManager.getInstance().setLastBitmap(bmp);
            requestedTimes.remove(frameTimeUs);
            pendingRequests.remove((int) frameTimeUs);
        }
        return bmp;
    }

    public final void computeFrameTimes(Clip clip, int pixelStepSize, float scale, Rect dirtyRect) {
        pendingFrameTimes.clear();
        if (clip == null) {
            return;
        }
        float scaledTimeOffset = 1.0f * 1 / scale;
        // The time step is floored at 1. For example, scale 2 gives 0.5, which becomes 1.
        if (scaledTimeOffset < 1.0f) {
            scaledTimeOffset = 1.0f;
        }

        // Whole tiles only, so the first time matches the first drawn tile.
        float startUs = clip.getStart() + (dirtyRect.left - visibleBounds.left - padding) / pixelStepSize * 1.0f * scaledTimeOffset;
        // Same clip pixel width as tgtWidth in drawThumbnails.
        int framesCapacity = (int) ((1.0f * clip.getTrimLength()) * pixelStepSize * scale);
        int capacity = visibleBounds.width();
        // Whole tiles covering the rect plus two. For example, a width of 450 with a step of 100
        // gives 4.5 + 2, truncated to 6.
        int size = (int) (1.0f * dirtyRect.width() / pixelStepSize + 2);

        if (isTrimmable()) {
            int overflowWidth = capacity - framesCapacity;
            int step = overflowWidth / pixelStepSize;
            // A remainder of more than one pixel adds a leading tile, so the start moves back one
            // more step and one more slot is produced.
            if (overflowWidth % pixelStepSize > 1) {
                ++step;
                ++size;
            }
            startUs -= step * scaledTimeOffset;
        }

        for (int pos = 0; pos < size; ++pos, startUs += scaledTimeOffset) {

            // Times at or before zero give a single 0 entry, and only when it would be the first;
            // later non-positive times are skipped.
            if (startUs <= 0) {
                if (pendingFrameTimes.isEmpty()) {
                    pendingFrameTimes.add(0L);
                }
                continue;
            }
            // Stops once the time passes the clip length, so the list can be shorter than size.
            if (startUs > clip.getLength()) {
                break;
            }

            /* Clip time to source material time. */
            long srcUs = FrameTimeCalculator.toSourceTimeUs(clip, (long) startUs);
            pendingFrameTimes.add(srcUs);
        }

    }

    public final void requestThumbnails(Clip clip, int scaledWidth, float scaledHeight) {
        // Queries only when misses have been recorded and the PlaybackController reports finished.
        if (pendingRequests != null && !pendingRequests.isEmpty() && PlaybackController.getInstance().isFinished()) {
            int width = scaledWidth;
            // Only the first clip on the main track sends its trim start, converted from frames to
            // microseconds through the frame rate. For example, a start of 30 at 30/1 fps gives
            // 1,000,000; other clips send -1.
            long trimStartUs = (clip.getPosition() == 0 && clip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) ? clip.getTrimRange().mStart * 1000000L * clip.getFrameRate().den / clip.getFrameRate().num : -1;
            // The integer tile time from drawClip is multiplied by 1,000,000. For example, 2
            // becomes 2,000,000.
            FrameCacheManager.getInstance().queryFrame(clip.getMid(), width, clip.getPath(), requestedTimes, (long) scaledHeight * 1000 * 1000, trimStartUs);
        }
    }

    public final void drawFilterIcon(Canvas canvas, Rect rect, Paint thumbnailPaint) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_clip_has_filter);
        // Renders the drawable into a fresh ARGB bitmap at its intrinsic size on each call, then
        // draws that bitmap 8px in from the clip's top-left corner.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas filterCanvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, filterCanvas.getWidth(), filterCanvas.getHeight());
        drawable.draw(filterCanvas);
        RectF dst = new RectF (rect.left + 8, rect.top +8 , rect.left + bitmap.getWidth() + 8, rect.top + bitmap.getHeight() + 8);
        Rect srcRect = new Rect (0,0,bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, srcRect, dst, thumbnailPaint);
    }

    public final void drawDurationLabel(Canvas canvas, Rect rect, TextPaint textPaint,
            int pixelStepSize, float scale) {
        int clipWidth = this.bounds.width();

        String durationStr;
        if (isSelected()) {
            // Seconds derived from the view width. For example, a width of 300, scale 1, step 100
            // and app scale 1 give 3.0, floored to one decimal, which shows as "3.0s".
            durationStr = BigDecimal.valueOf(1.0f * clipWidth / scale / pixelStepSize / AppContext.getInstance().getScale()).setScale(1, RoundingMode.FLOOR).floatValue() + "s";
        } else {
            durationStr = TimeFormat.formatFrameSeconds(clip.getTrimLength());
        }

        textPaint.setColor(labelColor);
        textPaint.setTextSize(labelTextSize);

        float contentWidth = textPaint.measureText(durationStr);
        float bkgWidth = horizontalPadding * 2f + contentWidth;
        float bkgRight = rect.right;
        float bkgTop = rect.top + topMargin;
        float bkgBottom = bkgTop;

        // Keeps the tab's right edge at least LABEL_MARGIN_RIGHT_OFFSET px inside
        // contentBounds.right.
        if (bkgRight > contentBounds.right - LABEL_MARGIN_RIGHT_OFFSET) {
            bkgRight = contentBounds.right - LABEL_MARGIN_RIGHT_OFFSET;
        }

        float bkgLeft = bkgRight - bkgWidth;

        Path bkgPath = new Path();
        // The tab runs from y 0 down to rect.top + topMargin. bkgBottom equals bkgTop, and the arc
        // from 180 sweeping -90 rounds only the bottom-left corner.
        bkgPath.moveTo(bkgRight, 0);
        bkgPath.lineTo(bkgLeft, 0);
        bkgPath.lineTo(bkgLeft, bkgTop - cornerRadius2);
        bkgPath.arcTo(bkgLeft, bkgTop - (cornerRadius2 * 2), bkgLeft + (cornerRadius2 * 2), bkgBottom, 180, -90,
                false);
        bkgPath.lineTo(bkgRight, bkgBottom);
        bkgPath.close();

        canvas.drawPath(bkgPath, textPaint);
        textPaint.setColor(Color.WHITE);

        StaticLayout layout = new StaticLayout(durationStr, textPaint,
                (int) (contentWidth + horizontalPadding * 2), Layout.Alignment.ALIGN_CENTER, 1,
                0, true);
        canvas.save();
        // The layout is as wide as the background and centered, so translating to bkgLeft centers
        // the text in the tab.
        canvas.translate(bkgLeft, rect.top);
        layout.draw(canvas);
        canvas.restore();
    }

    public final void drawSpeedLabel(Canvas canvas, Rect rect, TextPaint textPaint) {
        float bkgLeft = rect.left;
        float bkgBottom = rect.bottom;
        float bkgRight = 0;
        float bkgTop = rect.bottom - topMargin;

        // Keeps the tab's left edge at least the same inset from contentBounds.left.
        if (bkgLeft < contentBounds.left + LABEL_MARGIN_RIGHT_OFFSET) {
            bkgLeft = contentBounds.left + LABEL_MARGIN_RIGHT_OFFSET;
        }

        textPaint.setColor(labelColor);

        TreeMap<Double, Double> speedList = ((MediaClip) getClip()).getSpeedList();
        if (null == speedList || speedList.isEmpty()) {
            String speedStr;
            Rational r = ((MediaClip) getClip()).getSpeed();
            if (r != null) {
                // Speed is num/den, rounded half-even to one decimal. For example, 3/2 gives
                // "x1.5".
                speedStr = "x" + BigDecimal.valueOf((r.num * 1.0f) / r.den).setScale(1, RoundingMode.HALF_EVEN).floatValue();
            } else {
                speedStr = "x1.0";
            }

            textPaint.setTextSize(labelTextSize);

            float contentWidth = textPaint.measureText(speedStr);
            float bkgWidth = horizontalPadding * 2f + contentWidth;
            bkgRight = bkgLeft + bkgWidth;

            Path bkgPath = new Path();
            bkgPath.moveTo(bkgLeft, bkgTop);
            bkgPath.lineTo(bkgRight - cornerRadius2, bkgTop);
            // The arc from 270 sweeping 90 rounds the top-right corner of a tab that is topMargin
            // tall and sits on the clip's bottom edge.
            bkgPath.arcTo(bkgRight - (cornerRadius2 * 2), bkgTop, bkgRight, bkgTop + (cornerRadius2 * 2), 270, 90,
                    false);
            bkgPath.lineTo(bkgRight, bkgBottom);
            bkgPath.lineTo(bkgLeft, bkgBottom);
            bkgPath.close();

            canvas.drawPath(bkgPath, textPaint);
            textPaint.setColor(Color.WHITE);

            StaticLayout layout = new StaticLayout(speedStr, textPaint,
                    (int) (contentWidth + horizontalPadding * 2), Layout.Alignment.ALIGN_CENTER, 1,
                    0, true);
            canvas.save();
            canvas.translate(bkgLeft, rect.bottom - topMargin);
            layout.draw(canvas);
            canvas.restore();
        } else {
            // With a speed curve, the tab has a fixed width and shows an icon instead of text.
            bkgRight = bkgLeft + speedCurveWidth;

            Path bkgPath = new Path();
            bkgPath.moveTo(bkgLeft, bkgTop);
            bkgPath.lineTo(bkgRight - cornerRadius2, bkgTop);
            bkgPath.arcTo(bkgRight - (cornerRadius2 * 2), bkgTop, bkgRight, bkgTop + (cornerRadius2 * 2), 270, 90,
                    false);
            bkgPath.lineTo(bkgRight, bkgBottom);
            bkgPath.lineTo(bkgLeft, bkgBottom);
            bkgPath.close();

            canvas.drawPath(bkgPath, textPaint);

            Drawable drawable = ContextCompat.getDrawable(context,
                    R.drawable.ic_speed_curve_normal);
            if (drawable != null) {
                // Scales the icon to the tab height while keeping its aspect ratio. For example, a
                // 24x12 icon with topMargin 36px becomes 72px wide, centered horizontally.
                int width = Math.round(drawable.getIntrinsicWidth() * topMargin / drawable.getIntrinsicHeight());
                int bl = Math.round((bkgLeft + bkgRight - width) / 2.0f);
                int bt = Math.round(bkgTop);
                int br = Math.round((bkgLeft + bkgRight + width) / 2.0f);
                int bb = Math.round(bkgBottom);
                drawable.setBounds(bl, bt, br, bb);
                drawable.draw(canvas);
            }
        }
    }

    public final void drawAnimationMasks(Clip clip, Canvas syncCanvas, Rect rc, float scaledWidth) {
        if (rc == null || clip == null) {
            return;
        }
        boolean hasAnim = MotionUtils.hasMotion(clip.getAnimation());
        boolean hasTransInTime = MotionUtils.hasMotion(clip.getInAnimation());
        boolean hasTransOutTime = MotionUtils.hasMotion(clip.getOutAnimation());
        // Geometry comes from getBounds(); rc is used only for the null check and the stroke
        // width, which is rc height / 8.
        Rect clipRect = getBounds();
        int clipWidth = clipRect.width();
        int left = clipRect.left;
        int right = clipRect.right;

        // Entry and exit masks are drawn only when there is no combo animation, because the combo
        // mask covers the whole clip instead.
        if (hasTransInTime && !hasAnim) {
            // Mask width is the in-animation time in pixels, capped at the clip width. For
            // example, 0.5 × app scale 1 × scaledWidth 200 gives 100px.
            double wMask = Math.min(clip.getInAnimationTime() * AppContext.getInstance().getScale() * scaledWidth, clipWidth);
            int maskRight = (int) (left + wMask);
            if (wMask > 0) {
                AnimationMaskDrawable maskDrawable = new AnimationMaskDrawable();
                maskDrawable.setStrokeWidth(rc.height() >> 3);
                maskDrawable.setAnimationType(AnimationMaskDrawable.ANIMATION_TYPE.ANIMATION_IN);
                maskDrawable.setBounds(left, clipRect.top, maskRight, clipRect.bottom);
                maskDrawable.draw(syncCanvas);
            }
        }
        if (hasTransOutTime && !hasAnim) {
            // Same width rule as the in mask, anchored to the right edge.
            double wMask = Math.min(clip.getOutAnimationTime() * AppContext.getInstance().getScale() * scaledWidth, clipWidth);
            int maskLeft = (int) (right - wMask);
            if (wMask > 0) {
                AnimationMaskDrawable maskDrawable = new AnimationMaskDrawable();
                maskDrawable.setStrokeWidth(rc.height() >> 3);
                maskDrawable.setAnimationType(AnimationMaskDrawable.ANIMATION_TYPE.ANIMATION_OUT);
                maskDrawable.setBounds(maskLeft, clipRect.top, right, clipRect.bottom);
                maskDrawable.draw(syncCanvas);
            }
        }
        if (hasAnim) {
            AnimationMaskDrawable maskDrawable = new AnimationMaskDrawable();
            maskDrawable.setStrokeWidth(rc.height() >> 3);
            maskDrawable.setAnimationType(AnimationMaskDrawable.ANIMATION_TYPE.ANIMATION_COMBO);
            maskDrawable.setBounds(left, clipRect.top, right, clipRect.bottom);
            maskDrawable.draw(syncCanvas);
        }
    }

}
