/*
 * Checks where a long-pressed clip lands by sending real touch sequences to the editor's
 * TimeLineView and then reading the edit manager's model. Each gesture is the same: a down at the
 * clip's centre, an idle of the shadow clock past the long-press timeout, one move and an up at
 * the drop point. The shared bounds helper finds a clip's on-screen rectangle by its id across all
 * track rows. The shared touch helper sends one event and drains the main looper before the next.
 * Clip bounds are shifted by the timeline's horizontal scroll before they are used as touch x.
 */
package app.timeline.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.cydalin.mid.base.Clip;
import com.cydalin.ui.ClipView;
import com.cydalin.ui.TimeLineView;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.media4.MediaImporter;

/**
 * Where a clip long-pressed on the timeline lands. Dropped below every track row (the view
 * reports level -2) it goes onto a new track at the bottom (ClipDragEndHandler asks the timeline's
 * adapter for it) instead of crashing the editor on a track that is not there. A main-track clip
 * dragged past the middle of its neighbour, not of the clip after that, lands between the two. A
 * main-track clip dropped on the picture-in-picture row goes there, and the main track closes up
 * behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClipDropPlaceTest {

    @Test
    public void songDroppedBelowTheRowsMovesToANewBottomTrack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("dropBelowPhoto", Color.YELLOW));
        int song = EditorTestSupport.tapNewSong(activity, "dropBelowSong");
        TimeLineView timeline = activity.timeLineView;
        // Runs the posted main-looper work before any view bounds are read, so the rows reflect
        // the song just added.
        ShadowLooper.idleMainLooper();
        // Kept so the final check can require the song to sit on a higher-numbered level than
        // before.
        int oldLevel = EditorManager.getEditManager().getClipById(song).getLevel();
        // Ends as the largest bottom edge of any row. It stays 0 if there are no rows.
        int below = 0;
        for (int i = 0; i < timeline.getTrackViews().size(); i++) {
            below = Math.max(below, timeline.getTrackViews().valueAt(i).getBounds().bottom);
        }
        Rect bounds = bounds(timeline, song);
        float x = bounds.centerX() - timeline.getScrollX();
        // 20 timeline frames in pixels. The final assertion expects position 20 after the drop.
        float dx = 20 * timeline.getPixelsPerFrame();

        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, x, bounds.centerY());
        // Advances the shadow clock 100 ms past the long-press timeout, so the long press is
        // handled before the move arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The drop point is one track height under the lowest row. For example, with rows ending
        // at 400 px and trackHeight 100, the drop is at y 500, below every row.
        touch(timeline, down, MotionEvent.ACTION_MOVE, x + dx, below + timeline.trackHeight);
        touch(timeline, down, MotionEvent.ACTION_UP, x + dx, below + timeline.trackHeight);

        Clip moved = EditorManager.getEditManager().getClipById(song);
        assertNotNull(moved);
        assertTrue("the song stayed on level " + moved.getLevel(), moved.getLevel() > oldLevel);
        assertEquals(20, moved.getPosition());
        // Looks up the row keyed by the clip's new level. A null here means the model moved the
        // clip but no row was made for it.
        assertNotNull("no row shows the new track", timeline.getTrackViews().get(moved.getLevel()));
    }

    @Test
    public void mainClipDroppedPastItsNeighbourLandsRightAfterIt() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("dropSlotA", Color.RED),
                EditorTestSupport.photo("dropSlotB", Color.GREEN), EditorTestSupport.photo("dropSlotC", Color.BLUE));
        TimeLineView timeline = activity.timeLineView;
        ShadowLooper.idleMainLooper();
        List<Clip> main = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
        int a = main.get(0).getMid();
        int b = main.get(1).getMid();
        int c = main.get(2).getMid();
        Rect first = bounds(timeline, a);
        float x = first.centerX() - timeline.getScrollX();
        // Moves 1.2 clip widths to the right. For example, with A at 0–200 px, B at 200–400 and C
        // at 400–600, the drop moves from 100 to 340. That is past B's middle (300) but short of
        // C's (500), so the only expected change is A and B swapping.
        float to = x + first.width() * 1.2f;

        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, x, first.centerY());
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(timeline, down, MotionEvent.ACTION_MOVE, to, first.centerY());
        touch(timeline, down, MotionEvent.ACTION_UP, to, first.centerY());

        // Read again after the drop, because the assertions need the order after the move.
        main = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
        assertEquals(b, main.get(0).getMid());
        assertEquals(a, main.get(1).getMid());
        assertEquals(c, main.get(2).getMid());
    }

    @Test
    public void mainClipDroppedOnThePipRowLeavesNoGapInTheMainTrack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("pipGapA", Color.RED),
                EditorTestSupport.photo("pipGapB", Color.GREEN), EditorTestSupport.photo("pipGapC", Color.BLUE));
        // A picture-in-picture photo from the PIP menu's "add", as PictureInPictureTest adds it.
        MediaResourceInfo overlay = EditorTestSupport.photo("pipGapOverlay", Color.WHITE);
        activity.onMenuClick(EditorTestSupport.menu(activity, 1006));
        activity.onMenuClick(EditorTestSupport.menu(activity, 2501));
        // The intent the PIP add started; the picked result is delivered back to it.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The importer is given the overlay before the result is delivered.
        MediaImporter.getDefault().setResources(new ArrayList<>(Collections.singletonList(overlay)));
        shadowOf(activity).receiveResult(pick, AddResourceActivity.RESULT_PICKED, new Intent()
                .putExtra(AddResourceActivity.RESULT_PATH, overlay.path).putExtra(AddResourceActivity.RESULT_INFO, overlay));
        ShadowLooper.idleMainLooper();
        Clip pip = null;
        // Polls up to 250 times, sleeping 20 ms and draining the looper each time, about 5 s at
        // most, until a PIP clip with the overlay's path shows up.
        for (int i = 0; i < 250 && pip == null; i++) {
            for (Clip clip : EditorManager.getEditManager().getPipClips()) {
                if (overlay.path.equals(clip.getPath())) {
                    pip = clip;
                }
            }
            if (pip == null) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        }
        assertNotNull("no picture-in-picture clip", pip);
        TimeLineView timeline = activity.timeLineView;
        ShadowLooper.idleMainLooper();
        List<Clip> main = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
        Clip a = main.get(0);
        Clip b = main.get(1);
        int c = main.get(2).getMid();

        // The second clip is dragged down onto the PIP row, where the row is free after the PIP clip.
        Rect from = bounds(timeline, b.getMid());
        float x = from.centerX() - timeline.getScrollX();
        // Frames from b's start to the PIP clip's end. For example, with the PIP at 0 and length
        // 90 and b at 60, free is 30 and the drop lands just after the PIP. With b at 90, free is
        // 0. Math.max keeps the drag from going left.
        long free = pip.getPosition() + pip.getTrimLength() - b.getPosition();
        float to = x + Math.max(0, free) * timeline.getPixelsPerFrame();
        // Drops on the PIP row's height, taken from the PIP clip's own view.
        float y = bounds(timeline, pip.getMid()).centerY();
        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, x, from.centerY());
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(timeline, down, MotionEvent.ACTION_MOVE, to, y);
        touch(timeline, down, MotionEvent.ACTION_UP, to, y);

        assertEquals(pip.getLevel(), EditorManager.getEditManager().getClipById(b.getMid()).getLevel());
        main = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
        // Three clips minus the one moved off. c must now start where a ends, so the main track
        // has no gap.
        assertEquals(2, main.size());
        assertEquals(c, main.get(1).getMid());
        assertEquals("the main track keeps a gap where the clip was", a.getTrimLength(), main.get(1).getPosition());
    }

    /**
     * Scans every row and every clip view in order and returns the first view whose clip has this
     * id. A row with no view list is skipped. If no view matches, an AssertionError naming the id
     * fails the test.
     */
    private static Rect bounds(TimeLineView timeline, int mid) {
        for (int i = 0; i < timeline.getTrackViews().size(); i++) {
            List<ClipView> views = timeline.getTrackViews().valueAt(i).getClipViews();
            for (int j = 0; views != null && j < views.size(); j++) {
                if (views.get(j).getClip().getMid() == mid) {
                    return views.get(j).getBounds();
                }
            }
        }
        throw new AssertionError("no view of clip " + mid);
    }

    private static void touch(TimeLineView timeline, long down, int action, float x, float y) {
        // All events share one down time, so they form a single gesture. The event is recycled
        // after dispatch, and the looper is drained so posted work runs before the next event.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        timeline.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }
}
