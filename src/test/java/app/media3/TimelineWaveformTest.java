/*
 * Exercises WaveformCache through the editor timeline: a generated one-second WAV is inserted as a
 * sound clip, and drawing the timeline starts a background read of its waveform. The tests poll
 * the cache's memory map, or its pending map, until the read lands. The first test then waits for
 * the timeline to be invalidated, the second drops the memory copy and reads the waveform back
 * from disk through get2, and the third fills the memory cache until its oldest entry is pushed
 * out. Waits are sleeps bounded by loop counts, so a read that never lands fails an assertion
 * instead of hanging.
 */
package app.media3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.audio.MusicClipHelper;
import app.recording.AudioRecorder;

/**
 * Audio thumbnails: a sound clip on the timeline draws its waveform (WaveformCache, read
 * from the file off the main thread); the timeline redraws once the waveform is read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimelineWaveformTest {

    @Test
    public void timelineRedrawsWhenASoundClipsWaveformIsRead() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("dune", Color.YELLOW));
        // nanoTime makes the path unique per run, so no waveform cached under an earlier path is
        // found.
        File wav = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "voice_wave_" + System.nanoTime() + ".wav");
        // One second of 16-bit mono at 44100 Hz: 44100 samples of 2 bytes is 88200 bytes.
        ByteBuffer pcm = ByteBuffer.allocate(2 * 44100).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 44100; i++) {
            // The sawtooth climbs from 0 to 29700 every 100 samples, within the short range, so
            // the waveform has peaks that are not zero.
            pcm.putShort((short) (i % 100 * 300));
        }
        try (FileOutputStream out = new FileOutputStream(wav)) {
            // The header is sized for the 88200 data bytes that follow it.
            out.write(new AudioRecorder().buildWavHeader(1, 1, 44100, 16, pcm.capacity()));
            out.write(pcm.array());
        }
        assertNotNull(MusicClipHelper.insertAudioClip(wav.getPath(), "voice", 1000));
        // Runs the insert's posted main-thread work so the clip is on the timeline before it is
        // drawn.
        ShadowLooper.idleMainLooper();

        // Resets the flag so only a redraw requested after this draw counts.
        shadowOf(activity.timeLineView).clearWasInvalidated();
        // Drawing the timeline is what asks the cache for the clip's waveform.
        activity.timeLineView.draw(new Canvas(Bitmap.createBitmap(720, 430, Bitmap.Config.ARGB_8888)));
        List<Float> waveform = null;
        // Up to 200 polls of 10 ms, about two seconds, for the background read to reach the memory
        // cache.
        for (int i = 0; i < 200 && waveform == null; i++) {
            Thread.sleep(10);
            waveform = WaveformCache.getInstance().getFromMemory(wav.getPath());
        }
        assertNotNull("the drawn sound clip's waveform was not read", waveform);
        // The redraw comes through the main looper, so each poll idles it before checking the
        // flag, for about one second.
        for (int i = 0; i < 100 && !shadowOf(activity.timeLineView).wasInvalidated(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the timeline did not redraw with the waveform", shadowOf(activity.timeLineView).wasInvalidated());
    }

    /** A sound clip's waveform, once its memory copy is gone, is read back from the disk cache as it was stored. */
    @Test
    public void aSoundClipsWaveformIsReadBackFromDiskAsStored() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("dune", Color.YELLOW));
        File wav = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "voice_disk_" + System.nanoTime() + ".wav");
        ByteBuffer pcm = ByteBuffer.allocate(2 * 44100).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 44100; i++) {
            pcm.putShort((short) (i % 100 * 300));
        }
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(new AudioRecorder().buildWavHeader(1, 1, 44100, 16, pcm.capacity()));
            out.write(pcm.array());
        }
        assertNotNull(MusicClipHelper.insertAudioClip(wav.getPath(), "voice", 1000));
        ShadowLooper.idleMainLooper();
        activity.timeLineView.draw(new Canvas(Bitmap.createBitmap(720, 430, Bitmap.Config.ARGB_8888)));
        WaveformCache cache = WaveformCache.getInstance();
        boolean pending = true;
        for (int i = 0; i < 200 && pending; i++) {
            Thread.sleep(10);
            // The test takes the pending map's own monitor while reading it, so containsKey runs
            // under the same lock as the map's other users.
            synchronized (cache.pending) {
                pending = cache.pending.containsKey(wav.getPath());
            }
        }
        List<Float> waveform = cache.getFromMemory(wav.getPath());
        assertNotNull("the drawn sound clip's waveform was not read", waveform);

        // With the memory copy gone, get2 has to read the disk cache; equality shows that the
        // stored peaks come back unchanged.
        cache.memoryCache.remove(wav.getPath());
        assertEquals(waveform, cache.get2(wav.getPath()));
    }

    /** The memory copies of waveforms keep to the cache's 10 MB: 700 full waveforms (4000 peaks each) push out the first. */
    @Test
    public void manyWaveformsInMemoryPushOutTheOldest() {
        WaveformCache cache = WaveformCache.getInstance();
        try {
            for (int i = 0; i < 700; i++) {
                // 700 lists of 4000 peaks each, 2.8 million values in all.
                cache.putToMemory("many_waves_" + i, Collections.nCopies(4000, 0.5f));
            }
            assertTrue("the oldest waveform was kept past 10 MB", cache.getFromMemory("many_waves_0") == null);
        } finally {
            // The cache is a singleton shared with later tests, so every entry added here is
            // removed even if the assertion fails.
            for (int i = 0; i < 700; i++) {
                cache.memoryCache.remove("many_waves_" + i);
            }
        }
    }
}
