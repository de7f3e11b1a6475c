/*
 * Adjusts a clip's trim range when the user drags its start or end handle on the selected timeline
 * track. onTrimStart marks the trim lifecycle before the onTrim calls. Each onTrim clamps the
 * delta, asks checkTrackLimit about growth, edits the trim range, and keeps the neighbours
 * consistent. On the main track, the clips after the trimmed one are shifted so the track stays
 * contiguous. On other tracks, neighbours the clip now covers are deleted and partly overlapped
 * ones are cut, after which keyframes, motion, speed and an undo name are updated.
 */
package app.timeline.gesture;

import app.log.LogDispatcher;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.edit.aibindgroup.manager.AISoldeLixManager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.utils.ClipDataUtil;
import com.cydalin.ui.TimelineAdapter;

import app.sticker3.ResourceUtils;

import app.util6.ToastUtils;

import app.util2.LocalProjectManager;

import java.util.ArrayList;
import java.util.List;

import app.listener.ActionGuard;

import app.clip2.MotionUtils;

import app.user.ResourceStateManager2;

import app.check.KeyFrameUtils;

import app.media3.EditorManager;

import app.ui.base2.AppContext;

/**
 * Handles clip trimming (cropping the start or end of a clip) with validation
 * for track limits and main-track contiguity.
 */
public class ClipTrimHandler implements ActionGuard {

    /**
     * Source of the selected track and the track list, and the target of redraw and view-change
     * calls.
     */
    public final TimelineAdapter timeline;

    public ClipTrimHandler(TimelineAdapter timeline) {
        this.timeline = timeline;
    }

    /**
     * Called when a trim starts; marks the trim lifecycle and, for clip types
     * 1 and 7, notifies the AI follow-bind manager.
     */
    @Override
    public void onTrimStart(Clip clip) {
        // The flag is set on every trim start, whatever the clip type; only types 1 and 7 also put
        // the AI manager into its trimming state.
        ClipDataUtil.setIsInOneTrimLifecycle(true);
        if (clip.getType() == 1 || clip.getType() == 7) {
            AISoldeLixManager.getInstance().setTrimming(true);
        }
    }

