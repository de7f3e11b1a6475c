/*
 * Two tests on ExportManager. The first writes a one-second silent WAV, adds it as an audio layer
 * to a 720×1280, 30 fps project, applies output settings and starts the layers. It then waits up
 * to three seconds for a requested frame to reach its callback. The second sets a 720×1280 target
 * and checks that createFrame(40, 1) holds the texture id the render config gives when rendering
 * frame 40. Each test destroys its manager in a finally block.
 */
package com.cydelor.slideplayersdk.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.recording.AudioRecorder;
import app.slide.SlideInfo;
import frame.buffer.ImageFrame;
import zendato.LayerId;

/**
 * The slide player's export manager (direct: nothing in the program creates it today): its audio
 * layers play once started, and a texture frame carries the rendered texture.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportManagerTest {

    @Test
    public void startedAudioLayersDeliverFrames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // nanoTime in the name keeps repeated runs from reusing one file.
        File wav = new File(context.getExternalFilesDir(null), "layer_" + System.nanoTime() + ".wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            // 2 * 44100 matches the byte count written next: 44100 zero 16-bit samples, one second
            // of silence at 44100 Hz.
            out.write(new AudioRecorder().buildWavHeader(1, 1, 44100, 16, 2 * 44100));
            out.write(new byte[2 * 44100]);
        }
        ExportManager manager = new ExportManager(context, (error, message) -> { });
        // The project JSON sets a 720×1280 frame at 30 fps.
        manager.project = new SlideInfo(context.getFilesDir().getPath(), "{\"w\":720,\"h\":1280,\"lifetime\":1000,\"fps\":30}");
        manager.addLayer(new LayerId(1, 5), wav.getPath());
        // Output settings are applied after the layer is added and before the layers start.
        manager.applyOutputSettings();
        CountDownLatch frames = new CountDownLatch(1);
        try {
            manager.startLayers();
            // The callback releases the latch, and the await below fails the test if no frame
            // arrives within 3 s.
            manager.requestFrame(frame -> frames.countDown());
            assertTrue("no audio frame came from the started layer", frames.await(3, TimeUnit.SECONDS));
        } finally {
            // Runs even when the wait fails, so the started layers are flushed and the manager
            // destroyed before the next test.
            manager.flushLayers();
            manager.destroy();
        }
    }

    @Test
    public void aTextureFrameCarriesTheRenderedTexture() {
        ExportManager manager = new ExportManager(RuntimeEnvironment.getApplication(), (error, message) -> { });
        manager.config.setTargetResolution(new Point(720, 1280));
        try {
            ImageFrame frame = manager.createFrame(40, 1);
            // Both sides refer to frame 40.
            assertEquals("the frame's texture", manager.getRenderConfig().render(40).textureId, frame.getTextureId());
        } finally {
            manager.destroy();
        }
    }
}
