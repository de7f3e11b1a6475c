package app.videocache;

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
 * J04 (decode side) rules of the timeline's thumbnail service (FrameCacheManager ->
 * ThumbnailCacheHandler -> ErrorFrameCache), queried as the timeline's clip views query it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheRulesTest {

    @After
    public void release() {
        FrameCacheManager.getInstance().release();
    }

    private static Bitmap awaitFrame(String path, long timeUs) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Bitmap b = ClipDataUtil.getBitmapFromCache(path, timeUs, false);
            if (b != null) {
                return b;
            }
            Thread.sleep(25);
        }
        return null;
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
