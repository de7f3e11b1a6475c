/*
 * Opens the editor on one magenta photo, selects its clip, moves the playhead to frame 30, then
 * presses and releases on the selected clip's right edge without moving, and checks that the split
 * still goes through. A successful split leaves two clips on the main track, and the original clip
 * (found again by its mid) has a trim length of 30. Each touch is dispatched and the main looper
 * is idled straight after, so whatever the timeline posts runs before the split button is clicked.
 */
package com.cydalin.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * Rule of the split (EditPresenter.trimClip): a split is refused with the "calculating" toast
 * only while a trim is in flight; a trim handle pressed and let go without a drag starts none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimeLineTrimTapTest {

    @Test
    public void handleTappedWithoutDragDoesNotBlockTheSplit() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("tapHandle", Color.MAGENTA));
        TimeLineView timeline = activity.timeLineView;
        Clip clip = EditorTestSupport.tapFirstClip(activity).getClip();
        timeline.scrollToFrame(30, true);
        ShadowLooper.idleMainLooper();

        Rect bounds = timeline.getSelectedClipView().getBounds();
        // Clip bounds are in scrolled content coordinates, so subtracting getScrollX gives the
        // on-screen x of the clip's right edge, where the press lands.
        float x = bounds.right - timeline.getScrollX();
        // Both events share this down time, so they form a single gesture with no move between
        // them.
        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, x, bounds.centerY());
        touch(timeline, down, MotionEvent.ACTION_UP, x, bounds.centerY());

        activity.findViewById(R.id.btn_split).performClick();
        // The split may finish off the main thread: up to 100 rounds of 20 ms (about 2 s) idling
        // the looper each time, stopping once the track holds two clips.
        for (int i = 0; i < 100 && mainClipCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(2, mainClipCount());
        // With the playhead at frame 30, the first half of the split should keep 30 frames.
        assertEquals(30, EditorManager.getEditManager().getClipById(clip.getMid()).getTrimLength());
    }

    private static int mainClipCount() {
        return EditorManager.getEditManager().currentDataSource().getMainTrack().getClip().size();
    }

    private static void touch(TimeLineView timeline, long down, int action, float x, float y) {
        // Event time is taken fresh while the down time stays the shared one; meta state is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        timeline.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, and the looper is idled so handlers
        // posted by this touch run before the next event.
        event.recycle();
        ShadowLooper.idleMainLooper();
    }
}
