package app.timeline.gesture;

import app.log.LogDispatcher;

import android.graphics.Rect;

import com.soldaza.R;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.edit.aibindgroup.manager.AISoldeLixManager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.BraviNixHelper;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.IMediaClip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.ui.ClipView;
import com.cydalin.ui.TimelineAdapter;

import app.sticker3.ResourceUtils;

import app.util2.LocalProjectManager;

import app.user.ResourceStateManager2;

import java.util.ArrayList;
import java.util.List;

import app.listener.MarketBeanProvider;

import app.media3.EditorManager;

import app.util6.ToastUtils;

import app.ui.base2.AppContext;

/**
 * Handles the drag-end operation on a clip within the timeline.
 * <p>
 * Determines whether the clip should be moved within the same track level,
 * transferred to a different track level (with special handling for main track
 * and overlay tracks), or removed from the timeline (when a main-track clip is
 * dropped inside the delete area).
 */
public class ClipDragEndHandler implements MarketBeanProvider {

    public final TimelineAdapter timeline;
    public final Rect hitArea;

    public ClipDragEndHandler(TimelineAdapter timeline, Rect hitArea) {
        this.timeline = timeline;
        this.hitArea = hitArea;
    }

    /**
     * Entry point called when the user drops a dragged clip.
     * <p>
     * Evaluates the drag offset and target track level to decide the correct
     * action path: remove, same-level move, or cross-level reassignment.
     *
     * @param clipView   the view of the clip being dragged
     * @param clipIndex  index of the clip in its current track's clip list
     * @param trackLevel target track level as reported by the view, or -2 to use the current track's type
     * @param dragOffset horizontal offset accumulated during the drag
     * @param x          final touch x coordinate
     * @param y          final touch y coordinate
     */
    @Override
    public void onClipDragEnd(ClipView clipView, int clipIndex, int trackLevel, int dragOffset, int x, int y) {
        if (clipView.getClip() == null) {
            return;
        }

        TrackEventUtils.trackEvent("page_flow", "MainEdit_UI", "main_clip_longpress");
        TrackEventUtils.trackFlowEvent("page_flow", "mainedit_ui", "main_clip_longpress");
        if (clipView.getClip().getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
            TrackEventUtils.trackEvent("Clips_Data", "Clips_Feature", "clip_longpress");
        }

        int level = clipView.getClip().getLevel();
        // The last clip on the main track can never be removed or moved away. The drag is undone
        // by redrawing, and the toast appears only when the drop landed in the delete area.
        if (level == NonLinearEditingDataSource.MAIN_TRACK_LEVEL && timeline.getCurrentTrack().getClipCount() <= 1) {
            if (isInside(x, y)) {
                ToastUtils.show(AppContext.getInstance().getContext(), R.string.delete_clip_failed_cause_at_least_one);
            }
            LogDispatcher.debug("1718,drag", "主轨道只有一个clip,打回");
            timeline.notifyChanged();
            return;
        }

        // Only main-track clips are removed by dropping in the delete area. Clips from other
        // tracks fall through to the move logic.
        if (level == NonLinearEditingDataSource.MAIN_TRACK_LEVEL && isInside(x, y)) {
            removeClip(clipView);
            return;
        }

        int currentClipPos = (int) clipView.getClip().getPosition();
        Track currentTrack = timeline.getTrackAt(level);
        // Clips off the main track may not be moved before the timeline start
        int deltaPx = level != 50 ? Math.max(dragOffset, -currentClipPos) : dragOffset;
        LogDispatcher.debug("1718,drag", "onClipDragEnd() newOffset->" + deltaPx + ", newPosition->" + ((long) currentClipPos + deltaPx));

        // -2 means the view did not resolve a target level. The current track's type is then
        // mapped to a level, and a missing current track aborts without pushing an undo entry.
        if (trackLevel == -2) {
            if (currentTrack == null) {
                return;
            }
            trackLevel = timeline.getTrackType(currentTrack.getTrackType());
        }

        int steps = EditorManager.getEditManager().getUndoSize();
        // A drop on the clip's own level is a reorder or shift. Entering the main track needs its
        // own placement, because the clip must snap next to destination clips.
        if (trackLevel == level) {
            moveSameLevel(trackLevel, clipIndex, deltaPx);
        } else if (trackLevel == 50) {
            moveWithMainTrack(level, clipIndex, trackLevel, deltaPx);
        } else {
            moveWithOtherTracks(level, clipIndex, trackLevel, deltaPx);
        }

        // The undo name is pushed only when the move's sync recorded a step. Paths that returned
        // early without changing anything (a drop in place, a refused move) push none.
        if (EditorManager.getEditManager().getUndoSize() > steps) {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_move));
        }
    }

    /**
     * Whether the release point lies inside the delete area.
     *
     * @param x touch x
     * @param y touch y
     * @return {@code true} if the coordinates fall within {@link #hitArea}
     */
    public final boolean isInside(int x, int y) {
        return hitArea.contains(x, y);
    }

    /**
     * Checks the track limit for moving a clip to the new range.
     *
     * @return {@code true} when the move must be blocked; users with access to
     *         more tracks only get a toast and are not blocked
     */
    public final boolean checkTrackLimit(int targetLevel, long newPosition, long newEndPos, int clipType, List<Track> allTracks, int clipId) {
        if (!EditorManager.getEditManager().exceedsTrackLimit(targetLevel, newPosition, newEndPos, clipType, allTracks, clipId)) {
            return false;
        }

        // A move is blocked only when none of these unlocks applies. Otherwise exceeding the limit
        // just shows a toast and the move proceeds.
        boolean shouldBlock = !ResourceStateManager2.getInstance().isVip()
                && !LocalProjectManager.getInstance().isCurrentProjectUnlocked()
                && !ResourceStateManager2.getInstance().isFreeState()
                && !ResourceStateManager2.getInstance().isGateEnabled();
        if (shouldBlock) {
            LiveEventBus.get("event_track_limit").post(Boolean.TRUE);
            return true;
        }

        ToastUtils.showLong(AppContext.getInstance().getForegroundContext(), R.string.drag_clip_track_limit_max_vip);
        return false;
    }

    /**
     * Moves a clip from another track level onto the main track.
     * <p>
     * The clip is placed before or after the first destination clip it reaches,
     * and the following destination clips are shifted to make room.
     */
    public final void moveWithMainTrack(int oldTrackLevel, int oldClipIndex, int targetLevel, int dragOffset) {
        LogDispatcher.debug("1718,drag", "disposeAfterWithMainMove");
        Track destTrack = timeline.getTrackAt(targetLevel);
        Track sourceTrack = timeline.getTrackAt(oldTrackLevel);
        Clip draggedClip = sourceTrack.get(oldClipIndex);

        int newPosition = (int) (draggedClip.getPosition() + dragOffset);

        List<Clip> destClips = destTrack.getClip();
        for (int i = 0; i < destClips.size(); i++) {
            Clip existingClip = destClips.get(i);
            LogDispatcher.debug("1718,drag", "i == " + i + ", cli[p.pos == " + existingClip.getPosition() + ", length == " + existingClip.getTrimLength());
            long existingEnd = existingClip.getPosition() + existingClip.getTrimLength();
            // The first destination clip that ends at or after the drop point decides placement.
            // Midpoints are compared: if the existing clip's middle lies left of the dragged
            // clip's middle, the clip goes after it; otherwise it goes before it.
            if (existingEnd >= newPosition) {
                if (existingClip.getPosition() + existingClip.getTrimLength() / 2 < newPosition + draggedClip.getTrimLength() / 2) {
                    newPosition = (int) (existingClip.getPosition() + existingClip.getTrimLength());
                    timeline.setTrackLocked(existingClip.getMid(), true);
                } else {
                    newPosition = (int) existingClip.getPosition();
                    // Stepping i back makes the shift loop below start at the existing clip
                    // itself, so that clip is pushed right along with everything after it.
                    i--;
                    timeline.setTrackLocked(existingClip.getMid(), false);
                }
                // Following clips are packed end to end from the dragged clip's end. With the
                // dragged clip at 100 and length 50, the next clip starts at 150.
                int shiftPos = (int) (newPosition + draggedClip.getTrimLength());
                for (int j = i + 1; j < destClips.size(); j++) {
                    Clip toShift = destClips.get(j);
                    toShift.setPosition(shiftPos);
                    shiftPos += toShift.getTrimLength();
                }
                break;
            }
            LogDispatcher.debug("1718,drag", "i == " + i + ", pass");
            // If no destination clip reaches the drop point, the clip is appended after the last
            // one. An empty destination leaves the dragged position unchanged.
            if (i == destClips.size() - 1) {
                newPosition = (int) (existingClip.getPosition() + existingClip.getTrimLength());
                break;
            }
        }

        draggedClip.setPosition(newPosition);
        draggedClip.setLevel(destTrack.getLevel());
        draggedClip.setUiLevel(destTrack.getLevel());
        if (draggedClip instanceof MediaClip) {
            ((MediaClip) draggedClip).setMute(destTrack.getMute());
        }

        EditorManager.getEditManager().currentDataSource().computerVirtualTracks();
        EditorManager.getEditManager().syncAndRefresh();
    }

    /**
     * Moves a non-main track clip to another track level.
     * <p>
     * Handles overlap resolution (splitting or truncating existing clips),
     * reflowing the source track when it is the main track, and reserving the
     * source track level when that track becomes empty.
     */
    public final void moveWithOtherTracks(int oldTrackLevel, int oldClipIndex, int newTrackLevel, int dragOffset) {
        LogDispatcher.debug("1718,drag", "disposeAfterWithOtherMove");
        Track destTrack = timeline.getTrackAt(newTrackLevel);
        Track sourceTrack = timeline.getTrackAt(oldTrackLevel);
        Clip movedClip = sourceTrack.get(oldClipIndex);

        int newStartPos = (int) (movedClip.getPosition() + dragOffset);
        int newEndPos = (int) (movedClip.getPosition() + dragOffset + movedClip.getTrimLength());
        List<Clip> destClips = destTrack.getClip();

        // The move is abandoned when the helper reports the range as covered, which is any result
        // of 0 or more. Nothing has been modified at this point, so returning is side-effect free.
        if (BraviNixHelper.isClipCover(newStartPos, newEndPos, destClips) >= 0) {
            return;
        }
        if (checkTrackLimit(newTrackLevel, newStartPos, newEndPos, movedClip.getType(), timeline.getTracks(), movedClip.getMid())) {
            return;
        }

        List<Clip> clipsToRemove = new ArrayList<>();
        List<Clip> clipsToAdd = new ArrayList<>();
        // Only destination clips that actually intersect [newStartPos, newEndPos) are adjusted.
        // The scan stops at the first clip that extends past the moved clip's end, since later
        // clips cannot overlap it.
        for (int i = 0; i < destClips.size(); i++) {
            Clip existingClip = destClips.get(i);
            if (newEndPos <= existingClip.getPosition() || newStartPos >= existingClip.getPosition() + existingClip.getTrimLength()) {
                continue;
            }
            LogDispatcher.debug("1718,drag", "i == " + i + ",curClip.postition == " + existingClip.getPosition() + ", curClip.endPos == " + (existingClip.getPosition() + existingClip.getTrimLength()));
            if (!resolveOverlap(existingClip, movedClip, dragOffset, clipsToRemove, clipsToAdd)) {
                break;
            }
        }

        int trackLevel = destTrack.getLevel();

        // When the moved clip is the source track's only clip, the source level is reserved so the
        // track keeps its slot once it becomes empty.
        if (sourceTrack.getClipCount() == 1) {
            EditorManager.getEditManager().currentDataSource().addReservedEmptyTrackLevel(oldTrackLevel);
        }

        // This must run before the clip's position is overwritten, because the reflow starts
        // packing from the clip's old position.
        reflowMainTrack(oldTrackLevel, movedClip, oldClipIndex);

        movedClip.setPosition(newStartPos);
        movedClip.setLevel(trackLevel);
        movedClip.setUiLevel(trackLevel);
        if (movedClip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL && movedClip instanceof MediaClip) {
            ((MediaClip) movedClip).setMute(destTrack.getMute());
        }
        LogDispatcher.debug("1718,drag", "newPos == " + newStartPos + ", newTrackLevel == " + newTrackLevel + ", level == " + movedClip.getLevel());

        // Tail copies are added and trimmed-away clips removed only after the scan finishes, so
        // the destination list is not mutated while it is being iterated.
        for (Clip toAdd : clipsToAdd) {
            ClipLayoutParam clp = new ClipLayoutParam(newTrackLevel, toAdd.getPosition(), 0);
            EditorManager.getEditManager().addClipAt(toAdd, clp);
        }
        for (Clip toRemove : clipsToRemove) {
            EditorManager.getEditManager().removeClip(toRemove);
        }

        EditorManager.getEditManager().currentDataSource().computerVirtualTracks();
        EditorManager.getEditManager().syncAndRefresh();
    }

    /**
     * If the source track is the main track, clears the moved clip's filter and
     * shifts the clips that followed it leftward to close the gap.
     */
    public final void reflowMainTrack(int oldTrackLevel, Clip movedClip, int oldClipIndex) {
        Track track = timeline.getTrackAt(oldTrackLevel);
        if (!track.getMainTrack()) {
            return;
        }
        if (movedClip instanceof IMediaClip) {
            ((IMediaClip) movedClip).setFilter(null);
        }
        int position = (int) movedClip.getPosition();
        // Clips after the removed index are packed left from the moved clip's old start. Clips at
        // 0, 100 and 150, with the middle clip of length 50 removed, leave the last clip at 100.
        for (int i = oldClipIndex + 1; i < track.getClipCount(); i++) {
            Clip curClip = track.get(i);
            curClip.setPosition(position);
            position += track.get(i).getTrimLength();
        }
        timeline.setTrackLocked(movedClip.getMid(), true);
        timeline.setTrackLocked(movedClip.getMid(), false);
    }

    /**
     * Resolves an overlap between the moved clip and an existing clip at the
     * destination.
     * <p>
     * Possible outcomes:
     * <ul>
     *   <li>The moved clip covers the existing clip completely (remove it).</li>
     *   <li>The moved clip only partly overlaps, causing an end-trim or a
     *       start-trim of the existing clip, or a split into a trimmed head and a
     *       tail copy when the moved clip lies inside it.</li>
     * </ul>
     *
     * @param curClip      existing clip at the destination
     * @param movedClip    the clip being moved
     * @param dragOffset   horizontal offset of the drag
     * @param clipsToRemove list of clips marked for removal
     * @param clipsToAdd   list of clips marked for insertion (tail copies)
     * @return {@code true} if the moved clip reaches past this clip's end, so the
     *         outer scan should continue
     */
    public final boolean resolveOverlap(Clip curClip, Clip movedClip, int dragOffset,
                                        List<Clip> clipsToRemove, List<Clip> clipsToAdd) {
        // The start is recomputed from the drag offset because the moved clip's position has not
        // been updated yet when this runs.
        long movedStart = (int) (movedClip.getPosition() + dragOffset);
        long movedEnd = (int) (movedStart + movedClip.getTrimLength());
        // space is how far the moved clip's end reaches past the existing clip's end. A positive
        // value means the existing clip's tail is covered, zero means both end together, and a
        // negative value means the existing clip continues beyond the moved clip.
        long space = movedEnd - curClip.getPosition() - curClip.getTrimLength();
        LogDispatcher.debug("1718,drag", "space == " + space + ", curClip.getPosition() == " + curClip.getPosition());

        if (space > 0) {
            if (movedStart > curClip.getPosition()) {
                // The trim end is inclusive, hence the -1. An existing clip at 100 with start 0,
                // overlapped from 130, keeps source range 0 to 29.
                curClip.getTrimRange().setEnd(movedStart - curClip.getPosition() - 1 + curClip.getStart());
            } else {
                clipsToRemove.add(curClip);
            }
            return true;
        }

        if (movedStart > curClip.getPosition()) {
            if (space != 0) {
                // When the moved clip sits strictly inside the existing clip, the existing clip is
                // split. The copy keeps the part after movedEnd, and the original keeps the part
                // before movedStart.
                Clip newClip = EditorManager.getEditManager().getClipFactory().copyClip(curClip);
                newClip.getTrimRange().setStart(movedEnd - curClip.getPosition() + curClip.getStart());
                if (curClip.isInfiniteLength()) {
                    // Infinite-length clips have no fixed source offset, so the tail is re-based
                    // to start at 0 and keeps the remaining length after movedEnd.
                    newClip.setTrimRange(new TimeRange(0, -space - 1));
                }
                newClip.setPosition(movedEnd);
                clipsToAdd.add(newClip);
            }
            curClip.getTrimRange().setEnd(movedStart - curClip.getPosition() - 1 + curClip.getStart());
        } else {
            if (space == 0) {
                clipsToRemove.add(curClip);
            } else {
                // The existing clip starts under the moved clip and runs past it, so its head is
                // cut off and it begins at movedEnd.
                curClip.getTrimRange().setStart(movedEnd - curClip.getPosition() + curClip.getStart());
                if (curClip.isInfiniteLength()) {
                    curClip.setTrimRange(new TimeRange(0, curClip.getTrimLength() - 1));
                }
                curClip.setPosition(movedEnd);
            }
        }
        return false;
    }

    /**
     * Moves a clip horizontally within the same track level (reordering).
     * <p>
     * For the main track, this shifts adjacent clips to maintain continuity.
     * For non-main tracks, overlapping clips are split or truncated.
     */
    public final void moveSameLevel(int targetLevel, int oldClipIndex, int dragOffset) {
        LogDispatcher.debug("1718,drag", "disposeSameLevelMove");
        // A zero offset only redraws the view. No data changes, so the caller pushes no undo
        // name.
        if (dragOffset == 0) {
            timeline.notifyChanged();
            return;
        }

        Track track = timeline.getTrackAt(targetLevel);
        if (track == null) {
            LogDispatcher.error("1718,drag", "disposeSameLevelMove(), track is null");
            return;
        }
        if (track.getMainTrack()) {
            moveSameLevelMainTrack(track, dragOffset, oldClipIndex);
        } else {
            moveSameLevelOtherTrack(track, dragOffset, oldClipIndex, targetLevel);
        }
    }

    /**
     * Reorders clips on the main track.
     * <p>
     * Calculates how many clip slots the clip has been dragged over, shifts the
     * intermediate clips in the opposite direction, and re-positions the clip
     * at its new index. Also updates the neighbouring clip at the insertion point.
     */
    public final void moveSameLevelMainTrack(Track track, int dragOffset, int oldClipIndex) {
        LogDispatcher.debug("1718,drag", "disposeSameLevelWidthMainDrag");
        List<Clip> mainClips = track.getClip();
        if (oldClipIndex >= mainClips.size()) {
            LogDispatcher.error("1718,drag", "disposeSameLevelWidthMainDrag(), oldClipIndex >= clips size");
            return;
        }
        Clip draggedClip = track.get(oldClipIndex);
        int firstClipPosition = (int) draggedClip.getPosition();
        int newPosition = firstClipPosition;
        int gridWidth = AppContext.getInstance().getClipItemWidth();
        int newRightClipIndex = -1;
        AISoldeLixManager.getInstance().beginMove();

        if (dragOffset > 0) {
            // Round to the nearest slot
            int step = dragOffset / gridWidth + (dragOffset % gridWidth > gridWidth >> 1 ? 1 : 0);
            if (step == 0) {
                timeline.notifyChanged();
                return;
            }
            // The step is clamped so the clip moves at most to the last index.
            if (oldClipIndex + step >= track.getClipCount()) {
                step = track.getClipCount() - oldClipIndex - 1;
            }
            for (int i = oldClipIndex + 1; i <= oldClipIndex + step; i++) {
                Clip clip = track.get(i);
                AISoldeLixManager.getInstance().onClipMoved(clip, firstClipPosition, i == track.getClipCount() - 1);
                // The passed-over clips are packed left starting from the dragged clip's old
                // start. The running position ends at the dragged clip's new start.
                clip.setPosition(firstClipPosition);
                firstClipPosition += clip.getTrimLength();
            }
            int newRightClipIndex2 = oldClipIndex + step + 1;
            LogDispatcher.debug("1718,drag", "disposeSameLevelWidthMainDrag(), newRightClipIndex: " + newRightClipIndex2);
            if (newRightClipIndex2 < track.getClipCount()) {
                Clip newRightClip = track.get(newRightClipIndex2);
                if (newRightClip != null) {
                    timeline.setTrackLocked(newRightClip.getMid(), false);
                }
            } else if (newRightClipIndex2 == track.getClipCount()) {
                newRightClipIndex = newRightClipIndex2;
            }
            newPosition = firstClipPosition;
        } else {
            int rawStep = Math.abs(dragOffset) / gridWidth + (Math.abs(dragOffset) % gridWidth > gridWidth >> 1 ? 1 : 0);
            if (rawStep == 0) {
                timeline.notifyChanged();
                return;
            }
            // A leftward step is clamped so the clip moves at most to index 0.
            int step2 = oldClipIndex - rawStep < 0 ? oldClipIndex : rawStep;
            for (int i = oldClipIndex - 1; i >= oldClipIndex - step2; i--) {
                Clip clip = track.get(i);
                newPosition = (int) clip.getPosition();
                AISoldeLixManager.getInstance().onClipMoved(clip, (int) (clip.getPosition() + draggedClip.getTrimLength()), i == track.getClipCount() - 1);
                // Each clip passed on the left is pushed right by the dragged clip's length.
                // newPosition ends at the leftmost passed clip's old start.
                clip.setPosition(clip.getPosition() + draggedClip.getTrimLength());
            }
            int newLeftClipIndex = (oldClipIndex - step2) - 1;
            if (newLeftClipIndex >= 0) {
                Clip leftClip = track.get(newLeftClipIndex);
                if (leftClip != null) {
                    timeline.setTrackLocked(leftClip.getMid(), true);
                }
            }
        }

        if (newPosition == draggedClip.getPosition()) {
            timeline.notifyChanged();
            return;
        }
        AISoldeLixManager.getInstance().onClipMoved(draggedClip, newPosition, newRightClipIndex != -1);
        draggedClip.setPosition(newPosition);
        AISoldeLixManager.getInstance().endMove();

        // The lock is set and then cleared on the dragged clip's id. Both calls are made on
        // purpose, one after the other.
        timeline.setTrackLocked(draggedClip.getMid(), true);
        timeline.setTrackLocked(draggedClip.getMid(), false);
        // Positions changed, so the list is re-sorted to keep clip order matching position order.
        track.sortClip();
        EditorManager.getEditManager().syncAndRefresh();
        LiveEventBus.get(ToSelectNewClipEvent.class).post(new ToSelectNewClipEvent(draggedClip, true));
    }

    /**
     * Moves a clip horizontally within the same non-main track.
     * <p>
     * Checks that the destination range is not covered and does not violate
     * track limits, resolves overlaps, and re-adds split clips via the editor
     * manager.
     */
    public final void moveSameLevelOtherTrack(Track track, int dragOffset, int oldClipIndex, int targetLevel) {
        LogDispatcher.debug("1718,drag", "disposeSameLevelWidthOtherDrag");
        Clip movedClip = track.get(oldClipIndex);
        int newStartPos = (int) (movedClip.getPosition() + dragOffset);
        int endPos = (int) (movedClip.getTrimLength() + newStartPos);

        // The clip is removed from a copy of the list so it is not compared against itself. The
        // track's own list stays untouched.
        List<Clip> destClips = new ArrayList<>(track.getClip());
        destClips.remove(oldClipIndex);
        if (BraviNixHelper.isClipCover(newStartPos, endPos, destClips) >= 0) {
            return;
        }

        if (checkTrackLimit(targetLevel, newStartPos, endPos, movedClip.getType(), timeline.getTracks(), movedClip.getMid())) {
            return;
        }

        List<Clip> clipsToRemove = new ArrayList<>();
        List<Clip> clipsToAdd = new ArrayList<>();

        LogDispatcher.debug("1718,drag", "newPos == " + newStartPos + ", endPos == " + endPos);
        for (int i = 0; i < destClips.size(); i++) {
            Clip existingClip = destClips.get(i);
            if (endPos <= existingClip.getPosition() || newStartPos >= existingClip.getPosition() + existingClip.getTrimLength()) {
                continue;
            }
            LogDispatcher.debug("1718,drag", "i == " + i + ",curClip.postition == " + existingClip.getPosition() + ", curClip.endPos == " + (existingClip.getPosition() + existingClip.getTrimLength()));
            if (!resolveOverlap(existingClip, movedClip, dragOffset, clipsToRemove, clipsToAdd)) {
                break;
            }
        }

        movedClip.setPosition(newStartPos);
        LogDispatcher.debug("1718,drag", "newPos == " + newStartPos);

        for (Clip toAdd : clipsToAdd) {
            ClipLayoutParam clp = new ClipLayoutParam(targetLevel, toAdd.getPosition(), 0);
            EditorManager.getEditManager().addClipAt(toAdd, clp);
        }
        for (Clip toRemove : clipsToRemove) {
            EditorManager.getEditManager().removeClip(toRemove);
        }

        track.sortClip();
        EditorManager.getEditManager().syncAndRefresh();
    }

    /**
     * Removes the given clip view's clip from the timeline via the editor manager.
     */
    public final void removeClip(ClipView clipView) {
        if (EditorManager.getEditManager().removeClip(clipView.getClip())) {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_remove_clip));
            EditorManager.getEditManager().syncAndRefresh();
        } else {
            ToastUtils.show(AppContext.getInstance().getForegroundContext(), R.string.delete_clip_failed_cause_at_least_one);
        }
    }
}
