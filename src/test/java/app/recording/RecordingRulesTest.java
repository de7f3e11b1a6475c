/*
 * Tests two outcomes of stopping a recording. The first drives the editor: it starts recording
 * from the music-menu panel, stubs the extractor with a 300 ms length and stops, then checks that
 * the clip, the saved file and the toast behave as a too-short recording should. The second uses
 * WavFileRecorder alone, with a stubbed microphone source that feeds a known byte pattern, and
 * then reads the finished file back field by field.
 */
package app.recording;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.media.MediaFormat;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.config.StoragePaths;
import app.media3.EditorManager;
import app.ui.base2.AppContext;

/** Voice-over: what becomes of a recording when it is stopped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordingRulesTest {

    /** RecordController.updateClip2: a recording under 500 ms is dropped, its growing clip removed, with a toast. */
    @Test
    public void aRecordingUnderHalfASecondIsDroppedWithItsClip() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity editor = EditorTestSupport.openOn(EditorTestSupport.photo("hallway", Color.GRAY));
        EditorTestSupport.openPanel(editor, 1002, 2105, 2106);
        assertTrue(editor.recordController.isRecording());
        // The growing clip's id is kept so that its removal can be checked after the stop.
        int mid = editor.recordController.clip.getMid();
        assertNotNull(EditorManager.getEditManager().getClipById(mid));
        MediaFormat wav = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
        // 300,000 µs is 300 ms, under the 500 ms minimum, so the stop drops the recording.
        wav.setLong(MediaFormat.KEY_DURATION, 300_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(editor.recordController.recorder.getOutputFile().getAbsolutePath()), wav, new byte[0]);

        // Clicking menu 2106 again stops recording; idling the main looper runs the stop's
        // handling.
        editor.onMenuClick(EditorTestSupport.menu(editor, 2106));
        ShadowLooper.idleMainLooper();

        assertFalse(editor.recordController.isRecording());
        assertNull(EditorManager.getEditManager().getClipById(mid));
        assertEquals(editor.getString(R.string.audio_record_len_too_short), ShadowToast.getTextOfLatestToast());
        // Nothing is saved under the first record name when the recording is dropped.
        assertFalse(new File(StoragePaths.getRecordingsDir(), editor.project.getProjectId() + "/Record_01.wav").exists());
    }

    /**
     * WavFileRecorder: the recorded samples follow a 44-byte RIFF/WAVE header that release fills in
     * with the format recorded (44.1 kHz, mono, 16 bit) and the samples' length.
     */
    @Test
    public void releaseWritesTheWavHeaderOfTheRecordedSamples() throws Exception {
        // No editor is opened in this test, so AppContext is set up here directly.
        AppContext.init(RuntimeEnvironment.getApplication());
        // A known pattern (i * 7 + 1, wrapped to a byte) lets the file's tail be compared byte for
        // byte.
        byte[] samples = new byte[1000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (i * 7 + 1);
        }
        // The microphone gives these samples in two reads, then nothing more.
        AtomicInteger given = new AtomicInteger();
        // Each read gives at most 600 bytes: first 600, then 400, then 0 once all 1000 are given.
        // The count is an AtomicInteger because the reads run while the test thread sleeps below.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
                int from = given.get();
                int n = Math.min(Math.min(size, 600), samples.length - from);
                System.arraycopy(samples, from, audioData, offset, n);
                given.addAndGet(n);
                return n;
            }
        });
        try {
            File temp = RecordFileUtils.createTempRecordFile();
            temp.getParentFile().mkdirs();
            WavFileRecorder recorder = new WavFileRecorder();
            recorder.setOutput(temp, true);
            assertTrue(recorder.initialize());
            assertTrue(recorder.startRecording());
            // Polls for up to 500 × 10 ms = 5 s until the file holds 44 + 1000 bytes; stopping
            // earlier could cut samples off.
            for (int i = 0; i < 500 && temp.length() < 44 + samples.length; i++) {
                Thread.sleep(10);
            }
            // Stop comes before release, so the sizes that release writes count every sample read.
            recorder.stopRecording();
            recorder.release();

            byte[] file = Files.readAllBytes(temp.toPath());
            assertEquals(44 + samples.length, file.length);
            ByteBuffer header = ByteBuffer.wrap(file, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(file, 0, 4, StandardCharsets.US_ASCII));
            // The RIFF size is the file length minus 8: 36 + 1000 = 1036.
            assertEquals(36 + samples.length, header.getInt(4));
            assertEquals("WAVEfmt ", new String(file, 8, 8, StandardCharsets.US_ASCII));
            // The fmt chunk size is 16, the format code is 1 (PCM) and there is 1 channel.
            assertEquals(16, header.getInt(16));
            assertEquals(1, header.getShort(20));
            assertEquals(1, header.getShort(22));
            assertEquals(44100, header.getInt(24));
            // Byte rate = 44100 samples/s × 1 channel × 2 bytes = 88200; block align is 2 bytes
            // and there are 16 bits per sample.
            assertEquals(44100 * 2, header.getInt(28));
            assertEquals(2, header.getShort(32));
            assertEquals(16, header.getShort(34));
            assertEquals("data", new String(file, 36, 4, StandardCharsets.US_ASCII));
            // The data chunk's size is 1000, and the samples follow the header unchanged.
            assertEquals(samples.length, header.getInt(40));
            assertArrayEquals(samples, Arrays.copyOfRange(file, 44, file.length));
        } finally {
            // The stub source is cleared in finally so it cannot reach other tests.
            ShadowAudioRecord.clearSource();
        }
    }
}
