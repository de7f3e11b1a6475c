/*
 * Draws a mosaic clip on the timeline as a rounded block in the mosaic background color, with an
 * icon and a fixed, middle-ellipsized label. drawClip and drawClipCompact both go through
 * drawContent, which overwrites the color and text size of the caller's paint. drawPlaceholder
 * draws a pill in the same color.
 */
package clipview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.soldaza.R;
import com.cydalin.mid.base.Clip;
import com.cydalin.ui.ClipView;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;

public class MosaicClipView extends ClipView {

    public final float padding2;
    public final float iconSize;
    public final float textSize;
    public final float cornerRadius6;
    public final TextUtils.TruncateAt ellipsize;
    public final Rect textBounds = new Rect();

    public MosaicClipView(Context context) {
        super(context);
        padding2 = ScreenUtils.dpToPx(context, 8);
        iconSize = ScreenUtils.dpToPx(context, 14);
        textSize = ScreenUtils.dpToPx(context, 11);
        cornerRadius6 = ScreenUtils.dpToPx(context, 5);
        ellipsize = TextUtils.TruncateAt.MIDDLE;
    }

    @Override
    public MosaicClipView copy() {
        // The copy gets its own Rect, so later changes to either view's bounds do not touch the
        // other.
        MosaicClipView clipView = new MosaicClipView(context);
        clipView.bind((Clip) clip.copy(), this.getClipIndex())
                .setBounds(new Rect(this.bounds));
        return clipView;
    }

    public final void drawContent(Canvas canvas, Clip clip, Rect bounds, TextPaint paint, boolean singleLine) {
        if (bounds == null) return;
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_mosaic));
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius6, cornerRadius6, paint);
        // draw icon
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.ic_clip_mosaic);
        // The icon is centred vertically in the block: with a 40 px tall block and a 14 px icon it
        // spans y 13 to 27, from x = padding2 to padding2 + iconSize.
        drawable.setBounds((int) padding2, (int) (bounds.height() - iconSize) / 2, (int) (padding2 + iconSize), (int) ((bounds.height() + iconSize) / 2.0f));
        drawable.draw(canvas);
        // 文字
        String label = getLabel(clip, singleLine);
        paint.setColor(ResourceUtils.getColor(R.color.clip_text_color_light));
        paint.setTextSize(textSize);
        // The available width leaves room for the left padding, the icon and the gap after it; no
        // right padding is subtracted.
        String result = TextUtils.ellipsize(label, paint, bounds.width() - padding2 - padding2 - iconSize, ellipsize).toString();
        paint.getTextBounds(result, 0, result.length(), textBounds);
        canvas.save();
        // This centres the glyph box: translate to (h + th) / 2 and draw at -bottom. For h = 40
        // and text bounds top -9, bottom 3 (th 12), the baseline lands at 23 and the glyphs span
        // 14 to 26.
        canvas.translate(padding2 + padding2 + iconSize, (bounds.height() + textBounds.height()) * 0.5f);
        canvas.drawText(result, 0, -textBounds.bottom, paint);
        canvas.restore();
        canvas.restore();
    }

    public final String getLabel(Clip clip, boolean singleLine) {
        return ResourceUtils.getString(R.string.bottom_toolbar_mosaic);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {

    }

    @Override
    public void drawPlaceholder(Canvas canvas, Rect bounds, TextPaint paint) {
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_mosaic));
        // A radius of half the height makes the ends full semicircles, e.g. 20 px for a 40 px tall
        // placeholder.
        canvas.drawRoundRect(new RectF(bounds), bounds.height() >> 1, bounds.height() >> 1, paint);
    }

    @Override
    public void drawClip(Canvas canvas, Clip clip, Rect bounds, int clipIndex, float px2s, boolean selected, boolean draggingAllTrack, int trackIndex, TextPaint paint) {
        drawContent(canvas, clip, bounds, paint, false);
    }

    @Override
    public void drawClipCompact(Canvas canvas, Clip clip, Rect bounds, int clipIndex, float px2s, boolean selected, boolean draggingAllTrack, TextPaint paint) {
        drawContent(canvas, clip, bounds, paint, true);
    }

}
