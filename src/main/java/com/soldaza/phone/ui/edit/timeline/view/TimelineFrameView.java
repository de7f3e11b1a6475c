/*
 * Draws one media clip on a timeline track as a strip of square thumbnails, either video frames,
 * GIF frames or one repeated still image, clipped to a rounded rectangle, with optional animation
 * masks drawn on top. drawClip is the entry point: it works out the thumbnail size from the track
 * height, stores the view bounds in clipBounds, and then picks a drawing path. The video and GIF
 * paths run in a fixed order: fillPositions fills frameTimes, a draw method looks each time up in
 * the frame cache, and requestFrames asks the cache manager for every time that missed. The cache
 * helpers share state: missingFrameTimes and pendingFrames collect misses, and lastBitmap holds
 * the most recent hit, which is drawn into slots that have no frame yet. drawClipCompact draws the
 * collapsed form, a round thumbnail beside a thin bar.
 */
package com.soldaza.phone.ui.edit.timeline.view;

import app.log.LogDispatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.soldaza.R;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.ClipDataUtil;

import com.cydalin.ui.ClipView;

import app.sticker3.ResourceUtils;

import app.core.MediaFileChecker;

import app.videocache.FrameCacheManager;

import app.videocache.FrameTimeCalculator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import app.clip2.MotionUtils;

import app.ui.base2.AppContext;

import gif.GifDrawableLoader;

import pl.droidsonroids.gif.GifDrawable;

public class TimelineFrameView extends ClipView {
    public final String logTag = TimelineFrameView.class.getSimpleName();
    /**
     * Pixel height of the bar and accent dot in compact drawing, read once from resources.
     */
    public final int trackBarHeight;
    /**
     * Pixel size of the round compact thumbnail; half of it is the left padding in collapsed mode.
     */
    public final int trackHeight;
    /**
     * The bounds of the clip range.
     */
    public Rect clipBounds;
    /**
     * The gif drawable of this clip.
     */
    public GifDrawable gifDrawable;
    /**
     * The frame time of target frames.
     */
    public final LinkedList<Long> frameTimes = new LinkedList<>();
    /**
     * The queue of frame time pending frames.
     */
    public final HashMap<Integer, Object> pendingFrames = new HashMap<>();
    /**
     * Times that missed the cache during the current pass. requestFrames passes this list to the
     * cache manager. drawVideoFrames clears it at the start of each pass, and a later cache hit
     * removes the first matching entry.
     */
    public final ArrayList<Long> missingFrameTimes = new ArrayList<>();
    /**
     * Most recent cache hit. Slots whose frame is not cached yet are filled with it, so the strip
     * shows no gaps while frames load.
     */
    public Bitmap lastBitmap = null;

    public TimelineFrameView(Context context) {
        super(context);
        trackBarHeight =
                context.getResources().getDimensionPixelSize(R.dimen.track_bar_height);
        trackHeight =
                context.getResources().getDimensionPixelSize(R.dimen.normal_track_height);
    }

