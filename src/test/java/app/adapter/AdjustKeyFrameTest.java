/*
 * Robolectric tests that open the editor on a one-clip project and move the adjust page's seek bar
 * and the player's keyframe button. They then read the clip's keyframes back by type from the edit
 * manager. The first test adds a keyframe on a photo before adjusting. The second adjusts a video
 * first, then sets keyframes at the start and at a later frame. After every click or listener call
 * the main looper is idled so that the work each action posts has run before the next step or
 * assertion.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.check.KeyFrameUtils;
import app.filter.FilterAdjustDialog;
import app.media3.EditorManager;

/**
 * On a clip with keyframes the adjust page writes its values as a colour-adjust keyframe at the
 * playhead (the kind the page reads back and the compare button skips), not as a transform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdjustKeyFrameTest {

    @Test
    public void adjustOnAKeyframedClipIsKeptAsAColourKeyframe() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("adjustkeyframe", Color.GREEN));
        // The clip is tracked by its id, so it can be fetched again after the edit instead of
        // relying on this first reference.
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        MediaClip clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        // The player's keyframe button on the selected clip.
        activity.playFragment.keyFrameButton.performClick();
        // Without idling, the keyframe the click posts may not exist yet when the assertion runs.
        ShadowLooper.idleMainLooper();
        assertTrue(KeyFrameUtils.hasKeyFrames(clip));

        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2014);
        // The adjust page is the dialog's second tab, at index 1.
        AdjustFragment page = (AdjustFragment) dialog.tabPageLayout.getFragment(1);
        page.seekBar.setProgress(130);
        // SeekBar.setProgress reports its change with fromUser false, so the registered listener
        // is called directly with fromUser true to make the page handle it as a user drag.
        shadowOf(page.seekBar).getOnSeekBarChangeListener().onProgressChanged(page.seekBar, 130, true);
        ShadowLooper.idleMainLooper();
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();

        // Fetched again by id so the assertions see the clip the edit manager holds after the
        // dialog committed.
        clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        List<MultiKeyFrameInfo> colour = KeyFrameUtils.getMultiKeyFramesOfType(clip, MultiKeyFrameInfo.TYPE_COLOR);
        assertNotNull(colour);
        // Exactly one colour keyframe means the adjust values went into the keyframe made at the
        // playhead rather than a new one. The test expects progress 130 to read back as brightness
        // 30, with contrast left at 0.
        assertEquals(1, colour.size());
        assertEquals(30.0, colour.get(0).getBrightness(), 0.001);
        assertEquals(0.0, colour.get(0).getContrast(), 0.001);
        // The adjust values must not have been stored as a transform keyframe.
        assertTrue(KeyFrameUtils.getMultiKeyFramesOfType(clip, MultiKeyFrameInfo.TYPE_TRANSFORM).isEmpty());
    }

    @Test
    public void aLaterKeyframeOnAVideoKeepsTheColourValues() throws Exception {
        // A video is used so the timeline has a later frame for the second keyframe.
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("adjustkeyframevideo"));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2014);
        AdjustFragment page = (AdjustFragment) dialog.tabPageLayout.getFragment(1);
        page.seekBar.setProgress(130);
        shadowOf(page.seekBar).getOnSeekBarChangeListener().onProgressChanged(page.seekBar, 130, true);
        ShadowLooper.idleMainLooper();
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();
        // The adjust is committed before any keyframe exists, so this first keyframe must pick up
        // the clip's existing colour values.
        activity.playFragment.keyFrameButton.performClick();
        ShadowLooper.idleMainLooper();

        // A second keyframe further on takes the clip's colour values too.
        activity.timeLineView.scrollToFrame(10, true);
        ShadowLooper.idleMainLooper();
        activity.playFragment.keyFrameButton.performClick();
        ShadowLooper.idleMainLooper();

        MediaClip clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        List<MultiKeyFrameInfo> colour = KeyFrameUtils.getMultiKeyFramesOfType(clip, MultiKeyFrameInfo.TYPE_COLOR);
        // There is one colour keyframe per button press. Entry 1, the one made at frame 10, must
        // still carry brightness 30.
        assertEquals(2, colour.size());
        assertEquals(30.0, colour.get(1).getBrightness(), 0.001);
    }
}
