/*
 * Groups clips on secondary timeline tracks around a main clip, then moves their pixel edges along
 * with the main clip while it is trimmed left or right. generateGroupInfo must run first: it sorts
 * eligible clips by timing into clips lying inside the main clip and clips that start inside it
 * but run past its end, and stores the result in the shared singleton's groupInfo. On each drag
 * step, trimLeft2 and trimRight2 read that group, grow its follow lists, and narrow or remove clip
 * views; handleTrimEnd2 then drops the group. The flags decide whether edges move at all and
 * whether each edge is held within its clip's original bounds.
 */
package app.timeline;

import app.log.LogDispatcher;

import android.util.ArrayMap;
import android.util.SparseArray;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.ui.ClipView;
import com.cydalin.ui.bean.AITimeLineSoldeLixGroupBean;

import config.DebugConfig;

import java.util.ArrayList;
import java.util.List;

public class TimeLineAISoldeLixHelper {
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads once the field is set.
     */
    public static volatile TimeLineAISoldeLixHelper instance;
    /**
     * Only tracks whose getTrackType value is in this list take part in grouping.
     */
    public List<Integer> trackTypes;
    /**
     * Read once when the instance is built, so later changes to DebugConfig do not affect logging
     * here.
     */
    public boolean debugEnabled = DebugConfig.isDebugEnabled();
    /**
     * trimEnabled gates every edge change in the trim methods. When clampEnabled is set, an edge
     * is accepted only if it stays within the clip's original bounds.
     */
    public boolean trimEnabled = true;
    public boolean clampEnabled = true;
    /**
     * Set by generateGroupInfo and cleared by handleTrimEnd2; trimLeft2 and trimRight2 do nothing
     * while it is null.
     */
    public AITimeLineSoldeLixGroupBean groupInfo;

    public TimeLineAISoldeLixHelper() {
        trackTypes = new ArrayList<>();
        trackTypes.add(-1);
        trackTypes.add(2);
        trackTypes.add(3);
        trackTypes.add(4);
        trackTypes.add(1);
    }

