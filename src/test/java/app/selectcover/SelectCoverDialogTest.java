package app.selectcover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.playback.PlaybackController;
import app.timeline.gesture.ClipTrimRulesTest;
import app.util2.LocalProjectManager;

/**
 * Cover: the editor's cover button opens the cover picker on the player's view; the frame the
 * user scrolls to becomes the project's cover, and the view goes back to the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectCoverDialogTest {

    @Test
    public void scrolledToFrameBecomesTheProjectsCover() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("cover-dunes", Color.RED));
        TextureView playerView = activity.playFragment.playerView;
        Clip clip = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip().get(0);

        activity.findViewById(R.id.btn_cover).performClick();
        ShadowLooper.idleMainLooper();
        SelectCoverDialog dialog = (SelectCoverDialog) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.COVER_TAG);
        assertNotNull(dialog);
        assertSame(dialog.flCoverPlayerContainer, playerView.getParent());
        scrollTwentyFramesOn(dialog);
        dialog.getView().findViewById(R.id.ib_done).performClick();
        ShadowLooper.idleMainLooper();

        String cover = EditorManager.getEditManager().currentDataSource().getCoverPath();
        assertEquals(new File(LocalProjectManager.getInstance().getCurrentProjectPath(),
                "frame_" + clip.getMid() + "_" + (clip.getStart() + 20) + ".png").getPath(), cover);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.COVER_TAG));
        assertSame("player view not given back", activity.playFragment.mBackgroundView, playerView.getParent());
    }

    /**
     * A frame cover picked in a video whose head was trimmed off: the cover picker opened again
     * stands on the picked frame, and done without scrolling keeps that cover (the file name holds
     * the frame in the source, trim start included, which the restore must take off again).
     */
    @Test
    public void frameCoverOfATrimmedVideoIsFoundAgain() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("cover-trimmed"),
                EditorTestSupport.photo("cover-after", Color.BLUE));
        Clip clip = EditorTestSupport.tapFirstClip(activity).getClip();
        ClipTrimRulesTest.dragHandle(activity.timeLineView, true, 20);
        assertEquals(20, EditorManager.getEditManager().getClipById(clip.getMid()).getStart());

        SelectCoverDialog dialog = openCoverPicker(activity);
        scrollTwentyFramesOn(dialog);
        dialog.getView().findViewById(R.id.ib_done).performClick();
        ShadowLooper.idleMainLooper();
        String cover = EditorManager.getEditManager().currentDataSource().getCoverPath();
        assertTrue(cover, cover.endsWith("frame_" + clip.getMid() + "_40.png"));

        dialog = openCoverPicker(activity);
        assertEquals(20f, dialog.coverThumbnailView.getCurrentPosition(), 0.5f);
        dialog.getView().findViewById(R.id.ib_done).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(cover, EditorManager.getEditManager().currentDataSource().getCoverPath());
    }

    /**
     * A project whose cover is a picked picture: the cover picker opens on that picture and, closed
     * without going to the frames, leaves the playhead where the user had it.
     */
    @Test
    public void closingOnAnAlbumCoverKeepsThePlayhead() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("cover-album", Color.GREEN));
        EditorManager.getEditManager().currentDataSource().setCoverPath(
                new File(LocalProjectManager.getInstance().getCurrentProjectPath(), "album_1.png").getPath());
        activity.timeLineView.scrollToFrame(30, true);
        ShadowLooper.idleMainLooper();
        assertEquals(30, PlaybackController.getInstance().getCurrentPosition());

        SelectCoverDialog dialog = openCoverPicker(activity);
        assertTrue(dialog.isAlbumMode);
        dialog.getView().findViewById(R.id.ib_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(30, PlaybackController.getInstance().getCurrentPosition());
    }

    private static SelectCoverDialog openCoverPicker(MainActivity activity) {
        activity.findViewById(R.id.btn_cover).performClick();
        ShadowLooper.idleMainLooper();
        return (SelectCoverDialog) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.COVER_TAG);
    }

    /** Drags the frames 40 px to the left: 20 frames on. */
    private static void scrollTwentyFramesOn(SelectCoverDialog dialog) {
        long now = SystemClock.uptimeMillis();
        dialog.coverThumbnailView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        dialog.coverThumbnailView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 10, 0));
        dialog.coverThumbnailView.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 60, 10, 0));
    }
}
