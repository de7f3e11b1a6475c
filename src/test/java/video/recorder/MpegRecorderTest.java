/*
 * Tests drive a RecorderController that has an MpegRecorder as its engine, under Robolectric:
 * startRecord with a file path, some processFrame calls, stopRecord, then idling the main looper
 * before checking the listener. A normal run must write the file and report its path once. A start
 * that fails must leave the same controller able to record again, with only the new file reported.
 * A stop with no frames must report nothing.
 */
package video.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Camera video: the recorder controller records the camera frames into the chosen file and
 * reports that file when recording stops.
 */
@RunWith(RobolectricTestRunner.class)
public class MpegRecorderTest {

    /**
     * Records each path given to onVideoStop, in order, so tests can check both how many stops
     * were reported and which files.
     */
    private static final class Listener implements RecordListener {
        final List<String> stopped = new ArrayList<>();
        boolean called;

        /**
         * Progress is ignored; these tests check only the stop reports.
         */
        @Override
        public void onProcess(long duration) {
        }

        @Override
        public void onVideoStop(String fileName) {
            called = true;
            stopped.add(fileName);
        }
    }

    /**
     * Shared by two tests, so it must work both on a fresh controller and on one that already had
     * a failed start.
     */
    private static void recordsThreeFramesInto(RecorderController controller, File video, Listener listener) {
        controller.startRecord(video.getAbsolutePath());
        for (int i = 0; i < 3; i++) {
            controller.processFrame(1, 720, 1280);
        }
        controller.stopRecord();
        // Runs whatever is queued on Robolectric's main looper before the checks, so a stop report
        // delivered through it is counted.
        ShadowLooper.idleMainLooper();

        assertTrue(video.exists());
        // Exactly one report: in the second test the listener also saw the failed attempt, so this
        // proves that attempt reported nothing.
        assertEquals(1, listener.stopped.size());
        assertEquals(video.getAbsolutePath(), listener.stopped.get(0));
    }

    @Test
    public void recordsFramesAndReportsTheVideoFileOnStop() {
        Context context = RuntimeEnvironment.getApplication();
        File video = new File(context.getCacheDir(), "camera_test.mp4");
        // Removes any leftover from an earlier run, so the later exists() check proves this run
        // wrote the file.
        video.delete();
        Listener listener = new Listener();
        RecorderController controller = new RecorderController(context).setEngine(new MpegRecorder(context));
        controller.getEngineProxy().setListener(listener);

        recordsThreeFramesInto(controller, video, listener);
    }

    @Test
    public void recordingAgainAfterAFailedStartReportsTheNewVideoFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first file cannot be made (its folder is a plain file), so the recorder's start fails.
        File notAFolder = new File(context.getCacheDir(), "not_a_folder");
        notAFolder.delete();
        // createNewFile gives true only when it makes the file, which the delete just above allows
        // on every run.
        assertTrue(notAFolder.createNewFile());
        File video = new File(context.getCacheDir(), "camera_again.mp4");
        video.delete();
        Listener listener = new Listener();
        RecorderController controller = new RecorderController(context).setEngine(new MpegRecorder(context));
        controller.getEngineProxy().setListener(listener);

        controller.startRecord(new File(notAFolder, "failed.mp4").getAbsolutePath());
        controller.processFrame(1, 720, 1280);
        controller.stopRecord();
        ShadowLooper.idleMainLooper();

        recordsThreeFramesInto(controller, video, listener);
    }

    @Test
    public void stopWithoutAnyFrameReportsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        Listener listener = new Listener();
        RecorderController controller = new RecorderController(context).setEngine(new MpegRecorder(context));
        controller.getEngineProxy().setListener(listener);

        controller.startRecord(new File(context.getCacheDir(), "never.mp4").getAbsolutePath());
        controller.stopRecord();
        ShadowLooper.idleMainLooper();

        // No frame reached the recorder, so no recorder was made and no file is reported.
        assertTrue(listener.stopped.isEmpty());
    }
}
