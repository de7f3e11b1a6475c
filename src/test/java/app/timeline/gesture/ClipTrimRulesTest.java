package app.timeline.gesture;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.utils.ClipDataUtil;
import com.cydalin.ui.TimeLineView;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * Rules of the trim handles of the editor's timeline (ClipTrimHandler.onTrim): a clip keeps at
 * least 3 frames, a clip is not lengthened past its source, and the main track stays contiguous
 * (the clips after a trimmed one follow it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClipTrimRulesTest {

    /** The end handle dragged to the left past the clip's start leaves 3 frames; the next clip moves up to them. */
    @Test
    public void endHandleDraggedPastTheStartLeavesThreeFrames() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("shortFirst", Color.RED),
                EditorTestSupport.photo("shortSecond", Color.BLUE));
        Clip first = EditorTestSupport.tapFirstClip(activity).getClip();
        Clip second = mainClips().get(1);

        dragHandle(activity.timeLineView, false, -(first.getTrimLength() + 40));

        assertEquals(3, clip(first.getMid()).getTrimLength());
        assertEquals(3, clip(second.getMid()).getPosition());
    }

    /** A video's start handle dragged to the right cuts its head off; the next clip moves left as much. */
    @Test
    public void startHandleDraggedRightPullsTheNextClipIn() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("headFirst"),
                EditorTestSupport.photo("headSecond", Color.BLUE));
        Clip first = EditorTestSupport.tapFirstClip(activity).getClip();
        Clip second = mainClips().get(1);
        long length = first.getTrimLength();
        long start = first.getStart();

        dragHandle(activity.timeLineView, true, 20);

        assertEquals(length - 20, clip(first.getMid()).getTrimLength());
        assertEquals(start + 20, clip(first.getMid()).getStart());
        assertEquals(0, clip(first.getMid()).getPosition());
        assertEquals(length - 20, clip(second.getMid()).getPosition());
    }

    /** A video's end handle dragged past the end of its source leaves it whole; the next clip stays right after it. */
    @Test
    public void videoIsNotLengthenedPastItsSource() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("fullVideo"),
                EditorTestSupport.photo("afterVideo", Color.GREEN));
        Clip first = EditorTestSupport.tapFirstClip(activity).getClip();
        Clip second = mainClips().get(1);
        long length = first.getTrimLength();

        dragHandle(activity.timeLineView, false, 20);

        assertEquals(length, clip(first.getMid()).getTrimLength());
        assertEquals(length, clip(second.getMid()).getPosition());
    }

    /** Drags the selected clip's start (or end) handle by frames and waits for the trim to end. */
    public static void dragHandle(TimeLineView timeline, boolean start, long frames) throws InterruptedException {
        Rect bounds = timeline.getSelectedClipView().getBounds();
        float y = bounds.centerY();
        float from = (start ? bounds.left : bounds.right) - timeline.getScrollX();
        float to = from + frames * timeline.getPixelsPerFrame();
        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, from, y);
        touch(timeline, down, MotionEvent.ACTION_MOVE, to, y);
        touch(timeline, down, MotionEvent.ACTION_UP, to, y);
        for (int i = 0; i < 100 && ClipDataUtil.isIsInOneTrimLifecycle(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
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
