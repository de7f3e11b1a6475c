/*
 * Runs the editor's export through its export button under Robolectric and checks what the
 * ExportManager singleton holds once the export reaches the share step. Each test opens the export
 * settings with EditorTestSupport.openExport, may change the media or settings, clicks export and
 * waits with awaitShare before asserting. The first test reads the frame rate the manager settled
 * on. The second reads the native export clip's map from the path the timeline plays to the path
 * the user picked.
 */
package app.export2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.media.MediaFormat;

import com.cydalin.jni.NativeExportClip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import app.media4.MediaImporter;
import app.media4.MediaImporterTranscodeTest;

/**
 * Rules of the export encoding the editor sets up (EditPresenter.chooseFrameRate,
 * ExportManager.replaceOriginalMediaPaths), driven through the editor's export button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExportEncodeRulesTest {

    /** A project of stills (at least twice as many as videos) exports at 25 fps whatever rate is picked. */
    @Test
    public void stillsExportAt25FpsWhateverIsPicked() throws Exception {
        // A single photo and no video, so the stills side of the frame-rate rule holds.
        MainActivity activity = EditorTestSupport.openExport(100000, EditorTestSupport.photo("orchard", Color.RED));
        ExportConfirmDialog settings = (ExportConfirmDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.EXPORT_SETTINGS_TAG);
        // A rate is picked in the export settings dialog before the export starts, and the test
        // still expects 25 below.
        settings.getView().findViewById(R.id.fl_exportsettings_frame24).performClick();
        activity.findViewById(R.id.btn_export).performClick();

        // The frame rate is read only after the export has run to the share step.
        EditorTestSupport.awaitShare();
        assertEquals(25, ExportManager.getInstance().frameRate);
    }

    /** A video transcoded at import (it plays the smaller copy) is exported from the picked original. */
    @Test
    public void transcodedVideoIsExportedFromThePickedOriginal() throws Exception {
        MediaResourceInfo picked = EditorTestSupport.video("canyon_4k");
        String pickedPath = picked.path;
        // The fake track's sides exceed MediaImporter.maxSide by 640 and 360, so the importer
        // treats the video as too large and plays a transcoded copy. KEY_DURATION is in
        // microseconds, so 3000000 is 3 s.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                MediaImporter.maxSide + 640, MediaImporter.maxSide + 360);
        format.setLong(MediaFormat.KEY_DURATION, 3000000L);
        // The 4096-byte buffer is the track's sample data, registered for the picked path only.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(pickedPath), format, new byte[4096]);

        MainActivity activity = EditorTestSupport.openExport(100000, picked);
        MediaClip clip = MediaImporterTranscodeTest.awaitClipOf(pickedPath);
        assertNotNull("the picked video is not on the timeline", clip);
        String playedPath = clip.getPath();
        // A different played path shows the timeline uses the transcoded copy, not the picked
        // file.
        assertNotEquals(pickedPath, playedPath);
        activity.findViewById(R.id.btn_export).performClick();
        // The clip is taken right after the click, so the object inspected after the share step is
        // the one this export started with.
        NativeExportClip exportClip = ExportManager.getInstance().exportClip;
        assertNotNull("export not started", exportClip);

        EditorTestSupport.awaitShare();
        // The played path must map back to the picked original.
        assertEquals(pickedPath, exportClip.getMediaPaths().get(playedPath));
    }
}
