/*
 * Two Robolectric tests reverse the first clip of a faked 3-second AVC video and cancel the
 * reversing dialog, once with its cancel button and once with back. Each test polls, idling the
 * main looper between short sleeps, until the export manager and any thread named nle-export have
 * stopped. It then checks that the dialog is gone, no export is running, the clip still plays the
 * source file and the export button opens the export settings fragment. The helpers register the
 * fake track with ShadowMediaExtractor before the editor opens, click the menu entry and take
 * Robolectric's latest dialog.
 */
package clip.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.media.MediaFormat;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import app.config.StoragePaths;
import app.export2.ExportManager;
import app.media3.EditorManager;
import app.util3.HashUtils;

/**
 * Cancel: cancelling the running export of a reverse (ExportManager.cancelExport) leaves no
 * file, the clip as it was, and the editor free to export again; back while reversing cancels too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReverseCancelTest {

    @Test
    public void cancelOfTheRunningExportLeavesNoFileAndTheEditorCanExportAgain() throws Exception {
        MediaResourceInfo video = EditorTestSupport.video("reverse-cancel");
        MainActivity activity = openOn(video);
        // The clip's mid is kept so the clip can be looked up again after the cancel and its path
        // compared.
        int clipId = EditorTestSupport.tapFirstClip(activity).getClip().getMid();

        Dialog dialog = reverse(activity);
        dialog.findViewById(R.id.tv_reverse_cancel).performClick();

        // At most 500 rounds of 10 ms, about 5 s; the loop ends once the export manager is no
        // longer ready and no nle-export thread is left, and idling the main looper each round
        // lets work posted to it run.
        for (int i = 0; i < 500 && (ExportManager.getInstance().isReady() || exportThreadAlive()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(dialog.isShowing());
        assertFalse(ExportManager.getInstance().isExporting());
        assertFalse("export not ended", exportThreadAlive());
        // Neither the temporary file nor the md5-named output may be left in the reverse directory
        // after the cancel.
        assertFalse(new File(StoragePaths.getReverseDir(), "temp").exists());
        assertFalse(new File(StoragePaths.getReverseDir(), HashUtils.md5(video.path) + ".mp4").exists());
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        // The clip still has the picked video's path, so it was not swapped for a reversed file.
        assertEquals(video.path, clip.getPath());

        // The editor's export is free again: its settings open.
        activity.findViewById(R.id.btn_export).performClick();
        // The fragment transaction started by the click only shows up after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.EXPORT_SETTINGS_TAG));
    }

    /** Back (or a tap outside) while reversing cancels the reverse as its cancel button does. */
    @Test
    public void backWhileReversingEndsTheExportAndTheEditorCanExportAgain() throws Exception {
        MediaResourceInfo video = EditorTestSupport.video("reverse-back");
        MainActivity activity = openOn(video);
        int clipId = EditorTestSupport.tapFirstClip(activity).getClip().getMid();

        Dialog dialog = reverse(activity);
        dialog.onBackPressed();

        // Here the wait is on isExporting instead of isReady, with the same 500 by 10 ms bound.
        for (int i = 0; i < 500 && (ExportManager.getInstance().isExporting() || exportThreadAlive()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(dialog.isShowing());
        assertFalse(ExportManager.getInstance().isExporting());
        assertEquals(video.path, EditorManager.getEditManager().getClipById(clipId).getPath());
        activity.findViewById(R.id.btn_export).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.EXPORT_SETTINGS_TAG));
    }

    /** The editor on this video, which the extractor reads as a 3-second AVC track. */
    private static MainActivity openOn(MediaResourceInfo video) throws Exception {
        // The fake track is keyed by the video's path and added before the editor opens it; the
        // duration is 3,000,000 microseconds, that is 3 s, with a 4096-byte sample buffer.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 3000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), format, new byte[4096]);
        return EditorTestSupport.openOn(video);
    }

    /** Reverse (2008) on the selected clip: gives the reversing dialog. */
    private static Dialog reverse(MainActivity activity) {
        activity.onMenuClick(EditorTestSupport.menu(activity, 2008));
        // Takes the dialog Robolectric last saw shown, so the menu click has to show the reversing
        // dialog before this returns.
        return ShadowDialog.getLatestDialog();
    }

    private static boolean exportThreadAlive() {
        // Scans every thread the JVM reports and matches by name and liveness.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("nle-export".equals(thread.getName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
