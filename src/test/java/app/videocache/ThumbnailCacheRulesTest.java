package app.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.cydalin.mid.utils.ClipDataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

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

    /**
     * The cover frame asked for with the first clip is decoded at the video's size; a file that ends
     * with the "AMP4" footer box keeps only the top half of it.
     */
    @Test
    public void coverOfAFileWithTheFooterKeepsItsTopHalf() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "packed-alpha.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[128]);
            out.write(ThumbnailCacheHandler.footerMagic);
        }
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(path), 500_000L, 320, 360,
                Bitmap.createBitmap(320, 360, Bitmap.Config.ARGB_8888));

        FrameCacheManager manager = FrameCacheManager.getInstance();
        manager.start3();
        manager.queryFrame(22, 64, path, new ArrayList<>(), 1_000_000L, 500_000L);

        Bitmap cover = awaitFrame(path, Integer.MIN_VALUE);
        assertNotNull("no cover decoded", cover);
        assertEquals(320, cover.getWidth());
        assertEquals(180, cover.getHeight());
    }
}
