/*
 * Draws the empty audio slot that prompts the user to add music; only drawClipCompact draws
 * anything, while drawClip and drawPlaceholder are empty. The slot is a rounded background plus an
 * add-music icon, with the prompt text beside the icon when both fit. variant is passed on to
 * copies.
 */
package clipview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.soldaza.R;
import com.cydalin.mid.base.Clip;
import com.cydalin.ui.ClipView;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;

public class EmptyAudioClipRenderer extends ClipView {

    /**
     * Passed unchanged to the renderer made by copy.
     */
    public final int variant;

    public EmptyAudioClipRenderer(Context context, int variant) {
        super(context);

        paddingLeft = ScreenUtils.dpToPx(context, 8);
        iconSize = ScreenUtils.dpToPx(context, 14);
        textSize = ScreenUtils.dpToPx(context, 11);
        backgroundRadius = ScreenUtils.dpToPx(context, 5);
        TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.MIDDLE;
        this.variant = variant;
    }

    public final Rect textBounds = new Rect();

    public final float paddingLeft;
    public final float iconSize;
    public final float textSize;
    public final float backgroundRadius;

    @Override
    public EmptyAudioClipRenderer copy() {
        EmptyAudioClipRenderer copy = new EmptyAudioClipRenderer(this.context, variant);
        copy.bind((Clip) clip.copy(), getClipIndex()).setBounds(new Rect(bounds));
        return copy;
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
    }

    @Override
    public void drawClipCompact(Canvas canvas, Clip clip, Rect region, int unitWidth, float selectedUnitWidth, boolean trimming, boolean selected, TextPaint paint) {
        if(region == null){
            return;
        }
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_empty_audio));
        // 3. Draw clip background
        canvas.drawRoundRect(region.left, region.top, region.right, region.bottom, backgroundRadius, backgroundRadius,
                paint);

        paint.setTextSize(textSize);
        String text = ResourceUtils.getString(R.string.tutorial_title_add_my_music);
        // Room needed for padding, icon, padding, text and trailing padding; with paddings of 8, a
        // 14 px icon and 100 px of text, that is 138 px, checked against the bounds width.
        float minRequiredWidth = paddingLeft + iconSize + paddingLeft + paint.measureText(text) + paddingLeft;
        Drawable icon = ResourceUtils.getDrawable(R.drawable.ic_clip_music_add);
        // When the space is too narrow, only the icon is drawn, centred in getBounds() rather than
        // region and without a translate.
        if (minRequiredWidth > getBounds().width()) {
            int l = (int) (getBounds().centerX() - iconSize / 2);
            icon.setBounds(l, (int) (getBounds().centerY() - iconSize / 2), (int) (l + iconSize),
                    (int) (getBounds().centerY() + iconSize / 2));
            icon.draw(canvas);
        } else {
            // When the space is wide enough, the icon goes at the left and the prompt beside it,
            // with the text centred vertically.
            canvas.save();
            canvas.translate(region.left, region.top);
            icon.setBounds((int) (paddingLeft), (int) ((region.height() - iconSize) / 2),
                    (int) (paddingLeft + iconSize), (int) ((region.height() + iconSize) / 2));
            icon.draw(canvas);
            // Text color is set only here, so the narrow branch leaves the paint holding the
            // background color.
            paint.setColor(ResourceUtils.getColor(R.color.clip_empty_text_color));
            paint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.translate(paddingLeft + paddingLeft + iconSize, (region.height() + textBounds.height()) * 0.5f);
            canvas.drawText(text, 0, -textBounds.bottom, paint);
            canvas.restore();
        }
    }

    @Override
    public void drawPlaceholder(Canvas canvas, Rect region, TextPaint paint) {
    }

    @Override
    public void drawClip(Canvas canvas, Clip clip, Rect region, int unitWidth, float selectedUnitWidth, boolean trimming, boolean selected, int waveformOffsetY, TextPaint paint) {
    }

}
