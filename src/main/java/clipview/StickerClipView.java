/*
 * Draws a sticker clip on the timeline. drawContent fills a rounded block, then picks one of three
 * contents: the compact row shows the sticker icon with a fixed label, a full-size TextClip shows
 * its text, and any other clip shows a small cover thumbnail. The thumbnail comes from
 * VideoClipFrameCache, or is decoded and cached on a miss. drawClip adds animation markers along
 * the bottom of the view's own bounds; drawClipCompact omits them. All drawing reuses the caller's
 * paint and overwrites its color and text size.
 */
package clipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.soldaza.R;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.utils.VideoClipFrameCache;
import com.cydalin.ui.ClipView;

import app.ui.base2.AppContext;
import app.clip2.MotionUtils;
import app.core.MediaFileChecker;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;

public class StickerClipView extends ClipView {

    public final float padding3;
    public final float iconSize;
    public final float textSize;
    public final float cornerRadius7;
    public final TextUtils.TruncateAt ellipsize;
    /**
     * The margin taken off each side and the bottom of the view bounds before animation markers
     * are placed.
     */
    public final int inset;
    public final Rect textBounds = new Rect();

    public StickerClipView(Context context) {
        super(context);
        padding3 = ScreenUtils.dpToPx(context, 8);
        iconSize = ScreenUtils.dpToPx(context, 14);
        textSize = ScreenUtils.dpToPx(context, 11);
        cornerRadius7 = ScreenUtils.dpToPx(context, 5);
        ellipsize = TextUtils.TruncateAt.MIDDLE;
        inset = ScreenUtils.dpToPx(context, 5);
    }

    @Override
    public StickerClipView copy() {
        StickerClipView clipView = new StickerClipView(context);
        clipView.bind((Clip) clip.copy(), this.getClipIndex())
                .setBounds(new Rect(this.bounds));
        return clipView;
    }

