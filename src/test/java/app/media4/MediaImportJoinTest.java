/*
 * Drives picked media through the editor's import and checks what the photo converter and the
 * video transcoder put on the timeline. Each test writes or registers its source media, opens the
 * editor on it, and waits with MediaImporterTranscodeTest.awaitClipOf, which polls for a clip
 * whose original path is the picked file. Photos are real PNGs in native graphics mode, so their
 * width and pixels can be decoded back. The video's only track is supplied through Robolectric's
 * extractor shadow.
 */
package app.media4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * The import's joins with the photo converter and the video transcoder (MediaImporter ->
 * Converter / Transcoder), driven as the editor imports the picked media of a new project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaImportJoinTest {

    /** A photo wider than the limit is converted, and the timeline gets the copy once the conversions end. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widePickedPhotoIsConvertedBeforeItGoesOnTheTimeline() throws Exception {
        // A unique name keeps any copy converted in an earlier run under this path out of the
        // result.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "panorama_" + System.nanoTime() + ".png");
        // 2400 pixels wide, above the limit; the copy is expected at 1920 wide.
        Bitmap bitmap = Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditorTestSupport.openOn(EditorTestSupport.picked(file));
        // awaitClipOf matches on the original path, so it finds the clip even though its own path
        // is the converted copy.
        MediaClip clip = MediaImporterTranscodeTest.awaitClipOf(file.getPath());

        assertNotNull("the converted photo is not on the timeline", clip);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the size of the copy without decoding its pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(clip.getPath(), bounds);
        assertEquals(1920, bounds.outWidth);
    }

    /**
     * Two wide photos of one file name from different folders, picked one after the other, are
     * each converted: the second gets its own copy, not the first one's.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widePhotosOfOneNameFromTwoFoldersAreEachConverted() throws Exception {
        // One file name in both folders; nanoTime keeps it unique across runs.
        String name = "beach_" + System.nanoTime() + ".png";
        File red = widePhoto(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "trip"), name, Color.RED);
        File blue = widePhoto(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "holiday"), name, Color.BLUE);

        EditorTestSupport.openOn(EditorTestSupport.picked(red));
        // The first import ends before the second starts, so the red copy already exists when the
        // blue photo is converted; a copy keyed only by file name would then be the red one.
        assertNotNull("the first photo is not on the timeline", MediaImporterTranscodeTest.awaitClipOf(red.getPath()));
        EditorTestSupport.openOn(EditorTestSupport.picked(blue));
        MediaClip clip = MediaImporterTranscodeTest.awaitClipOf(blue.getPath());

        assertNotNull("the second photo is not on the timeline", clip);
        // Each photo is filled with one color, so the top-left pixel being more blue than red
        // shows the blue photo's own copy.
        int pixel = BitmapFactory.decodeFile(clip.getPath()).getPixel(0, 0);
        assertTrue("the second photo shows the first one's picture", Color.blue(pixel) > Color.red(pixel));
    }

    private static File widePhoto(File folder, String name, int color) throws Exception {
        // Creates the trip or holiday subfolder before the file is written into it.
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888);
        // Fills the whole bitmap, so any pixel tells which photo a copy came from.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A large video whose file name holds a '#' is transcoded from that very file. */
    @Test
    public void largeVideoWithAHashInItsNameIsTranscoded() throws Exception {
        // In a URI a '#' starts a fragment, so the name checks that the importer reads the file
        // itself and does not lose the rest of the path.
        MediaResourceInfo picked = EditorTestSupport.video("trip #2");
        // The picked path is kept to compare with the clip's path after the import.
        String pickedPath = picked.path;
        // 2560 by 1440 is large on both sides, so the import transcodes it.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 2560, 1440);
        format.setLong(MediaFormat.KEY_DURATION, 3000000L);
        // The extractor shadow serves this format and 4096 bytes of sample data for the picked
        // path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(picked.path), format, new byte[4096]);

        EditorTestSupport.openOn(picked);
        MediaClip clip = MediaImporterTranscodeTest.awaitClipOf(pickedPath);

        assertNotNull("the picked video is not on the timeline", clip);
        // A different path with content that is not empty shows that the clip plays a transcoded
        // copy.
        assertNotEquals(pickedPath, clip.getPath());
        assertNotEquals(0, new File(clip.getPath()).length());
    }
}
