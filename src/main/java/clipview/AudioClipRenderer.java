/*
 * Draws an audio clip on a timeline canvas: a rounded, clipped background, beat dots taken from
 * the clip's beat data, a bar waveform from cached amplitudes, and a single-line ellipsized name.
 * drawClip runs these steps in order. drawBeatsFromData reports whether it drew beats, and
 * drawWaveform then lifts its baseline by waveInset so the bars sit above the dots. onDrawBefore
 * and onDrawAfter paint one background per rectangle, with beat x positions read from a map keyed
 * by rectangle index; onDrawAfter adds a repeating placeholder waveform and a music icon. drawClip
 * and its helpers set color, stroke width, cap and text size on the Paint they are given, so the
 * caller's paint keeps those values afterwards.
 */
package clipview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.soldaza.R;
import com.cydalin.mid.base.AudioBeatInfo;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.ui.ClipView;

import app.media3.WaveformCache;
import app.ui.base2.AppContext;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioClipRenderer extends ClipView {

    public AudioClipRenderer(Context context) {
        super(context);
        new Path();
        maskPath = new Path();
        Resources resources = context.getResources();
        // Even-odd fill makes overlapping subpaths added to maskPath cancel out, leaving holes
        // where shapes overlap.
        maskPath.setFillType(Path.FillType.EVEN_ODD);

        // Initialize dimensions
        paddingLeft = ScreenUtils.dpToPx(context, 5);
        // Sizes are converted from dp once here, so the draw methods work in pixel values.
        iconSize = ScreenUtils.dpToPx(context, 14);
        textSize = ScreenUtils.dpToPx(context, 8);
        backgroundRadius = ScreenUtils.dpToPx(context, 5);
        ellipsize = TextUtils.TruncateAt.MIDDLE;
        // Beat dots are drawn as round-capped points whose stroke width is twice this radius.
        beatPointRadius = ScreenUtils.dpToPxFloat(context, 1.5f);
        // Distance the beat dots sit above the bottom of the bounds in drawBeatsFromData.
        beatPointOffset = ScreenUtils.dpToPx(context, 3);
        // Both offsets are zero here; startOffset shifts where beat x positions begin, and
        // textOffset shifts the name's x and the waveform's left edge.
        startOffset = 0;
        textOffset = 0;
        // How far drawWaveform raises its baseline when beat dots occupy the bottom strip.
        waveInset = ScreenUtils.dpToPx(context, 8);
    }


    public static final String TAG = "a";

    static {
        new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    /**
     * Scratch rectangle filled by getTextBounds each time a name is measured, so no new Rect is
     * allocated per draw.
     */
    public final Rect textBounds = new Rect();
    public final Path maskPath;

    // Fields for text and icon
    public final float paddingLeft;
    public final float iconSize;
    public final float textSize;
    public final float backgroundRadius;

    public final TextUtils.TruncateAt ellipsize;

    public final float beatPointRadius;

    public final float beatPointOffset;
    public final float startOffset;
    public final float textOffset;

    public final float waveInset;

    private static final float WAVE_STROKE_WIDTH = 3.5f;
    /**
     * Scales waveform bar height, so a full-amplitude bar reaches 0.9 of the bounds height.
     */
    private static final float WAVE_ALPHA_SCALE = 0.9f;

    /**
     * Returns the description with each newline replaced by a space, so it draws on one line; a
     * null description falls back to a fixed label, and an empty one is returned as is.
     */
    public final String getDisplayName(Clip clip) {
        String des = clip.getDes();
        if (des == null) {
            return "audio element";
        }
        des = des.replaceAll("\n", " ");
        return des;
    }

    @Override
    public AudioClipRenderer copy() {
        // The copy keeps the context, binds the result of clip.copy() at the same clip index, and
        // gets its own Rect copied from bounds, so moving the copy leaves this renderer's bounds
        // alone.
        AudioClipRenderer renderer = new AudioClipRenderer(this.context);
        renderer.bind((Clip) clip.copy(), getClipIndex()).setBounds(new Rect(bounds));
        return renderer;
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
    }

    @Override
    @Deprecated
    public void drawClipCompact(Canvas canvas, Clip clip, Rect region, int unitWidth, float selectedUnitWidth, boolean trimming, boolean selected, TextPaint paint) {

    }


    @Override
    @Deprecated
    public void drawPlaceholder(Canvas canvas, Rect bounds, TextPaint paint) {

    }

    @Override
    public void drawClip(Canvas canvas, Clip clip, Rect region, int unitWidth, float selectedUnitWidth,
        boolean trimming, boolean selected, int waveformOffsetY, TextPaint paint) {

        // A null region draws nothing; an empty or unset bounds rectangle also returns, and both
        // exits happen before canvas.save, so no restore is owed.
        if (region == null){
            return;
        }

        Rect b = getBounds();
        if (b == null || b.isEmpty()) {
            return;
        }
        // This outer save pairs with the final restore and undoes the rounded clip below.
        canvas.save();
        // 裁剪圆角
        Path clipPath = new Path();
        // Clip to the rounded region so the square background, dots and bars are all cut to
        // rounded corners.
        clipPath.addRoundRect(region.left,region.top,region.right,region.bottom,cornerRadius,cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // 1. 绘制背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_audio));
        // The background fills the whole bounds, not just region; the clip path limits what shows.
        canvas.drawRect(b,paint);

        // Beats go first; their result tells drawWaveform to lift the baseline so bars don't cover
        // the dots.
        boolean hasBeatData = drawBeatsFromData(canvas, clip, unitWidth, selectedUnitWidth, paint, b, region);
        drawWaveform(canvas, hasBeatData, clip, unitWidth, selectedUnitWidth, paint, b, region);

        // 绘制文字
        String name = getDisplayName(clip);

        paint.setColor(ResourceUtils.getColor(R.color.clip_text_color_light));

        paint.setTextSize(textSize);
        // Ellipsize in the middle against the full bounds width, so a long name keeps its start
        // and end with an ellipsis between.
        CharSequence text = TextUtils.ellipsize(name, paint, b.width() - paddingLeft*0, ellipsize);
        name = text.toString();
        paint.getTextBounds(name, 0, name.length(), textBounds);

        canvas.save();
        // Drawing at y = -textBounds.bottom after this translate puts the top of the glyphs 6 px
        // below the bounds top, 10 px in from the left.
        canvas.translate(b.left + 10, b.top + textBounds.height() + 6);
        canvas.drawText(name, textOffset, -textBounds.bottom, paint);
        canvas.restore();
        // Restores the outer save, dropping the rounded clip.
        canvas.restore();
    }

    /**
     * Draws beat dots along the bottom of regionBound for beats inside the clip's time window. It
     * returns true once filtering leaves any beat, even if every one is then dropped for lying
     * left of startX. The clip must be a MediaClip, because it is cast without a check.
     */
    public final boolean drawBeatsFromData(Canvas canvas, Clip clip, float unitWidth, float selectedUnitWidth, Paint paint,
            Rect regionBound, Rect drawRegion) {
        // Beat values are divided by this to get times on the same scale as start and end; for
        // example, 5000 becomes 500.
        final float PIXEL_PER_MS = 10.0f;

        TimeRange contentRange = clip.getContentRange();
        TimeRange trimRange = clip.getTrimRange();
        if (trimRange == null || contentRange == null) {
            return false;
        }

        float startX = regionBound.left + startOffset;
        float endX = regionBound.right;
        float baseY = regionBound.bottom;

        MediaClip mediaClip = (MediaClip) clip;
        AudioBeatInfo beatInfo = mediaClip.getAudioBeatInfo();
        if (beatInfo == null) {
            return false;
        }
        Map<Integer, List<Float>> beatsMap = beatInfo.getData();
        if (beatsMap.isEmpty()) {
            return false;
        }

        // 分别获取一级节奏和二级节奏
        List<Float> beatList1 = new ArrayList<>();// 一级节奏原始数据
        List<Float> beatList2 = new ArrayList<>();// 二级节奏原始数据
        List<Float> beats = new ArrayList<>(); // 两级节奏拼接一起的数据

        // beatType picks the primary key: key 0 when it is 0, key 3 when it is 1. Key 2 is
        // collected for any beatType, and other keys are ignored.
        int beatType = mediaClip.getAudioBeatType();
        
        // 一次遍历分离一级和二级节奏
        for (Map.Entry<Integer, List<Float>> entry : beatsMap.entrySet()) {
            if (beatType == 0 && entry.getKey() == 0) {
                beatList1.addAll(entry.getValue());
            } else if (beatType == 1 && entry.getKey() == 3) {
                beatList1.addAll(entry.getValue());
            } else if (entry.getKey() == 2) {
                beatList2.addAll(entry.getValue());
            }
        }

        // 应用速度到像素效果比例
        float speed = clip.getSpeedFloat();
        // Converts clip units to the beat-time scale; for example, speed 1.0 at 25 frames per
        // second gives 1000000 / 25 = 40000.
        float pixelSpeed = speed * 1000 * 1000 / (float) AppContext.getInstance().getFrameRate();

        // 1.1 clip位于选中状态且拖拽边缘时，需要按照拖拽后的位置计算触发buffer数据的调整距离
        float startAdjustOffset = 0f;
        float endAdjustOffset = 0f;
        // While selected, the gap between the on-screen width in clip units and the trimmed length
        // widens the window. For example, width 300 with unitWidth 10 and selectedUnitWidth 1 is
        // 30 units, and a trim length of 25 leaves 5. When isTrimmable is true the start moves 5
        // units earlier; otherwise the end moves 5 units later.
        if (isSelected()) {
            if (isTrimmable()) {
                // clip头部拖拽，需要减去start
                startAdjustOffset = regionBound.width() / unitWidth / selectedUnitWidth - clip.getTrimLength();
            } else {
                // clip尾部拖拽，需要减去end
                endAdjustOffset = regionBound.width() / unitWidth / selectedUnitWidth - clip.getTrimLength();
            }
        }
        // 1.2 计算符合条件的buffer数据的范围
        // clip位于选中状态且拖拽头部边缘时，调整实际的每个点的开始时间
        float start = (clip.getStart() - startAdjustOffset) * pixelSpeed;
        // Window bounds on the beat-time scale; filterBeats drops beats whose value / 10 falls
        // outside [start, end], keeping both ends.
        float end = (clip.getStart() + clip.getTrimLength() + endAdjustOffset) * pixelSpeed;

        // 2. 一级节奏点和二级节奏点拼成一组数据绘制
        beats.addAll(beatList1);
        // Primary and secondary beats are merged into one list and drawn identically.
        beats.addAll(beatList2);

        // 2.1 筛选出要渲染的节奏点进行计算
        filterBeats(start, end, beats);
        if (CollectionUtils.isEmpty(beats)) {
            return false;
        }

        List<Float> beatPoints = new ArrayList<>();

        int cnt = beats.size();
        // This is the window end without endAdjustOffset; dividing by it and multiplying by start
        // + trimLength below cancels to dividing by pixelSpeed.
        float totalTimeInPixels = (clip.getStart() + clip.getTrimLength()) * pixelSpeed;
        for (int i = 0; i < cnt; ++i) {
            // x turns a beat into clip units (value / 10 / pixelSpeed), subtracts the adjusted
            // clip start and scales to pixels. For example, pixelSpeed 100, value 2000, start 1,
            // no adjustment, unitWidth 10 and selectedUnitWidth 1 give (2 - 1) * 10 = 10 px right
            // of startX.
            float value = beats.get(i);

            // 按照时间长度在起始位置上进行偏移
            float x = ((value / PIXEL_PER_MS) / totalTimeInPixels * (clip.getStart() + clip.getTrimLength())
                    - (clip.getStart() - startAdjustOffset)) * unitWidth * selectedUnitWidth + startX;

            if (x < startX) {
                // 不符合范围的数据丢弃
                continue;
            }
            if (x < startX + beatPointRadius) {
                // 防止在边缘上被裁剪了，这个数据可以继续使用的
                x = startX + beatPointRadius;
            }
            if (x > endX) {
                // 超出右边界的贴边绘制
                x = endX;
            }
            beatPoints.add(x);
        }

        paint.setStrokeWidth(beatPointRadius * 2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ResourceUtils.getColor(R.color.audio_beat_point));

        // 从第一个小圆心开始
        float[] points = new float[beatPoints.size() * 2];
        // drawPoints takes interleaved x, y pairs, so the array is twice the point count; every
        // dot shares one y, beatPointOffset above the bottom.
        for (int i = 0; i < beatPoints.size(); ++i) {
            points[i * 2] = beatPoints.get(i);
            points[i * 2 + 1] = baseY - beatPointOffset;
        }

        canvas.drawPoints(points, paint);

        return true;
    }

    /**
     * Draws precomputed x positions as dots one diameter above the bottom of rect. Points within
     * 0.5 px of the left edge shift right by one radius, and points within radius + 0.5 px of the
     * right edge shift left, keeping round caps inside. Returns false for a null or empty list, or
     * when the bound clip field lacks a content or trim range.
     */
    public final boolean drawInsetBeatPoints(Canvas canvas, List<Float> beatData, Paint paint, Rect rect) {
        if (beatData == null || beatData.size() <= 0) {
            return false;
        }
        TimeRange contentRange = clip.getContentRange();
        TimeRange trimRange = clip.getTrimRange();
        if (trimRange == null || contentRange == null) {
            return false;
        }
        float renderY = rect.bottom - beatPointRadius * 2;

        paint.setStrokeWidth(beatPointRadius * 2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ResourceUtils.getColor(R.color.audio_beat_point));

        float[] points = new float[beatData.size() * 2];
        for (int i = 0; i < beatData.size(); ++i) {
            points[i * 2] = beatData.get(i);
            points[i * 2 + 1] = renderY;
            if (beatData.get(i) <= rect.left + 0.5f) {
                points[i * 2] += beatPointRadius;
            }
            if (beatData.get(i) >= rect.right - 0.5f - beatPointRadius) {
                points[i * 2] -= beatPointRadius;
            }
        }
        canvas.drawPoints(points, paint);
        return true;
    }

    /**
     * Like drawInsetBeatPoints, but the dots are centred vertically in rect and the edges have no
     * 0.5 px margin.
     */
    public final boolean drawBeatPoints(Canvas canvas, List<Float> beatData, Paint paint, Rect rect) {
        if (beatData == null || beatData.size() <= 0) {
            return false;
        }
        TimeRange contentRange = clip.getContentRange();
        TimeRange trimRange = clip.getTrimRange();
        if (trimRange == null || contentRange == null) {
            return false;
        }
        float renderY = rect.bottom - rect.height() / 2.0f;

        paint.setStrokeWidth(beatPointRadius * 2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ResourceUtils.getColor(R.color.audio_beat_point));

        float[] points = new float[beatData.size() * 2];
        for (int i = 0; i < beatData.size(); ++i) {
            points[i * 2] = beatData.get(i);
            points[i * 2 + 1] = renderY;
            if (beatData.get(i) <= rect.left) {
                points[i * 2] += beatPointRadius;
            }
            if (beatData.get(i) >= rect.right - beatPointRadius) {
                points[i * 2] -= beatPointRadius;
            }
        }

        canvas.drawPoints(points, paint);
        return true;
    }

    /**
     * Draws amplitude bars 7 px apart rising from baseY, sampled from the waveform cache for the
     * clip's path. Only the bars inside drawRegion, plus two extra, are built. drawLow lifts the
     * baseline by waveInset to leave room for beat dots.
     */
    public final void drawWaveform(Canvas canvas, boolean drawLow, Clip clip, float unitWidth, float selectedUnitWidth,
            Paint paint, Rect regionBound, Rect drawRegion) {
        float baseHeight = regionBound.height();
        float maxWaveHeight = baseHeight * WAVE_ALPHA_SCALE;

        TimeRange contentRange = clip.getContentRange();
        TimeRange trimRange = clip.getTrimRange();
        if (trimRange == null || contentRange == null) {
            return;
        }
        // Pixel width of the whole source content before trimming; the waveform is laid out over
        // this width and then shifted by the trim.
        float totalWidth = (contentRange.getEnd() - contentRange.getStart()) * unitWidth * selectedUnitWidth;
        float startX = regionBound.left;
        float endX = regionBound.right;
        float baseY = regionBound.bottom;

        if (drawLow) {
            baseY -= waveInset;
        }

        float left = 0;

        // When isTrimmable is true, the content is anchored to the right edge: its end lands
        // (contentEnd - trimEnd - 1) units past endX. Otherwise the content start is placed
        // (trimStart - contentStart) units left of startX.
        if (isTrimmable()) {
            left = endX + (contentRange.getEnd() - trimRange.getEnd() - 1) * unitWidth * selectedUnitWidth - totalWidth;
        } else {
            left = startX + (contentRange.getStart() - trimRange.getStart()) * unitWidth * selectedUnitWidth;
        }
        left += textOffset;

        // Amplitudes come from a shared cache keyed by the clip path; with nothing cached yet, no
        // bars are drawn.
        List<Float> amplitudeData = WaveformCache.getInstance().get2(clip.getPath());

        if (amplitudeData == null || amplitudeData.size() <= 0) {
            return;
        }

        int bufferCnt = amplitudeData.size();
        float offsetX = left + 7;
        // Bars are spaced 7 px, so content 700 px wide needs 100 bars. visibleCnt covers the
        // drawRegion width plus two bars of margin, and firstVisibleIndex skips the bars left of
        // drawRegion.
        int allNeedDrawAmpCnt = (int) (totalWidth / 7f);
        int clippedDrawCnt = drawRegion.right - drawRegion.left;
        int visibleCnt = (int) (clippedDrawCnt / 7f) + 2;
        int firstVisibleIndex = (int) Math.max((drawRegion.left - offsetX) / 7f, 0);

        if (allNeedDrawAmpCnt <= 0 || visibleCnt <= 0) {
            return;
        }

        // Samples per bar: 1000 cached amplitudes over 100 bars gives 10, so bar ii reads sample
        // round(ii * 10), clamped to the list.
        float ratio = 1.0f * bufferCnt / allNeedDrawAmpCnt;
        // line按照x1, y1, x2, y2顺序
        float[] lines = new float[visibleCnt * 4];
        float cur = firstVisibleIndex * ratio;
        // The loop stops at the visible count or at the last bar of the content, whichever comes
        // first.
        for (int i = 0, ii = firstVisibleIndex; ii < firstVisibleIndex + visibleCnt && ii < allNeedDrawAmpCnt
                && i < visibleCnt; ii++, i++, cur += ratio) {
            int nextIndex = Math.round(cur);
            if (nextIndex < 0)
                nextIndex = 0;
            if (nextIndex >= bufferCnt)
                nextIndex = bufferCnt - 1;
            Float dataItem = amplitudeData.get(nextIndex);
            // Quiet samples are raised to 0.05 so every bar shows at least a short stub.
            if (dataItem < 0.05) {
                dataItem = 0.05f;
            }
            // Bar height is the amplitude times 0.9 of the bounds height; for example, 0.5 in a 40
            // px clip gives 18 px.
            float center = dataItem * maxWaveHeight;

            // Each bar is a vertical segment from baseY up by its height, stored as x1, y1, x2,
            // y2.
            lines[i * 4] = offsetX + ii * 7f;
            lines[i * 4 + 1] = baseY;
            lines[i * 4 + 2] = lines[i * 4];
            lines[i * 4 + 3] = baseY - center;
        }

        // 绘制线条
        paint.setStrokeWidth(WAVE_STROKE_WIDTH);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ResourceUtils.getColor(R.color.clip_audio_wave_color_light));
        canvas.drawLines(lines, paint);
    }

    /**
     * Paints each rectangle as a pill with corner radius half its height, then draws the beat list
     * at the same index, centred vertically. A fresh Paint leaves the caller's paint untouched,
     * and a missing map entry draws no dots.
     */
    @Override
    public void onDrawBefore(Canvas canvas, List<Rect> rects, Map<Integer, List<Float>> visibleClipIndex2Beats) {
        super.onDrawBefore(canvas, rects, visibleClipIndex2Beats);

        if (rects == null || rects.size() <= 0) {
            return;
        }

        Paint paint = new Paint();

        for (int i = 0; i < rects.size(); ++i) {
            Rect rect = rects.get(i);
            paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_audio));
            canvas.drawRoundRect(new RectF(rect), rect.height() >> 1, rect.height() >> 1, paint);
            drawBeatPoints(canvas, visibleClipIndex2Beats.get(i), paint, rect);
        }
    }

    /**
     * For each rectangle this draws a rounded background, a placeholder waveform starting after
     * the icon area, beat dots along the bottom, and then the music icon at the left, centred
     * vertically. The icon comes last so it sits above the waveform.
     */
    @Override
    public void onDrawAfter(Canvas canvas, List<Rect> rects, Map<Integer, List<Float>> visibleClipIndex2Beats) {
        super.onDrawAfter(canvas, rects, visibleClipIndex2Beats);

        if (rects == null || rects.size() <= 0) {
            return;
        }
        Paint paint = new Paint();
        for (int i = 0; i < rects.size(); ++i) {
            Rect rect = rects.get(i);

            paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_audio));
            canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, backgroundRadius, backgroundRadius, paint);

            canvas.save();
            // Two paddings plus the icon width; with 5 dp paddings and a 14 dp icon, this skips 24
            // dp.
            float offset = paddingLeft + paddingLeft + iconSize;// 占位波形从音频图标之后开始
            canvas.translate(offset, 0);
            drawPlaceholderWaveform(canvas, rect, offset, paint);
            canvas.restore();


            drawInsetBeatPoints(canvas, visibleClipIndex2Beats.get(i), paint, rect);

            // Draw icon
            canvas.save();
            canvas.translate(rect.left, rect.top);
            Drawable icon = ResourceUtils.getDrawable(R.drawable.ic_clip_music);
            if (icon != null) {
                // Icon bounds are relative to the translated origin: paddingLeft from the left and
                // centred on the rect height.
                icon.setBounds((int) (paddingLeft), (int) ((rect.height() - iconSize) / 2),
                        (int) (paddingLeft + iconSize), (int) ((rect.height() + iconSize) / 2));
                icon.draw(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * 绘制占位波形
     */
    public final void drawPlaceholderWaveform(Canvas canvas, Rect regionBound, float offset, Paint paint) {
        // Vertical bars every 10 px, mirrored about the rect's vertical centre, cycle through the
        // placeholder amplitudes; amplitude 0.3 in a 40 px rect gives 6 px above and below. Bars
        // stop before right - offset, which, with the caller's translate by offset, ends them at
        // the rect's right edge.
        float baseHeight = regionBound.height();
        int left = regionBound.left;
        int right = regionBound.right;
        // top and bottom are ints, so this midpoint is truncated before it widens to float.
        float baseY = (regionBound.top + regionBound.bottom) / 2;
        float maxWaveHeight = baseHeight;

        List<Float> amplitudeData = getPlaceholderAmplitudes();

        paint.setStrokeWidth(3.0f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ResourceUtils.getColor(R.color.clip_audio_wave_color_light));
        if (amplitudeData.size() <= 0)
            return;
        // count wraps through the amplitude list, so the pattern repeats every four bars.
        for (int i = 0, count = 0; i + left < right - offset; count = (count + 1) % amplitudeData.size()) {
            float amp = amplitudeData.get(count) * maxWaveHeight / 2;
            canvas.drawLine(i + left, baseY - amp, i + left, baseY + amp, paint);
            i += 10;
        }
    }

    /**
     * Removes, in place, beats whose value / 10 lies outside [start, end]. Walking from the end
     * keeps the indices of unvisited items stable as elements are removed.
     */
    public final void filterBeats(float start, float end, List<Float> beats) {
        final float PIXEL_PER_MS = 10.0f;
        for (int i = beats.size() - 1; i >= 0; --i) {
            float value = beats.get(i);
            float time = value / PIXEL_PER_MS;
            if (time < start || time > end) {
                beats.remove(i);
            }
        }
    }

    /**
     * 获取占位波形数据
     */
    public final List<Float> getPlaceholderAmplitudes() {
        // Four fixed amplitudes form the repeating placeholder pattern; a new list is built on
        // each call.
        List<Float> mArry = new ArrayList<>();
        mArry.add(0.3f);
        mArry.add(0.2f);
        mArry.add(0.1f);
        mArry.add(0.2f);
        return mArry;
    }
}
