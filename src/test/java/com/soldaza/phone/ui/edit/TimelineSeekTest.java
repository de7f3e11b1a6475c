package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import com.cydalin.mid.base.Clip;
import com.cydalin.ui.TimeLineView;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.clip2.BottomMotionFragment;
import app.playback.PlaybackController;
import market.cloud.MarketCloudServer;

/**
 * Preview seeks of the editor (MainActivity): the user plays and pauses the preview, then
 * scrolls the timeline: the paused preview is moved to the frame under the playhead (it does not
 * start playing towards it, nor stop a frame short). A panel's preview of a clip (the motion panel
 * when the motion's duration is dragged) plays the clip's span: from its start up to its last frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimelineSeekTest {

    @Test
    public void scrolledTimelineMovesThePausedPreviewToThePlayhead() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("seekPhoto", Color.MAGENTA));
        View play = activity.playFragment.getView().findViewById(R.id.btn_video_play);
        play.performClick();
        waitFor(() -> activity.playFragment.playing);
        play.performClick();
        waitFor(() -> !activity.playFragment.playing);
        TimeLineView timeline = activity.timeLineView;
        float y = timeline.rulerHeight / 2f;
        float from = timeline.getWidth() * 0.75f;

        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, from, y);
        for (int step = 1; step <= 4; step++) {
            touch(timeline, down, MotionEvent.ACTION_MOVE, from - step * 10 * timeline.getPixelsPerFrame(), y);
        }
        touch(timeline, down, MotionEvent.ACTION_UP, from - 40 * timeline.getPixelsPerFrame(), y);
        waitFor(() -> activity.playFragment.playing);

        int frame = timeline.getCurrentFrame();
        assertEquals(true, frame > 0);
        assertFalse("the preview plays instead of seeking", activity.playFragment.playing);
        assertEquals(frame, PlaybackController.getInstance().getCurrentPosition());
    }

    /** A slow drag (each move shorter than half a frame, as when zoomed in) scrolls the timeline as far as the finger went. */
    @Test
    public void slowDragScrollsTheTimelineAsFarAsTheFingerWent() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("slowDragPhoto", Color.YELLOW));
        TimeLineView timeline = activity.timeLineView;
        float y = timeline.rulerHeight / 2f;
        float from = timeline.getWidth() * 0.75f;
        float step = timeline.getPixelsPerFrame() * 0.4f;

        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= 50; i++) {
            touch(timeline, down, MotionEvent.ACTION_MOVE, from - i * step, y);
        }
        touch(timeline, down, MotionEvent.ACTION_UP, from - 50 * step, y);

        assertEquals(20, timeline.getCurrentFrame());
    }

    @Test
    public void motionPanelPreviewsTheClipsSpan() throws Exception {
        MarketCloudServer server = new MarketCloudServer();
        server.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("seekMotionPhoto", Color.CYAN));
            // the user scrolls the timeline on past the clip's start
            activity.timeLineView.scrollToFrame(40, true);
            Clip<?> clip = EditorTestSupport.tapFirstClip(activity).getClip();
            BottomMotionFragment panel = (BottomMotionFragment) EditorTestSupport.openPanel(activity, 2010);

            // what the panel's duration slider calls when the in motion's length is dragged
            panel.applyMotion(panel.inMotion);
            ShadowLooper.idleMainLooper();

            assertEquals(clip.getPosition(), PlaybackController.getInstance().getCurrentPosition());
            assertEquals(clip.getPosition() + clip.getTrimLength() - 1, PlaybackController.getInstance().player.playEndTime);
        } finally {
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
            server.stop();
        }
    }

    private static void touch(View timeline, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        timeline.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
