package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.utils.ClipDataUtil;
import com.cydalin.ui.ClipView;
import com.cydalin.ui.TimeLineView;
import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.media3.EditorManager;
import app.sticker4.StickerClipController;

/**
 * On the editor's timeline the selected clip's end handle is dragged (trim), the clip is split
 * at the playhead, another clip is long-pressed and dragged to the front of the main track, then
 * deleted, and undo brings it back; the main track's last clip is not deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimelineClipEditTest {

    @Test
    public void clipIsTrimmedSplitMovedDeletedAndUndone() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("trimFirst", Color.RED),
                EditorTestSupport.photo("trimSecond", Color.BLUE));
        TimeLineView timeline = activity.timeLineView;
        Clip first = EditorTestSupport.tapFirstClip(activity).getClip();
        Clip second = mainClips().get(1);
        long length = first.getTrimLength();

        // Trim: the end handle of the selected clip is dragged 20 frames to the left.
        float y = trimEnd(timeline, 20);
        assertEquals(length - 20, clip(first.getMid()).getTrimLength());
        // The trim ends once the engine has taken it; until then a split is refused.
        waitFor(() -> !ClipDataUtil.isIsInOneTrimLifecycle());

        // Split: the playhead is put 30 frames into the clip and the split button is clicked.
        timeline.scrollToFrame(30, true);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_split).performClick();
        waitFor(() -> timeline.getTrackViews().get(TimeLineView.MAIN_TRACK_LEVEL).getClipViews().size() == 3);
        assertEquals(3, mainClips().size());
        assertEquals(30, clip(first.getMid()).getTrimLength());
        assertEquals(second.getMid(), mainClips().get(2).getMid());

        // Move: the last clip is long-pressed and dragged left over the two clips before it.
        ClipView secondView = timeline.getTrackViews().get(TimeLineView.MAIN_TRACK_LEVEL).getClipViews().get(2);
        float x = secondView.getBounds().centerX() - timeline.getScrollX();
        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        float to = x - (secondView.getBounds().centerX() - timeline.getTrackViews().get(TimeLineView.MAIN_TRACK_LEVEL).getClipViews().get(0).getBounds().left);
        touch(timeline, down, MotionEvent.ACTION_MOVE, to, y);
        touch(timeline, down, MotionEvent.ACTION_UP, to, y);
        waitFor(() -> mainClips().get(0).getMid() == second.getMid());
        assertEquals(second.getMid(), mainClips().get(0).getMid());
        assertEquals(0, clip(second.getMid()).getPosition());

        // Delete: the moved clip is selected and the delete button is clicked; undo restores it.
        Rect moved = timeline.getTrackViews().get(TimeLineView.MAIN_TRACK_LEVEL).getClipViews().get(0).getBounds();
        timeline.selectClipAt(moved.centerX(), moved.centerY());
        ShadowLooper.idleMainLooper();
        assertEquals(second.getMid(), activity.getClipId());
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(clip(second.getMid()));
        assertEquals(2, mainClips().size());

        activity.undo();
        waitFor(() -> clip(second.getMid()) != null);
        assertNotNull(clip(second.getMid()));
        assertEquals(3, mainClips().size());
    }

    /**
     * Trimming the first clip's end moves the second clip's emoji left onto the first clip's emoji
     * on the same level; the first emoji is then cut to end on the frame before it (ends inclusive).
     */
    @Test
    public void trimmedClipsEmojiEndsBeforeTheNextEmojisFirstFrame() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("boundFirst", Color.RED),
                EditorTestSupport.photo("boundSecond", Color.BLUE));
        Clip first = EditorTestSupport.tapFirstClip(activity).getClip();
        Clip second = mainClips().get(1);
        Clip early = StickerClipController.getInstance().createEmojiClip("A");
        early.setTrimRange(new TimeRange(0, first.getTrimLength() - 1));
        early.setPosition(first.getPosition());
        int level = EditorManager.getEditManager().findTrackLevel(early);
        assertTrue(EditorManager.getEditManager().addClipAt(early, new ClipLayoutParam(level, first.getPosition(), 0)));
        Clip late = StickerClipController.getInstance().createEmojiClip("B");
        late.setTrimRange(new TimeRange(0, 29));
        assertTrue(EditorManager.getEditManager().addClipAt(late, new ClipLayoutParam(level, second.getPosition(), 0)));
        ShadowLooper.idleMainLooper();

        trimEnd(activity.timeLineView, 20);
        waitFor(() -> !ClipDataUtil.isIsInOneTrimLifecycle());

        assertEquals(clip(second.getMid()).getPosition(), clip(late.getMid()).getPosition());
        assertEquals(clip(late.getMid()).getPosition(), clip(early.getMid()).getEndPosition());
    }

    /** Undo after a trim by the clip's handle says which step it undid. */
    @Test
    public void undoOfATrimSaysTrim() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("undoTrim", Color.CYAN));
        EditorTestSupport.tapFirstClip(activity);
        trimEnd(activity.timeLineView, 20);
        waitFor(() -> !ClipDataUtil.isIsInOneTrimLifecycle());

        activity.undo();
        waitFor(() -> "Trim".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Trim", ShadowToast.getTextOfLatestToast());
    }

    /** After a project's first edit (a trim) the player's Undo button is enabled, and a touch on it takes the trim back. */
    @Test
    public void undoButtonTakesBackAFirstTrim() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("undoButtonFirst"),
                EditorTestSupport.video("undoButtonSecond"));
        Clip first = EditorTestSupport.tapFirstClip(activity).getClip();
        long length = first.getTrimLength();
        trimEnd(activity.timeLineView, 30);
        waitFor(() -> !ClipDataUtil.isIsInOneTrimLifecycle() && activity.playFragment.ivUndo.isEnabled());
        assertTrue(activity.playFragment.ivUndo.isEnabled());

        View undo = activity.playFragment.ivUndo;
        long down = SystemClock.uptimeMillis();
        touch(undo, down, MotionEvent.ACTION_DOWN, undo.getWidth() / 2f, undo.getHeight() / 2f);
        touch(undo, down, MotionEvent.ACTION_UP, undo.getWidth() / 2f, undo.getHeight() / 2f);
        waitFor(() -> clip(first.getMid()).getTrimLength() == length);
        assertEquals(length, clip(first.getMid()).getTrimLength());
    }

    /** The main track keeps at least one clip: deleting its only clip is refused with a toast. */
    @Test
    public void onlyClipOfTheMainTrackIsNotDeleted() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("onlyClip", Color.YELLOW));
        Clip only = EditorTestSupport.tapFirstClip(activity).getClip();

        activity.findViewById(R.id.btn_delete).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(clip(only.getMid()));
        assertEquals(only.getMid(), activity.getClipId());
        assertEquals(activity.getString(R.string.delete_clip_failed_cause_at_least_one), ShadowToast.getTextOfLatestToast());
    }

    /** The copy button beside split/delete copies the selected clip and reports the copy of its type. */
    @Test
    public void selectedClipIsCopied() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("copyFirst", Color.GREEN));
        EditorTestSupport.tapFirstClip(activity);
        List<String> events = new java.util.ArrayList<>();
        TrackEventUtils.observer = (event, properties) -> events.add(event + " " + properties.optString("function"));
        try {
            activity.findViewById(R.id.btn_copy).performClick();
            waitFor(() -> mainClips().size() == 2);
        } finally {
            TrackEventUtils.observer = null;
        }
        assertEquals(2, mainClips().size());
        assertTrue(events.contains("photo_mode_button_click copy"));
    }

    /** Drags the selected clip's end handle the given frames to the left; returns the drag's y. */
    static float trimEnd(TimeLineView timeline, int frames) {
        Rect bounds = timeline.getSelectedClipView().getBounds();
        float y = bounds.centerY();
        float from = bounds.right - timeline.getScrollX();
        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, from, y);
        touch(timeline, down, MotionEvent.ACTION_MOVE, from - frames * timeline.getPixelsPerFrame(), y);
        touch(timeline, down, MotionEvent.ACTION_UP, from - frames * timeline.getPixelsPerFrame(), y);
        return y;
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    private static Clip clip(int id) {
        return EditorManager.getEditManager().getClipById(id);
    }

    private static List<Clip> mainClips() {
        Track track = EditorManager.getEditManager().currentDataSource().getMainTrack();
        return track.getClip();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