    /**
     * Fill the frame time positions for this media clip.
     *
     * @param clip The clip of this clip view.
     */
    public final void fillPositions(final Clip clip, final float unitLen, final float timeScale,
                               final Rect rect, boolean isGif) {
        // The list is cleared first, so a null clip leaves it empty and nothing is drawn.
        frameTimes.clear();
        if (clip == null) {
            return;
        }
        // Clip time per thumbnail, with a floor of 0.5. For example, a scale of 0.5 gives a step
        // of 2, and a scale of 4 gives 0.25, which is raised to 0.5.
        float step = 1.000f / timeScale;
        if (step < 0.500f) {
            step = 0.500f;
        }
        // Clip time of the first visible slot: the whole thumbnails between the clip's left edge
        // (plus padding) and the visible left edge, times step, plus the clip start. For example,
        // rect.left 500, clipBounds.left 100, padding 0 and unitLen 50 give 8 slots; with step 2
        // this is start + 16.
        float label = clip.getStart() + 1.0f * ((int) ((rect.left - clipBounds.left - padding) / unitLen)) * step;
        int clipTrimWidthPx = (int) (1.0f * clip.getTrimLength() * unitLen * timeScale);
        int clipBoundsWidth = clipBounds.width();
        // The thumbnails needed to cover the visible width, plus two for partial slots at the
        // edges. A width of 300 with unitLen 50 gives 8.
        int frameNum = (int) (2 + rect.width() * 1.0f / unitLen);
        LogDispatcher.debug(logTag, "clipPx == " + clipTrimWidthPx + ", width == " + clipBoundsWidth);
        // When the bounds are wider than the trimmed length, the extra pixels count as whole
        // thumbnails, with one more when the remainder exceeds 1 px. The label moves back that
        // many steps. For example, 1030 − 900 = 130 px at unitLen 50 gives 2 full slots plus 30
        // px, so 3 slots, and frameNum grows by one. unitLen must be at least 1 for the integer
        // modulus.
        if (isTrimmable()) {
            int lastFrameWidth = clipBoundsWidth - clipTrimWidthPx;
            int unitLenInt = (int) unitLen;
            int lastFrameNum = lastFrameWidth / unitLenInt;
            if (lastFrameWidth % unitLenInt > 1) {
                lastFrameNum++;
                frameNum++;
            }
            label -= lastFrameNum * step;
        }
        float position = label;
        for (int i = 0; i < frameNum; i++) {
            // Any positions at or below zero collapse into a single 0 entry, added only while the
            // list is empty.
            if (position <= 0) {
                if (frameTimes.isEmpty()) {
                    frameTimes.add(0L);
                }
                position += step;
                continue;
            }
            // Video positions stop past the clip length. GIF positions continue for every slot.
            if ((int) position > clip.getLength() && !isGif) {
                break;
            }
            // A GIF keeps the raw position, which getFrame later uses as a frame index for
            // seekToFrameAndGet. A video position is mapped through FrameTimeCalculator to the
            // time that the cache is keyed by.
            if (isGif) {
                frameTimes.add((long) position);
            } else {
                long frameTimeUs = FrameTimeCalculator.toSourceTimeUs(clip, (long) position);
                frameTimes.add(frameTimeUs);
            }
            // positions after the first valid one are measured from the start label
            position = (i + 1) * step + label;
        }
    }

    /**
     * Request for the frames from the thumbnail cache service.
     *
     * @param clip   The clip of this clip view.
     * @param size   The size of frame.
     * @param label  The frame interval.
     */
    public final void requestFrames(final Clip clip, final int size, final float label) {
        // A query is made only if some frame missed during this pass. drawClip empties
        // pendingFrames before each draw.
        if (pendingFrames != null && !pendingFrames.isEmpty()) {
            long curUs = -1;
            // Only add to current if it is at the begin
            if (clip.getPosition() == 0 && clip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
                // Converts the trim start from frames to microseconds. For example, 60 frames at
                // 30/1 fps gives 60 × 1,000,000 × 1 / 30 = 2,000,000.
                curUs = clip.getTrimRange().mStart * 1000000L * clip.getFrameRate().den / clip.getFrameRate().num;
            }
            // The interval is label seconds in microseconds. Callers pass the truncated value of
            // 1/scale, so a scale of 0.5 gives 2,000,000, and any scale above 1 gives 0.
            FrameCacheManager.getInstance()
                    .queryFrame(clip.getMid(), size, clip.getPath(), missingFrameTimes, 1000 * 1000 * (long) label, curUs);
        }
    }

    @Override
    public TimelineFrameView copy() {
        // The new view is bound to a copy of the clip and gets a new Rect of the bounds, so
        // changing one view does not move the other. frameTimes, clipBounds and the cache state
        // are not carried over.
        TimelineFrameView clipView = new TimelineFrameView(context);
        clipView.bind((Clip) this.clip.copy(), getClipIndex()).setBounds(new Rect(bounds));
        return clipView;
    }

