package app.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.cydalin.mid.utils.ClipDataUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Decode side: the timeline asks FrameCacheManager for the thumbnails of a clip; the
 * dispatcher's workers decode them from the file at the thumbnail width and put them in the clip
 * frame cache.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameCacheManagerTest {

    @After
    public void release() {
        FrameCacheManager.getInstance().release();
    }

    /** The frame the cache decoded for the file at that time, or null after five seconds. */
    static Bitmap awaitFrame(String path, long timeUs) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Bitmap b = ClipDataUtil.getBitmapFromCache(path, timeUs, false);
            if (b != null) {
                return b;
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void queriedFramesAreDecodedAtTheThumbnailWidth() throws Exception {
        String path = "/sdcard/DCIM/clip-a.mp4";
        ShadowMediaMetadataRetriever.addFrame(path, 0L, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));

        FrameCacheManager manager = FrameCacheManager.getInstance();
        manager.start3();
        manager.queryFrame(7, 64, path, new ArrayList<>(Arrays.asList(0L, 1_000_000L)), 1_000_000L, -1L);

        Bitmap first = awaitFrame(path, 0L);
        Bitmap second = awaitFrame(path, 1_000_000L);
        assertNotNull(first);
        assertNotNull(second);
        assertEquals(64, second.getWidth());
        assertEquals(36, second.getHeight());
    }

    @Test
    public void aFrameThatKeepsFailingShowsTheLastDecodedOne() throws Exception {
        String path = "/sdcard/DCIM/clip-b.mp4";
        ShadowMediaMetadataRetriever.addFrame(path, 0L, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));

        FrameCacheManager manager = FrameCacheManager.getInstance();
        manager.start3();
        manager.queryFrame(8, 64, path, new ArrayList<>(Arrays.asList(0L, 2_000_000L)), 1_000_000L, -1L);

        Bitmap decoded = awaitFrame(path, 0L);
        Bitmap substitute = awaitFrame(path, 2_000_000L);
        assertNotNull(substitute);
        assertSame(decoded, substitute);
    }

    /**
     * When the service is started afresh (the editor opened again) and a frame of a clip keeps
     * failing before any frame of it was decoded this time, the clip's first frame stands in.
     */
    @Test
    public void frameFailingBeforeAnyDecodeShowsTheClipsFirstFrame() throws Exception {
        String path = "/sdcard/DCIM/clip-restart.mp4";
        ShadowMediaMetadataRetriever.addFrame(path, 0L, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        FrameCacheManager manager = FrameCacheManager.getInstance();
        manager.start3();
        manager.queryFrame(21, 64, path, new ArrayList<>(Arrays.asList(0L)), 1_000_000L, -1L);
        Bitmap first = awaitFrame(path, 0L);
        assertNotNull(first);

        manager.release();
        manager.start3();
        manager.queryFrame(21, 64, path, new ArrayList<>(Arrays.asList(3_000_000L)), 1_000_000L, -1L);

        Bitmap substitute = awaitFrame(path, 3_000_000L);
        assertNotNull("the failing frame got nothing to show", substitute);
        assertSame(first, substitute);
    }
}
