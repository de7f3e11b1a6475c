/*
 * Draws effect clips on the timeline as a rounded background, an effect icon at the left and an
 * ellipsized label beside it. drawClip and drawClipCompact both go through drawEffectClip and
 * differ only in the label: compact mode always shows the default effect string, while the full
 * view prefers the clip's description. drawPlaceholder draws only a pill-shaped background. The
 * caller's TextPaint is reused, so it keeps the color and text size set by the last draw.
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

public class EffectClipRenderer extends ClipView {

    public EffectClipRenderer(Context context) {
        super(context);

        // Pixel sizes are computed once from dp; label text is 11 dp.
        paddingLeft = ScreenUtils.dpToPx(context, 8);
        iconSize = ScreenUtils.dpToPx(context, 14);
        textSize = ScreenUtils.dpToPx(context, 11);
        backgroundRadius = ScreenUtils.dpToPx(context, 5);
        ellipsize = TextUtils.TruncateAt.MIDDLE;
    }

    public final Rect textBounds = new Rect();

    // Fields for text and icon
    public final float paddingLeft;
    public final float iconSize;
    public final float textSize;
    public final float backgroundRadius;

    public final TextUtils.TruncateAt ellipsize;

    @Override
    public EffectClipRenderer copy() {
        EffectClipRenderer copy = new EffectClipRenderer(this.context);
        copy.bind((Clip) clip.copy(), getClipIndex()).setBounds(new Rect(bounds));
        return copy;
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
    }

    @Override
    public void drawClipCompact(Canvas canvas, Clip clip, Rect region, int unitWidth, float selectedUnitWidth,
                                boolean trimming, boolean selected, TextPaint paint) {
        drawEffectClip(canvas, clip, region, paint, true);
    }

    /**
     * After the background, drawing happens in region-local coordinates via the translate, and the
     * outer save and restore undo it. The label gets the region width minus two paddings and the
     * icon, for example 200 - 8 - 8 - 14 = 170 px.
     */
    public final void drawEffectClip(Canvas canvas, Clip clip, Rect region, TextPaint paint, boolean isVideoCompact) {
        if (region == null)
            return;
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_effect));

        // 3. Draw clip background
        canvas.drawRoundRect(region.left, region.top, region.right, region.bottom, backgroundRadius, backgroundRadius,
                paint);

        canvas.save();
        canvas.translate(region.left, region.top);
        Drawable icon = ResourceUtils.getDrawable(R.drawable.ic_clip_effect);
        // The icon sits paddingLeft in from the left and is centred on the region's height.
        icon.setBounds((int) paddingLeft, (int) ((region.height() - iconSize) / 2), (int) (paddingLeft + iconSize),
                (int) ((region.height() + iconSize) / 2));
        icon.draw(canvas);

        // 4. Draw text
        String text = getEffectLabel(clip, isVideoCompact);
        paint.setColor(ResourceUtils.getColor(R.color.clip_text_color_light));
        paint.setTextSize(textSize);
        CharSequence ellipsis = TextUtils.ellipsize(text, paint,
                region.width() - paddingLeft - paddingLeft - iconSize, ellipsize);
        String result = ellipsis.toString();
        paint.getTextBounds(result, 0, result.length(), textBounds);

        canvas.save();
        // The baseline is offset by half of (region height + text height) and then lifted by
        // textBounds.bottom, which centres the text box vertically.
        canvas.translate(paddingLeft + paddingLeft + iconSize, (region.height() + textBounds.height()) * 0.5f);
        canvas.drawText(result, 0, -textBounds.bottom, paint);
        canvas.restore();

        canvas.restore();
    }

    /**
     * Compact mode always returns the default string; otherwise a non-empty description wins, and
     * a null or empty one falls back to the default.
     */
    public final String getEffectLabel(Clip clip, boolean isVideoCompact) {
        String defaultText = ResourceUtils.getString(R.string.clip_text_effect);
        if (isVideoCompact) {
            return defaultText;
        }
        String description = clip.getDes();
        if (!TextUtils.isEmpty(description)) {
            return description;
        }
        return defaultText;
    }

    @Override
    public void drawPlaceholder(Canvas canvas, Rect region, TextPaint paint) {
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_effect));
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(new RectF(region), region.height() >> 1, region.height() >> 1, paint);
    }

    @Override
    public void drawClip(Canvas canvas, Clip clip, Rect region, int unitWidth, float selectedUnitWidth,
                         boolean trimming, boolean selected, int waveformOffsetY, TextPaint paint) {
        drawEffectClip(canvas, clip, region, paint, false);
    }

}