    /**
     * Draw the animation masks.
     *
     * @param clip   The clip of this clip view.
     * @param canvas Draw canvas.
     * @param rect   Animation mask drawing rect.
     * @param width  The width of frame image.
     */
    public final void drawAnimationMasks(final Clip clip, final Canvas canvas, final Rect rect, final float width) {
        if (rect == null || clip == null) {
            return;
        }
        // A combo animation replaces the in and out masks with one mask across the full width.
        final boolean comboAnimation = MotionUtils.hasMotion(clip.getAnimation());
        final boolean inAnimation = MotionUtils.hasMotion(clip.getInAnimation());
        final boolean outAnimation = MotionUtils.hasMotion(clip.getOutAnimation());
        final Rect bounds = getBounds();
        final int left = bounds.left;
        final int right = bounds.right;
        final int width0 = right - left;

        if (inAnimation && !comboAnimation) {
            // Mask length is the in-animation time times the global animation scale times width,
            // capped at the view width. For example, 0.5 × 1 × 100 = 50 px, so from left 200 the
            // mask ends at 250. The bounds come from the view, and rect only sets the corner
            // radius (height / 8).
            final double unLength = Math.min(clip.getInAnimationTime() * AppContext.getInstance().getAnimationTimeScale() * width, width0);
            final int inPos = (int) (left + unLength);
            if (unLength > 0.00) {
                AnimationMaskDrawable animationDrawable = new AnimationMaskDrawable();
                animationDrawable.setCornerRadius(rect.height() >> 3);
                animationDrawable.setAnimationType(AnimationMaskDrawable.ANIMATION_TYPE.ANIMATION_IN);
                animationDrawable.setBounds(left, bounds.top, inPos, bounds.bottom);
                animationDrawable.draw(canvas);
            }
        }

        if (outAnimation && !comboAnimation) {
            // Same length rule as the in mask, measured back from the right edge.
            final double unLength = Math.min(clip.getOutAnimationTime() * AppContext.getInstance().getAnimationTimeScale() * width, width0);
            final int outPos = (int) (right - unLength);
            if (unLength > 0.00) {
                AnimationMaskDrawable animationDrawable = new AnimationMaskDrawable();
                animationDrawable.setCornerRadius(rect.height() >> 3);
                animationDrawable.setAnimationType(AnimationMaskDrawable.ANIMATION_TYPE.ANIMATION_OUT);
                animationDrawable.setBounds(outPos, bounds.top, right, bounds.bottom);
                animationDrawable.draw(canvas);
            }
        }

        if (comboAnimation) {
            AnimationMaskDrawable animationDrawable = new AnimationMaskDrawable();
            animationDrawable.setCornerRadius(rect.height() >> 3);
            animationDrawable.setAnimationType(AnimationMaskDrawable.ANIMATION_TYPE.ANIMATION_COMBO);
            animationDrawable.setBounds(left, bounds.top, right, bounds.bottom);
            animationDrawable.draw(canvas);
        }
    }