    /**
     * Applies a trim adjustment to the selected clip.
     *
     * @param clipIndex the index of the clip being trimmed
     * @param trimType  0 for a start trim, any other value for an end trim
     * @param dx        the horizontal trim delta
     * @return {@code true} when the trim completed successfully
     */
    @Override
    public boolean onTrim(int clipIndex, int trimType, int dx) {
        // A zero delta changes nothing, so no events are tracked and no undo name is pushed.
        if (dx == 0) {
            return false;
        }

        TrackEventUtils.trackEvent("page_flow", "MainEdit_UI", "main_trim");
        TrackEventUtils.trackFlowEvent("page_flow", "mainedit_ui", "main_trim");

        Track track = timeline.getSelectedTrack();
        if (track == null) {
            return false;
        }

        List<Clip> clipList = track.getClip();
        if (clipIndex < 0 || clipIndex >= clipList.size()) {
            return false;
        }

        Clip clip = clipList.get(clipIndex);
        if (clip == null) {
            return false;
        }

        // Copied before any edit, so the keyframe rescaling at the end can compare the old range
        // with the new one.
        TimeRange originTimeRange = clip.getTrimRange().copy();
        ArrayList<Clip> deleteCliplist = new ArrayList<>(clipList.size());

        LogDispatcher.info("1718", "trim type :" + trimType + " trim dx :" + dx
                + ", clip.position == " + clip.getPosition()
                + ", clip.start == " + clip.getStart()
                + ", clip.end == " + clip.getEnd());

        if (trimType == 0) {
            TrackEventUtils.trackEvent("Clips_Data", "Clips_Feature", "clip_startbar");
            // Keep a trimmed length of at least 3
            if (clip.getTrimLength() - dx < 3) {
                // Clamps the start trim so at least 3 remains, e.g. length 10 and dx 9 give dx 7.
                dx = (int) (clip.getTrimLength() - 3);
            }
            // A clip already at length 3 trimmed inward ends up with dx 0, so the view is only
            // redrawn and false is returned.
            if (dx == 0) {
                timeline.notifyChanged();
                return false;
            }

            // Only growth to the left (dx < 0) off level 50 can add occupancy, so only then is the
            // range from the new start to the current end checked.
            if (dx < 0 && clip.getLevel() != 50 && checkTrackLimit(clip.getLevel(),
                    clip.getPosition() + dx,
                    clip.getPosition() + clip.getTrimLength(),
                    clip.getType(),
                    timeline.getTracks(),
                    clip.getMid())) {
                return false;
            }

            if (clip.isInfiniteLength()) {
                // Infinite-length clips keep their start and change length by moving the end
                // instead.
                clip.getTrimRange().setEnd(clip.getEnd() - dx);
            } else {
                clip.getTrimRange().setStart(clip.getStart() + dx);
                if (clip.getStart() < 0) {
                    // Clamps at the source start and reduces dx to the real change, e.g. start 5
                    // and dx -8 give start 0 and dx -5.
                    dx -= clip.getStart();
                    clip.getTrimRange().setStart(0);
                }
            }

            if (track.getMainTrack()) {
                // Transition ranges with both neighbours are updated only when the clip shrinks.
                if (dx > 0) {
                    if (clipIndex > 0) {
                        Clip preClip = track.get(clipIndex - 1);
                        EditorManager.getEditManager().updateTransitionRange(clip.getMid(), false, preClip, clip);
                    }
                    if (track.getClipCount() > clipIndex + 1) {
                        Clip nextClip = track.get(clipIndex + 1);
                        EditorManager.getEditManager().updateTransitionRange(clip.getMid(), true, clip, nextClip);
                    }
                }
                for (int i = clipIndex + 1; i < track.getClipCount(); i++) {
                    Clip child = track.get(i);
                    // Later clips move left by dx so the main track keeps no gap, e.g. a shrink of
                    // 7 pulls each later clip 7 earlier.
                    child.setPosition(child.getPosition() - dx);
                }
            } else {
                // Off the main track, the clip's start moves with the trim so its end stays fixed
                // on the timeline.
                clip.setPosition(clip.getPosition() + dx);
                if (dx < 0 && clipIndex != 0) {
                    for (int i = clipIndex - 1; i >= 0; i--) {
                        Clip child = track.get(i);
                        // Walks left from the trimmed clip: earlier clips starting at or after the
                        // new start are wholly covered and queued for deletion.
                        if (clip.getPosition() <= child.getPosition()) {
                            deleteCliplist.add(child);
                            continue;
                        }
                        // The first clip that starts earlier is cut by its overlap, e.g. a clip at
                        // 0 of length 20 with the new start at 15 loses 5, and the scan stops.
                        int space = (int) (child.getPosition() + child.getTrimLength() - clip.getPosition());
                        if (space > 0) {
                            child.getTrimRange().setEnd(child.getEnd() - space);
                        }
                        break;
                    }
                }
            }
        } else {
            TrackEventUtils.trackEvent("Clips_Data", "Clips_Feature", "clip_endbar");
            if (clip.getTrimLength() + dx < 3) {
                // Clamps the end trim so at least 3 remains, e.g. length 5 and dx -4 give dx -2.
                dx = (int) (3 - clip.getTrimLength());
            }
            if (dx == 0) {
                timeline.notifyChanged();
                return false;
            }

            if (dx > 0 && clip.getLevel() != 50 && checkTrackLimit(clip.getLevel(),
                    clip.getPosition(),
                    clip.getPosition() + clip.getTrimLength() + dx,
                    clip.getType(),
                    timeline.getTracks(),
                    clip.getMid())) {
                return false;
            }

            clip.getTrimRange().setEnd(clip.getEnd() + dx);
            if (!clip.isInfiniteLength()) {
                // The end is inclusive and capped at the source length minus 1, e.g. length 100,
                // end 95 and dx 10 give end 99 and dx 4.
                if (clip.getTrimRange().getEnd() + 1 > clip.getLength()) {
                    dx -= clip.getTrimRange().getEnd() + 1 - clip.getLength();
                    clip.getTrimRange().setEnd(clip.getLength() - 1);
                }
            }

            if (track.getMainTrack()) {
                if (dx < 0) {
                    if (clipIndex > 0) {
                        Clip preClip = track.get(clipIndex - 1);
                        EditorManager.getEditManager().updateTransitionRange(clip.getMid(), false, preClip, clip);
                    }
                    if (track.getClipCount() > clipIndex + 1) {
                        Clip nextClip = track.get(clipIndex + 1);
                        EditorManager.getEditManager().updateTransitionRange(clip.getMid(), true, clip, nextClip);
                    }
                }
                for (int i = clipIndex + 1; i < track.getClipCount(); i++) {
                    Clip child = track.get(i);
                    // Later clips follow the moved end by the clamped dx, keeping the main track
                    // contiguous.
                    child.setPosition(child.getPosition() + dx);
                }
            } else {
                if (dx > 0 && clipIndex < track.getClipCount() - 1) {
                    for (int i = clipIndex + 1; i < track.getClipCount(); i++) {
                        Clip child = track.get(i);
                        // A later clip ending beyond the new end is only overlapped; one ending at
                        // or before it is wholly covered and deleted.
                        if (clip.getPosition() + clip.getTrimLength() < child.getPosition() + child.getTrimLength()) {
                            int space = (int) (clip.getPosition() + clip.getTrimLength()
                                    - child.getPosition());
                            if (space > 0) {
                                if (child.isInfiniteLength()) {
                                    // Infinite-length clips are re-based to start at 0 and lose
                                    // the overlap from their end.
                                    child.setTrimRange(new TimeRange(0, child.getEnd() - space));
                                } else {
                                    child.setTrimRange(new TimeRange(child.getStart() + space, child.getEnd()));
                                }
                                // The overlapped clip now starts where the trimmed clip ends, and
                                // the scan stops.
                                child.setPosition(clip.getPosition() + clip.getTrimLength());
                            }
                        } else {
                            deleteCliplist.add(child);
                            continue;
                        }
                        break;
                    }
                }
            }
        }

        LogDispatcher.info("1718", "remove size == " + deleteCliplist.size()
                + " , end clip.position == " + clip.getPosition()
                + ",  clip.start == " + clip.getStart()
                + ", clip.end == " + clip.getEnd());
        // Deletions are applied after the scans, so the index-based walks above see the unchanged
        // clip list.
        for (Clip deleteClip : deleteCliplist) {
            EditorManager.getEditManager().removeClip(deleteClip);
        }

        if (track.getMainTrack()) {
            AISoldeLixManager.getInstance().onClipTrimmed(trimType, clip, track, dx);
        }
        MotionUtils.notifyMotionUpdated(clip);
        // Each keyframe set is rescaled with the trim side and the range copied before the edit.
        KeyFrameUtils.rescaleKeyFrames(clip, trimType == 0, originTimeRange);
        KeyFrameUtils.rescaleMaskKeyFrames(clip, trimType == 0, originTimeRange);
        KeyFrameUtils.rescaleMultiKeyFrames(clip, trimType == 0, originTimeRange);
        EditorManager.updateClipSpeed(clip);
        // The undo name is pushed for every trim that reaches this point, including one clamped to
        // a smaller dx.
        EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_edit_cut_edit));
        return true;
    }

    /**
     * Checks the per-track clip limit for the proposed trim range.
     *
     * @return {@code true} when the trim must be blocked; users with access to
     *         more tracks only get a toast and are not blocked
     */
    public final boolean checkTrackLimit(int level, long newPosition, long newEndPos, int clipType,
                                         List<Track> allTracks, int clipId) {
        if (!EditorManager.getEditManager().exceedsTrackLimit(
                level, newPosition, newEndPos, clipType, allTracks, clipId)) {
            return false;
        }
        // Past the limit, these states only see a long toast and the trim goes ahead.
        if (ResourceStateManager2.getInstance().isVip()
                || LocalProjectManager.getInstance().isCurrentProjectUnlocked()
                || ResourceStateManager2.getInstance().isFreeState()
                || ResourceStateManager2.getInstance().isGateEnabled()) {
            ToastUtils.showLong(AppContext.getInstance().getForegroundContext(), R.string.trim_clip_track_limit_max_vip);
            return false;
        }
        // Other users are blocked, and the limit event is posted for its listeners.
        LiveEventBus.get("event_track_limit").post(Boolean.TRUE);
        return true;
    }
}
