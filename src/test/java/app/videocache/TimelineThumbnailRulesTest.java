package app.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.utils.ClipDataUtil;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.timeline.view.ClipContentRenderer;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.playback.PlaybackController;
import render2.RenderManager;

/**
 * Rules of the thumbnail path of the timeline: the timeline draws a video clip's frames at its
 * zoom and asks the frame cache for the missing ones (once the player's renderer is ready); the
 * cache takes one query per clip at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimelineThumbnailRulesTest {

    @After
    public void release() {
        FrameCacheManager.getInstance().release();
        // the renderer-ready state goes with the player's stop, as when the editor closes
        PlaybackController.getInstance().stop();
    }

    /**
     * Scrolled into a video clip, the timeline draws the clip's frames at its zoom: the frames not
     * yet cached are decoded at the tile size (the track height), and the timeline redraws when
     * they are in. The timeline used to hand the renderers a tile size of 0 (the draw threw
     * ArithmeticException) and was not told of decoded frames.
     */
    @Test
    public void scrolledTimelineDecodesTheVisibleFramesAtTheTileSize() throws Exception {
        MediaResourceInfo picked = EditorTestSupport.video("reef_timeline");
        MainActivity activity = EditorTestSupport.openOn(picked);
        Clip clip = activity.timeLineView.getTrackViews().get(50).getClipViews().get(0).getClip();
        for (int frame = 0; frame <= clip.getLength() + 1; frame++) {
            ShadowMediaMetadataRetriever.addFrame(picked.path, FrameTimeCalculator.toSourceTimeUs(clip, frame),
                    Bitmap.createBitmap(96, 54, Bitmap.Config.ARGB_8888));
        }
        // the preview surface comes up (the editor loads the project into the player), and the
        // player reports its renderer ready (status 100)
        RenderManager.getInstance().notifySurfaceEvent(0, 720, 405);
        for (int i = 0; i < 200 && !PlaybackController.getInstance().isFinished(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }

        activity.timeLineView.scrollToFrame(10, true);
        ShadowLooper.idleMainLooper();
        shadowOf(activity.timeLineView).clearWasInvalidated();
        activity.timeLineView.draw(new Canvas(Bitmap.createBitmap(720, 430, Bitmap.Config.ARGB_8888)));

        ClipContentRenderer renderer = (ClipContentRenderer) activity.timeLineView.getTrackViews().get(50).getClipViews().get(0);
        assertFalse("the timeline asked for no frame", renderer.pendingFrameTimes.isEmpty());
        for (long timeUs : renderer.pendingFrameTimes) {
            Bitmap frame = FrameCacheManagerTest.awaitFrame(picked.path, timeUs);
            assertNotNull("frame at " + timeUs + " not decoded", frame);
            assertEquals(activity.timeLineView.trackHeight, frame.getWidth());
        }
        for (int i = 0; i < 100 && !shadowOf(activity.timeLineView).wasInvalidated(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the timeline did not redraw with the decoded frames", shadowOf(activity.timeLineView).wasInvalidated());
    }

    /**
     * FrameCacheManager.queryFrame passes one query per file and clip within 50 ms: a second query
     * of the same clip right after the first is dropped, one of another clip of the file is not.
     */
    @Test
    public void aRepeatedQueryOfTheSameClipIsDroppedForFiftyMilliseconds() throws Exception {
        String path = "/sdcard/DCIM/clip-throttle.mp4";
        for (long t = 0; t <= 2_000_000L; t += 1_000_000L) {
            ShadowMediaMetadataRetriever.addFrame(path, t, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        }
        FrameCacheManager manager = FrameCacheManager.getInstance();
        manager.release();
        manager.start3();
        manager.queryFrame(41, 64, path, new ArrayList<>(Arrays.asList(0L)), 1_000_000L, -1L);
        manager.queryFrame(41, 64, path, new ArrayList<>(Arrays.asList(1_000_000L)), 1_000_000L, -1L);
        manager.queryFrame(42, 64, path, new ArrayList<>(Arrays.asList(2_000_000L)), 1_000_000L, -1L);

        assertNotNull(FrameCacheManagerTest.awaitFrame(path, 0L));
        assertNotNull("another clip of the file was held back", FrameCacheManagerTest.awaitFrame(path, 2_000_000L));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull("the repeated query was decoded", ClipDataUtil.getBitmapFromCache(path, 1_000_000L, false));
    }

    /**
     * A clip's queue of frames to decode holds 10 (TimelineFrameCache.queueFrames): of a longer
     * query the latest 10 are decoded, the earlier ones are left for the next query.
     */
    @Test
    public void ofALongQueryTheLatestTenFramesAreDecoded() throws Exception {
        String path = "/sdcard/DCIM/clip-long-query.mp4";
        ArrayList<Long> times = new ArrayList<>();
        for (long t = 0; t < 12; t++) {
            ShadowMediaMetadataRetriever.addFrame(path, t * 1_000_000L, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
            times.add(t * 1_000_000L);
        }
        FrameCacheManager manager = FrameCacheManager.getInstance();
        manager.release();
        manager.start3();
        manager.queryFrame(51, 64, path, times, 1_000_000L, -1L);

        for (long t = 2; t < 12; t++) {
            assertNotNull("frame " + t + " of the latest 10 not decoded", FrameCacheManagerTest.awaitFrame(path, t * 1_000_000L));
        }
        Thread.sleep(300);
        assertNull(ClipDataUtil.getBitmapFromCache(path, 0L, false));
        assertNull(ClipDataUtil.getBitmapFromCache(path, 1_000_000L, false));
    }

    /**
     * A clip's worker that has decoded its frames leaves the clip's task (TimelineFrameCache.workers)
     * on the cache's thread, which walks that list: it left it on its own thread, where the walk
     * could meet the list mid-change (the cache's thread died of a NullPointerException).
     */
    @Test
    public void aFinishedWorkerLeavesItsTaskOnTheCachesThread() throws Exception {
        CountDownLatch queued = new CountDownLatch(1);
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        String path = "/sdcard/DCIM/clip-worker-ends.mp4";
        ShadowMediaMetadataRetriever.addFrame(path, 0L, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        FrameCacheManager manager = FrameCacheManager.getInstance();
        manager.start3();
        // the cache's thread takes the query once a hold is queued behind it, and is then held
        // busy (as in a walk) from the moment it has started the clip's worker
        ThumbnailCacheHandler cache = manager.dispatcher.handler;
        cache.post(() -> await(queued));
        manager.queryFrame(61, 64, path, new ArrayList<>(Arrays.asList(0L)), 1_000_000L, -1L);
        cache.post(() -> {
            held.countDown();
            await(done);
        });
        queued.countDown();
        try {
            assertTrue(held.await(30, TimeUnit.SECONDS));
            ArrayList<?> workers = cache.tasks.get(path + 61).workers;
            assertEquals(1, workers.size());
            // the worker decodes the frame and ends (its pool thread is idle again)
            ThreadPoolExecutor pool = VideoFramePool.getInstance().executor;
            for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
                    && (ClipDataUtil.getBitmapFromCache(path, 0L, false) == null || pool.getActiveCount() > 0); ) {
                Thread.sleep(10);
            }
            assertEquals(0, pool.getActiveCount());
            assertEquals("the worker left the list off the cache's thread", 1, workers.size());
        } finally {
            done.countDown();
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
