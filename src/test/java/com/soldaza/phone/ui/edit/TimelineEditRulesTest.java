/*
 * Robolectric tests that drive the editor's split and delete buttons on a running MainActivity and
 * read the main track and its transitions back through the EditorManager singleton. Each test
 * opens a project through EditorTestSupport and adds transitions directly through the edit
 * manager. It then clicks a button and pumps the main looper until the edit has landed. Positions,
 * trims and transition ends are compared with values captured beforehand. The helpers clip and
 * mainClips query the edit manager afresh on each call, so they see clips that the edit created or
 * removed.
 */
package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.utils.ClipDataUtil;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.ui.TimeLineView;
import com.soldaza.R;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.timeline.transition.TransitionParams;

/**
 * Rules of the main track's split and delete (EditorManager.splitClip / removeClipInternal)
 * that the editor's split and delete buttons take, with the transitions between the clips.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimelineEditRulesTest {

    /**
     * A split video keeps its source frames across both halves, the transition after the clip
     * moves to the right half with its range clamped to half the shorter half, and the timeline
     * keeps its length.
     */
    @Test
    public void splitVideoKeepsItsSourceFramesAndHandsItsTransitionToTheRightHalf() throws Exception {
        // A video followed by a photo, so the video has a right neighbour that a transition can
        // join.
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("splitRulesVideo"),
                EditorTestSupport.photo("splitRulesPhoto", Color.CYAN));
        TimeLineView timeline = activity.timeLineView;
        Clip video = EditorTestSupport.tapFirstClip(activity).getClip();
        Clip photo = mainClips().get(1);
        long start = video.getStart();
        long end = video.getEnd();
        // Captured before the split, to show afterwards that splitting neither adds nor drops
        // frames from the timeline.
        long length = EditorManager.getEditManager().currentDataSource().getSourceFrameCount();
        TransitionParams params = new TransitionParams();
        params.setSourcePath("splitRulesFade.zip");
        // The transition after the video asks for a range of 40 frames, more than a 30-frame left
        // half can hold.
        ClipTransition transition = EditorManager.getEditManager().createTransition(video.getMid(), photo.getMid(), params, 40, null);
        assertNotNull(transition);

        // The split happens at the playhead, and the assertions below expect the right half to
        // begin at timeline position 30.
        timeline.scrollToFrame(30, true);
        // Lets the scroll settle on the main looper before the button reads the playhead.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_split).performClick();
        // The split runs off the main thread; its trim guard is let go once it (transitions too) is done.
        waitFor(() -> mainClips().size() == 3 && !ClipDataUtil.isIsInOneTrimLifecycle());

        // The left half keeps the original clip's mid, and the right half is a new clip inserted
        // at index 1.
        Clip left = clip(video.getMid());
        Clip right = mainClips().get(1);
        assertEquals(start, left.getStart());
        // The left half ends at start + 29 and the right half begins at start + 30, so the frame
        // under the playhead goes to the right half and no source frame is lost or repeated.
        assertEquals(start + 29, left.getEnd());
        assertEquals(start + 30, right.getStart());
        assertEquals(end, right.getEnd());
        assertEquals(30, right.getPosition());
        assertEquals(photo.getMid(), mainClips().get(2).getMid());
        assertEquals(length, EditorManager.getEditManager().currentDataSource().getSourceFrameCount());

        // The left half's right neighbour is now the right half, so no transition should start
        // from it.
        assertNull(EditorManager.getEditManager().getTransitionByClipId(left.getMid(), true));
        ClipTransition moved = EditorManager.getEditManager().getTransitionByClipId(right.getMid(), true);
        assertNotNull(moved);
        assertEquals(photo.getMid(), moved.getRightClipId());
        // The 30 is the left half's length. For example, if the right half trims to 70 frames,
        // min(30, 70) = 30, 30 / 2 = 15, and min(40, 15) clamps the range to 15.
        assertEquals(Math.min(40, Math.min(30, right.getTrimLength()) / 2), moved.getRange());
    }

    /**
     * Deleting a clip between two like transitions keeps the first one, now joining its neighbours;
     * the later clip closes the gap, and undo puts the clip and both transitions back.
     */
    @Test
    public void deletedClipBetweenLikeTransitionsLeavesOneJoiningItsNeighbours() throws Exception {
        // Three photos, so the middle one carries a transition on each side.
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("bridgeFirst", Color.RED),
                EditorTestSupport.photo("bridgeMiddle", Color.GREEN), EditorTestSupport.photo("bridgeLast", Color.BLUE));
        Clip first = mainClips().get(0);
        Clip middle = mainClips().get(1);
        Clip last = mainClips().get(2);
        TransitionParams params = new TransitionParams();
        params.setSourcePath("bridgeFade.zip");
        // Puts a 20-frame transition between each adjacent pair; the sync and idle that follow
        // make the transitions readable before any lookup.
        assertTrue(EditorManager.getEditManager().applyTransitionToAll(params, 20, null));
        EditorManager.getEditManager().syncAndRefresh();
        ShadowLooper.idleMainLooper();
        // Kept so its mid can be compared with the transition that survives the delete.
        ClipTransition before = EditorManager.getEditManager().getTransitionByClipId(first.getMid(), true);
        assertNotNull(EditorManager.getEditManager().getTransitionByClipId(middle.getMid(), true));

        // The delete button acts on the selected clip, so the middle one is tapped first.
        EditorTestSupport.tapClip(activity, middle.getMid());
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(clip(middle.getMid()));
        // The last clip now starts right where the first one's trimmed length ends, which assumes
        // the first clip sits at position 0, so the gap left by the middle clip is closed.
        assertEquals(first.getTrimLength(), clip(last.getMid()).getPosition());
        // Only one of the two transitions survives.
        assertEquals(1, EditorManager.getEditManager().currentDataSource().getOriginalTransitions().size());
        ClipTransition joined = EditorManager.getEditManager().getTransitionByClipId(first.getMid(), true);
        // Same mid: the first transition is re-pointed at the last clip, not recreated.
        assertEquals(before.getMid(), joined.getMid());
        assertEquals(last.getMid(), joined.getRightClipId());
        assertEquals(20, joined.getRange());

        // Undo is polled for rather than idled once, since the middle clip's return is waited on.
        activity.undo();
        waitFor(() -> clip(middle.getMid()) != null);
        // Both transitions are joined to their original neighbours again.
        assertEquals(middle.getMid(), EditorManager.getEditManager().getTransitionByClipId(first.getMid(), true).getRightClipId());
        assertEquals(last.getMid(), EditorManager.getEditManager().getTransitionByClipId(middle.getMid(), true).getRightClipId());
    }

    /**
     * Returns null once the clip has been removed, which the delete test asserts.
     */
    private static Clip clip(int id) {
        return EditorManager.getEditManager().getClipById(id);
    }

    /**
     * The list is read live on each call, so indices reflect the latest edit.
     */
    private static List<Clip> mainClips() {
        return EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
    }

    /**
     * Polls up to 100 times at 20 ms, about two seconds, idling the main looper on each pass so
     * posted work runs. It returns silently on timeout, leaving the caller's following assertions
     * to fail.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
