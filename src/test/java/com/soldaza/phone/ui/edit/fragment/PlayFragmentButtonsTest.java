package com.soldaza.phone.ui.edit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.mid.base.Clip;
import com.cydalin.ui.TimeLineView;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.playback.PlaybackController;

/**
 * The player's own buttons. A clip is deleted; the player's undo button brings it back onto
 * the timeline (and the cover over the preview is taken off again) and redo deletes it again; the fullscreen button hides the timeline below the
 * player, and back shows it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayFragmentButtonsTest {

    /**
     * Once the editor has loaded its project into the player (renderer ready), the play button
     * plays: its icon turns to stop while the player plays, and back to play when a second tap
     * pauses it.
     */
    @Test
    public void playButtonShowsStopWhilePlayingAndPlayAgainWhenPaused() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("playButtonClip", Color.BLUE));
        waitFor(() -> PlaybackController.getInstance().isFinished());
        ImageView play = activity.playFragment.getView().findViewById(R.id.btn_video_play);

        play.performClick();
        waitFor(() -> activity.playFragment.playing);
        assertTrue("the player did not play", activity.playFragment.playing);
        assertEquals(R.drawable.icon20_video_stop2, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        waitFor(() -> !activity.playFragment.playing);
        assertFalse("the player did not pause", activity.playFragment.playing);
        assertEquals(R.drawable.icon20_video_play2, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void undoRedoAndFullscreenButtonsOfThePlayer() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("playUndoFirst", Color.RED),
                EditorTestSupport.photo("playUndoSecond", Color.GREEN));
        Clip first = EditorTestSupport.tapFirstClip(activity).getClip();
        activity.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> mainClipViews(activity) == 1);
        assertNull(EditorManager.getEditManager().getClipById(first.getMid()));
        View player = activity.playFragment.getView();
        ImageView undo = player.findViewById(R.id.btn_undo);
        ImageView redo = player.findViewById(R.id.btn_redo);
        waitFor(() -> undo.isEnabled() && !redo.isEnabled()); // the delete recorded as a step
        int undoEnabled = colour(undo);
        int redoDisabled = colour(redo);

        undo.performClick();
        waitFor(() -> mainClipViews(activity) == 2 && !activity.playFragment.coverShown);
        // The cover hiding the preview while the undo ran is taken off again.
        assertFalse(activity.playFragment.coverShown);
        // Redo, disabled until the undo, looks so, and has a colour other than Undo's.
        waitFor(redo::isEnabled);
        assertTrue(redoDisabled != colour(redo) && undoEnabled != colour(redo));
        assertNotNull(EditorManager.getEditManager().getClipById(first.getMid()));
        assertEquals(first.getMid(), firstClipView(activity));

        redo.performClick();
        waitFor(() -> mainClipViews(activity) == 1);
        assertNull(EditorManager.getEditManager().getClipById(first.getMid()));
        assertEquals(1, mainClipViews(activity));

        View timelineArea = activity.findViewById(R.id.fl_timeline_container);
        player.findViewById(R.id.btn_video_screen).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.playFragment.fullscreen);
        assertEquals(View.GONE, timelineArea.getVisibility());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.playFragment.fullscreen);
        assertEquals(View.VISIBLE, timelineArea.getVisibility());
        assertFalse(activity.isFinishing());
    }

    /**
     * The picture lies inside the player's zone, with the undo, redo and fullscreen buttons, also
     * while the sticker panel is open (a fixed area, its close and done on screen; the zone and the
     * timeline keep theirs).
     */
    @Test
    public void pictureAndButtonsLieInsideThePlayerZone() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("playZoneClip", Color.BLUE));
        assertInsideZone(activity);
        View panel = EditorTestSupport.openPanel(activity, 1004, 6001).getView();
        assertInsideZone(activity);
        assertTrue(activity.findViewById(R.id.fl_timeline_container).getHeight() > 0);
        assertTrue(panel.findViewById(R.id.iv_close).getGlobalVisibleRect(new Rect()));
        assertTrue(panel.findViewById(R.id.iv_complete).getGlobalVisibleRect(new Rect()));
    }

    private static void assertInsideZone(MainActivity activity) {
        Rect zone = new Rect();
        activity.findViewById(R.id.fl_player_zone).getGlobalVisibleRect(zone);
        for (int id : new int[] {R.id.texturePlayer, R.id.btn_undo, R.id.btn_redo, R.id.btn_video_screen}) {
            Rect view = new Rect();
            assertTrue(activity.playFragment.getView().findViewById(id).getGlobalVisibleRect(view));
            assertTrue(view + " outside the player zone " + zone, zone.contains(view) && !view.isEmpty());
        }
    }

    private static int colour(ImageView button) {
        return ((GradientDrawable) button.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    private static int mainClipViews(MainActivity activity) {
        return activity.timeLineView.getTrackViews().get(TimeLineView.MAIN_TRACK_LEVEL).getClipViews().size();
    }

    private static int firstClipView(MainActivity activity) {
        return activity.timeLineView.getTrackViews().get(TimeLineView.MAIN_TRACK_LEVEL).getClipViews().get(0).getClip().getMid();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
