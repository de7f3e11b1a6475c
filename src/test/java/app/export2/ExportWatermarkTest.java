package app.export2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.cydalin.jni.NativeExportClip;
import com.cydalin.mid.base.TimeRange;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.media3.EditorManager;
import app.user.ResourceStateManager2;

/**
 * J19 watermark: an export by a user who is not VIP puts the watermark over the whole timeline
 * (the engine's range of the project, at the export frame rate).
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
    }
}
