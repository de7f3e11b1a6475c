/*
 * Draws a clip's thumbnail strip for a timeline onto a Canvas, clipped to a rounded rectangle.
 * Clips of type 1 get one square tile per sampled frame time. Other clips repeat one decoded cover
 * bitmap, and a path containing "gif" swaps in cached frames for each tile. Tiles sit on a grid of
 * clipWidth anchored at baseRect.left, so baseRect must be set before drawing, and containerRect
 * too for drawThumbnail. Each pass records uncached frame times in missingFrames and
 * pendingFrames, and requestFrames then asks FrameCacheManager for them once playback has
 * finished.
 */
package app.selectcover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.ClipDataUtil;

import app.config.Constants;
import app.media3.EditorManager;
import app.playback.PlaybackController;
import app.core.MediaFileChecker;
import app.videocache.FrameCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public final class ThumbnailRenderer {
    @NonNull
    public Context context;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG; drawThumbnail hands this paint to draw.
     */
    public final TextPaint textPaint = new TextPaint(1);
    /**
     * Spans the thumbnail horizontally and containerRect vertically; drawThumbnail updates it in
     * place.
     */
    public Rect cachedRect;
    public MediaClip clip;
    /**
     * Cover bitmap for tiled drawing and the fallback for a missing gif frame; setClip drops it
     * when the clip object changes.
     */
    public Bitmap currentBitmap;
    @Nullable
    public Rect baseRect; //影响基线定位
    public Rect containerRect;
    public Path roundPath;
    public float cornerRadius = 16;
    /**
     * Cache key paired with the clip path when loadBitmap reads and stores the cover bitmap.
     */
    public int cacheTag;
    //需绘制帧的时间（微秒）
    public final LinkedList<Long> frameIndices = new LinkedList<>();
    /**
     * Keys are frame times cast to int, values are null; only the key set matters. Hits remove
     * their keys, and requestFrames does nothing while the map is empty.
     */
    public final HashMap<Integer, Object> pendingFrames = new HashMap<>();
    /**
     * Frame times found missing in the current pass; cleared at the start of each drawFrames pass
     * and of gif tiling, then handed to FrameCacheManager.queryFrame.
     */
    public ArrayList<Long> missingFrames = new ArrayList<>();

    public ThumbnailRenderer(@NonNull Context mContext) {
        this.context = mContext;
    }

    /**
     * Fills frameIndices with one time per tile column, from the first visible tile plus two
     * extra, stopping past the clip end. The step is 1/speedTag frames but never below 1, and the
     * start offset uses integer division, so it counts whole tiles. Example: start 0, rect.left
     * 250, baseRect.left 0, clipWidth 100, speedTag 0.5 gives step 2 and time 4; a width of 300
     * gives 5 tiles at frames 4, 6, 8, 10, 12, and at 30 fps the first is 1000000*4/30 = 133333.
     */
    public void collectFrameIndices(MediaClip clip, @Px int clipWidth, float speedTag, Rect rect) {
        frameIndices.clear();
        if (clip == null) {
            return;
        }
        float step = 1.0f / speedTag;
        if (step < 1.0f) step = 1.0f;
        float time = 1.0f * clip.getStart();
        time += (rect.left - baseRect.left) / clipWidth * 1.0f * step;
        int count = (int) (rect.width() * 1.0f / clipWidth + 2);
        for (int index = 0; index < count; index++) {
            // Times at or below zero collapse into a single 0 entry, added only if the list is
            // still empty.
            if (time <= 0) {
                if (frameIndices.isEmpty()) {
                    frameIndices.add(0L);
                }
            } else {
                if (time > clip.getEnd() + 1) break;
                long timeUS = (long) (1000000 * time / Constants.getInstance().getFrameRate());
                frameIndices.add(timeUS);
            }
            time = time + step;
        }
    }


    /**
     * Acts only while frames are pending and playback has finished. For the first clip on the main
     * track, time is the trim start converted from frames to microseconds through the clip's frame
     * rate (num/den); elsewhere it stays -1. speed is cut to a whole number before it is scaled to
     * microseconds.
     */
    public void requestFrames(Clip<?> clip, @Px int clipWidth, float speed) {
        if (!pendingFrames.isEmpty() && PlaybackController.getInstance().isFinished()) {
            long time = -1;
            if (clip.getPosition() == 0 && clip.getLevel() == EditorManager.getEditManager().getMainTrack().getLevel()) {
                time = clip.getTrimRange().mStart * 1000 * 1000 * clip.getFrameRate().den / clip.getFrameRate().num;
            }
            FrameCacheManager.getInstance().queryFrame(clip.getMid(), clipWidth, clip.getPath(), missingFrames, ((long) speed) * 1000 * 1000, time);
        }
    }

    /**
     * Identity, not equals, decides whether the cover is dropped, so passing the same object keeps
     * it.
     */
    public ThumbnailRenderer setClip(MediaClip clip) {
        if (this.clip != clip) {
            currentBitmap = null;
        }
        this.clip = clip;
        return this;
    }

    public ThumbnailRenderer setContainerRect(Rect rect) {
        this.containerRect = rect;
        return this;
    }

    public ThumbnailRenderer setBaseRect(@Nullable Rect rect) {
        baseRect = rect;
        return this;
    }

    /**
     * Reuses the cached cover for path and cacheTag; otherwise decodes a sampled image and scales
     * it by the larger of the two ratios so it covers clipWidth×height, then caches it. Example:
     * 200×100 decoded with clipWidth 100 and height 80 gives sx 0.5, sy 0.8, scale 0.8, so 160×80.
     * A failed decode leaves currentBitmap null and caches nothing.
     */
    public void loadBitmap(Clip<?> clip, @Px int clipWidth, @Px int height) {
        currentBitmap = ClipDataUtil.getBitmapFromCache(clip.getPath(), cacheTag, false);
        if (currentBitmap != null) {
            return;
        }
        currentBitmap = MediaFileChecker.decodeSampled(clip.getPath(), clipWidth, height);
        if (currentBitmap == null) {
            return;
        }
        float sx = (clipWidth * 1.0f) / currentBitmap.getWidth();
        float sy = (height * 1.0f) / currentBitmap.getHeight();
        float sc = Math.max(sx, sy);
        if (sc != 1f) {
            currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) (currentBitmap.getWidth() * sc), (int) (currentBitmap.getHeight() * sc), false);
        }
        ClipDataUtil.putBitmapFromCache(currentBitmap, clip.getPath(), cacheTag);
    }

    public void draw(@NonNull Canvas canvas, @NonNull MediaClip clip, @NonNull Rect thumbnailRect, @Px int clipWidth, float speed, @NonNull TextPaint paint) {
        // Zero speed stops here, since both branches divide by it.
        if (speed == 0f) {
            return;
        }

        if (clip.type == 1) {
            collectFrameIndices(clip, clipWidth, speed, thumbnailRect); //计算需绘制的图片列表
            // Frame tiles are square, clipWidth on each side.
            drawFrames(canvas, clip, clipWidth, paint, thumbnailRect, clipWidth, clipWidth);
            // collectFrameIndices took speed itself, while requestFrames takes its inverse.
            speed = 1f / speed;
            requestFrames(clip, clipWidth, speed);
        } else {
            drawTiles(canvas, clip, thumbnailRect, clipWidth, speed, paint);
        }
    }

    /**
     * 绘制帧图片
     */
    public void drawFrames(@NonNull Canvas canvas, Clip<?> clip, @Px final int timelineWidth, @NonNull Paint paint, Rect thumbnailRect, int needDrawFrameWidth, int needDrawFrameHeight) {
        if (clip == null) {
            return;
        }
        canvas.save();
        paint.setColor(Color.WHITE);

        if (roundPath == null) {
            roundPath = new Path();
        } else {
            roundPath.reset();
        }
        roundPath.addRoundRect(thumbnailRect.left, thumbnailRect.top, thumbnailRect.right, thumbnailRect.bottom, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(roundPath);

        // Offset of the thumbnail from the tile grid; left 250, base 0, width 100 gives diff 50,
        // so the first tile starts at 200 and is partly clipped.
        int diff = (thumbnailRect.left - baseRect.left) % timelineWidth;

        Rect srcRect = new Rect();
        Rect destRect = new Rect();

        destRect.left = thumbnailRect.left - diff;
        destRect.right = destRect.left + needDrawFrameWidth;

        destRect.top = thumbnailRect.top;
        destRect.bottom = destRect.top + needDrawFrameHeight;

        missingFrames.clear();
        for (Long frameIndex : frameIndices) {
            Bitmap frame = getFrameBitmap(frameIndex, needDrawFrameWidth, needDrawFrameHeight);
            if (frame != null) {
                // Takes the centered square of the shorter side; a 160×90 frame gives source
                // 35..125 × 0..90. top and bottom (or left and right) are set first because
                // height() or width() reads them.
                if (frame.getWidth() > frame.getHeight()) {
                    srcRect.top = 0;
                    srcRect.bottom = frame.getHeight();
                    srcRect.left = (frame.getWidth() - srcRect.height()) / 2;
                    srcRect.right = srcRect.left + srcRect.height();
                } else {
                    srcRect.left = 0;
                    srcRect.right = frame.getWidth();
                    srcRect.top = (frame.getHeight() - srcRect.width()) / 2;
                    srcRect.bottom = srcRect.top + srcRect.width();
                }
                canvas.drawBitmap(frame, srcRect, destRect, paint);
            }
            // Advances even when no bitmap was found, so each slot stays in line with its frame
            // time.
            destRect.left = destRect.left + needDrawFrameWidth;
            destRect.right = destRect.right + needDrawFrameWidth;
        }
        canvas.restore();
    }

    /**
     * 平铺绘制缩略图
     */
    public void drawTiles(@NonNull Canvas canvas, @NonNull MediaClip clip, @NonNull Rect visibleArea, @Px int clipWidth, float speed, TextPaint paint) {
        if (visibleArea.width() <= 0) {
            return;
        }
        canvas.save();
        Path path = new Path();
        path.addRoundRect(visibleArea.left, visibleArea.top, visibleArea.right, visibleArea.bottom, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);

        // Tiles to cover the width, allowing for the partial tile left of the grid: 250 px at 100
        // gives 2+2 = 4, and 300 gives 3+1 = 4.
        final int count = visibleArea.width() / clipWidth +
                (visibleArea.width() % clipWidth == 0 ? 1 : 2);
        boolean isGif = false;
        if (currentBitmap == null) {
            loadBitmap(clip, clipWidth, visibleArea.height());
        }
        if (clip.getPath().contains("gif")) {
            isGif = true;
            missingFrames.clear();
            collectFrameIndices(clip, clipWidth, speed, visibleArea);
        }
        // Without a cover nothing is drawn, but a gif still requests its frames.
        if (currentBitmap == null) {
            canvas.restore();
            if (isGif) {
                requestFrames(clip, clipWidth, 1.0f / speed);
            }
            return;
        }

        Rect srcRect = new Rect();
        // Centered window of clipWidth by visible height; a freshly decoded cover is scaled to at
        // least this size.
        srcRect.left = (currentBitmap.getWidth() / 2 - clipWidth / 2);
        srcRect.right = srcRect.left + clipWidth;
        srcRect.top = (currentBitmap.getHeight() / 2 - visibleArea.height() / 2);
        srcRect.bottom = srcRect.top + visibleArea.height();

        int diff = (visibleArea.left - baseRect.left) % clipWidth;
        RectF destRect = new RectF();
        destRect.left = visibleArea.left - diff;
        destRect.right = destRect.left + clipWidth;
        destRect.top = visibleArea.top;
        destRect.bottom = visibleArea.bottom;

        for (int i = 0; i < count; i++) {
            // Trims a tile that runs past the right edge by the same amount on source and
            // destination, so the image is not stretched.
            if (destRect.right > visibleArea.right) {
                srcRect.right -= (int) (destRect.right - visibleArea.right);
                destRect.right = visibleArea.right;
            }
            if (isGif) {
                // Tile i takes the i-th collected frame time.
                final Bitmap bitmap = getFrameBitmapAt(clip, i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, srcRect, destRect, paint);
                }
            } else {
                canvas.drawBitmap(currentBitmap, srcRect, destRect, paint);
            }
            destRect.left = destRect.left + clipWidth;
            destRect.right += clipWidth;
        }
        canvas.restore();
        if (isGif) {
            float speedTag = 1.0f / speed;
            requestFrames(clip, clipWidth, speedTag);
        }
    }

    /**
     * Looks up the frame by the clip field's path, not by a parameter. A miss is recorded for
     * fetching when the path is non-null and falls back to FrameCacheManager's last frame, which
     * may be null. A hit becomes that last frame and clears both records.
     */
    public Bitmap getFrameBitmap(long frameIndex, int needDrawFrameWidth, int needDrawFrameHeight) {
        Bitmap frame = ClipDataUtil.getBitmapFromCache(clip.getPath(), frameIndex, false);
        if (frame == null) {
            if (clip.getPath() != null) {
                missingFrames.add(frameIndex);
                pendingFrames.put((int) frameIndex, null);
            }
            if (FrameCacheManager.getInstance().getLastBitmap() != null) {
                frame = FrameCacheManager.getInstance().getLastBitmap();
            }
        } else {
            //缓存最后一张
            FrameCacheManager.getInstance().setLastBitmap(frame);
            // The long is boxed here, so this removes by value, not by position.
            missingFrames.remove(frameIndex);
            pendingFrames.remove((int) frameIndex);
        }
        return frame;
    }

    public Bitmap getFrameBitmapAt(MediaClip clip, int count) {
        //因为需要缩放的原因，下标可能越界
        if (count >= 0 && count < frameIndices.size()) {
            long frameIndex = frameIndices.get(count);
            Bitmap frame = ClipDataUtil.getBitmapFromCache(clip.getPath(), frameIndex, false);
            // A missed frame is queued for fetching and the cover is shown in its place.
            if (frame == null) {
                missingFrames.add(frameIndex);
                pendingFrames.put((int) frameIndex, null);
                frame = currentBitmap;
            }
            return frame;
        }
        return null;
    }

    public Rect getBaseRect() {
        return baseRect;
    }



    /**
     * Builds cachedRect from thumbnailRect's horizontal span and containerRect's vertical span,
     * then draws the current clip with textPaint; containerRect must be set first.
     */
    public void drawThumbnail(@NonNull Canvas canvas, @NonNull Rect thumbnailRect, @Px int clipWidth, final float speed) {
        if (cachedRect == null) {
            cachedRect = new Rect(thumbnailRect.left, containerRect.top, thumbnailRect.right, containerRect.bottom);
        } else {
            cachedRect.set(thumbnailRect.left, containerRect.top, thumbnailRect.right, containerRect.bottom);
        }
        draw(canvas, clip, thumbnailRect, clipWidth, speed, textPaint);
    }
}
