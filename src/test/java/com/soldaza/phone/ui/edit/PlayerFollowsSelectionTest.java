/*
 * Checks that the player follows the timeline selection. Each test opens the editor on one photo,
 * taps its clip, and then works the player's keyframe button or drags the clip's box by sending
 * MotionEvents straight to it. Results are read back from the edit manager by mid, with the main
 * looper idled so posted updates land before the asserts. Box centres are fractions of the player,
 * the photo starting at 0.5.
 */
package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.KeyFrameInfo;
import com.soldaza.phone.ui.view.PlayerEditBoxView;

import java.util.List;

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
        // Tapping the clip alone makes the keyframe button visible, and its click must leave
        // keyframes on that clip.
        assertEquals(View.VISIBLE, activity.playFragment.keyFrameButton.getVisibility());
        activity.playFragment.keyFrameButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(KeyFrameUtils.hasKeyFrames(EditorManager.getEditManager().getClipById(mid)));

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back drops the selection, seen as a clip id of -1, and the button goes to GONE.
        assertEquals(-1, activity.getClipId());
        assertEquals(View.GONE, activity.playFragment.keyFrameButton.getVisibility());
    }

    /**
     * The tapped photo's box in the player (border snapping on) dragged slowly, 2 px a move, 40 px
     * off the centre: the photo is moved there.
     */
    @Test
    public void photoDraggedSlowlyOffTheCentreMovesThere() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("slowdrag", Color.YELLOW));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        ShadowLooper.idleMainLooper();
        PlayerEditBoxView box = activity.playFragment.mBraviNixBox;
        // Snapping to borders must be on, so the drag below runs through the snapping path.
        assertTrue(box.borderAdsorption);
        float x = box.centerPxX(), y = box.centerPxY();
        long down = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves of 2 px, 10 ms apart, end 40 px right of the start; the up event lands
        // there at 210 ms.
        for (int i = 1; i <= 20; i++) {
            box.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + 2 * i, y, 0));
        }
        box.dispatchTouchEvent(MotionEvent.obtain(down, down + 210, MotionEvent.ACTION_UP, x + 40, y, 0));
        ShadowLooper.idleMainLooper();
        // Expected centre is 0.5 plus 40 px as a fraction of the player width, e.g. 0.5 + 40/400 =
        // 0.6 for a 400 px player, within 1e-3, so every small step counted despite snapping.
        assertEquals(0.5 + 40.0 / box.playerWidth, EditorManager.getEditManager().getClipById(mid).getTransformCenter().x, 1e-3);
    }

    /** A keyframe at frame 0, the playhead moved to frame 50: the button adds a second keyframe there. */
    @Test
    public void secondKeyFrameIsAddedAfterThePlayheadMoves() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("secondkeyframe", Color.MAGENTA));
        Clip<?> clip = EditorTestSupport.tapFirstClip(activity).getClip();
        activity.playFragment.keyFrameButton.performClick();
        // Scrolling with true puts the playhead on frame 50, where the second click adds a
        // keyframe instead of changing the one at frame 0.
        activity.timeLineView.scrollToFrame(50, true);
        ShadowLooper.idleMainLooper();
        activity.playFragment.keyFrameButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, EditorManager.getEditManager().getClipById(clip.getMid()).getKeyFrameInfoList().size());
    }

    /** A keyframed clip dragged on the player: its keyframe at the playhead takes the place it was dropped at. */
    @Test
    public void keyFramedClipDraggedOnThePlayerIsKeyFramedWhereItWasDropped() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("dragkeyframe", Color.YELLOW));
        Clip<?> clip = EditorTestSupport.tapFirstClip(activity).getClip();
        activity.playFragment.keyFrameButton.performClick();
        ShadowLooper.idleMainLooper();
        PlayerEditBoxView box = activity.playFragment.mBraviNixBox;
        float x = box.centerPxX();
        float y = box.centerPxY();
        long now = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 30, y + 20, 0));
        // The box's centre is read after the move but before the up, giving the place the clip was
        // dropped at.
        float droppedX = box.centerX;
        float droppedY = box.centerY;
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x + 30, y + 20, 0));
        ShadowLooper.idleMainLooper();

        List<KeyFrameInfo> keyFrames = EditorManager.getEditManager().getClipById(clip.getMid()).getKeyFrameInfoList();
        // The drag changes the existing keyframe rather than adding one: one entry holding the
        // drop point and rotation 0; droppedX above 0.5 shows the box moved right.
        assertEquals(1, keyFrames.size());
        assertTrue(droppedX > 0.5f);
        assertEquals(droppedX, keyFrames.get(0).getX(), 0.001);
        assertEquals(droppedY, keyFrames.get(0).getY(), 0.001);
        assertEquals(0, keyFrames.get(0).getRotate(), 0.001);
    }
}
