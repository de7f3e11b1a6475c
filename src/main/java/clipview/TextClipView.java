/*
 * Draws a text or text-template clip on the timeline as a rounded block with an icon and a
 * middle-ellipsized, single-line label. drawClip and drawClipCompact set the background color on
 * the shared paint before calling drawContent. drawContent draws the block in whatever color the
 * paint carries, then switches the paint to the text color. getDisplayText supplies the label: a
 * fixed string in compact rows, otherwise the clip's text with line breaks turned into spaces.
 * drawClip also draws animation markers along the bottom of the view's stored bounds.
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
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.ui.ClipView;

import app.ui.base2.AppContext;
import app.clip2.MotionUtils;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import java.util.ArrayList;

public class TextClipView extends ClipView {

    public final float padding4;
    public final float iconSize;
    public final float textSize;
    public final float cornerRadius8;
    public final TextUtils.TruncateAt ellipsize;
    public final int inset;

    public final Rect textBounds = new Rect();

    public TextClipView(Context context) {
        super(context);
        padding4 = ScreenUtils.dpToPx(context, 8);
        iconSize = ScreenUtils.dpToPx(context, 12);
        textSize = ScreenUtils.dpToPx(context, 11);
        cornerRadius8 = ScreenUtils.dpToPx(context, 5);
        ellipsize = TextUtils.TruncateAt.MIDDLE;
        inset = ScreenUtils.dpToPx(context, 5);
    }

    @Override
    public TextClipView copy() {
        TextClipView clipView = new TextClipView(context);
        clipView.bind((Clip) clip.copy(), this.getClipIndex())
                .setBounds(new Rect(this.bounds));
        return clipView;
    }

    public final void drawContent(Canvas canvas, Clip clip, Rect bounds, TextPaint paint, boolean singleLine) {
        if (bounds == null) return;
        // 画边框
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius8, cornerRadius8, paint);
        // draw text
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // Template clips get the template drawable and every other clip the text icon; both are
        // placed in a 12 dp square.
        Drawable drawable = ResourceUtils.getDrawable(clip instanceof TextTemplateClip?R.drawable.ic_text_template:R.mipmap.ic_clip_text);
        // With a 40 px block and a 12 px icon, the icon spans y 14 to 26.
        drawable.setBounds((int) padding4, (int) (bounds.height() - iconSize) / 2, (int) (padding4 + iconSize), (int) ((bounds.height() + iconSize) / 2.0f));
        drawable.draw(canvas);
        // 文字
        String label = getDisplayText(clip, singleLine);
        paint.setColor(ResourceUtils.getColor(R.color.clip_text_color_light));
        paint.setTextSize(textSize);
        // The width reserves the left padding, the icon and the following gap; the label then
        // starts at 2 * padding4 + iconSize.
        String result = TextUtils.ellipsize(label, paint, bounds.width() - padding4 - padding4 - iconSize, ellipsize).toString();
        paint.getTextBounds(result, 0, result.length(), textBounds);
        canvas.save();
        // A baseline at (h + th) / 2 - textBounds.bottom centres the glyph box vertically; the
        // outer restore below undoes the block offset.
        canvas.translate(padding4 + padding4 + iconSize, (bounds.height() + textBounds.height()) * 0.5f);
        canvas.drawText(result, 0, -textBounds.bottom, paint);
        canvas.restore();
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
            final int w = (right - left);
            if (hasInAnimation && !hasAnimation) {
                // The length is the in-animation time times the global time scale times xPos
                // (clipIndex * px2s from drawClip), capped at w - padding4. With w 190 and padding
                // 8 px it cannot exceed 182.
                double inTime = Math.min(clip.getInAnimationTime() * AppContext.getInstance().getTimeScale() * xPos, w - padding4);
                int inX = (int) (left + inTime);
                if (inTime > 0) {
                    drawArrows(canvas, left, bottom, inX, bottom, false, true);
                }
            }
            if (hasOutAnimation && !hasAnimation) {
                double outTime = Math.min(clip.getOutAnimationTime() * AppContext.getInstance().getTimeScale() * xPos, w - padding4);
                // The out marker grows leftward from the right inset edge by outTime.
                int outX = (int) (right - outTime);
                if (outTime > 0) {
                    drawArrows(canvas, outX, bottom, right, bottom, true, false);
                }
            }
            // A combined animation covers the full inset width and takes the place of the in and
            // out markers.
            if (hasAnimation) {
                drawArrows(canvas, left, bottom, right, bottom, true, true);
            }
        }
    }

    public final String getDisplayText(Clip clip, boolean singleLine) {
        if (singleLine) {
            return ResourceUtils.getString(R.string.clip_text_text);
        } else {
            String displayText = "";
            if (clip instanceof TextClip) {
                String text = ((TextClip) clip).getText();
                if(text!=null){
                    // Newlines become spaces so the text fits the single-line ellipsize, e.g.
                    // "Hi\nthere" shows as "Hi there".
                    displayText = text.replaceAll("\n", " ");
                }
            } else if (clip instanceof TextTemplateClip) {
                // Only the first combined clip's text is shown, and that clip is cast to TextClip;
                // a list that CollectionUtils reports empty yields an empty label.
                ArrayList<Clip> clips = ((TextTemplateClip) clip).getCombineTextClipList();
                if (CollectionUtils.isEmpty(clips)) return "";
                String text = ((TextClip) clips.get(0)).getText();
                if(text!=null){
                    displayText = text.replaceAll("\n", " ");
                }
            }
            // Clips of any other type, or a null text, give an empty label.
            return displayText;
        }
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {

    }

    @Override
    public void drawPlaceholder(Canvas canvas, Rect bounds, TextPaint paint) {
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_text));
        canvas.drawRoundRect(new RectF(bounds), bounds.height() >> 1, bounds.height() >> 1, paint);
    }

    @Override
    public void drawClip(Canvas canvas, Clip clip, Rect bounds, int clipIndex, float px2s, boolean selected, boolean draggingAllTrack, int trackIndex, TextPaint paint) {
        // Template clips get their own background color in full rows; compact rows use the plain
        // text color for both types.
        paint.setColor(ResourceUtils.getColor((clip instanceof TextTemplateClip)?R.color.clip_bg_color_text_template:R.color.clip_bg_color_text));
        drawContent(canvas, clip, bounds, paint, false);
        drawAnimationMarkers(canvas, clip, bounds, paint, false, clipIndex * px2s);
    }

    @Override
    public void drawClipCompact(Canvas canvas, Clip clip, Rect bounds, int clipIndex, float px2s, boolean selected, boolean draggingAllTrack, TextPaint paint) {
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_text));
        drawContent(canvas, clip, bounds, paint, true);
    }


}
