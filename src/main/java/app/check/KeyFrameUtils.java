/*
 * Keeps three per-clip keyframe lists: the transform list every clip has, plus a mask list and a
 * multi-value list (alpha, filter, colour, volume, adjust) that only MediaClip carries. The
 * playhead entry points turn the editor's play position into a 0..1 timeline fraction and a source
 * frame. They capture the values to store and insert them into the right list, which stays sorted
 * by original frame. The trim, clamp and split methods recompute those fractions and frames in
 * place after the clip's range changes. applyKeyFramesAtFrame removes keyframes at a frame and,
 * once a list empties, writes the last values back onto the clip. All lists belong to the clip and
 * are mutated directly, and EditorManager supplies the shared play position and index.
 */
package app.check;

import com.soldaza.phone.business.track.TrackEventUtils;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.KeyFrameInfo;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.base.PointF;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.bridge.EffectClipBridge;
import com.cydalin.mid.bridge.MediaClipBridge;
import com.cydalin.mid.media.AdjustInfo;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.clip2.MotionUtils;
import app.ui.base2.AppContext;
import app.filter.AdjustUtils;
import app.media3.EditorManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper whose static methods reach its instance methods through the single shared
 * instance below; callers never need their own object.
 */
public final class KeyFrameUtils {

    /**
     * Shared instance used by the static methods for capturing, inserting and angle normalising,
     * so those instance methods can also be called directly.
     */
    public static final KeyFrameUtils instance = new KeyFrameUtils();


    /**
     * Reports an add (isAdd true, "plus") or remove ("minus") click in two forms: a hand-built
     * JSON string for the main event and a JSONObject for the sub-event. Returns at once on a null
     * clip, so nothing is tracked.
     */
    public static final void trackKeyFrameClick(Clip<?> clip, boolean isAdd) {
        if (clip == null) return;
        StringBuilder builder = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
        try {
            if (isAdd) {
                builder.append("{\"clips_key_frame_type\":\"")
                        .append("plus");
                jsonObject.put("kf_click_type", "plus");
            } else {
                builder.append("{\"clips_key_frame_type\":\"")
                        .append("minus");
                jsonObject.put("kf_click_type", "minus");
            }
            // The scene value is opened here and closed after the switch, so a clip type not
            // listed below yields an empty scene string and no kf_scene key in the JSONObject.
            builder.append("\",\"clips_key_frame_scene\":\"");
            int clipType = clip.getType();
            // Type pairs map to one scene label each: 1 and 7 to main_clip, 2, 14 and 10 to
            // sticker, 9 and 16 to pip, 5 and 12 to text.
            switch (clipType) {
                case 1:
                case 7:
                    builder.append("main_clip");
                    jsonObject.put("kf_scene", "main_clip");
                    break;
                case 2:
                case 14:
                    builder.append("sticker");
                    jsonObject.put("kf_scene", "sticker");
                    break;
                case 9:
                case 16:
                    builder.append("pip");
                    jsonObject.put("kf_scene", "pip");
                    break;
                case 10:
                    builder.append("sticker");
                    jsonObject.put("kf_scene", "sticker");
                    break;
                case 5:
                case 12:
                    builder.append("text");
                    jsonObject.put("kf_scene", "text");
                    break;
            }
            builder.append("\"}");
            // Both events are sent only after every put succeeded; a put failure jumps to the
            // catch and neither is sent.
            TrackEventUtils.trackEvent("Clips_Data",
                    "clips_key_frame",
                    builder.toString());
            //子事件
            TrackEventUtils.trackSubEvent("key_frame",
                    jsonObject);
        } catch (JSONException e) {
            // JSONException can only come from the JSONObject puts; the StringBuilder work cannot
            // throw it.
            e.printStackTrace();
        }
    }

    /**
     * 修剪影响时间，所以需要重新缩放蒙版关键帧
     *
     * @param clip            vclip
     * @param settled         是修剪片段的头部还是尾部
     * @param originTrimRange 修剪前的时间区间
     */
    public static final void rescaleMaskKeyFrames(Clip<?> clip, boolean settled, TimeRange originTrimRange) {
        // Mask keyframes exist only on MediaClip, so any other clip type is left untouched.
        if (!(clip instanceof MediaClip)) {
            return;
        }
        MediaClip mediaClip = (MediaClip) clip;
        List<KeyFrameInfo> keyFrameInfos = mediaClip.getMaskKeyFrameInfoList();
        if (CollectionUtils.isEmpty(keyFrameInfos)) {
            return;
        }
        Iterator<KeyFrameInfo> iterator = keyFrameInfos.iterator();
        // delta is the change in trimmed length caused by this trim, negative when the clip got
        // shorter. Example: the original range started at 100 with length 1000 and the new trim
        // length is 800, so delta is -200.
        double delta = mediaClip.getTrimLength() - originTrimRange.length();
        while (iterator.hasNext()) {
            KeyFrameInfo frameInfo = iterator.next();
            // Comparisons below are made in render frames, so each keyframe's stored source frame
            // is converted first; speed changes would otherwise skew the threshold.
            double renderFrame = clip.sourceFrameToRenderFrame(frameInfo.getOriginalFrame());
            if (settled) {
                // Head trim: keyframes that now fall before the new start are cut off. With the
                // numbers above, the threshold is 100 - (-200) = 300, so a keyframe at render
                // frame 250 is pinned to the start.
                if (renderFrame < (originTrimRange.getStart() - delta)) {
                    MediaClip mediaClip2 = (MediaClip) clip;
                    // A pinned keyframe is moved onto the clip start (source frame of getStart, or
                    // 0 for infinite-length clips) at position 0. Its values are re-read from the
                    // current interpolated mask so the visible state at the new start is kept.
                    int end = (int) (mediaClip2.isInfiniteLength() ? 0 : clip.renderFrameToSourceFrame(mediaClip2.getStart()));
                    frameInfo.setOriginalFrame(end);
                    frameInfo.setTimeLinePos(0);
                    instance.captureMaskKeyFrame(frameInfo, mediaClip2, false);
                } else {
                    MediaClip mediaClip2 = (MediaClip) clip;
                    // Infinite-length clips have no fixed source offset, so the stored frame
                    // itself is shifted by delta and the position is measured from the shifted
                    // frame.
                    if (mediaClip2.isInfiniteLength()) {
                        frameInfo.setOriginalFrame(frameInfo.getOriginalFrame() + (int) delta);
                        frameInfo.setTimeLinePos(
                                (renderFrame + delta) / mediaClip2.getTrimLength()
                        );
                    } else {
                        // Finite clips keep their source frame; only the fraction is recomputed
                        // relative to the new start and trimmed length.
                        frameInfo.setTimeLinePos(
                                (renderFrame - mediaClip2.getStart()) / mediaClip2.getTrimLength()
                        );
                    }
                }
            } else {
                MediaClip mediaClip2 = (MediaClip) clip;
                // Tail trim: any keyframe at or past the new end is pinned to the end (position 1)
                // with its mask values recaptured, mirroring the head case.
                if (renderFrame >= mediaClip2.getEnd()) {
                    int end = (int) (mediaClip2.isInfiniteLength() ? mediaClip2.getTrimLength() : clip.renderFrameToSourceFrame(mediaClip2.getEnd()));
                    frameInfo.setOriginalFrame(end);
                    frameInfo.setTimeLinePos(1);
                    instance.captureMaskKeyFrame(frameInfo, mediaClip2, false);
                } else {
                    // Surviving keyframes get their position relative to the start. It is then
                    // clamped to 0..1 because rounding in the frame conversion can push it
                    // slightly outside.
                    renderFrame = mediaClip2.isInfiniteLength() ? renderFrame : (renderFrame - mediaClip2.getStart());
                    frameInfo.setTimeLinePos(renderFrame / mediaClip2.getTrimLength());
                    if (frameInfo.getTimeLinePos() < 0) {
                        frameInfo.setTimeLinePos(0);
                    }
                    if (frameInfo.getTimeLinePos() > 1.0) {
                        frameInfo.setTimeLinePos(1);
                    }
                }
            }
        }
    }

