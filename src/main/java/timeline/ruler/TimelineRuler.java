/*
 * Draws a horizontal time ruler as a filled band with frame labels on every other step and round
 * dots in between. One step spans currentUnitValue frames, a RulerType table entry times its
 * scale. init picks the step from the zoom, and the step then moves along the tables whenever the
 * pixel spacing leaves [mMaxSpace/2, mMaxSpace]. init must run before draw, and setBounds before
 * any tick is drawn.
 */
package timeline.ruler;

import app.log.LogDispatcher;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.soldaza.R;
import com.cydalin.ui.rulerview.RulerType;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;
import app.ui.base2.AppContext;

public class TimelineRuler extends ruler.Ruler {

    public final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mTextPaint;

    /**
     * The x pixel where frame value 0 sits; ticks left of it are never drawn.
     */
    public int mStartOffset;
    public float mSpace;
    public float mMaxSpace;
    public float mMinSpace;

    public RulerType mRulerType;
    public int mRulerIndex;
    public Rect bounds;
    public int mFrameRate;
    public int mTextOffset;
    /**
     * Seven ticks across the width give mMaxSpace = space / 6.
     */
    public final int TICK_NUM;

    public float mZoom;

    public TimelineRuler() {
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.parseColor("#1F1F1F"));
        mLinePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#8FFFFFFF"));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(ScreenUtils.dpToPx(AppContext.getInstance().getContext(),9));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mRulerIndex = 0;
        TICK_NUM = 7;

    }

    public TimelineRuler setStartOffset(int startOffset) {
        mStartOffset = startOffset;
        return this;
    }

    public TimelineRuler setBounds(Rect bounds) {
        this.bounds = bounds;
        return this;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void init(int initFrame, int space, int pxPerFrame, float zoom, int mFrameRate) {
        this.mFrameRate = mFrameRate;
        mZoom = zoom;
        // A third of the text height is added to the band's vertical middle to place the label
        // baseline.
        mTextOffset = (int) measureTextHeight(mTextPaint) / 3;
        int scale = (int) (1 / mZoom);
        chooseRulerType(scale);
        computeSpacing(pxPerFrame, space);
        if (mSpace < mMinSpace) {
            stepUp(mSpace);
        } else if (mSpace > mMaxSpace) {
            stepDown(mSpace);
        }
        LogDispatcher.debug("TimeLineRulerView", "init finish pixelPerFrame == " + pxPerFrame + ", type == " + mRulerType.name() + ", index == " + mRulerIndex
                + ", value == " + mRulerType.getArr()[mRulerIndex] + ", initFrame == "
                + initFrame + ", mSpace == " + mSpace);

    }

    /**
     * Scans the types from last to first, skipping any whose first scaled value exceeds scale.
     * Within a type it takes the highest index whose scaled value is strictly below scale. If
     * nothing matches, the unit stays at Frame index 0.
     */
    public final void chooseRulerType(int scale) {
        mRulerType = RulerType.Frame;
        mRulerIndex = 0;
        RulerType[] rulerTypes = RulerType.values();
        for (int i = rulerTypes.length - 1; i >= 0; i--) {
            RulerType rulerType = rulerTypes[i];
            float[] arr = rulerType.getArr();
            //if larger than specification then skip
            float max = arr[0] * rulerType.getScale();
            if (max > scale) {
                continue;
            }

            for (int j = arr.length - 1; j >= 0; j--) {
                float value = arr[j] * rulerType.getScale();
                if (value < scale) {
                    mRulerType = rulerType;
                    mRulerIndex = j;
                    return;
                }
            }
        }

    }

    /**
     * compute space bt ticks
     */
    public final void computeSpacing(float ppf, int space) {
        float fValue = currentUnitValue();
        // calculate how much time value the view span
        float maxv = (float) space / ppf * 1.0f / mZoom;

        // This works out to unit * ppf / zoom. With space 600, ppf 10, zoom 1 and unit 5, the view
        // spans 60 frames and mSpace is 50, with bounds 100 and 50.
        mSpace = (int) (fValue / maxv * space);
        mMaxSpace = 1.0f * space / (TICK_NUM - 1);
        mMinSpace = mMaxSpace / 2;

        LogDispatcher.debug("TimeLineRulerView", "mSpace == " + mSpace + ", mMaxSpace == " + mMaxSpace + ", mMinSpace == " + mMinSpace);
    }

    public final float measureTextHeight(Paint paint) {
        if (paint == null) {
            return 0;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (metrics.descent - metrics.ascent);
    }

    public void draw(Canvas canvas, Rect bounds, float zoom) {

        mTextPaint.setColor(ResourceUtils.getColor(R.color.public_color_main_gray));
        canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, mLinePaint);
        mTextPaint.setColor(ResourceUtils.getColor(R.color.public_color_text_gray_normal));
        if (mZoom != zoom) {
            onScaleChanged(zoom);
        }

        drawRuler(canvas, bounds);
    }

    public final void drawRuler(Canvas canvas, Rect bounds) {

        // Vertical centre of the band plus the text offset.
        int textY = bounds.bottom - (bounds.bottom - bounds.top) / 2 + mTextOffset;
        int rulerStart = 0;
        float value = 0f;
        // When scrolled past the start, find the last tick left of the view. With mSpace 50 and
        // left - start = 130, offsetValue is 30 and value is 2 units. If 30 is within the label
        // width, start 30 px left so the partly hidden label still draws; otherwise start 20 px
        // right at the next value.
        if (bounds.left > mStartOffset) {
            int offsetValue = (int) ((bounds.left - mStartOffset) % mSpace);
            value = currentUnitValue() * (int) ((bounds.left - mStartOffset) / mSpace);
            if (offsetValue == 0) {
                rulerStart = bounds.left;
            } else {
                float textW = mTextPaint.measureText(TimeFormatter.formatFrames((int) value, mFrameRate));
                if (offsetValue <= textW) {
                    rulerStart = bounds.left - offsetValue;
                } else {
                    rulerStart = (int) (bounds.left + mSpace - offsetValue);
                    value = value + currentUnitValue();
                }
            }
        } else {
            rulerStart = mStartOffset;
        }
        if (value > 0 && rulerStart > 0) {
            // One extra dot half a step before the first tick.
            float startX = rulerStart - mSpace + mSpace / 2;
            drawTick(canvas, (int) startX);
        }

        float x = rulerStart;
        while (x < bounds.right) {
            // Values advance one unit per step, so even multiples get a label and odd ones a dot.
            // One more dot follows at the first x at or past bounds.right.
            if (value / currentUnitValue() % 2.0f == 0f) {
                canvas.drawText(TimeFormatter.formatFrames((int) value, mFrameRate),
                        x, textY, mTextPaint);
            } else {
                drawTick(canvas, (int) x);
            }
            x += mSpace;

            value += currentUnitValue();
        }
        drawTick(canvas, (int) x);
    }

    public final void drawTick(Canvas canvas, int tickX) {
        // Dots use the text paint with a 2dp round stroke. They sit at the centre of the bounds
        // stored by setBounds, not the bounds passed to draw.
        mTextPaint.setStrokeWidth(ScreenUtils.dpToPx(AppContext.getInstance().getContext(),2));
        mTextPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPoint(tickX, getBounds().centerY(), mTextPaint);
    }

    public final void onScaleChanged(float scale) {
        if (scale == mZoom) {
            return;
        }
        if (scale <= 0) {
            return;
        }
        // The spacing scales with the zoom ratio: zoom going from 1 to 2 turns 60 px into 120.
        // That is stepped down if above mMaxSpace, stepped up if below mMinSpace, and kept
        // otherwise.
        float bs = scale / mZoom;
        float space = bs * mSpace;
        if (space > mMaxSpace) {
            stepDown(space);
        } else if (space < mMinSpace) {
            stepUp(space);
        } else
            mSpace = space;
        mZoom = scale;
    }

    /**
     * Moves to the next index, or to index 0 of the next type, and rescales spacing by new unit /
     * old unit: 5 to 10 turns 40 px into 80. It recurses while still below mMinSpace. At the last
     * entry of the last type it keeps the given spacing and stops.
     */
    public final void stepUp(float space) {
        float rfv = currentUnitValue();

        mRulerIndex++;
        //needs step up rulerType
        if (mRulerIndex > mRulerType.getArr().length - 1) {
            if (mRulerType.ordinal() == RulerType.values().length - 1) {
                mRulerIndex = mRulerType.getArr().length - 1;
                mSpace = space;
                return;
            } else {
                mRulerType = RulerType.values()[mRulerType.ordinal() + 1];
                mRulerIndex = 0;
            }
        }
        float nfv = currentUnitValue();

        mSpace = nfv * space / rfv;
        if (mSpace < mMinSpace) {
            stepUp(mSpace);
        }
    }

    /**
     * Mirror of stepUp, moving to the previous entry and recursing while above mMaxSpace. At index
     * 0 of the first type it keeps the given spacing.
     */
    public final void stepDown(float space) {
        float rfv = currentUnitValue();
        //needs stepDown rulerType
        mRulerIndex--;
        if (mRulerIndex < 0) {
            //is the first rulerType
            if (mRulerType.ordinal() == 0) {
                mRulerIndex = 0;
                mSpace = space;
                return;
            } else {
                mRulerType = RulerType.values()[mRulerType.ordinal() - 1];
                mRulerIndex = mRulerType.getArr().length - 1;
            }

        }
        float nfv = currentUnitValue();
        mSpace = nfv * space / rfv;

        if (mSpace > mMaxSpace) {
            stepDown(mSpace);
        }
    }

    public final float currentUnitValue() {
        return mRulerType.getArr()[mRulerIndex] * mRulerType.getScale();
    }
}
