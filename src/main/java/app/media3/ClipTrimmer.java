/*
 * Trims a clip from its start or end by a signed amount of timeline units and keeps the rest of
 * its track consistent. trimClip clamps the change so the clip keeps a length of at least 3 and
 * stays inside its source media. On the main track it refreshes transitions with both neighbours
 * and shifts every later clip by the change. On other tracks it moves the clip or grows into its
 * neighbours, trimming the first neighbour it overlaps and queuing fully covered ones for removal.
 * It then removes the queued clips and calls notifyTrimmed with a copy of the range taken before
 * any change.
 */
package app.media3;

import app.log.LogDispatcher;

import com.soldaza.phone.business.track.TrackEventUtils;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;

import java.util.ArrayList;

import app.check.KeyFrameUtils;
import app.clip2.MotionUtils;

/**
 * 剪切工具类
 */
public class ClipTrimmer {
    /**
     * 剪切：type 为 0 时移动 clip 的起点，否则移动终点，trimDx 为变动量
     */
    public static void trimClip(Clip clip, int type, int trimDx) {
        // A zero change or a null clip returns at once, and notifyTrimmed is not called.
        if (trimDx == 0 || clip == null) {
            return;
        }

        // A clip not found on a track gives a negative index and ends the call with nothing
        // changed.
        int clipIndex = EditorManager.getEditManager().getClipIndexOnTrack(clip);
        if (clipIndex < 0) {
            return;
        }

        Track trackByMid = EditorManager.getEditManager().getTrackByLevel2(clip.getLevel());
        if (trackByMid == null) {
            return;
        }

        // The copy is needed because the trim range is changed in place below; notifyTrimmed
        // rescales keyframes from this old range to the new one.
        TimeRange old = clip.getTrimRange().copy();

        // Clips to delete are only collected here and removed after all loops, so indices into the
        // track stay valid while it is walked.
        ArrayList<Clip> removeClips = new ArrayList<>(trackByMid.getClipCount());
        LogDispatcher.warn("1718", "trim type :" + type + " trim dx :" + trimDx + ", clip.position == " + clip.getPosition() + ", clip.start == " + clip.getStart() + ", clip.end == " + clip.getEnd());
        if (type == 0) { // 左侧剪切，start点移动
            TrackEventUtils.trackEvent("Clips_Data", "Clips_Feature", "clip_startbar");
            // Positive trimDx shortens the clip. Example: trim length 10 and trimDx 9 leave 1,
            // below 3, so trimDx becomes 7 and the length becomes 3.
            if (clip.getTrimLength() - trimDx < 3L) { // 剪切的长度不能小于最短长度，否则就改动量
                trimDx = (int) (clip.getTrimLength() - 3);
            }
            // The clamp gives 0 when the clip is already at length 3; listeners are still notified
            // with the unchanged range.
            if (trimDx == 0) { // 变动量为0，没有变动
                notifyTrimmed(clip, true, old); // 通知修改
                return;
            }

            // For infinite-length clips the left bar shortens the clip by pulling the end in, so
            // the length changes by the same amount.
            if (clip.isInfiniteLength()) { // 无限制，end影响
                clip.getTrimRange().setEnd(clip.getEnd() - trimDx); // 终点坐标
            } else { // 有限制，start影响
                clip.getTrimRange().setStart(clip.getStart() + trimDx); // 起点坐标
                // Growing past the media start: start 2 and trimDx -5 give -3, so trimDx becomes
                // -2 and start 0, keeping trimDx equal to the real shift.
                if (clip.getStart() < 0) {
                    trimDx -= clip.getStart();
                    clip.getTrimRange().setStart(0);
                }
            }

            // Transitions are refreshed only when the clip got shorter; both the previous and the
            // next neighbour are passed when they exist.
            if (trackByMid.getMainTrack()) { // 主轨道
                if (trimDx > 0) { // 剪切的长度大于0
                    if (clipIndex > 0) {
                        Clip prev = trackByMid.get(clipIndex - 1); // 前一个clip
                        EditorManager.getEditManager().updateTransitionRange( // 更新转场范围
                                clip.getMid(), // 更新当前的clip
                                false, // 当前clip作为后clip
                                prev, // 前clip
                                clip // 后clip
                        );
                    }
                    if (trackByMid.getClipCount() > clipIndex + 1) {
                        Clip next = trackByMid.get(clipIndex + 1); // 后一个clip
                        EditorManager.getEditManager().updateTransitionRange( // 更新转场范围
                                clip.getMid(), // 更新当前的clip
                                true, // 当前clip作为前clip
                                clip, // 前clip
                                next // 后clip
                        );
                    }
                }

                // Later main-track clips move by -trimDx so no gap opens or overlap forms; e.g.
                // trimDx 4 moves each 4 units earlier.
                for (int i = clipIndex + 1; i < trackByMid.getClipCount(); i++) { // 从当前索引之后开始，调整clip位置
                    Clip remove = trackByMid.get(i);
                    remove.setPosition(remove.getPosition() - trimDx);
                }
            } else { // 副轨道
                // On other tracks the clip's position follows its new start, so its end stays
                // where it was on the timeline.
                clip.setPosition(clip.getPosition() + trimDx); // 更新位置
                // Only extending leftwards can run into earlier clips.
                if (trimDx < 0) {
                    if (clipIndex != 0) {
                        for (int i = clipIndex - 1; i >= 0; i--) { // 向前遍历
                            Clip prev = trackByMid.get(i); // 获取前一个Clip
                            // Walking backwards, earlier clips that start at or after the new
                            // position are fully covered and queued for removal. The first that
                            // starts before it loses its overlap at the end. Example: prev at 10
                            // with length 20 ends at 30, clip now at 25, so prev's end shrinks by
                            // 5.
                            if (clip.getPosition() > prev.getPosition()) { // clip的pos大于前一个clip的pos，说明clip应该在前一个clip之后。
                                int remainInterval = (int) (prev.getPosition() + prev.getTrimLength() - clip.getPosition()); // 与前一个clip重叠的长度
                                if (remainInterval > 0) {
                                    prev.getTrimRange().setEnd(prev.getEnd() - remainInterval); // 缩小前一个clip的end
                                }
                                break;
                            } else {
                                // 记录需要移除的Clips
                                removeClips.add(prev);
                            }
                        }
                    }
                }
            }
        } else { // 右侧剪切，end点移动
            TrackEventUtils.trackEvent("Clips_Data", "Clips_Feature", "clip_endbar");
            // Negative trimDx shortens here. Example: length 5 and trimDx -4 leave 1, so trimDx
            // becomes -2.
            if (clip.getTrimLength() + trimDx < 3L) { // 增加的长度不能小于最小的长度
                trimDx = (int) (3 - clip.getTrimLength()); // 计算真实的长度
            }
            if (trimDx == 0) {
                notifyTrimmed(clip, false, old);
                return;
            }

            clip.getTrimRange().setEnd(clip.getEnd() + trimDx);
            // The end is an inclusive index, so its maximum is length - 1. Example: length 100,
            // end 98, trimDx 5 give end 103; the excess 4 makes trimDx 1 and end 99.
            if (!clip.isInfiniteLength() && clip.getTrimRange().getEnd() + 1 > clip.getLength()) {
                trimDx -= (clip.getTrimRange().getEnd() + 1 - clip.getLength());
                clip.getTrimRange().setEnd(clip.getLength() - 1);
            }
            if (trackByMid.getMainTrack()) {
                // As on the left side, transitions are refreshed only when the clip got shorter.
                if (trimDx < 0) {
                    if (clipIndex > 0) {
                        Clip prev = trackByMid.get(clipIndex - 1);
                        EditorManager.getEditManager().updateTransitionRange(
                                clip.getMid(),
                                false,
                                prev,
                                clip
                        );
                    }
                    if (trackByMid.getClipCount() > clipIndex + 1) {
                        Clip next = trackByMid.get(clipIndex + 1);
                        EditorManager.getEditManager().updateTransitionRange(
                                clip.getMid(),
                                true,
                                clip,
                                next
                        );
                    }
                }

                // Later clips follow the end point, moving by trimDx.
                for (int i = clipIndex + 1; i < trackByMid.getClipCount(); i++) {
                    Clip remove = trackByMid.get(i);
                    remove.setPosition(remove.getPosition() + trimDx);
                }
            } else {
                // Only lengthening a clip that has later clips on this track can cause overlap.
                if (trimDx > 0 && clipIndex < trackByMid.getClipCount() - 1) {
                    for (int i = clipIndex + 1; i < trackByMid.getClipCount(); i++) {
                        Clip next = trackByMid.get(i);
                        // Later clips ending at or before the new end are queued for removal. The
                        // first that ends after it loses the overlap and is placed at the new end.
                        // Example: clip at 0 with length 50 and next at 40 with length 30 give an
                        // overlap of 10, so next's start moves 10 and its position becomes 50.
                        if (clip.getPosition() + clip.getTrimLength() < next.getPosition() + next.getTrimLength()) {
                            int remainInterval = (int) (clip.getPosition() + clip.getTrimLength() - next.getPosition());
                            if (remainInterval > 0) {
                                if (next.isInfiniteLength()) { // isInfiniteLength 是可变长度的媒体，缩小end
                                    // This branch also resets the start to 0.
                                    next.setTrimRange(new TimeRange(0, next.getEnd() - remainInterval));
                                } else { // 否则移动start
                                    next.setTrimRange(new TimeRange(next.getStart() + remainInterval, next.getEnd()));
                                }
                                next.setPosition(clip.getPosition() + clip.getTrimLength()); // 设置position
                            }
                            break;
                        } else {
                            removeClips.add(next); // 记录移除的Clip，后续会删除
                        }
                    }
                }
            }
        }

        LogDispatcher.warn("1718", "remove size == "+ removeClips.size() + " , end clip.position == " + clip.getPosition() + ",  clip.start == " + clip.getStart() + ", clip.end == " + clip.getEnd());

        for (Clip removeClip : removeClips) { // 移除需要删除的Clip
            EditorManager.getEditManager().removeClip(removeClip);
        }
        // type 0 maps to the start side when keyframes are rescaled.
        notifyTrimmed(clip, type == 0, old);
    }

    /**
     * Refreshes motion for the clip, then rescales the three keyframe kinds using the trimmed side
     * and the pre-trim range.
     */
    public static void notifyTrimmed(Clip clip, boolean start, TimeRange old) {
        MotionUtils.notifyMotionUpdated(clip);
        KeyFrameUtils.rescaleMultiKeyFrames(clip, start, old);
        KeyFrameUtils.rescaleKeyFrames(clip, start, old);
        KeyFrameUtils.rescaleMaskKeyFrames(clip, start, old);
    }
}
