/*
 * Draws a square handle just left of a timeline track's first clip, plus a mute or sound toggle
 * button further left. The handle shows a center-cropped thumbnail under a dark shade, with an
 * optional icon and a label of up to two lines, or a plain black rounded square when no thumbnail
 * is set. draw recomputes handleBounds and muteButtonBounds on every pass, and onTouchEvent
 * hit-tests against those same rectangles, so touches register only after a draw has placed them.
 * The setters only store values, which take effect on the next draw.
 */
package app.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cydalin.mid.base.Track;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.ui.ClipView;
import com.cydalin.ui.TimelineBitmapCache;

import listener.ClipClickListener;

public class ClipActionView extends TimelineTrack {

    /**
     * Translucent dark gray painted over the thumbnail so the label and icon stay readable on top
     * of it.
     */
    public static final int SHADE_COLOR = Color.argb(0x66, 0x33, 0x33, 0x33);
    public int leftOffset;
    public int handleWidth;
    public int cornerRadius;
    public int buttonGap;
    public int buttonWidth;
    public ClipClickListener listener;

    public Drawable icon;
    public String label;

    /**
     * Reused across draws together with thumbBounds, thumbSrcRect and clipPath, so drawThumbnail
     * allocates no geometry per frame. thumbBounds first holds the crop rectangle in bitmap
     * coordinates and is then overwritten with the on-screen handle rectangle.
     */
    public Matrix scaleMatrix = new Matrix();
    public RectF thumbBounds = new RectF();
    public Rect thumbSrcRect = new Rect();
    public Bitmap thumbnail;
    public Path clipPath = new Path();

    public Rect iconBounds = new Rect();
    public int textSize;
    public int textColor;
    public TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public int iconPadding;

    /**
     * Both rectangles are written by draw and read by onTouchEvent. Until the first draw they are
     * empty, so no touch hits them.
     */
    public Rect muteButtonBounds = new Rect();
    public Rect handleBounds = new Rect();

