package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.cydalin.mid.base.Clip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.check.KeyFrameUtils;
import app.media3.EditorManager;

/**
 * The player follows the editor's selection: a tapped clip under the playhead shows the player's
 * keyframe button, which keyframes that clip, and back (which drops the selection) hides it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerFollowsSelectionTest {

    @Test
    public void keyFrameButtonShowsForTheTappedClipOnly() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("playerselection", Color.CYAN));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        assertEquals(View.VISIBLE, activity.playFragment.keyFrameButton.getVisibility());
        activity.playFragment.keyFrameButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(KeyFrameUtils.hasKeyFrames(EditorManager.getEditManager().getClipById(mid)));

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, activity.getClipId());
        assertEquals(View.GONE, activity.playFragment.keyFrameButton.getVisibility());
    }

    /** A keyframe at frame 0, the playhead moved to frame 50: the button adds a second keyframe there. */
    @Test
    public void secondKeyFrameIsAddedAfterThePlayheadMoves() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("secondkeyframe", Color.MAGENTA));
        Clip<?> clip = EditorTestSupport.tapFirstClip(activity).getClip();
        activity.playFragment.keyFrameButton.performClick();
        activity.timeLineView.scrollToFrame(50, true);
        ShadowLooper.idleMainLooper();
        activity.playFragment.keyFrameButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, EditorManager.getEditManager().getClipById(clip.getMid()).getKeyFrameInfoList().size());
    }
}