    public final void drawContent(Canvas canvas, Clip clip, Rect bounds, TextPaint paint, boolean singleLine) {
        if (bounds == null) return;
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_sticker));
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius7, cornerRadius7, paint);
        // draw content
        canvas.save();
        // Everything after this draws in block-local coordinates, so the helpers' offsets are
        // relative to the block's top-left corner.
        canvas.translate(bounds.left, bounds.top);
        if(singleLine) {
            drawStickerLabel(canvas, bounds, paint);
        }else{
            if(clip instanceof TextClip){
                String text = ((TextClip) clip).getText();
                drawLabel(canvas, text, bounds, paint);
            }else {
                drawThumbnail(canvas, bounds);
            }
        }

        canvas.restore();
    }

    public final void drawLabel(Canvas canvas, String text, Rect bounds, TextPaint paint) {
        paint.setColor(ResourceUtils.getColor(R.color.clip_text_color_light));
        paint.setTextSize(textSize);
        // The text starts at padding3 and may use the rest of the width, since this mode has no
        // icon.
        String result = String.valueOf(TextUtils.ellipsize(text, paint, bounds.width() - padding3, ellipsize));
        paint.getTextBounds(result, 0, result.length(), textBounds);
        canvas.save();
        // The baseline sits at (h + th) / 2 - textBounds.bottom, which puts the glyph box midway
        // down the block.
        canvas.translate(padding3, (bounds.height() + textBounds.height()) * 0.5f);
        canvas.drawText(result, 0, -textBounds.bottom, paint);
        canvas.restore();
    }

    public final void drawAnimationMarkers(Canvas canvas, Clip clip, Rect bounds, TextPaint paint, boolean singleLine, float xPos) {
        if (bounds != null && clip != null) {
            boolean hasAnimation = MotionUtils.hasMotion(clip.getAnimation());
            boolean hasInAnimation = MotionUtils.hasMotion(clip.getInAnimation());
            boolean hasOutAnimation = MotionUtils.hasMotion(clip.getOutAnimation());
            // 画布的面积显示
            final Rect xmlBounds = getBounds();
            final int left = xmlBounds.left + inset;
            final int right = xmlBounds.right - inset;
            final int bottom = xmlBounds.bottom - inset;
            // For view bounds spanning x 0 to 200 with an inset of 5, markers run from 5 to 195
            // and w is 190.
            final int w = (right - left);
            if (hasInAnimation && !hasAnimation) {
                // The marker length in px is the in-animation time times the global time scale
                // times xPos, capped at w - padding3 so it stops short of the far end. With w 190
                // and padding 8 px it is at most 182.
                double inTime = Math.min(clip.getInAnimationTime() * AppContext.getInstance().getTimeScale() * xPos, w - padding3);
                int inX = (int) (left + inTime);
                // A length of zero draws nothing.
                if (inTime > 0) {
                    drawArrows(canvas, left, bottom, inX, bottom, false, true);
                }
            }
            if (hasOutAnimation && !hasAnimation) {
                double outTime = Math.min(clip.getOutAnimationTime() * AppContext.getInstance().getTimeScale() * xPos, w - padding3);
                int outX = (int) (right - outTime);
                if (outTime > 0) {
                    drawArrows(canvas, outX, bottom, right, bottom, true, false);
                }
            }
            // A combined animation spans the full inset width and suppresses the separate in and
            // out markers above.
            if (hasAnimation) {
                drawArrows(canvas, left, bottom, right, bottom, true, true);
            }
        }
    }

    public final void drawThumbnail(Canvas canvas, Rect bounds) {
        Drawable drawable = loadThumbnail(false);
        // The thumbnail is drawn into the iconSize square, centred vertically like the icon in
        // drawStickerLabel.
        drawable.setBounds((int) padding3, (int) (bounds.height() - iconSize) / 2, (int) (padding3 + iconSize), (int) ((bounds.height() + iconSize) / 2.0f));
        drawable.draw(canvas);
    }

    public final void drawStickerLabel(Canvas canvas, Rect bounds, TextPaint paint){
        Drawable drawable = loadThumbnail(true);
        drawable.setBounds((int) padding3, (int) (bounds.height() - iconSize) / 2, (int) (padding3 + iconSize), (int) ((bounds.height() + iconSize) / 2.0f));
        drawable.draw(canvas);
        // 文字
        String label = ResourceUtils.getString(R.string.clip_text_sticker);
        paint.setColor(ResourceUtils.getColor(R.color.clip_text_color_light));
        paint.setTextSize(textSize);
        // The width reserves the left padding, the icon and the gap after it; the label then
        // starts at 2 * padding3 + iconSize.
        String result = TextUtils.ellipsize(label, paint, bounds.width() - padding3 - padding3 - iconSize, ellipsize).toString();
        paint.getTextBounds(result, 0, result.length(), textBounds);
        canvas.save();
        canvas.translate(padding3 + padding3 + iconSize, (bounds.height() + textBounds.height()) * 0.5f);
        canvas.drawText(result, 0, -textBounds.bottom, paint);
        canvas.restore();
    }

    public final Drawable loadThumbnail(boolean singleLine) {
        // The target size handed to both sampled decodes below.
        final int width = 127;
        final int height = 72;
        // Compact rows use the packaged icon directly and touch neither the cache nor the cover
        // image.
        if(singleLine){
            return ResourceUtils.getDrawable(R.mipmap.ic_clip_sticker);
        }
        // cover image from the memory cache, decoded on a miss; the sticker icon is the fallback
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(clip.getCoverImageUri())) {
            bmp = VideoClipFrameCache.getInstance().getBitmapMemoryCache(clip.getCoverImageUri());
            if (bmp == null) {
                bmp = MediaFileChecker.decodeSampled(clip.getCoverImageUri(), width, height);
                VideoClipFrameCache.getInstance().putBitmapMemoryCache(bmp, clip.getCoverImageUri());
            }
        }
        // Reached when there is no cover URI, or when both the cache lookup and the decode came
        // back null. It decodes the sticker icon resource at the same target size.
        if (bmp == null) {
            bmp = MediaFileChecker.decodeSampledResource(ResourceUtils.getContext().getResources(), R.mipmap.ic_clip_sticker, width, height);
        }
        // A new BitmapDrawable is built on every call, even on a cache hit; only the bitmap is
        // shared.
        return new BitmapDrawable(bmp);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {

    }

    @Override
    public void drawPlaceholder(Canvas canvas, Rect bounds, TextPaint paint) {
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_sticker));
        // A half-height radius gives a pill, e.g. 20 px for a 40 px tall placeholder.
        canvas.drawRoundRect(new RectF(bounds), bounds.height() >> 1, bounds.height() >> 1, paint);
    }

    @Override
    public void drawClip(Canvas canvas, Clip clip, Rect bounds, int clipIndex, float px2s, boolean selected, boolean draggingAllTrack, int trackIndex, TextPaint paint) {
        drawContent(canvas, clip, bounds, paint, false);
        drawAnimationMarkers(canvas, clip, bounds, paint, false, clipIndex * px2s);
    }

    @Override
    public void drawClipCompact(Canvas canvas, Clip clip, Rect bounds, int clipIndex, float px2s, boolean selected, boolean draggingAllTrack, TextPaint paint) {
        drawContent(canvas, clip, bounds, paint, true);
    }

}