    public ClipActionView(Context context) {
        super(context);
        textPaint.setAntiAlias(true);
    }

    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public TimelineTrack setTrack(Track track) {
        return super.setTrack(track);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The handle is tested before the mute button, so a point inside both counts as a handle
        // tap. Any event action inside either rectangle, not only a release, calls the listener
        // and consumes the event.
        if (handleBounds.contains((int)event.getX(), (int)event.getY())) {
            if (listener != null) {
                listener.onHandleClick();
            }
            return true;
        }
        if (muteButtonBounds.contains((int)event.getX(), (int)event.getY())) {
            if (listener != null) {
                listener.onMuteClick();
            }
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, Rect rect, Paint paint) {
        // Kept so the mute button is drawn with the caller's color after drawThumbnail or the
        // black fallback has changed the paint.
        int color = paint.getColor();

        // calculate rect
        int centerX = rect.centerX();
        // The anchor is the track rectangle's center unless the first clip view starts further
        // left, in which case it follows that clip's left edge; for example, center 500 and clip
        // left 320 give 320.
        if (!CollectionUtils.isEmpty(clipViews)) {
            ClipView clipView = clipViews.get(0);
            if (clipView != null) {
                Rect cvr = clipView.getBounds();
                if (cvr != null) {
                    centerX = Math.min(cvr.left, centerX);
                }
            }
        }
        // A square handleWidth wide, with its right edge leftOffset pixels left of the anchor and
        // centered vertically on the track; anchor 320, leftOffset 10 and handleWidth 60 give x
        // 250..310.
        handleBounds.set(centerX - leftOffset - handleWidth, rect.centerY() - handleWidth / 2, centerX - leftOffset, rect.centerY() + handleWidth / 2);
        if (thumbnail != null) {
            // draw thumbnail
            drawThumbnail(canvas, paint);
        } else {
            // draw back ground
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(handleBounds.left, handleBounds.top, handleBounds.right, handleBounds.bottom, cornerRadius, cornerRadius, paint);
        }

        // draw mute button
        Bitmap muteButton;
        // The mute button is a buttonWidth square whose right edge sits buttonGap left of the
        // handle, and its bitmap reflects the track's current mute state.
        int left = centerX - leftOffset - handleWidth - buttonGap;
        if (track.getMute()) {
            muteButton = TimelineBitmapCache.getMuteDrawable().getBitmap();
        } else {
            muteButton = TimelineBitmapCache.getSoundDrawable().getBitmap();
        }
        muteButtonBounds.set(left - buttonWidth, rect.centerY() - buttonWidth / 2, left, rect.centerY() + buttonWidth / 2);

        // draw button
        paint.setColor(color);
        // The whole bitmap is scaled into the button rectangle, using a source Rect built anew on
        // each draw.
        canvas.drawBitmap(muteButton, new Rect(0, 0, muteButton.getWidth(), muteButton.getHeight()), muteButtonBounds, paint);
    }

    /**
     * Expects handleBounds to be already set by draw for this frame and the thumbnail to be
     * non-null.
     */
    public final void drawThumbnail(Canvas canvas, Paint paint) {
        thumbBounds.set(0, 0, handleBounds.width(), handleBounds.height());
        // Center-crop: the scale is the smaller bitmap-to-handle ratio, so the crop keeps the
        // handle's aspect ratio and fits inside the bitmap. With a 200x100 bitmap and a 50x50
        // handle, scale is min(4, 2) = 2; the 0..50 box grows about its center to -25..75, then
        // shifts by (75, 25) to x 50..150, y 0..100, which is the middle square of the bitmap.
        float scale = Math.min(thumbnail.getWidth() / thumbBounds.width(), thumbnail.getHeight() / thumbBounds.height());
        scaleMatrix.setScale(scale, scale, thumbBounds.centerX(), thumbBounds.centerY());
        scaleMatrix.postTranslate(thumbnail.getWidth() / 2f - thumbBounds.centerX(), thumbnail.getHeight() / 2f - thumbBounds.centerY());
        scaleMatrix.mapRect(thumbBounds);
        thumbBounds.round(thumbSrcRect);

        // Matched by the final restore, which also removes the rounded clip so the mute button
        // drawn afterwards is not clipped.
        canvas.save();
        // rect for thumbnail only
        thumbBounds.set(handleBounds);
        // With a zero radius no clip is set, because the square bitmap edges already match the
        // handle.
        if (cornerRadius != 0) {
            clipPath.reset();
            clipPath.addRoundRect(thumbBounds, cornerRadius, cornerRadius, Path.Direction.CCW);
            canvas.clipPath(clipPath);
        }
        // draw thumbnail
        canvas.drawBitmap(thumbnail, thumbSrcRect, handleBounds, paint);
        paint.setColor(SHADE_COLOR);
        canvas.drawRoundRect(thumbBounds, cornerRadius, cornerRadius, paint);
        // draw label
        int textY = -1;
        if (!TextUtils.isEmpty(label)) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            // The text wraps to the handle width, is centered, and is capped at two lines.
            StaticLayout staticLayout = StaticLayout.Builder.obtain(label, 0, label.length(), textPaint, handleBounds.width())
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setMaxLines(2)
                    .build();
            int startTop;
            // With an icon, the icon, padding and text are centered as one block. For centerY 100,
            // icon height 24, padding 4 and text height 30, the text top is 100 + (24 + 4 - 30) /
            // 2 = 99, which puts the icon at 71..95 and the block at 71..129.
            if (icon != null) {
                startTop = handleBounds.centerY() + (icon.getIntrinsicHeight() + iconPadding - staticLayout.getHeight()) / 2;
            } else {
                startTop = handleBounds.centerY() - staticLayout.getHeight() / 2;
            }
            canvas.save();
            canvas.translate(handleBounds.left, startTop);
            textY = startTop;
            staticLayout.draw(canvas);
            canvas.restore();
        }
        // draw icon
        if (icon != null) {
            // textY stays -1 when there is no label, so the icon is centered alone in the handle.
            // A label whose top lands at or above y 0 also falls to the centered case.
            if (textY > 0) {
                iconBounds.set(handleBounds.centerX() - icon.getIntrinsicWidth() / 2, textY - iconPadding - icon.getIntrinsicHeight(),
                        handleBounds.centerX() + icon.getIntrinsicWidth() / 2, textY - iconPadding);
            } else {
                iconBounds.set(handleBounds.centerX() - icon.getIntrinsicWidth() / 2, handleBounds.centerY() - icon.getIntrinsicHeight() / 2,
                        handleBounds.centerX() + icon.getIntrinsicWidth() / 2, handleBounds.centerY() + icon.getIntrinsicHeight() / 2);
            }
            icon.setBounds(iconBounds);
            icon.draw(canvas);
        }
        canvas.restore();
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setButtonGap(int buttonGap) {
        this.buttonGap = buttonGap;
    }

    public void setButtonWidth(int buttonWidth) {
        this.buttonWidth = buttonWidth;
    }

    public void setListener(ClipClickListener listener) {
        this.listener = listener;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setHandleWidth(int handleWidth) {
        this.handleWidth = handleWidth;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

}
