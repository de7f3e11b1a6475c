package app.export2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cydalin.jni.NativeExportClip;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.TimeRange;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;

import app.media3.EditorManager;
import app.ui.base2.AppContext;
import app.user.ResourceStateManager2;

/**
 * Watermark: an export by a user who is not VIP puts the watermark over the whole timeline
 * (the engine's range of the project, at the export frame rate), in a box of the picture's own
 * proportions, and closes with the logo clip; both files are copied from the shipped "logo" assets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExportWatermarkTest {

    @Test
    public void exportWithoutVipCarriesTheWatermarkOverTheWholeTimeline() throws Exception {
        MainActivity activity = EditorTestSupport.openExport(100000, EditorTestSupport.photo("lighthouse", Color.YELLOW));
        assertFalse(ResourceStateManager2.getInstance().isVip());
        activity.findViewById(R.id.btn_export).performClick();
        NativeExportClip exportClip = ExportManager.getInstance().exportClip;
        assertNotNull("export not started", exportClip);

        EditorTestSupport.awaitShare();
        assertNotNull("no watermark", exportClip.getWatermarkPath());
        assertTrue(exportClip.getWatermarkPath(), exportClip.getWatermarkPath().endsWith(ExportManager.getInstance().getWatermarkFileName()));
        TimeRange range = exportClip.getWatermarkRange();
        long lastFrame = EditorManager.getEditManager().getTimelineDuration() - 1;
        assertEquals(0, range.getStart());
        assertEquals(lastFrame * ExportManager.getInstance().frameRate / 30, range.getEnd());

        String watermark = exportClip.getWatermarkPath();
        assertTrue("no watermark file " + watermark, new File(watermark).isFile());
        BitmapFactory.Options picture = new BitmapFactory.Options();
        picture.inJustDecodeBounds = true;
        // Read from a stream: Robolectric's legacy decodeFile gives a missing file a 100x100 size.
        try (FileInputStream in = new FileInputStream(watermark)) {
            BitmapFactory.decodeStream(in, null, picture);
        }
        RectF box = exportClip.getWatermarkRect();
        ExportManager export = ExportManager.getInstance();
        assertEquals("box height for a " + picture.outWidth + "x" + picture.outHeight + " picture",
                box.width * picture.outHeight / picture.outWidth * export.width / export.height, box.height, 1e-9);
        File logo = new File(AppContext.getInstance().getResourceDir(), "logo.mp4");
        assertTrue("no logo clip file " + logo, logo.isFile());
    }
}
