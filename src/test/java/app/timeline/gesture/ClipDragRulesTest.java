package app.timeline.gesture;

import static org.junit.Assert.assertEquals;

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

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.ui.base2.AppContext;

/**
 * Rules of a clip long-pressed and dragged on the editor's timeline (ClipDragEndHandler): a
 * main-track clip dragged past the track's end becomes its last clip, and a clip off the main track
 * is not moved before the timeline's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClipDragRulesTest {

    /** The first of two clips dragged five clip slots to the right lands after the other, not past it. */
    @Test
    public void mainClipDraggedPastTheEndBecomesTheLast() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("dragFirst", Color.RED),
                EditorTestSupport.photo("dragSecond", Color.BLUE));
        Clip first = mainClips().get(0);
        Clip second = mainClips().get(1);

        drag(activity.timeLineView, first.getMid(), 5 * AppContext.getInstance().getClipItemWidth());

        assertEquals(2, mainClips().size());
        assertEquals(second.getMid(), mainClips().get(0).getMid());
        assertEquals(first.getMid(), mainClips().get(1).getMid());
        assertEquals(0, clip(second.getMid()).getPosition());
        assertEquals(clip(second.getMid()).getTrimLength(), clip(first.getMid()).getPosition());
    }

    /** A song dragged 30 frames right, then 100 frames left, stops at the timeline's start. */
    @Test
    public void songDraggedLeftStopsAtTheTimelineStart() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("dragUnderSong", Color.GREEN));
        int song = EditorTestSupport.tapNewSong(activity, "dragSong");
        TimeLineView timeline = activity.timeLineView;

        drag(timeline, song, 30 * timeline.getPixelsPerFrame());
        assertEquals(30, clip(song).getPosition());

        drag(timeline, song, -100 * timeline.getPixelsPerFrame());
        assertEquals(0, clip(song).getPosition());
    }

    /** Long-presses the clip of this id in its middle and drags it dx pixels along its row. */
    public static void drag(TimeLineView timeline, int mid, float dx) {
        ShadowLooper.idleMainLooper();
        Rect bounds = null;
        for (int i = 0; i < timeline.getTrackViews().size(); i++) {
            List<ClipView> views = timeline.getTrackViews().valueAt(i).getClipViews();
            for (int j = 0; views != null && j < views.size(); j++) {
                ClipView view = views.get(j);
                if (view.getClip().getMid() == mid) {
                    bounds = view.getBounds();
                }
            }
        }
        float x = bounds.centerX() - timeline.getScrollX();
        float y = bounds.centerY();
        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(timeline, down, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(timeline, down, MotionEvent.ACTION_UP, x + dx, y);
    }

    private static void touch(TimeLineView timeline, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        timeline.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    private static Clip clip(int id) {
        return EditorManager.getEditManager().getClipById(id);
    }

    private static List<Clip> mainClips() {
        return EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
    }
}
