/*
 * Drives the extract page with a picked video that has no sound. The media extractor is given only
 * an AVC video track for the video's path. The extract button launches the picker, and the
 * picker's result is handed back to the music library. The test polls the main looper until a
 * CommonTipDialog shows the extract-failed text. It then checks that the page kept its row count
 * and that no new *_audio.mp3 appeared in the extract folder compared with the snapshot taken
 * beforehand.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicActivity;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import app.config.StoragePaths;
import ui.dialog.CommonTipDialog;

/** Extract: the music library's extract page on a picked video that has no sound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExtractPageRulesTest {

    /**
     * AudioExtractor.extractAudio finds no audio track, writes nothing and reports the failure;
     * RalleRexFragment's onError shows it in a tip dialog and adds no row.
     */
    @Test
    public void aVideoWithoutSoundGivesTheFailureTipAndNoRow() throws Exception {
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("silent-quay", Color.GRAY));
        MediaResourceInfo video = EditorTestSupport.video("silent_walk");
        MediaFormat picture = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        picture.setLong(MediaFormat.KEY_DURATION, 3000000L);
        // With only a video track registered for this path, the extractor offers the extraction no
        // audio track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), picture, new byte[256]);
        File extractDir = new File(StoragePaths.getAudioExtractPath());
        extractDir.mkdirs();
        // Names already in the folder, so files left by earlier tests are not taken for output of
        // this extraction.
        Set<String> before = new HashSet<>(Arrays.asList(extractDir.list()));

        MusicActivity music = RalleRexFragmentTest.openMusicLibrary(editor);
        RalleRexFragment page = RalleRexFragmentTest.openExtractPage(music);
        // Row count before extracting, compared at the end.
        int rows = page.resources.size();
        page.extractButton.performClick();
        Intent pick = shadowOf(music).getNextStartedActivity();
        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class, pick).setup().get();
        picker.returnResult(video);
        // Hands the picker's result code and intent to the music activity as if the picker had
        // finished.
        shadowOf(music).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Dialog tip = null;
        // The failure arrives asynchronously, so the test runs up to 250 rounds of a 20 ms sleep
        // plus a main-looper idle, about 5 seconds, until the latest dialog is the tip.
        for (int i = 0; i < 250 && !(tip instanceof CommonTipDialog); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            tip = ShadowDialog.getLatestDialog();
        }
        assertTrue(tip instanceof CommonTipDialog);
        assertTrue(tip.isShowing());
        assertEquals(music.getString(R.string.extract_audio_failed_tips),
                ((CommonTipDialog) tip).messageView.getText().toString());
        assertEquals(rows, page.resources.size());
        for (String name : extractDir.list()) {
            // A name counts only if it matches the extract output pattern and was absent from the
            // snapshot.
            assertFalse(name, name.endsWith("_audio.mp3") && !before.contains(name));
        }
    }
}
