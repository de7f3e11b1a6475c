package app.export2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;

import com.cydalin.jni.NativeExportClip;
import com.cydalin.mid.base.TimeRange;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.homepage.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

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
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("lighthouse", Color.YELLOW));
        assertFalse(ResourceStateManager2.getInstance().isVip());

        activity.findViewById(R.id.btn_export).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_export).performClick();
        NativeExportClip exportClip = ExportManager.getInstance().exportClip;
        assertNotNull("export not started", exportClip);

        Intent share = null;
        for (int i = 0; i < 1500 && share == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && ShareActivity.class.getName().equals(next.getComponent().getClassName())) {
                share = next;
            }
        }
        assertNotNull("export did not finish", share);
        assertNotNull("no watermark", exportClip.getWatermarkPath());
        assertTrue(exportClip.getWatermarkPath(), exportClip.getWatermarkPath().endsWith(ExportManager.getInstance().getWatermarkFileName()));
        TimeRange range = exportClip.getWatermarkRange();
        long lastFrame = EditorManager.getEditManager().getTimelineDuration() - 1;
        assertEquals(0, range.getStart());
        assertEquals(lastFrame * ExportManager.getInstance().frameRate / 30, range.getEnd());
    }
}