    /**
     * 在时间线 Timeline  上画视频帧
     */
    public final void drawVideoFrames(final Canvas canvas, final Clip clip,
                   final int unitLen, final Paint paint,
                   final Rect rect,
                   final int frameW, final int frameH, final float timeScale) {
        // Snaps the start x back onto the thumbnail grid that begins at the clip's left edge plus
        // padding. For example, rect.left 530, clipBounds.left 100 and unitLen 50 give an offset
        // of 30, so drawing starts at 500, which matches the first time that fillPositions
        // computed.
        float scrollX = rect.left;
        float modifier = 0;
        int clipTrimWidthPx = (int) (1.0f * clip.getTrimLength() * unitLen * timeScale);
        int clipBoundsWidth = clipBounds.width();

        int lastFrameWidth = (clipBoundsWidth - clipTrimWidthPx) % unitLen;
        int scrollFrameOffset = (int) ((scrollX - clipBounds.left - padding) % unitLen);
        scrollX -= scrollFrameOffset;
        Rect srcRect = new Rect();
        Rect dstRect = new Rect();
        dstRect.left = (int) (scrollX + modifier);
        dstRect.right = dstRect.left + frameW;
        dstRect.top = rect.top;
        dstRect.bottom = dstRect.top + frameH;
        // This matches the extra slot from fillPositions. A remainder above 1 px shifts the strip
        // left by frameW − remainder, so the first thumbnail is only partly visible. For example,
        // a remainder of 30 with frameW 50 shifts it by −20.
        if (isTrimmable()) {
            if (lastFrameWidth > 1) {
                dstRect.left += (lastFrameWidth - frameW);
            } else {
                dstRect.left += lastFrameWidth;
            }
            dstRect.right = dstRect.left + frameW;
        }
        // Clearing here means getCachedFrame collects only the misses from this pass.
        missingFrameTimes.clear();

        for (int i = 0; i < frameTimes.size(); i++) {
            long time = frameTimes.get(i);
            Bitmap bitmap = getCachedFrame(time);
            if (bitmap != null) {
                // Crops a frameW × frameH window from the centre of the bitmap and draws it at the
                // same size.
                srcRect.left = bitmap.getWidth() / 2 - frameW / 2;
                srcRect.right = srcRect.left + frameW;
                srcRect.top = bitmap.getHeight() / 2 - frameH / 2;
                srcRect.bottom = srcRect.top + frameH;
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
            // The slot moves forward even when no bitmap was found, so later slots stay aligned
            // with their times.
            dstRect.left += frameW;
            dstRect.right += frameW;
        }
    }

    /**
     * 画出 视频条帧图
     */
    public final void drawFrameSequence(final Canvas canvas, final Clip clip, final float unitLen,
                                   final TextPaint paint, final Rect rect,
                                   final float frameW, final float frameH, final float timeScale) {
        float scrollX = rect.left;
        float modifier = 0;
        int clipTrimWidthPx = (int) (1.0f * clip.getTrimLength() * unitLen * timeScale);
        int clipBoundsWidth = clipBounds.width();
        // Same layout as drawVideoFrames, but with float sizes and the unit length cast to int.
        int lastFrameWidth = (clipBoundsWidth - clipTrimWidthPx) % (int) unitLen;
        int scrollFrameOffset = (int) ((scrollX - clipBounds.left - padding) % (int) unitLen);
        scrollX -= scrollFrameOffset;
        Rect srcRect = new Rect();
        Rect dstRect = new Rect();
        dstRect.left = (int) (scrollX + modifier);
        dstRect.right = (int) (dstRect.left + frameW);
        dstRect.top = rect.top;
        dstRect.bottom = (int) (dstRect.top + frameH);
        if (isTrimmable()) {
            if (lastFrameWidth > 1) {
                dstRect.left += (lastFrameWidth - frameW);
            } else {
                dstRect.left += lastFrameWidth;
            }
            dstRect.right = (int) (dstRect.left + frameW);
        }
        for (long time : frameTimes) {
            // isGif is false, so a miss never decodes from the GIF. The slot gets lastBitmap or
            // stays empty.
            Bitmap bitmap = getFrame(clip, time, (int) frameW, false);
            if (bitmap != null) {
                srcRect.left = (int) (bitmap.getWidth() / 2 - frameW / 2);
                srcRect.right = (int) (srcRect.left + frameW);
                srcRect.top = (int) (bitmap.getHeight() / 2 - frameH / 2);
                srcRect.bottom = (int) (srcRect.top + frameH);
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
            dstRect.left += frameW;
            dstRect.right += frameW;
        }
    }

    /**
     * 画出 gif 帧图
     */
    public final void drawGifClip(final Canvas canvas, final Rect rect, final float unitLen,
                             final float frameW, final float frameH,
                             final float scale, final TextPaint paint) {
        // compute frames seek positions
        fillPositions(clip, unitLen, scale, rect, true);
        // The order matters: positions must exist before drawing, and requestFrames must run after
        // drawing so it sees the misses that drawing recorded. The request size is twice unitLen.
        drawFrameSequence(canvas, clip, unitLen, paint, rect, frameW, frameH, scale);
        requestFrames(clip, ((int) unitLen) << 1, (int) (1.0f / scale));
    }

    /**
     * 画出  图片 帧图
     *
     * @param canvas   Draw canvas
     * @param rect     clip chunk bounds
     * @param unitLen  The Unit length if clip(pixels)
     * @param frameW   The single frame width
     * @param frameH   The single frame height
     * @param timeScale The time scale multiplier of the time line view
     * @param paint    The paint of this clip view
     */
    public final void drawImageClip(final Canvas canvas, final Rect rect, final float unitLen,
                               final float frameW, final float frameH,
                               final float timeScale, final TextPaint paint) {
        // draw target frames on canvas
        float scrollx = rect.left;
        float modifier = 0;
        int clipTrimWidthPx = (int) (1.0f * clip.getTrimLength() * unitLen * timeScale);
        // Uses the same grid alignment and trim shift as the frame strips.
        int lastFrameWidth = (int) ((clipBounds.width() - clipTrimWidthPx) % unitLen);
        int scrollFrameOffset = (int) ((scrollx - clipBounds.left - padding) % unitLen);
        scrollx -= scrollFrameOffset;
        final Rect srcRect = new Rect();
        final Rect dstRect = new Rect();
        dstRect.left = (int) (scrollx + modifier);
        dstRect.right = (int) (dstRect.left + frameW);
        dstRect.top = rect.top;
        dstRect.bottom = (int) (dstRect.top + frameH);
        if (isTrimmable()) {
            if (lastFrameWidth > 1) {
                dstRect.left += (lastFrameWidth - frameW);
            } else {
                dstRect.left += lastFrameWidth;
            }
            dstRect.right = (int) (dstRect.left + frameW);
        }

        // One bitmap covers a square twice the unit length. If loading fails, the method returns
        // and only the background shows.
        final Bitmap bitmap = loadImage(clip, (int) (2 * unitLen), (int) (2 * unitLen));
        if (bitmap == null) {
            return;
        }
        // Tiles the whole image, scaled into each slot rather than cropped, until a slot would
        // start past the visible right edge.
        while (dstRect.left < rect.right) {
            srcRect.left = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.top = 0;
            srcRect.bottom = bitmap.getHeight();
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            dstRect.left += frameW;
            dstRect.right += frameW;
        }
    }

    public final void drawVideoClip(final Canvas canvas, final Rect rect, final float unitLen,
                               final float frameW, final float frameH,
                               final float timeScale, final TextPaint paint) {
        // compute frames seek positions
        fillPositions(clip, unitLen, timeScale, rect, false);
        // Same three steps as drawGifClip, but positions stop at the clip length and map to source
        // times, and the sizes are passed as ints.
        drawVideoFrames(canvas, clip, (int) unitLen, paint, rect, (int) frameW, (int) frameH, timeScale);
        requestFrames(clip, ((int) unitLen) << 1, (int) (1.0f / timeScale));
    }

    /**
     * Get frames from local cache service's memory.
     */
    public final Bitmap getCachedFrame(long time) {
        // On a miss with a non-null path, the time is recorded in missingFrameTimes and, as an int
        // key, in pendingFrames. The fallback is lastBitmap, filled on first need from the frame
        // cached at time 0.
        Bitmap bitmap = ClipDataUtil.getBitmapFromCache(clip.getPath(), time, false);
        if (bitmap == null) {
            if ((clip.getPath()) != null) {
                missingFrameTimes.add(time);
                pendingFrames.put((int) time, null);
            }
            if (lastBitmap == null) {
                lastBitmap = ClipDataUtil.getBitmapFromCache(clip.getPath(), 0L, false);
            }
            bitmap = lastBitmap;
        } else {
            lastBitmap = bitmap;
            // The long argument boxes to Long, so this calls remove(Object) and drops the first
            // equal entry, not an index.
            missingFrameTimes.remove(time);
            pendingFrames.remove((int) time);
        }
        return bitmap;
    }

    /**
     * Load image file.
     */
    public final Bitmap loadImage(Clip clip, int width, int height) {
        // The cache key is the path as a string at time 0, so repeated calls for one image reuse a
        // single decode.
        Bitmap bitmap = ClipDataUtil.getBitmapFromCache(clip.getPath() + "", 0, false);
        if (bitmap != null) {
            return bitmap;
        }
        LogDispatcher.debug(logTag, "Couldn't find cached bitmap.");
        bitmap = MediaFileChecker.decodeSampled(clip.getPath(), width, height);
        if (bitmap == null) {
            LogDispatcher.error(logTag, "Decode bitmap from path " + clip.getPath() + " failed!");
            return null;
        }
        // Scales to cover the requested box. For example, a 200×150 decode for 100×100 gives
        // max(0.5, 0.667), which yields 133×100.
        float factor = Math.max(1.0f * width / bitmap.getWidth(), 1.0f * height / bitmap.getHeight());
        if (factor != 1.0f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (factor * bitmap.getWidth()),
                    (int) (factor * bitmap.getHeight()), false);
        }
        ClipDataUtil.putBitmapFromCache(bitmap, clip.getPath() + "", 0);
        return bitmap;
    }

    /**
     * Get frames from local cache service's memory.
     */
    public final Bitmap getFrame(Clip clip, long time, int size, boolean isGif) {
        Bitmap bitmap = ClipDataUtil.getBitmapFromCache(clip.getPath(), time, false);
        if (bitmap == null) {
            if ((clip.getPath()) != null) {
                missingFrameTimes.add(time);
                pendingFrames.put((int) time, null);
            }
            // When lastBitmap is null and isGif is true, the frame is decoded directly from the
            // GIF.
            bitmap = lastBitmap != null ? lastBitmap : bitmap;
            if (bitmap == null && isGif) {
                // The GifDrawable is built once and kept in the field. An IOException is printed
                // and leaves the bitmap null.
                if (gifDrawable == null) {
                    try {
                        gifDrawable = new GifDrawableLoader().from(clip.getPath()).build();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (gifDrawable != null) {
                    bitmap = gifDrawable.seekToFrameAndGet((int) (time));
                    if (bitmap != null) {
                        // Scales the frame to cover a size × size square, then caches it under the
                        // path and time, so the next lookup is a hit.
                        float scale = Math.max(size * 1.0f / bitmap.getWidth(), size * 1.0f / bitmap.getHeight());
                        if (scale != 1.0f) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (scale * bitmap.getWidth()),
                                    (int) (scale * bitmap.getHeight()), false);
                        }
                        ClipDataUtil.putBitmapFromCache(bitmap, clip.getPath(), time);
                    }
                }
            }

        } else {
            lastBitmap = bitmap;
            missingFrameTimes.remove(time);
            pendingFrames.remove((int) time);
        }
        return bitmap;
    }

    /**
     * Does nothing; the view's position comes only from the bounds set on it.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        //ignore
    }

    @Override
    public ClipView bind(Clip clip, int clipIndex) {
        return super.bind(clip, clipIndex);
    }

    @Override
    public void drawPlaceholder(Canvas canvas, Rect bounds, TextPaint paint) {
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_pip));
        canvas.drawRoundRect(new RectF(bounds), bounds.height() >> 1, bounds.height() >> 1, paint);
    }

    @Override
    public void drawClip(Canvas canvas, Clip clip, Rect rect,
                         int height, float timeScale, boolean isMediaClip,
                         boolean foreground, int jobs, TextPaint paint) {
        // Returns at once for a zero scale, because the frame step and the request interval both
        // divide by it.
        if (timeScale == 0.0f) {
            return;
        }
        // Empties pendingFrames so that requestFrames reacts only to misses from this draw.
        if (pendingFrames != null) {
            pendingFrames.clear();
        }
        // Thumbnails are square, with side half the track height. For example, a height of 120
        // gives 60 px frames. The time scale is doubled, so a scale of 1 gives a step of 0.5.
        final float unitLen = height * 1.0f / 2;
        final float frameW = unitLen / 1;
        final float frameH = unitLen;
        final float scale = timeScale * 2;

        canvas.save();
        Path path = new Path();
        path.addRoundRect(rect.left, rect.top, rect.right, rect.bottom,
                cornerRadius, cornerRadius, Path.Direction.CW);
        // Frames are clipped to the rounded clip shape. The restore comes before the masks, so the
        // masks are not clipped by this path.
        canvas.clipPath(path);
        // Refreshed on every draw. fillPositions and the draw helpers read it, so it must be set
        // before them.
        clipBounds = getBounds();
        if (clip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) clip;
            // The gif suffix is checked before the image flag. Clips that are not MediaClip draw
            // only the clipping, with no frames.
            if (clip.getPath().endsWith("gif")) {
                drawGifClip(canvas, rect, unitLen, frameW, frameH, scale, paint);
            } else if (mediaClip.getIsImage()) {
                drawImageClip(canvas, rect, unitLen, frameW, frameH, scale, paint);
            } else {
                drawVideoClip(canvas, rect, unitLen, frameW, frameH, scale, paint);
            }
        }
        canvas.restore();

        // job flag for drawing the animation masks
        if ((jobs & 0x2000) == 8192) {
            // Passes height × scale as the width per unit of animation time.
            drawAnimationMasks(clip, canvas, rect, height * scale);
        }
    }

    @Override
    public int getPaddingLeft() {
        // collapsed mode leaves room for half the round thumbnail
        if (drawMode == 2) {
            return trackHeight >> 1;
        }
        return 0;
    }

    @Override
    public void drawClipCompact(Canvas canvas, Clip clip, Rect rect,
                                int height, float timeScale, boolean isMediaClip,
                                boolean foreground, TextPaint paint) {

        Bitmap bitmap = null;
        // Picks the compact thumbnail: a GIF frame at the clip start, decoded directly on a miss;
        // the image itself; or the cached video frame at the start's source time.
        if (clip instanceof MediaClip && clip.getPath().endsWith("gif")) {
            final float frameW = height;
            bitmap = getFrame(clip, clip.getStart(), (int) frameW, true);
        } else if (clip instanceof MediaClip && ((MediaClip) clip).getIsImage()) {
            bitmap = loadImage(clip, height, height);
        } else {
            bitmap = getCachedFrame(FrameTimeCalculator.toSourceTimeUs(clip, clip.getStart()));
        }
        if (bitmap != null) {
            Path path = new Path();
            // The whole bitmap is stretched into a circle of trackHeight at the top-left.
            RectF rectf = new RectF(rect.left, rect.top, rect.left + trackHeight, rect.top + trackHeight);
            path.addOval(rectf, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectf, paint);
            canvas.restore();
        }

        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_pip));
        // Draws a round-ended bar along the bottom, starting after the left padding, then an
        // accent circle of bar height at its start.
        canvas.drawRoundRect(
                new RectF(rect.left + getPaddingLeft(), rect.bottom - trackBarHeight, rect.right, rect.bottom),
                trackBarHeight >> 1, trackBarHeight >> 1,
                paint);
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_pip_accent));
        canvas.drawOval(
                rect.left + getPaddingLeft(),
                rect.bottom - trackBarHeight,
                rect.left + getPaddingLeft() + trackBarHeight,
                rect.bottom, paint);
    }
}