    /**
     * 关键帧组合接口
     *
     * @param clip            vclip
     * @param settled         是修剪片段的头部还是尾部
     * @param originTrimRange 修剪前的时间区间
     */
    public static final void rescaleMultiKeyFrames(Clip<?> clip, boolean settled, TimeRange originTrimRange) {
        // Same trim rescaling as rescaleMaskKeyFrames, applied to the multi-value list; pinned
        // keyframes refresh only the value types they already carry.
        if (!(clip instanceof MediaClip)) {
            return;
        }
        MediaClip mediaClip = (MediaClip) clip;
        List<MultiKeyFrameInfo> keyFrameInfos = mediaClip.getMultiKeyFrameInfoList();
        if (CollectionUtils.isEmpty(keyFrameInfos)) {
            return;
        }
        Iterator<MultiKeyFrameInfo> iterator = keyFrameInfos.iterator();
        // Same meaning as in rescaleMaskKeyFrames: new trimmed length minus old trimmed length.
        double delta = mediaClip.getTrimLength() - originTrimRange.length();
        while (iterator.hasNext()) {
            MultiKeyFrameInfo frameInfo = iterator.next();
            double renderFrame = clip.sourceFrameToRenderFrame(frameInfo.getOriginalFrame());
            if (settled) {
                if (renderFrame < (originTrimRange.getStart() - delta)) {
                    MediaClip mediaClip2 = (MediaClip) clip;
                    int end = (int) (mediaClip2.isInfiniteLength() ? 0 : clip.renderFrameToSourceFrame(mediaClip2.getStart()));
                    frameInfo.setOriginalFrame(end);
                    frameInfo.setTimeLinePos(0);
                    // Only the types present in frameInfo are refreshed; the rest of its fields
                    // keep their old values.
                    instance.captureMultiKeyFrameValues(frameInfo, mediaClip2);
                } else {
                    MediaClip mediaClip2 = (MediaClip) clip;
                    if (mediaClip2.isInfiniteLength()) {
                        // The int cast truncates a fractional delta before it is added to the
                        // stored frame.
                        frameInfo.setOriginalFrame(frameInfo.getOriginalFrame() + (int) delta);
                        frameInfo.setTimeLinePos(
                                (renderFrame + delta) / mediaClip2.getTrimLength()
                        );
                    } else {
                        frameInfo.setTimeLinePos(
                                (renderFrame - mediaClip2.getStart()) / mediaClip2.getTrimLength()
                        );
                    }
                }
            } else {
                MediaClip mediaClip2 = (MediaClip) clip;
                // Frames at or after the new end collapse onto the end keyframe at position 1.
                if (renderFrame >= mediaClip2.getEnd()) {
                    int end = (int) (mediaClip2.isInfiniteLength() ? mediaClip2.getTrimLength() : clip.renderFrameToSourceFrame(mediaClip2.getEnd()));
                    frameInfo.setOriginalFrame(end);
                    frameInfo.setTimeLinePos(1);
                    instance.captureMultiKeyFrameValues(frameInfo, mediaClip2);
                } else {
                    // Same clamp to 0..1 as for mask keyframes.
                    renderFrame = mediaClip2.isInfiniteLength() ? renderFrame : (renderFrame - mediaClip2.getStart());
                    frameInfo.setTimeLinePos(renderFrame / mediaClip2.getTrimLength());
                    if (frameInfo.getTimeLinePos() < 0) {
                        frameInfo.setTimeLinePos(0);
                    }
                    if (frameInfo.getTimeLinePos() > 1.0) {
                        frameInfo.setTimeLinePos(1);
                    }
                }
            }
        }
    }

    /**
     * 重新缩放 修剪影响时间，所以需要重新缩放关键帧
     *
     * @param clip            vclip
     * @param settled         是修剪片段的头部还是尾部
     * @param originTrimRange 修剪前的时间区间
     */
    public static final void rescaleKeyFrames(Clip<?> clip, boolean settled, TimeRange originTrimRange) {
        // Works on the transform list that any Clip has, so no MediaClip check is needed here.
        List<KeyFrameInfo> keyFrameInfos = clip.getKeyFrameInfoList();
        if (CollectionUtils.isEmpty(keyFrameInfos)) {
            return;
        }
        Iterator<KeyFrameInfo> iterator = keyFrameInfos.iterator();
        // delta and the thresholds below follow the same rules and example as in
        // rescaleMaskKeyFrames.
        double delta = clip.getTrimLength() - originTrimRange.length();
        while (iterator.hasNext()) {
            KeyFrameInfo frameInfo = iterator.next();
            double renderFrame = clip.sourceFrameToRenderFrame(frameInfo.getOriginalFrame());
            if (settled) {
                if (renderFrame < (originTrimRange.getStart() - delta)) {
                    frameInfo.setOriginalFrame(
                            (int) (clip.isInfiniteLength() ? 0 : clip.renderFrameToSourceFrame(clip.getStart())));
                    frameInfo.setTimeLinePos(0);
                    // Called with first=false, so the pinned keyframe takes the current
                    // interpolated center, scale and rotation rather than the clip's static
                    // transform.
                    instance.captureKeyFrameValues(frameInfo, clip, Math.abs(delta) / originTrimRange.length(), false);
                } else {
                    if (clip.isInfiniteLength()) {
                        // Shifts the stored frame for infinite-length clips exactly as the mask
                        // variant does.
                        frameInfo.setOriginalFrame(frameInfo.getOriginalFrame() + (int) delta);
                        frameInfo.setTimeLinePos(
                                (renderFrame + delta) / clip.getTrimLength()
                        );
                    } else {
                        frameInfo.setTimeLinePos(
                                (renderFrame - clip.getStart()) / clip.getTrimLength()
                        );
                    }
                }
            } else {
                // Tail trim: everything at or beyond the new end is pinned to position 1 at the
                // end frame.
                if (renderFrame >= clip.getEnd()) {
                    frameInfo.setOriginalFrame(
                            (int) (clip.isInfiniteLength() ? clip.getTrimLength() : clip.renderFrameToSourceFrame(clip.getEnd())));
                    frameInfo.setTimeLinePos(1);
                    // first=false again, so the end keyframe is refreshed from the interpolated
                    // transform.
                    instance.captureKeyFrameValues(frameInfo, clip, 1 - Math.abs(delta) / originTrimRange.length(), false);
                } else {
                    renderFrame = clip.isInfiniteLength() ? renderFrame : (renderFrame - clip.getStart());
                    // Unlike the head branch for finite clips, this branch clamps the result to
                    // 0..1.
                    frameInfo.setTimeLinePos(renderFrame / clip.getTrimLength());
                    if (frameInfo.getTimeLinePos() < 0) {
                        frameInfo.setTimeLinePos(0);
                    }
                    if (frameInfo.getTimeLinePos() > 1.0) {
                        frameInfo.setTimeLinePos(1);
                    }
                }
            }
        }
    }