    public static TimeLineAISoldeLixHelper getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (TimeLineAISoldeLixHelper.class) {
                if (instance == null) {
                    instance = new TimeLineAISoldeLixHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Check is last first frame in group clip view
     * @param mainClipView main clip view
     * @param clipView sub clip view
     * @return true: sub clip view last first frame in group clip view
     */
    public final boolean isLastFirstFrameInGroup(ClipView mainClipView, ClipView clipView) {
        // Works on clip timing, position plus trim length, not on the pixel bounds that the trim
        // methods edit.
        long clipPosition = clipView.clip.getPosition();
        long clipRangeLength = clipView.clip.getTrimLength();
        long mainClipPosition = mainClipView.getClip().getPosition();
        long mainClipRangeLength = mainClipView.getClip().getTrimLength();
        if (debugEnabled) {
            LogDispatcher.debug("TimeLineAISoldeLixHelper", "checkIsLastFirstFrameInGroupClipView(), clip id: "
                    + clipView.getClip().getMid() + ", \n clip position: " + clipPosition + ", clip range length: "
                    + clipRangeLength + ", \n main clip position: " + mainClipPosition + ", main clip range length: "
                    + mainClipRangeLength);
        }
        // True when the clip starts inside the main clip's span, both ends included, and ends past
        // it. If the main clip starts at 100 with length 50 it ends at 150: a clip at 120 of
        // length 60 qualifies, and so does one at exactly 150, while one at 90 does not.
        return clipPosition <= mainClipPosition + mainClipRangeLength
                && clipPosition >= mainClipPosition
                && clipPosition + clipRangeLength > mainClipPosition + mainClipRangeLength;
    }

    /**
     * Check is owner main clip view by sub clip view
     * @param mainClipView need check clip view
     * @param clipView need check clip view
     * @return true: owner main clip view
     */
    public final boolean isOwnedByMainClip(ClipView mainClipView, ClipView clipView) {
        // A clip view without a clip is never counted as owned.
        if (clipView.getClip() == null) {
            if (debugEnabled) {
                LogDispatcher.debug("TimeLineAISoldeLixHelper", "checkOwnerMainClipViewBySubClipView(), clip is null");
            }
            return false;
        }

        if (debugEnabled) {
            LogDispatcher.debug("TimeLineAISoldeLixHelper", "checkOwnerMainClipViewBySubClipView(), clip id: "
                    + clipView.getClip().getMid() + ", \n clip position: " + clipView.getClip().getPosition()
                    + ", clip range: " + clipView.getClip().getTrimRange().toString() + ", \n clip rect left: "
                    + clipView.bounds.left + ", clip rect right: " + clipView.bounds.right);
        }

        long clipPosition = clipView.clip.getPosition();
        long clipRangeLength = clipView.clip.getTrimLength();
        long mainClipPosition = mainClipView.getClip().getPosition();
        long mainClipRangeLength = mainClipView.getClip().getTrimLength();
        // Owned means lying fully inside the main clip's span, edges included. With the main clip
        // at 100 of length 50, a clip at 110 of length 40 ends at 150 and is owned, while one of
        // length 41 is not.
        return clipPosition >= mainClipPosition && clipPosition + clipRangeLength <= mainClipPosition + mainClipRangeLength;
    }

    /**
     * Generate AI follow clip view group info
     * @param mainClipView main clip view
     * @param trackViews tracks info
     */
    public AITimeLineSoldeLixGroupBean generateGroupInfo(ClipView mainClipView, SparseArray<TimelineTrack> trackViews) {
        // Returns null without touching the stored groupInfo when there are no tracks, no main
        // clip or no eligible clip views.
        if (trackViews == null || trackViews.size() == 0) {
            LogDispatcher.error("TimeLineAISoldeLixHelper", "generateClipViewGroupInfo(), trackViews is empty");
            return null;
        }

        if (mainClipView == null) {
            LogDispatcher.error("TimeLineAISoldeLixHelper", "generateClipViewGroupInfo(), mainClipView is null");
            return null;
        }

        // 对指定类型轨道进行归类
        ArrayMap<List<ClipView>, TimelineTrack> arrayMap = new ArrayMap<>();
        // The main track level is skipped so the main clip's own track never joins the group, and
        // each remaining non-empty clip-view list of an allowed type is keyed to its track.
        for (int i = 0; i < trackViews.size(); i++) {
            TimelineTrack trackView = trackViews.valueAt(i);
            if (trackView.getTrack().getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
                continue;
            }
            if (!trackTypes.contains(trackView.getTrackType())) {
                continue;
            }
            if (!CollectionUtils.isEmpty(trackView.getClipViews())) {
                arrayMap.put(trackView.getClipViews(), trackView);
            }
        }

        if (arrayMap.size() == 0) {
            LogDispatcher.error("TimeLineAISoldeLixHelper", "generateClipViewGroupInfo(), clipViews.size() is zero");
            return null;
        }

        // The group keeps the clip returned by calling copy() on the main clip, captured before
        // any trim step runs.
        AITimeLineSoldeLixGroupBean groupInfo = new AITimeLineSoldeLixGroupBean((Clip) mainClipView.getClip().copy());
        if (debugEnabled) {
            LogDispatcher.debug("TimeLineAISoldeLixHelper", "generateClipViewGroupInfo(), main clip id: "
                    + mainClipView.getClip().getMid() + ", main clip position: " + mainClipView.getClip().getPosition()
                    + ", main clip range: " + mainClipView.getClip().getTrimRange().toString() + ", main clip rect left: "
                    + mainClipView.bounds.left + ", main clip rect right: " + mainClipView.bounds.right);
        }
        for (int index = 0; index < arrayMap.size(); index++) {
            List<ClipView> clipViews = arrayMap.keyAt(index);
            TimelineTrack trackView = arrayMap.valueAt(index);
            for (ClipView clipView : clipViews) {
                // 类型为 1 的轨道只保留素材类型 2、3 的 clip
                if (trackView.getTrackType() == 1) {
                    int materialType = clipView.clip.getMaterialType();
                    if (materialType != 2 && materialType != 3) {
                        continue;
                    }
                }

                // Each clip lands in at most one group. Owned clips go into both the sub map and
                // the origin sub map, only non-owned clips are tested for starting inside and
                // running past the main clip, and clips that pass neither test are left out.
                if (isOwnedByMainClip(mainClipView, clipView)) {
                    groupInfo.getSubClipViewArrayMap().put(clipView, trackView);
                    groupInfo.getOriginSubClipViewArrayMap().put(clipView, trackView);
                } else {
                    if (isLastFirstFrameInGroup(mainClipView, clipView)) {
                        if (debugEnabled) {
                            LogDispatcher.debug("TimeLineAISoldeLixHelper", "generateClipViewGroupInfo(), "
                                    + "last first frame in group clip, id: " + clipView.getClip().getMid() + ", position: "
                                    + clipView.getClip().getPosition() + ", range: " + clipView.getClip().getTrimRange().toString());
                        }
                        groupInfo.getLastFirstFrameIncludeClipViewArrayMap().put(clipView, trackView);
                    }
                }
            }
        }
        // Stored on the singleton so the trim methods called during the drag work on this group;
        // it replaces any earlier group.
        this.groupInfo = groupInfo;

        return groupInfo;
    }

    public AITimeLineSoldeLixGroupBean getGroupInfo() {
        return groupInfo;
    }

    /**
     * 结束左右 trim clip 操作，清除分组信息
     */
    public void handleTrimEnd2() {
        if (debugEnabled) {
            LogDispatcher.debug("TimeLineAISoldeLixHelper", "handleTrimEnd()");
        }
        // After this, trimLeft2 and trimRight2 return early until generateGroupInfo runs again.
        groupInfo = null;
    }

    public boolean isClampEnabled() {
        return clampEnabled;
    }

    public final void trimLeftClips(SparseArray<TimelineTrack> originTrackViewList,
                               ArrayMap<ClipView, TimelineTrack> arrayMap,
                               int left,
                               ClipView mainClipView,
                               int minTrimWidth,
                               List<ClipView> resultList,
                               String arrayMapName) {
        // The map is iterated by index while entries are removed. Each removal shifts later
        // entries down one slot, so the index steps back to visit the entry that moved in.
        if (CollectionUtils.isEmpty(arrayMap.keySet())) {
            // An empty map is only logged, and nothing changes.
            LogDispatcher.debug("TimeLineAISoldeLixHelper",
                    "trimLeft(), " + arrayMapName + " array map is empty");
            return;
        }

        // get need move and trim clipViews
        for (int index = 0; index < arrayMap.size(); index++) {
            ClipView clipView = arrayMap.keyAt(index);
            TimelineTrack trackView = arrayMap.valueAt(index);
            // The original track is found by the current track's level and the original clip view
            // by findClipView. Entries with no original counterpart are skipped, because the clamp
            // needs the original left edge.
            TimelineTrack originTrackView = originTrackViewList.get(trackView.getTrack().getLevel());
            if (originTrackView == null) {
                LogDispatcher.error("TimeLineAISoldeLixHelper", "trimLeft(), "
                        + "origin " + arrayMapName + " track is null, track type: "
                        + trackView.getTrackType());
                continue;
            }
            ClipView originClipView = originTrackView.findClipView(clipView);
            if (originClipView == null) {
                LogDispatcher.error("TimeLineAISoldeLixHelper", "trimLeft(), "
                        + "origin " + arrayMapName + " clip view is null, clip mid: "
                        + clipView.clip.getMid());
                continue;
            }
            // Clips already following the trim keep moving with the new left edge, without their
            // position being checked against the main clip again.
            if (resultList.contains(clipView)) {
                if (trimEnabled) {
                    // With clamping, the edge moves only to positions at or right of the original
                    // left edge: an original left of 100 rejects left 90 and keeps the current
                    // edge, while left 130 is applied.
                    if (clampEnabled) {
                        // 限制发生拖动的 clip 的最大值不能超过原始 clip rect
                        if (left >= originClipView.bounds.left) {
                            clipView.bounds.left = left;
                            if (debugEnabled) {
                                LogDispatcher.debug("TimeLineAISoldeLixHelper",
                                        "trimLeft(), " + arrayMapName + " set clip view rect left:"
                                                + left + ", clip id: " + clipView.clip.getMid());
                            }
                        }
                    } else {
                        clipView.bounds.left = left;
                    }
                }
                // A clip narrowed below minTrimWidth is dropped from its track, the group map and
                // the follow list; for example, right 150 and left 130 give width 20, which is
                // removed when minTrimWidth is 30.
                if (clipView.bounds.width() < minTrimWidth) {
                    if (debugEnabled) {
                        LogDispatcher.debug("TimeLineAISoldeLixHelper",
                                "trimLeft(), follow " + arrayMapName + " trim clip less than trim min width, clip view rect:"
                                        + clipView.bounds.width() + ", clip id: " + clipView.clip.getMid());
                    }
                    trackView.removeClipView(clipView);
                    arrayMap.remove(clipView);
                    resultList.remove(clipView);
                    index--;
                }
            } else {
                // A clip starts following only if its left edge is at or left of the main clip
                // view's left edge; otherwise it is left alone on this step and checked again on
                // the next call.
                if (clipView.bounds.left <= mainClipView.bounds.left) {
                    if (debugEnabled) {
                        LogDispatcher.debug("TimeLineAISoldeLixHelper",
                                "trimLeft(), add to " + arrayMapName + " follow trim clip view list"
                                        + " clipView.rect.left: " + clipView.bounds.left + ", mainClipView.rect.left: "
                                        + mainClipView.bounds.left + ", leftPosition: " + left
                                        + ", clip mid: " + clipView.clip.getMid());
                    }

                    // 限制发生拖动的 clip 的最大值不能超过原始 clip rect
                    if (trimEnabled) {
                        if (clampEnabled) {
                            if (left >= originClipView.bounds.left) {
                                clipView.bounds.left = left;
                            }
                        } else {
                            clipView.bounds.left = left;
                        }
                    }

                    if (clipView.bounds.width() < minTrimWidth) {
                        if (debugEnabled) {
                            LogDispatcher.debug("TimeLineAISoldeLixHelper",
                                    "trimLeft(), add to " + arrayMapName + " view list clip less than trim min width, clip view rect:"
                                            + clipView.bounds.width() + ", clip id: " + clipView.clip.getMid());
                        }
                        trackView.removeClipView(clipView);
                        arrayMap.remove(clipView);
                        resultList.remove(clipView);
                        index--;
                    } else {
                        // Once added, this clip takes the following branch above on later calls.
                        resultList.add(clipView);
                    }
                }
            }
        }
    }

    /**
     * 向左拖动根据情况生成需要拖动的 clip 列表
     * @param mainClipView main clip view
     * @param left left position
     * @param minTrimWidth min trim width
     * @param originTrackViewList origin clipView and track list
     */
    public void trimLeft2(ClipView mainClipView,
                          int left,
                          int minTrimWidth,
                          SparseArray<TimelineTrack> originTrackViewList) {
        // Both checks only log and return, so nothing moves without original tracks or a group.
        if (originTrackViewList == null || originTrackViewList.size() == 0) {
            LogDispatcher.error("TimeLineAISoldeLixHelper", "trimLeft(), origin track views is empty");
            return;
        }

        if (groupInfo == null) {
            LogDispatcher.error("TimeLineAISoldeLixHelper", "trimLeft(), mGroupInfo is null");
            return;
        }

        // loop array map, and trim clips
        trimLeftClips(originTrackViewList, groupInfo.getSubClipViewArrayMap(), left, mainClipView, minTrimWidth,
                groupInfo.getFollowTrimClipViewList(), "");
        // The sub map and the map of clips running past the main clip's end are trimmed
        // separately, each with its own follow list. The first call passes an empty name, so its
        // log lines carry no map name.
        trimLeftClips(originTrackViewList, groupInfo.getLastFirstFrameIncludeClipViewArrayMap(), left, mainClipView, minTrimWidth,
                groupInfo.getFollowTrimClipLastFirFrameInClipList(), "lastFirstFrameInGroupArrayMap");
    }

    /**
     * 向右拖动根据情况生成需要拖动的 clip 列表
     * @param mainClipView main clip view
     * @param rightPosition mainClipView rect right position
     * @param originTrackViewList origin clipView and track list
     */
    public void trimRight2(ClipView mainClipView,
                           int rightPosition,
                           int minTrimWidth,
                           SparseArray<TimelineTrack> originTrackViewList) {
        if (originTrackViewList == null || originTrackViewList.size() == 0) {
            LogDispatcher.error("TimeLineAISoldeLixHelper", "trimRight(), origin track views is empty");
            return;
        }

        // Unlike in trimLeft2, a missing group returns without logging.
        if (groupInfo == null) {
            return;
        }

        // Only the sub map is processed, so clips that start inside the main clip but run past its
        // end are not moved by a right trim.
        ArrayMap<ClipView, TimelineTrack> arrayMap = groupInfo.getSubClipViewArrayMap();

        // An empty map only logs the position, and the loop below then does nothing.
        if (CollectionUtils.isEmpty(arrayMap.keySet())) {
            LogDispatcher.debug("TimeLineAISoldeLixHelper",
                    "trimRight(), rightPosition: " + rightPosition);
        }

        // get need move and trim clipViews
        for (int index = 0; index < arrayMap.size(); index++) {
            ClipView clipView = arrayMap.keyAt(index);
            TimelineTrack trackView = arrayMap.valueAt(index);
            TimelineTrack originTrackView = originTrackViewList.get(trackView.getTrack().getLevel());
            if (originTrackView == null) {
                LogDispatcher.error("TimeLineAISoldeLixHelper", "trimRight(), "
                        + "origin track is null, track type: " + trackView.getTrackType());
                continue;
            }
            ClipView originClipView = originTrackView.findClipView(clipView);
            if (originClipView == null) {
                LogDispatcher.error("TimeLineAISoldeLixHelper", "trimRight(), "
                        + "origin clip view is null, clip mid: "
                        + clipView.clip.getMid());
                continue;
            }
            // This is the same follow list that trimLeft2 passes for the sub map, so a clip that
            // followed a left trim is already treated as following here.
            if (groupInfo.getFollowTrimClipViewList().contains(clipView)) {
                if (trimEnabled) {
                    if (clampEnabled) {
                        // 限制发生拖动的 clip 的最大值不能超过原始 clip rect
                        if (debugEnabled) {
                            LogDispatcher.debug("TimeLineAISoldeLixHelper", "trimRight(), before "
                                    + "set clip view rightPosition:" + rightPosition + " originClipView right: "
                                    + originClipView.bounds.right
                                    + ", clip id: " + clipView.clip.getMid());
                        }
                        // The clamp mirrors the left trim: the right edge moves only to positions
                        // at or left of the original right edge, so with an original right of 400
                        // a position of 420 is ignored and 380 is applied.
                        if (rightPosition <= originClipView.bounds.right) {
                            clipView.bounds.right = rightPosition;
                            if (debugEnabled) {
                                LogDispatcher.debug("TimeLineAISoldeLixHelper", "trimRight(), "
                                        + "set clip view rect right:" + rightPosition
                                        + ", clip id: " + clipView.clip.getMid());
                            }
                        }
                    } else {
                        clipView.bounds.right = rightPosition;
                    }
                }
                // A clip narrower than minTrimWidth leaves its track and the map, and the index
                // steps back so the entry that slides into this slot is still visited.
                if (clipView.bounds.width() < minTrimWidth) {
                    if (debugEnabled) {
                        LogDispatcher.debug("TimeLineAISoldeLixHelper",
                                "trimRight(), follow trim clip less than trim min width, clip view rect:"
                                        + clipView.bounds.width() + ", clip id: " + clipView.clip.getMid());
                    }
                    trackView.removeClipView(clipView);
                    arrayMap.remove(clipView);
                    index--;
                }
            } else {
                // 右边界不小于主 clip 右边界的 clip 需要跟随 trim
                if (clipView.bounds.right >= mainClipView.bounds.right) {
                    if (debugEnabled) {
                        LogDispatcher.debug("TimeLineAISoldeLixHelper",
                                "trimRight(), add to follow trim clip view list"
                                        + " clipView.rect.right: " + clipView.bounds.right + ", mainClipView.rect.right: "
                                        + mainClipView.bounds.right + ", rightPosition: " + rightPosition
                                        + ", clip mid: " + clipView.clip.getMid());
                    }

                    // 限制发生拖动的 clip 的最大值不能超过原始 clip rect
                    if (trimEnabled) {
                        if (clampEnabled) {
                            if (rightPosition <= originClipView.bounds.right) {
                                clipView.bounds.right = rightPosition;
                            }
                        } else {
                            clipView.bounds.right = rightPosition;
                        }
                    }
                    if (clipView.bounds.width() < minTrimWidth) {
                        if (debugEnabled) {
                            LogDispatcher.debug("TimeLineAISoldeLixHelper", "trimRight(), "
                                    + "clip less than trim min width, clip view rect:" + clipView.bounds.width()
                                    + ", clip id: " + clipView.clip.getMid());
                        }
                        trackView.removeClipView(clipView);
                        arrayMap.remove(clipView);
                        index--;
                    } else {
                        // From the next call on, this clip takes the following branch above.
                        groupInfo.getFollowTrimClipViewList().add(clipView);
                    }
                }
            }
        }
    }

}
