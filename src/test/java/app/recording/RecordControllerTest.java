/*
 * Runs voice-over recording end to end in a Robolectric editor opened on a photo. Recording starts
 * when the music-menu panel is opened and stops when the same menu item is clicked again.
 * Robolectric cannot read the WAV file, so the media extractor is stubbed with the file's length
 * before the stop. The first test then searches the current data source for the clip whose path is
 * the saved file, and the second compares the recording clip's track level with a song's.
 */
package app.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.media.MediaFormat;

import com.cydalin.mid.base.Clip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import app.config.StoragePaths;
import app.media3.EditorManager;
import app.ui.base2.AppContext;

/**
 * Voice-over: the record button of the editor's music menu starts recording and, pressed
 * again, saves it as Record_01.wav of the project, an audio clip (material type 3) of its length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordControllerTest {

    @Test
    public void voiceOverRecordedFromTheMusicMenuBecomesAnAudioClip() throws Exception {
        // The permission is granted before the panel opens, because recording is already running
        // as soon as openPanel returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("porch", Color.YELLOW));
        // The three menu ids are opened in order, and the last one, 2106, is clicked again below
        // to stop.
        EditorTestSupport.openPanel(editor, 1002, 2105, 2106);
        assertTrue(editor.recordController.isRecording());
        // Robolectric reads no WAV: the extractor is told the recording's length (1 s).
        MediaFormat wav = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
        // KEY_DURATION is in microseconds: 1,000,000 µs is 1 s, which gives a trim end of
        // frameRate - 1. At 30 fps, for example, that is frames 0 to 29.
        wav.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        // The track is keyed by the recorder's output file path, the same file that is read when
        // recording stops.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(editor.recordController.recorder.getOutputFile().getAbsolutePath()), wav, new byte[0]);
        // Lets recording run briefly before it is stopped; idleMainLooper then runs the tasks
        // posted to the main thread.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        editor.onMenuClick(EditorTestSupport.menu(editor, 2106));
        ShadowLooper.idleMainLooper();

        // The saved file is Record_01.wav under the recordings directory, in a folder named by the
        // project id; 01 is the first free number, as RecordFileUtilsTest shows.
        File saved = new File(StoragePaths.getRecordingsDir(), editor.project.getProjectId() + "/Record_01.wav");
        Clip voice = null;
        // This is a linear scan, and if several clips had this path the last one would win.
        for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (saved.getAbsolutePath().equals(clip.getPath())) {
                voice = clip;
            }
        }
        assertNotNull(voice);
        assertEquals(3, voice.getMaterialType());
        assertEquals(AppContext.getInstance().getFrameRate() - 1, voice.getTrimRange().mEnd);
        // 44 bytes is the WAV header's size, so the file holds at least a header.
        assertTrue(saved.length() >= 44);
        // The new voice clip also becomes the editor's current clip.
        assertEquals(voice.getMid(), editor.getClipId());
    }

    /** The voice-over, of open length while recorded, does not go onto the track of a song under the playhead. */
    @Test
    public void voiceOverDoesNotLandOnTheSongsTrack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("songtrack", Color.GREEN));
        // tapNewSong returns the song clip's id; selectClip(null) then deselects it so the panel
        // opens with nothing selected.
        Clip song = EditorManager.getEditManager().getClipById(EditorTestSupport.tapNewSong(editor, "songtrack"));
        editor.selectClip(null);
        EditorTestSupport.openPanel(editor, 1002, 2105, 2106);
        try {
            // recordController.clip is the clip that grows while recording; a different level
            // means it was placed on another track.
            assertNotEquals(song.getLevel(), editor.recordController.clip.getLevel());
        } finally {
            // Stopping in finally ends the recording even when the assertion fails.
            editor.recordController.stop(false);
        }
    }
}