    /**
     * Brings every keyframe list in line with the clip's current range. Transform and mask
     * keyframes outside the source range are dropped; those inside get a fresh timeline fraction.
     */
    public static final void clampKeyFramesToClip(MediaClip clip) {
        double start = clip.getStart();
        double end = clip.getEnd();
        double rs = clip.renderFrameToSourceFrame(start);
        // The upper bound is widened by one source frame so a keyframe that rounds onto the last
        // frame is still kept.
        double re = clip.renderFrameToSourceFrame(end) + 1;
        List<KeyFrameInfo> keyFrameInfos = clip.getKeyFrameInfoList();
        if (!CollectionUtils.isEmpty(keyFrameInfos)) {
            Iterator<KeyFrameInfo> iterator = keyFrameInfos.iterator();
            while (iterator.hasNext()) {
                KeyFrameInfo frameInfo = iterator.next();
                if (frameInfo.getOriginalFrame() >= rs
                        && frameInfo.getOriginalFrame() <= re) {
                    // Position is (render frame - start) / trimmed length. Example: start 200,
                    // trim 1000, keyframe rendering at 700 gives 0.5.
                    frameInfo.setTimeLinePos((clip.sourceFrameToRenderFrame(frameInfo.getOriginalFrame()) - start) / clip.getTrimLength());
                } else {
                    // Removal goes through the iterator; removing from the list directly while
                    // iterating would throw ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
        // Mask keyframes use the same source range and position formula as the transform ones.
        List<KeyFrameInfo> mkeyFrameInfos = clip.getMaskKeyFrameInfoList();
        if (!CollectionUtils.isEmpty(mkeyFrameInfos)) {
            Iterator<KeyFrameInfo> iterator = mkeyFrameInfos.iterator();
            while (iterator.hasNext()) {
                KeyFrameInfo frameInfo = iterator.next();
                if (frameInfo.getOriginalFrame() >= rs
                        && frameInfo.getOriginalFrame() <= re) {
                    frameInfo.setTimeLinePos((clip.sourceFrameToRenderFrame(frameInfo.getOriginalFrame()) - start) / clip.getTrimLength());
                } else {
                    iterator.remove();
                }
            }
        }
        // Multi-value keyframes are only repositioned, never dropped, even when they lie outside
        // the range.
        List<MultiKeyFrameInfo> multiKeyFrameInfos = clip.getMultiKeyFrameInfoList();
        if (!CollectionUtils.isEmpty(multiKeyFrameInfos)) {
            for (MultiKeyFrameInfo multiKeyFrameInfo : multiKeyFrameInfos) {
                multiKeyFrameInfo.setTimeLinePos((clip.sourceFrameToRenderFrame(multiKeyFrameInfo.getOriginalFrame()) - start) / clip.getTrimLength());
            }
        }
    }

    /**
     * 拆分后把关键帧分到前后两个片段，并在分割点各补一个关键帧
     *
     * @param clip  前一段
     * @param clipB 后一段
     * @param mt    分割点的关键帧
     * @param mask  是否为蒙版关键帧
     */
    public static final void adjustKeyFramesOnSplice(Clip<?> clip, Clip<?> clipB, KeyFrameInfo mt, boolean mask) {
        // Splits keyframes between two halves using source frames. A null cut keyframe returns at
        // once, and mask mode requires the first half to be a MediaClip.
        if (mt == null || (mask && !(clip instanceof MediaClip))) {
            return;
        }
        // tFrame is the source frame at the cut: the first half's trimmed length converted from
        // render to source frames.
        double tFrame = clip.renderFrameToSourceFrame(clip.getTrimLength());
        List<KeyFrameInfo> aList = mask ? ((MediaClip) clip).getMaskKeyFrameInfoList() : clip.getKeyFrameInfoList();
        if (!CollectionUtils.isEmpty(aList)) {
            Iterator<KeyFrameInfo> iterator = aList.iterator();
            while (iterator.hasNext()) {
                KeyFrameInfo frameInfo = iterator.next();
                // The first half keeps only keyframes strictly before the cut; one exactly on
                // tFrame is removed here and also from the second half below.
                if (frameInfo.getOriginalFrame() >= tFrame) {
                    iterator.remove();
                } else {
                    // Kept keyframes get their position recomputed against the first half's start
                    // and trimmed length.
                    double value = (clip.sourceFrameToRenderFrame(frameInfo.getOriginalFrame()) - clip.getStart()) / clip.getTrimLength();
                    frameInfo.setTimeLinePos(value);
                }
            }
            // The closing keyframe at the cut is added only when something survived, so a half
            // with no keyframes stays empty.
            if (aList.size() > 0) {
                KeyFrameInfo frameInfo = mt.copy();
                // The end keyframe is a copy of mt placed at the cut: the trimmed length for
                // infinite-length clips, otherwise tFrame, at position 1.
                int evalue = (int) (clip.isInfiniteLength() ? clip.getTrimLength() : tFrame);
                frameInfo.setOriginalFrame(evalue);
                frameInfo.setTimeLinePos(1);
                aList.add(frameInfo);
            }
        }

        // The second half is skipped when absent, or in mask mode when it is not a MediaClip.
        if (clipB == null || (mask && !(clipB instanceof MediaClip))) {
            return;
        }

        List<KeyFrameInfo> bList = mask ? ((MediaClip) clipB).getMaskKeyFrameInfoList() : clipB.getKeyFrameInfoList();
        if (!CollectionUtils.isEmpty(bList)) {
            Iterator<KeyFrameInfo> iterator = bList.iterator();
            while (iterator.hasNext()) {
                KeyFrameInfo frameInfo = iterator.next();
                // The second half keeps only keyframes strictly after the cut.
                if (frameInfo.getOriginalFrame() <= tFrame) {
                    iterator.remove();
                } else {
                    if (clipB.isInfiniteLength()) {
                        // For infinite-length second halves, frames are re-based by subtracting
                        // the first half's trimmed length.
                        frameInfo.setOriginalFrame((int) (frameInfo.getOriginalFrame() - clip.getTrimLength()));
                    }
                    // The old position was a fraction of the combined length and is mapped onto
                    // the second half. Example: first 2000, second 1000, old position 0.8 gives
                    // (2400 - 2000) / 1000 = 0.4.
                    double value = (frameInfo.getTimeLinePos() * (clip.getTrimLength() + clipB.getTrimLength()) - clip.getTrimLength()) / clipB.getTrimLength();
                    frameInfo.setTimeLinePos(value);
                }
            }
            if (bList.size() > 0) {
                // The start keyframe at position 0 is appended after the kept keyframes; the list
                // is not re-sorted here.
                KeyFrameInfo frameInfo = mt.copy();
                int ivalue = (int) (clip.isInfiniteLength() ? 0 : tFrame);
                frameInfo.setOriginalFrame(ivalue);
                frameInfo.setTimeLinePos(0);
                bList.add(frameInfo);
            }
        }
    }

    /**
     * 拆分后把组合关键帧分到前后两个片段，并在分割点各补一个关键帧
     *
     * @param clip  前一段
     * @param clipB 后一段
     * @param mt    分割点的关键帧
     */
    public static final void adjustMultiKeyFramesOnSplice(Clip<?> clip, Clip<?> clipB, MultiKeyFrameInfo mt) {
        // Multi-value counterpart of adjustKeyFramesOnSplice, with the same removal, re-basing and
        // rescaling rules.
        if (!(clip instanceof MediaClip) || mt == null) {
            return;
        }
        double tFrame = clip.renderFrameToSourceFrame(clip.getTrimLength());
        List<MultiKeyFrameInfo> aList = ((MediaClip) clip).getMultiKeyFrameInfoList();
        if (!CollectionUtils.isEmpty(aList)) {
            Iterator<MultiKeyFrameInfo> iterator = aList.iterator();
            while (iterator.hasNext()) {
                MultiKeyFrameInfo frameInfo = iterator.next();
                if (frameInfo.getOriginalFrame() >= tFrame) {
                    iterator.remove();
                } else {
                    frameInfo.setTimeLinePos(
                            (clip.sourceFrameToRenderFrame(frameInfo.getOriginalFrame()) - clip.getStart())
                            / clip.getTrimLength());
                }
            }
            if (aList.size() > 0) {
                MultiKeyFrameInfo frameInfo = mt.copy();
                int evalue = (int) (clip.isInfiniteLength() ? clip.getTrimLength() : tFrame);
                frameInfo.setOriginalFrame(evalue);
                frameInfo.setTimeLinePos(1);
                // changeAdjustTimelinePos moves the adjust entries inside the keyframe to the same
                // position so they stay in step with the keyframe itself.
                frameInfo.changeAdjustTimelinePos(1.0);
                aList.add(frameInfo);
            }
        }

        if (clipB == null) {
            return;
        }
        // clipB is cast without a type check, so it must be a MediaClip whenever it is non-null.
        List<MultiKeyFrameInfo> bList = ((MediaClip) clipB).getMultiKeyFrameInfoList();
        if (!CollectionUtils.isEmpty(bList)) {
            Iterator<MultiKeyFrameInfo> iterator = bList.iterator();
            while (iterator.hasNext()) {
                MultiKeyFrameInfo frameInfo = iterator.next();
                if (frameInfo.getOriginalFrame() <= tFrame) {
                    iterator.remove();
                } else {
                    if (clipB.isInfiniteLength()) {
                        frameInfo.setOriginalFrame((int) (frameInfo.getOriginalFrame() - clip.getTrimLength()));
                    }
                    // Same combined-length remapping as the single-value splice; see the worked
                    // example there.
                    frameInfo.setTimeLinePos((frameInfo.getTimeLinePos() * (clip.getTrimLength() + clipB.getTrimLength()) - clip.getTrimLength()) / clipB.getTrimLength());
                }
            }
            if (bList.size() > 0) {
                MultiKeyFrameInfo frameInfo = mt.copy();
                // The start frame is 0 when the second half is infinite-length, otherwise the
                // cut's source frame.
                int ivalue = clipB.isInfiniteLength() ? 0 : (int) tFrame;
                frameInfo.setOriginalFrame(ivalue);
                frameInfo.setTimeLinePos(0);
                // Adjust entries are moved to position 0 along with the start keyframe.
                frameInfo.changeAdjustTimelinePos(0.0);
                bList.add(frameInfo);
            }
        }
    }

    /**
     * Adds or merges a multi-value keyframe carrying scale, position, volume and rotation at the
     * playhead.
     */
    public static final void addMultiKeyFrameAtPlayhead(MediaClip clip,
                                                        double scaleX,
                                                        double scaleY,
                                                        double x,
                                                        double y,
                                                        double volume,
                                                        double rotate) {

        if (clip == null) return;
        // Offset of the playhead from the clip's timeline position. Example: playhead 1500, clip
        // at 1000, trim 2000 gives 0.25 below; a playhead before the clip clamps to 0 and one past
        // it to 1.
        double timeOffset = EditorManager.getEditManager().getPlayPositionMs() -
                clip.getPosition();
        //当前位置
        double timeLinePos = timeOffset / clip.getTrimLength();
        timeLinePos = Math.max(timeLinePos, 0);
        timeLinePos = Math.min(timeLinePos, 1.0);
        MultiKeyFrameInfo info = new MultiKeyFrameInfo(
                timeLinePos, getRenderFrame(clip),
                scaleX, scaleY, x, y, volume, rotate);
        // Marks the keyframe so its adjust data is not skipped.
        info.setSkipAdjust(false);
        // Insertion merges into an existing keyframe at the same source frame instead of adding a
        // duplicate.
        instance.insertMultiKeyFrame(clip, info);
    }

    /**
     * Adds or merges an alpha keyframe at the playhead; alpha arrives on the 0..255 scale.
     */
    public static final void addAlphaKeyFrameAtPlayhead(MediaClip clip, double alpha) {

        if (clip == null) return;
        double timeOffset = EditorManager.getEditManager().getPlayPositionMs() -
                clip.getPosition();
        //当前位置
        double timeLinePos = timeOffset / clip.getTrimLength();
        timeLinePos = Math.max(timeLinePos, 0);
        timeLinePos = Math.min(timeLinePos, 1.0);
        MultiKeyFrameInfo info = new MultiKeyFrameInfo(
                0, timeLinePos, getRenderFrame(clip), alpha / 255.0);
        instance.insertMultiKeyFrame(clip, info);
    }

    /**
     * Filter keyframes are only added when the clip has a filter; otherwise nothing changes.
     */
    public static final void addFilterKeyFrameAtPlayhead(MediaClip clip, int value) {
        if (clip == null) return;
        if (clip.getFilter() == null) {
            return;
        }
        double timeOffset = EditorManager.getEditManager().getPlayPositionMs() -
                clip.getPosition();
        //当前位置
        double timeLinePos = timeOffset / clip.getTrimLength();
        timeLinePos = Math.max(timeLinePos, 0);
        timeLinePos = Math.min(timeLinePos, 1.0);
        MultiKeyFrameInfo info = new MultiKeyFrameInfo(
                timeLinePos, getRenderFrame(clip), value);
        instance.insertMultiKeyFrame(clip, info);
    }

    /**
     * Adds keyframes of every kind at the editor's play position. The clip must be non-null, since
     * its position is read directly.
     */
    public static final void addAllKeyFramesAtPlayhead(Clip<?> clip, boolean isVideo) {
        KeyFrameUtils kf = KeyFrameUtils.instance;
        trackKeyFrameClick(clip, true);
        int frame = getRenderFrame(clip);
        double timeOffset = EditorManager.getEditManager().getPlayPositionMs() -
                clip.getPosition();
        // Computed once, before any insertion: the first keyframe on a clip captures its static
        // values, later ones capture interpolated values. Checking after the first insert would
        // give the other kinds a different mode.
        boolean defaultValues = !hasKeyFrames(clip);
        kf.addKeyFrameAtFrame(clip, timeOffset, frame, defaultValues);
        if (clip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) clip;
            kf.addMultiKeyFrameAtFrame(mediaClip, timeOffset, frame, defaultValues, isVideo);
            kf.addMaskKeyFrameAtFrame(mediaClip, timeOffset, frame, defaultValues);
        }
    }

    /**
     * Returns the source frame used as the keyframe key. The editor index takes precedence when it
     * is 0 or more.
     */
    public static final int getRenderFrame(Clip<?> clip) {
        int value = EditorManager.getEditManager().getIndex();
        if (value >= 0) {
            return value;
        }
        // Upper bound for the frame: trimmed length for infinite-length clips, content length
        // otherwise.
        long length = clip.isInfiniteLength() ? clip.getTrimLength() : clip.getContentLength();
        // Frame before speed mapping is playhead - clip position + trim start. Example: playhead
        // 5000, position 4000, start 200 gives 1200, clamped to 0..length.
        int frame = (int) (EditorManager.getEditManager().getPlayPositionMs() -
                clip.getPosition() + clip.getStart());
        frame = Math.max(frame, 0);
        frame = (int) Math.min(frame, length);
        if (clip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) clip;
            // With a speed curve, the frame is divided by the frame rate to get time, mapped
            // through renderTimeToSourceTime, then multiplied back and rounded. At 30 fps, 1200
            // becomes 40 before mapping.
            if (mediaClip.getSpeedList() != null && mediaClip.getSpeedList().size() > 0) {
                frame = (int) (clip.renderTimeToSourceTime(frame * 1f / AppContext.getInstance().getFrameRate())
                        * AppContext.getInstance().getFrameRate() + 0.5f);
            } else {
                // With a constant speed the frame is scaled and rounded half up; 1200 at speed 2.0
                // gives 2400.
                frame = (int) (frame * mediaClip.getSpeedFloat() + 0.5f);
            }
        }
        return frame;
    }

    /**
     * Adds a transform keyframe at the playhead; with mask set it goes into the mask list instead.
     */
    public static final void addTransformKeyFrameAtPlayhead(MediaClip clip,
                                                            double scaleX,
                                                            double scaleY,
                                                            double rotate,
                                                            double x,
                                                            double y, boolean mask) {

        if (clip == null) return;
        double timeOffset = EditorManager.getEditManager().getPlayPositionMs() -
                clip.getPosition();
        //当前位置
        double timeLinePos = timeOffset / clip.getTrimLength();
        timeLinePos = Math.max(timeLinePos, 0);
        timeLinePos = Math.min(timeLinePos, 1.0);
        // Rotation is folded into the normalizeAngle range before storing.
        rotate = instance.normalizeAngle(rotate);
        KeyFrameInfo info = new KeyFrameInfo(
                timeLinePos, x, y, scaleX, scaleY, rotate, getRenderFrame(clip));
        // In mask mode every existing mask keyframe is overwritten with these same values first,
        // so all mask keyframes end up equal before the new one is inserted.
        if (mask) {
            List<KeyFrameInfo> infoList = clip.getMaskKeyFrameInfoList();
            for (int i = 0, count = infoList == null ? 0 : infoList.size(); i < count; i++) {
                KeyFrameInfo info1 = infoList.get(i);
                info1.setX(x);
                info1.setY(y);
                info1.setScaleX(scaleX);
                info1.setScaleY(scaleY);
                info1.setRotate(rotate);
            }
        }
        // A keyframe already at the same source frame is replaced, not merged.
        instance.insertKeyFrame(clip, info, true);
    }

    /**
     * Same as addTransformKeyFrameAtPlayhead but for any Clip, and always into the transform list.
     */
    public static final void addClipKeyFrameAtPlayhead(Clip<?> clip,
                                                       double scaleX,
                                                       double scaleY,
                                                       double rotate,
                                                       double x,
                                                       double y) {

        if (clip == null) return;
        double timeOffset = EditorManager.getEditManager().getPlayPositionMs() -
                clip.getPosition();
        //当前位置
        double timeLinePos = timeOffset / clip.getTrimLength();
        timeLinePos = Math.max(timeLinePos, 0);
        timeLinePos = Math.min(timeLinePos, 1.0);
        int frame = getRenderFrame(clip);
        KeyFrameInfo info = new KeyFrameInfo(
                timeLinePos, x, y, scaleX, scaleY, instance.normalizeAngle(rotate), frame);
        instance.insertKeyFrame(clip, info, false);
    }

    /**
     * Adds or merges a volume-only multi-value keyframe at the playhead.
     */
    public static final void addVolumeKeyFrameAtPlayhead(MediaClip clip, double volume) {

        if (clip == null) return;
        double timeOffset = EditorManager.getEditManager().getPlayPositionMs() -
                clip.getPosition();
        //当前位置
        double timeLinePos = timeOffset / clip.getTrimLength();
        timeLinePos = Math.max(timeLinePos, 0);
        timeLinePos = Math.min(timeLinePos, 1.0);
        MultiKeyFrameInfo info = new MultiKeyFrameInfo(MultiKeyFrameInfo.TYPE_VOLUME,
                timeLinePos, getRenderFrame(clip), volume);
        instance.insertMultiKeyFrame(clip, info);
    }

    /**
     * Adds or merges an adjust keyframe at the playhead. adjustList must be non-null because it is
     * iterated directly.
     */
    public static final void addAdjustKeyFramesAtPlayhead(MediaClip clip,
                                                          List<? extends AdjustInfo> adjustList) {
        if (clip == null) return;
        double timeOffset = EditorManager.getEditManager().getPlayPositionMs() -
                clip.getPosition();
        //当前位置
        double timeLinePos = timeOffset / clip.getTrimLength();
        timeLinePos = Math.max(timeLinePos, 0);
        timeLinePos = Math.min(timeLinePos, 1.0);
        // The caller's AdjustInfo objects are stamped with the keyframe position in place; they
        // are not copied first.
        for (AdjustInfo mAdjustInfo : adjustList) {
            mAdjustInfo.timelinePos = timeLinePos;
        }
        MultiKeyFrameInfo frameInfo = new MultiKeyFrameInfo(timeLinePos,
                getRenderFrame(clip),
                (List) adjustList);
        frameInfo.setSkipAdjust(false);
        instance.insertMultiKeyFrame(clip, frameInfo);
    }

    /**
     * True when any of the three lists has at least one entry; a null list counts as empty.
     */
    public static final boolean hasKeyFrames(Clip<?> clip) {
        if (clip == null) {
            return false;
        }
        if (clip.getKeyFrameInfoList() != null &&
                !clip.getKeyFrameInfoList().isEmpty()) {
            return true;
        }
        if (clip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) clip;
            if (mediaClip.getMultiKeyFrameInfoList() != null
                    && !mediaClip.getMultiKeyFrameInfoList().isEmpty()) {
                return true;
            }
        }
        if (clip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) clip;
            if (mediaClip.getMaskKeyFrameInfoList() != null
                    && !mediaClip.getMaskKeyFrameInfoList().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only multi-value keyframes are searched, so non-MediaClip clips always give false.
     */
    public static final boolean hasKeyFrameOfType(int type, Clip<?> clip) {
        if (clip == null) {
            return false;
        }
        if (clip instanceof MediaClip) {
            List<MultiKeyFrameInfo> list = ((MediaClip) clip).getMultiKeyFrameInfoList();
            if (list == null) {
                return false;
            }
            for (MultiKeyFrameInfo info : list) {
                if (info.getTypes().contains(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a multi-value keyframe from the clip's current interpolated values. Which types it
     * carries depends on the clip type, and for MediaClip the editor mode.
     */
    public static final MultiKeyFrameInfo captureMultiKeyFrame(Clip<?> clip) {
        if (clip == null) return null;

        MultiKeyFrameInfo info = new MultiKeyFrameInfo();
        // Media clip types 1, 9 and 4 carry volume.
        if (clip.type == 1 ||
                clip.type == 9 ||
                clip.type == 4) {
            // The MediaClip cast here assumes clips of these types are MediaClip instances.
            info.addType(MultiKeyFrameInfo.TYPE_VOLUME);
            info.setVolume(((MediaClip) clip).getCurrentKeyFrameVolume());
        }
        // Every MediaClip gets a filter value; without a filter the fixed value 35 is stored,
        // which applyKeyFramesAtFrame scales to 50.
        if (clip instanceof MediaClip) {
            info.addType(MultiKeyFrameInfo.TYPE_FILTER);
            MediaClip mediaClip = (MediaClip) clip;
            if (mediaClip.getFilter() != null) {
                info.setFilterValue(mediaClip.getCurrentKeyframeFilterValue());
            } else {
                info.setFilterValue(35);
            }
        }
        // Only these clip types carry alpha and colour or adjust data.
        if (clip.type == 1 ||
                clip.type == 7 ||
                clip.type == 9 ||
                clip.type == 16) {
            info.addType(MultiKeyFrameInfo.TYPE_ALPHA);
            MediaClip mediaClip = (MediaClip) clip;
            info.setAlpha(mediaClip.getCurrentKeyframeAlpha());
            // Normal mode stores a colour entry from the interpolated adjust values, but only when
            // at least six values are present. Other modes read the adjust effects from the clip
            // bridge.
            if (EditorManager.getEditManager().isNormalMode()) {
                List<Double> adjustValues = mediaClip.getCurrentKeyframeAdjustValue();
                if (!(adjustValues == null || adjustValues.size() < 6)) {
                    info.addType(MultiKeyFrameInfo.TYPE_COLOR);
                    info.setAdjust(adjustValues);
                }
            } else {
                // Without a bridge or adjust map the keyframe gets no adjust type at all.
                MediaClipBridge clipBridge = (MediaClipBridge) EditorManager.getEditManager().getClipBridge2(clip.getMid());
                if (clipBridge != null && clipBridge.getAdjustMap() != null) {
                    ArrayList<AdjustInfo> mAdjustInfoList = new ArrayList<>();
                    for (String key :
                            clipBridge.getAdjustMap().keySet()) {
                        EffectClipBridge effectClipBridge = (EffectClipBridge) clipBridge.getAdjustMap().get(key);
                        if (effectClipBridge == null) continue;
                        if (key != null) {
                            // The hash switch picks candidates cheaply; equals confirms the key. A
                            // hash match with a different key falls through via break to the
                            // generic one-entry path below.
                            switch (key.hashCode()) {
                                case 103617:
                                    if (key.equals("hsl")) {
                                        effectClipBridge = (EffectClipBridge) clipBridge.getAdjustMap().get(key);
                                        if (effectClipBridge == null) continue;
                                        // hsl expands to a fixed set of per-colour entries;
                                        // continue skips the generic entry for this key.
                                        instance.addHslAdjustInfos(mAdjustInfoList, effectClipBridge);
                                        //跳到循环头部
                                        continue;
                                    }
                                    break;
                                case 3560187:
                                    if (key.equals("tint")) {
                                        // A tint effect yields two entries, tint and temperature.
                                        double tint = effectClipBridge.getCurrentAdjustKeyFrameValue("tint");
                                        double temp = effectClipBridge.getCurrentAdjustKeyFrameValue("temperature");
                                        mAdjustInfoList.add(new AdjustInfo("tint", tint, 0));
                                        mAdjustInfoList.add(new AdjustInfo("temperature", temp, 0));
                                        //跳到循环头部
                                        continue;
                                    }
                                    break;
                                case 1245309242:
                                    if (key.equals("vignette")) {
                                        // A vignette effect is recorded by its amount only.
                                        double amount = effectClipBridge.getCurrentAdjustKeyFrameValue("amount");
                                        mAdjustInfoList.add(new AdjustInfo("amount", amount, 0));
                                        //跳到循环头部
                                        continue;
                                    }
                                    break;
                            }
                        }
                        // Any other key becomes a single entry named after the key, holding its
                        // current value.
                        double value = effectClipBridge.getCurrentAdjustKeyFrameValue(key);
                        mAdjustInfoList.add(new AdjustInfo(key, value, 0));
                    }
                    // The adjust type is added even when the map was empty, leaving an empty
                    // adjust list.
                    info.addType(MultiKeyFrameInfo.TYPE_ADJUST);
                    info.setAdjustList(mAdjustInfoList);
                }
            }
        }
        return info;
    }

    /**
     * Captures the current interpolated transform, or mask transform, into a new keyframe. Returns
     * null for a null clip or for mask mode on a non-MediaClip.
     */
    public static final KeyFrameInfo captureKeyFrame(Clip<?> clip, boolean mask) {
        if (clip == null) return null;
        if (mask && !(clip instanceof MediaClip)) return null;
        KeyFrameInfo info = new KeyFrameInfo();
        if (mask) {
            PointF point = ((MediaClip) clip).getCurrentMaskKeyFrameCenter();
            SizeF size = ((MediaClip) clip).getCurrentMaskKeyFrameScale();
            double value = ((MediaClip) clip).getCurrentMaskKeyFrameRotate();
            info.setX(point.x);
            info.setY(point.y);
            info.setScaleX(size.mWidth);
            info.setScaleY(size.mHeight);
            info.setRotate(value);
        } else {
            PointF point = clip.getCurrentKeyFrameCenter();
            SizeF size = clip.getCurrentKeyFrameScale();
            double value = clip.getCurrentKeyFrameRotate();
            info.setX(point.x);
            info.setY(point.y);
            info.setScaleX(size.mWidth);
            info.setScaleY(size.mHeight);
            info.setRotate(value);
        }
        return info;
    }

    /**
     * Returns false when there is nothing to do: null clip, negative frame, or all three lists
     * empty. Otherwise it returns true, even if no keyframe matched the frame.
     */
    public static final boolean applyKeyFramesAtFrame(Clip<?> clip, int frame) {
        if (clip == null || frame < 0) {
            return false;
        }
        List<KeyFrameInfo> infos = clip.getKeyFrameInfoList();
        List<KeyFrameInfo> maskInfos = null;
        List<MultiKeyFrameInfo> multiInfos = null;
        if (clip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) clip;
            maskInfos = mediaClip.getMaskKeyFrameInfoList();
            multiInfos = mediaClip.getMultiKeyFrameInfoList();
        }
        if (CollectionUtils.isEmpty(infos)
                && CollectionUtils.isEmpty(maskInfos)
                && CollectionUtils.isEmpty(multiInfos)) {
            return false;
        }
        if (!CollectionUtils.isEmpty(infos)) {
            KeyFrameInfo tagInfo = null;
            // Removes only the first transform keyframe at this frame; the break right after
            // remove keeps the index loop from running on the shortened list.
            for (int i = 0, count = infos.size(); i < count; i++) {
                KeyFrameInfo frameInfo = infos.get(i);
                if (frameInfo.getOriginalFrame() == frame) {
                    infos.remove(frameInfo);
                    if (infos.size() == 0) {
                        // The keyframe is remembered only when its removal emptied the list;
                        // otherwise the remaining keyframes keep driving the transform.
                        tagInfo = frameInfo;
                    }
                    break;
                }
            }
            // Writes the last keyframe's values back onto the clip as its static transform, with
            // the rotation normalised.
            if (tagInfo != null) {
                clip.setTransformCenter(new PointF(tagInfo.getX(), tagInfo.getY()));
                clip.setTransformScale(new SizeF(tagInfo.getScaleX(), tagInfo.getScaleY()));
                clip.setTransformAngle(MotionUtils.normalizeAngle(tagInfo.getRotate()));
            }
        }

        //处理mask关键帧
        if (!CollectionUtils.isEmpty(maskInfos)) {
            KeyFrameInfo tagInfo = null;
            for (int i = 0, count = maskInfos.size(); i < count; i++) {
                KeyFrameInfo frameInfo = maskInfos.get(i);
                if (frameInfo.getOriginalFrame() == frame) {
                    maskInfos.remove(frameInfo);
                    if (maskInfos.size() == 0) {
                        tagInfo = frameInfo;
                    }
                    break;
                }
            }

            // Y is stored flipped; 1 - y converts it back, matching the flip captureMaskKeyFrame
            // applies when it reads static mask values.
            if (tagInfo != null) {
                ((MediaClip) clip).setMaskCenterX(tagInfo.getX());
                ((MediaClip) clip).setMaskCenterY(1 - tagInfo.getY());
                ((MediaClip) clip).setMaskScaleX(tagInfo.getScaleX());
                ((MediaClip) clip).setMaskScaleY(tagInfo.getScaleY());
                ((MediaClip) clip).setMaskAngle(MotionUtils.normalizeAngle(tagInfo.getRotate()));
            }
        }

        //处理TYPE_全关键帧信息
        if (!CollectionUtils.isEmpty(multiInfos)) {
            // Starts as a new, empty keyframe and is replaced only when the list holds a single
            // entry.
            MultiKeyFrameInfo tagInfo = new MultiKeyFrameInfo();
            // Walks backwards so removal by index does not skip entries, and removes every match,
            // not just the first.
            for (int i = multiInfos.size() - 1; i >= 0; i--) {
                MultiKeyFrameInfo frameInfo = multiInfos.get(i);
                if (frameInfo.getOriginalFrame() == frame) {
                    // A copy is taken only when this is the last remaining entry, so the values
                    // survive its removal.
                    if (multiInfos.size() == 1) {
                        tagInfo = frameInfo.copy();
                    }
                    multiInfos.remove(i);
                }
            }
            // Each stored type is written back; type 0 is alpha, 2 colour, 1 filter, 3 volume and
            // 4 adjust, matching captureMultiKeyFrameValues.
            Iterator<Integer> iterator = tagInfo.getTypes().iterator();
            while (iterator.hasNext()) {
                Integer integer = iterator.next();
                if (integer != null && integer == 0) {
                    // Alpha goes back to the 0..255 scale; 1.0 becomes 255.
                    clip.setAlpha((int) (tagInfo.getAlpha() * 255));
                } else if (integer != null && integer == 2) {
                    double brightness = tagInfo.getBrightness();
                    double constrast = tagInfo.getContrast();
                    double temperature = tagInfo.getWhiteTemperature();
                    double vignett = tagInfo.getVignetteAmount();
                    double saturation = tagInfo.getSaturation();
                    double vibrance = tagInfo.getVibrance();
                    ((MediaClip) clip).setColorBrightness(brightness);
                    ((MediaClip) clip).setColorConstrast(constrast);
                    ((MediaClip) clip).setAutoWhiteTemperature(temperature);
                    ((MediaClip) clip).setVignette(vignett);
                    ((MediaClip) clip).setColorSaturation(saturation);
                    ((MediaClip) clip).setColorVibrance(vibrance);
                } else if (integer != null && integer == 1) {
                    int value = tagInfo.getFilterValue();
                    // Inverse of the 70/100 scaling used when capturing: a stored 70 becomes 100,
                    // and 35 becomes 50, using integer division.
                    int intensity = (value * 100) / 70; //调整滤镜强度
                    ((MediaClip) clip).setFilterValue(intensity);
                } else if (integer != null && integer == 3) {
                    // A volume of exactly -60 also sets the clip muted.
                    double volume = tagInfo.getVolume();
                    ((MediaClip) clip).setVolume(volume);
                    ((MediaClip) clip).setMute(volume == -60);
                } else if (integer != null && integer == 4) {
                    if (tagInfo.getAdjustList() != null) {
                        List<AdjustInfo> infoList = new ArrayList<>();
                        // The adjust entries are deep-copied under a lock on
                        // MultiKeyFrameInfo.class so the clip does not share entry objects with
                        // the discarded keyframe.
                        synchronized (MultiKeyFrameInfo.class) {
                            for (AdjustInfo adjustInfo :
                                    tagInfo.getAdjustList()) {
                                infoList.add(adjustInfo.copy());
                            }
                        }
                        ((MediaClip) clip).setAdjustInfoList(infoList);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns a new list holding the clip's own multi-value keyframes that carry the type, empty
     * if none. Returns null for a null clip or a null list.
     */
    public static final List<MultiKeyFrameInfo> getMultiKeyFramesOfType(MediaClip clip, int type) {
        if (clip == null) {
            return null;
        }
        List<MultiKeyFrameInfo> list = clip.getMultiKeyFrameInfoList();
        if (list == null) return null;
        List<MultiKeyFrameInfo> sublist = new ArrayList<>();
        for (int i = 0, count = list.size(); i < count; i++) {
            MultiKeyFrameInfo item = list.get(i);
            if (item.getTypes().contains(type)) {
                sublist.add(item);
            }
        }
        return sublist;
    }

    /**
     * With current false, reads the interpolated mask values. With current true, moves the clip's
     * static mask into the keyframe and then resets the clip's mask.
     */
    public final void captureMaskKeyFrame(KeyFrameInfo info, MediaClip clip, boolean current) {
        if (!current) {
            PointF point = clip.getCurrentMaskKeyFrameCenter();
            SizeF size = clip.getCurrentMaskKeyFrameScale();
            double value = clip.getCurrentMaskKeyFrameRotate();
            info.setX(point.x);
            info.setY(point.y);
            info.setScaleX(size.mWidth);
            info.setScaleY(size.mHeight);
            info.setRotate(value);
        } else {
            // Y is flipped on the way in (1 - centerY); applyKeyFramesAtFrame flips it back.
            info.setX(clip.getMaskCenterX());
            info.setY(1 - clip.getMaskCenterY());
            info.setScaleX(clip.getMaskScaleX());
            info.setScaleY(clip.getMaskScaleY());
            info.setRotate(clip.getMaskAngle());
            // After capture the static mask is reset to scale 1, center 0.5/0.5 and angle 0, so
            // from here on the keyframes alone define the mask.
            clip.setMaskScaleX(1);
            clip.setMaskScaleY(1);
            clip.setMaskCenterX(0.5);
            clip.setMaskCenterY(0.5);
            clip.setMaskAngle(0.0);
        }
    }

    /**
     * Refreshes only the types the keyframe already lists; type 4 (adjust) has no branch and is
     * left as is.
     */
    public final void captureMultiKeyFrameValues(MultiKeyFrameInfo info, MediaClip clip) {
        Iterator<Integer> iterator = info.getTypes().iterator();
        while (iterator.hasNext()) {
            Integer integer = iterator.next();
            if (integer != null && integer == 0) {
                info.setAlpha(clip.getCurrentKeyframeAlpha());
            } else if (integer != null && integer == 2) {
                List<Double> values = clip.getCurrentKeyframeAdjustValue();
                // Colour values are replaced only when at least six are available, as in
                // captureMultiKeyFrame.
                if (!(values == null || values.size() < 6)) {
                    info.setAdjust(values);
                }
            } else if (integer != null && integer == 1) {
                info.setFilterValue(clip.getCurrentKeyframeFilterValue());
            } else if (integer != null && integer == 3) {
                info.setVolume(clip.getCurrentKeyFrameVolume());
            }
        }
    }

    /**
     * first=true copies the clip's static transform, first=false the interpolated one. The percent
     * argument is not read here.
     */
    public final void captureKeyFrameValues(KeyFrameInfo info, Clip<?> clip, double percent,
                                            boolean first) {
        if (!first) {
            PointF point = clip.getCurrentKeyFrameCenter();
            SizeF size = clip.getCurrentKeyFrameScale();
            double value = clip.getCurrentKeyFrameRotate();
            info.setScaleX(size.mWidth);
            info.setScaleY(size.mHeight);
            info.setX(point.x);
            info.setY(point.y);
            info.setRotate(value);
        } else {
            PointF point = clip.getTransformCenter();
            SizeF size = clip.getTransformScale();
            double value = clip.getTransformAngle();
            info.setScaleX(size.mWidth);
            info.setScaleY(size.mHeight);
            info.setX(point.x);
            info.setY(point.y);
            info.setRotate(value);
        }
    }

    /**
     * Appends one entry each for hue, saturation and brightness of eight colour ranges, 24 entries
     * in all, each read from the effect's current keyframe values.
     */
    public final void addHslAdjustInfos(ArrayList<AdjustInfo> adjustInfoList, EffectClipBridge effectClipBridge) {
        adjustInfoList.add(new AdjustInfo("Red_hueVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Red_hueVal"), 0));
        adjustInfoList.add(new AdjustInfo("Red_brightnessVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Red_brightnessVal"), 0));
        adjustInfoList.add(new AdjustInfo("Red_satVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Red_satVal"), 0));
        adjustInfoList.add(new AdjustInfo("Orange_hueVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Orange_hueVal"), 0));
        adjustInfoList.add(new AdjustInfo("Orange_satVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Orange_satVal"), 0));
        adjustInfoList.add(new AdjustInfo("Orange_brightnessVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Orange_brightnessVal"), 0));
        adjustInfoList.add(new AdjustInfo("Yellow_hueVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Yellow_hueVal"), 0));
        adjustInfoList.add(new AdjustInfo("Yellow_satVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Yellow_satVal"), 0));
        adjustInfoList.add(new AdjustInfo("Yellow_brightnessVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Yellow_brightnessVal"), 0));
        adjustInfoList.add(new AdjustInfo("Green_hueVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Green_hueVal"), 0));
        adjustInfoList.add(new AdjustInfo("Green_satVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Green_satVal"), 0));
        adjustInfoList.add(new AdjustInfo("Green_brightnessVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Green_brightnessVal"), 0));
        adjustInfoList.add(new AdjustInfo("Magenta_hueVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Magenta_hueVal"), 0));
        adjustInfoList.add(new AdjustInfo("Magenta_satVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Magenta_satVal"), 0));
        adjustInfoList.add(new AdjustInfo("Magenta_brightnessVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Magenta_brightnessVal"), 0));
        adjustInfoList.add(new AdjustInfo("Purple_hueVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Purple_hueVal"), 0));
        adjustInfoList.add(new AdjustInfo("Purple_satVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Purple_satVal"), 0));
        adjustInfoList.add(new AdjustInfo("Purple_brightnessVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Purple_brightnessVal"), 0));
        adjustInfoList.add(new AdjustInfo("Blue_hueVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Blue_hueVal"), 0));
        adjustInfoList.add(new AdjustInfo("Blue_satVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Blue_satVal"), 0));
        adjustInfoList.add(new AdjustInfo("Blue_brightnessVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Blue_brightnessVal"), 0));
        adjustInfoList.add(new AdjustInfo("Aqua_hueVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Aqua_hueVal"), 0));
        adjustInfoList.add(new AdjustInfo("Aqua_satVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Aqua_satVal"), 0));
        adjustInfoList.add(new AdjustInfo("Aqua_brightnessVal",
                effectClipBridge.getCurrentAdjustKeyFrameValue("Aqua_brightnessVal"), 0));
    }


    /**
     * Builds a mask keyframe at the given offset and frame; the position is clamped to 0..1 as in
     * the playhead methods.
     */
    public final void addMaskKeyFrameAtFrame(MediaClip clip, double durationFromStart,
                                             int frame, boolean withCurrent) {
        double timeLinePos = durationFromStart / clip.getTrimLength();
        timeLinePos = Math.max(timeLinePos, 0);
        timeLinePos = Math.min(timeLinePos, 1);
        KeyFrameInfo info = new KeyFrameInfo();
        info.setTimeLinePos(timeLinePos);
        info.setOriginalFrame(frame);
        // withCurrent true moves the clip's static mask into this keyframe and resets it, as
        // described in captureMaskKeyFrame.
        captureMaskKeyFrame(info, clip, withCurrent);
        // mask=true routes the keyframe into the MediaClip's mask list.
        insertKeyFrame(clip, info, true);
    }

    /**
     * Inserts into the multi-value list, creating and attaching the list if the clip has none.
     */
    public final void insertMultiKeyFrame(MediaClip clip, MultiKeyFrameInfo info) {
        if (clip == null) return;
        List<MultiKeyFrameInfo> list = clip.getMultiKeyFrameInfoList();
        if (list == null) {
            list = new ArrayList<>();
            clip.setMultiKeyFrameInfoList(list);
        }
        int existIndex = -1;
        for (int i = 0, count = list.size(); i < count; i++) {
            MultiKeyFrameInfo info1 = list.get(i);
            // Keyframes are matched by source frame only; the first match wins.
            if (info.getOriginalFrame() == info1.getOriginalFrame()) {
                existIndex = i;
                break;
            }
        }

        if (existIndex < 0) {
            list.add(info);
            Comparator<MultiKeyFrameInfo> comparator =
                    Comparator.comparingInt(obj -> obj.getOriginalFrame());
            // A new keyframe is appended and the whole list re-sorted by source frame, keeping it
            // ordered for later lookups.
            CollectionsKt.sortWith(list, comparator);
        } else {
            // An existing keyframe at the same frame absorbs the new values through addMultiValue
            // instead of being replaced.
            list.get(existIndex).addMultiValue(info);
        }
    }

    /**
     * Builds a multi-value keyframe from static values (current true) or interpolated ones
     * (current false), then merges it in.
     */
    public final void addMultiKeyFrameAtFrame(MediaClip clip, double durationFromStart,
                                              int frame, boolean current, boolean video) {
        double timeLinePos = durationFromStart / clip.getTrimLength();
        timeLinePos = Math.max(timeLinePos, 0.0);
        timeLinePos = Math.min(timeLinePos, 1.0);

        MultiKeyFrameInfo info = new MultiKeyFrameInfo(timeLinePos, frame);

        if (clip.type == 1 ||
                clip.type == 9 ||
                clip.type == 4) {

            info.addType(MultiKeyFrameInfo.TYPE_VOLUME);
            // Volume is captured only for clip types 1, 9 and 4.
            info.setVolume(current ? clip.getVolume() : clip.getCurrentKeyFrameVolume());
        }

        info.addType(MultiKeyFrameInfo.TYPE_FILTER);
        if (clip.getFilter() != null) {
            // The static filter value is scaled by 70/100 before storing, so 100 becomes 70 and 50
            // becomes 35; applyKeyFramesAtFrame reverses this.
            info.setFilterValue(current ? clip.getFilterValue() * 70 / 100 :
                    clip.getCurrentKeyframeFilterValue());
        } else {
            info.setFilterValue(35);
        }

        if (clip.type == 1 ||
                clip.type == 7 ||
                clip.type == 9 ||
                clip.type == 16) {

            info.addType(MultiKeyFrameInfo.TYPE_ALPHA);
            // Static alpha is divided by 255 so it matches the 0..1 scale of the interpolated
            // alpha.
            info.setAlpha(current ? clip.getAlpha() / 255.0 :
                    clip.getCurrentKeyframeAlpha());
            // Video clips store six colour values; other clips get an adjust list instead.
            if (video) {
                info.addType(MultiKeyFrameInfo.TYPE_COLOR);
                if (current) {
                    info.setAdjust(clip.getColorBrightness(), clip.getColorConstrast(),
                            clip.getAutoWhiteTemperature(), clip.getVignette(),
                            clip.getColorSaturation(), clip.getColorVibrance());
                } else {
                    List<Double> adjusts = clip.getCurrentKeyframeAdjustValue();
                    // This requires at least 6 values, as captureMultiKeyFrame does.
                    if (adjusts != null && adjusts.size() >= 6) {
                        info.setAdjust(adjusts);
                    }
                }
            } else {
                info.addType(MultiKeyFrameInfo.TYPE_ADJUST);
                if (current) {
                    // With no adjust entries on the clip, a default list is stored so the keyframe
                    // still carries every adjustment.
                    if (CollectionUtils.isEmpty(clip.getAdjustInfoList())) {
                        info.setAdjustList(AdjustUtils.defaultAdjustList());
                    } else {
                        List<AdjustInfo> infoList = new ArrayList<>();
                        // The entries are deep-copied under a lock on MediaClip.class so later
                        // edits to the clip's list do not change the keyframe.
                        synchronized (MediaClip.class) {
                            for (AdjustInfo adjustInfo :
                                    clip.getAdjustInfoList()) {
                                infoList.add(adjustInfo.copy());
                            }
                            info.setAdjustList(infoList);
                        }
                    }
                } else {
                    info.setAdjustList(AdjustUtils.buildAdjustList(clip));
                }
            }
        }
        // Merges with any keyframe already at this frame instead of duplicating it.
        insertMultiKeyFrame(clip, info);
    }

    /**
     * Inserts into the mask list when mask is set and the clip is a MediaClip; otherwise into the
     * transform list, mask flag ignored.
     */
    public final void insertKeyFrame(Clip<?> clip, KeyFrameInfo info, boolean mask) {
        if (clip == null) return;

        List<KeyFrameInfo> list;
        if ((clip instanceof MediaClip)) {
            if (mask) {
                list = ((MediaClip) clip).getMaskKeyFrameInfoList();
            } else {
                list = clip.getKeyFrameInfoList();
            }
        } else {
            list = clip.getKeyFrameInfoList();
        }

        // A missing list is created and attached to the same slot it was read from, so the insert
        // is visible on the clip.
        if (list == null) {
            list = new ArrayList<>();
            if ((clip instanceof MediaClip)) {
                if (mask) {
                    ((MediaClip) clip).setMaskKeyFrameInfoList(list);
                } else {
                    clip.setKeyFrameInfoList(list);
                }
            } else {
                clip.setKeyFrameInfoList(list);
            }
        }

        int existIndex = -1;
        for (int i = 0, count = list.size(); i < count; i++) {
            KeyFrameInfo info1 = list.get(i);
            if (info.getOriginalFrame() == info1.getOriginalFrame()) {
                existIndex = i;
                break;
            }
        }

        // New frames are appended and the list re-sorted by source frame.
        if (existIndex < 0) {
            list.add(info);

            Comparator<KeyFrameInfo> comparator = Comparator.comparingInt(obj -> obj.getOriginalFrame());
            CollectionsKt.sortWith(list, comparator);
        } else {
            // A keyframe already at this frame is replaced outright, unlike the merge used for
            // multi-value keyframes.
            list.set(existIndex, info);
        }
    }

    /**
     * Builds a transform keyframe at the given offset; current selects static values (true) or
     * interpolated ones (false).
     */
    public final void addKeyFrameAtFrame(Clip<?> clip, double durationFromStart, int frame, boolean current) {
        double timeLinePos = durationFromStart / clip.getTrimLength();
        timeLinePos = Math.max(timeLinePos, 0.0);
        timeLinePos = Math.min(timeLinePos, 1.0);

        KeyFrameInfo info = new KeyFrameInfo();
        info.setTimeLinePos(timeLinePos);
        info.setOriginalFrame(frame);

        captureKeyFrameValues(info, clip, timeLinePos, current);
        insertKeyFrame(clip, info, false);
    }

    /**
     * Folds an angle into roughly -180..180: 270 gives -90, 190 gives -170, 90 stays 90. Values of
     * 180 or less, negatives included, are only reduced by % 360, so -200 stays -200.
     */
    public final double normalizeAngle(double angle) {
        if (angle > 180) {
            return -(360 - angle % 360) % 360;
        }
        return angle % 360;
    }

    /**
     * After a split, gives each half the keyframes on its side of the cut, their positions
     * rescaled to the half, plus the keyframe captured at the cut as the end of the first half
     * and the start of the second. With mask, the mask keyframes are split.
     */
    public static final void splitKeyFrame(Clip<?> clip, Clip<?> splitClip, KeyFrameInfo cut, boolean mask) {
        if (clip == null || splitClip == null || cut == null) return;
        if (mask && !(clip instanceof MediaClip && splitClip instanceof MediaClip)) return;
        List<KeyFrameInfo> all = mask ? ((MediaClip) clip).getMaskKeyFrameInfoList() : clip.getKeyFrameInfoList();
        if (all == null) return;
        // Splits by timeline fraction rather than source frame. f is the first half's share of the
        // combined length: 3000 and 1000 give 0.75.
        double left = clip.getTrimLength();
        double total = left + splitClip.getTrimLength();
        // A non-positive total gives f 0, so no keyframe goes to the first half.
        double f = total <= 0 ? 0 : left / total;
        List<KeyFrameInfo> first = new ArrayList<>();
        List<KeyFrameInfo> second = new ArrayList<>();
        for (KeyFrameInfo info : all) {
            // Keyframes before the cut are stretched onto the first half: 0.5 / 0.75 is about
            // 0.667. A keyframe exactly at f goes to neither half.
            if (f > 0 && info.getTimeLinePos() < f) {
                KeyFrameInfo c = info.copy();
                c.setTimeLinePos(info.getTimeLinePos() / f);
                first.add(c);
            } else if (f < 1 && info.getTimeLinePos() > f) {
                KeyFrameInfo c = info.copy();
                c.setTimeLinePos((info.getTimeLinePos() - f) / (1 - f));
                second.add(c);
            }
        }
        // Copies of the cut keyframe close the first half at 1.0 and open the second at 0.0, so
        // both halves show the cut's state at the boundary.
        KeyFrameInfo end = cut.copy();
        end.setTimeLinePos(1.0);
        first.add(end);
        KeyFrameInfo start = cut.copy();
        start.setTimeLinePos(0.0);
        second.add(0, start);
        // Fresh lists replace the old ones, so the clip's previous list object is no longer
        // attached to either half.
        if (mask) {
            ((MediaClip) clip).setMaskKeyFrameInfoList(first);
            ((MediaClip) splitClip).setMaskKeyFrameInfoList(second);
        } else {
            clip.setKeyFrameInfoList(first);
            splitClip.setKeyFrameInfoList(second);
        }
    }

    /**
     * The same split for the multi-value keyframes (alpha, filter, colour, volume, adjust).
     */
    public static final void splitMultiKeyFrame(Clip<?> clip, Clip<?> splitClip, MultiKeyFrameInfo cut) {
        // Both halves must be MediaClip and the cut keyframe must be present; otherwise nothing
        // changes.
        if (cut == null || !(clip instanceof MediaClip) || !(splitClip instanceof MediaClip)) return;
        List<MultiKeyFrameInfo> all = ((MediaClip) clip).getMultiKeyFrameInfoList();
        if (all == null) return;
        double left = clip.getTrimLength();
        double total = left + splitClip.getTrimLength();
        // Same split fraction and edge cases as splitKeyFrame.
        double f = total <= 0 ? 0 : left / total;
        List<MultiKeyFrameInfo> first = new ArrayList<>();
        List<MultiKeyFrameInfo> second = new ArrayList<>();
        for (MultiKeyFrameInfo info : all) {
            if (f > 0 && info.getTimeLinePos() < f) {
                MultiKeyFrameInfo c = info.copy();
                c.setTimeLinePos(info.getTimeLinePos() / f);
                // Adjust entries inside the copy are moved to the new position so they stay in
                // step with the keyframe.
                c.changeAdjustTimelinePos(c.getTimeLinePos());
                first.add(c);
            } else if (f < 1 && info.getTimeLinePos() > f) {
                MultiKeyFrameInfo c = info.copy();
                c.setTimeLinePos((info.getTimeLinePos() - f) / (1 - f));
                c.changeAdjustTimelinePos(c.getTimeLinePos());
                second.add(c);
            }
        }
        MultiKeyFrameInfo end = cut.copy();
        end.setTimeLinePos(1.0);
        // The cut copies move their adjust entries to 1.0 and 0.0 as well.
        end.changeAdjustTimelinePos(1.0);
        first.add(end);
        MultiKeyFrameInfo start = cut.copy();
        start.setTimeLinePos(0.0);
        start.changeAdjustTimelinePos(0.0);
        second.add(0, start);
        ((MediaClip) clip).setMultiKeyFrameInfoList(first);
        ((MediaClip) splitClip).setMultiKeyFrameInfoList(second);
    }

    /** Adds keyframes of every kind at the play position (ms on the timeline). */
    public static final void addKeyFrame(Clip<?> clip, double playPositionMs) {
        if (clip == null) return;
        // Counted as a "plus" click before any keyframe is added.
        trackKeyFrameClick(clip, true);
        int frame = getRenderFrame(clip);
        // Unlike addAllKeyFramesAtPlayhead, the playhead comes from the argument, not from the
        // editor.
        double timeOffset = playPositionMs - clip.getPosition();
        // Captured once before any insert so all three kinds use the same static or interpolated
        // mode.
        boolean defaultValues = !hasKeyFrames(clip);
        instance.addKeyFrameAtFrame(clip, timeOffset, frame, defaultValues);
        if (clip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) clip;
            // Colour data is captured for non-image clips, adjust lists for images.
            instance.addMultiKeyFrameAtFrame(mediaClip, timeOffset, frame, defaultValues, !mediaClip.getIsImage());
            instance.addMaskKeyFrameAtFrame(mediaClip, timeOffset, frame, defaultValues);
        }
        // Marks the new keyframe's frame as selected in the editor.
        updateKeyFrameState(clip, true);
    }

    /** Removes the keyframes of every kind at the selected frame. */
    public static final void removeKeyFrame(Clip<?> clip, int frame) {
        // Counted as a "minus" click before removal.
        if (clip == null) return;
        trackKeyFrameClick(clip, false);
        if (clip.getKeyFrameInfoList() != null) {
            // Every keyframe at this source frame is removed from each list, not just the first.
            clip.getKeyFrameInfoList().removeIf(info -> info.getOriginalFrame() == frame);
        }
        if (clip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) clip;
            if (mediaClip.getMultiKeyFrameInfoList() != null) {
                mediaClip.getMultiKeyFrameInfoList().removeIf(info -> info.getOriginalFrame() == frame);
            }
            if (mediaClip.getMaskKeyFrameInfoList() != null) {
                mediaClip.getMaskKeyFrameInfoList().removeIf(info -> info.getOriginalFrame() == frame);
            }
        }
    }

    /** After an add the new keyframe is the selected one; after a remove none is. */
    public static final void updateKeyFrameState(Clip<?> clip, boolean added) {
        // Stores the clip's current render frame as the selected keyframe index, or -1 after a
        // remove or for a null clip.
        EditorManager.getEditManager().setKeyFrameIndex(added && clip != null ? getRenderFrame(clip) : -1);
    }
}
