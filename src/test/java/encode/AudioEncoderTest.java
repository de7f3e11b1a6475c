/*
 * Registers an AAC encoder in Robolectric's codec list so AudioEncoder can create one, and starts
 * it with a listener that ignores every callback. It feeds one buffer and waits for the input
 * queue to drain. stopEncoder then runs on its own thread, joined for at most five seconds, so a
 * stop that blocks shows up as a failed assert instead of a hung test. The encoder's handler
 * thread must have ended as well.
 */
package encode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class AudioEncoderTest {

    @Test
    public void stopEncoderReturnsWhileTheCodecWaitsForMoreInput() throws Exception {
        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        // The codec's name and capabilities declare an encoder for the AAC mime type that
        // AudioEncoder asks for below.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true).build())
                .build());
        AudioEncoder encoder = new AudioEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new MediaEncoder.EncoderListener() {
            @Override
            public void onMediaOutputFormatChanged(MediaEncoder e, MediaFormat outputFormat) {
            }

            @Override
            public void onMediaEncoded(MediaEncoder e, MediaCodec.BufferInfo bufferInfo, ByteBuffer data) {
            }

            @Override
            public void onMediaEndOfStream(MediaEncoder e) {
            }

            @Override
            public void onError(MediaEncoder e, MediaCodec.CodecException codecException) {
            }
        });
        encoder.start();
        // one chunk of silence, smaller than the codec's input buffer: the fill loop takes it and
        // waits for more, as end of input is never signalled
        encoder.feedInput(ByteBuffer.wrap(new byte[1024]), 0);
        long deadline = System.currentTimeMillis() + 5000;
        // Polls for up to 5 seconds; an empty queue means the fill loop has taken the chunk.
        while (!encoder.inputQueue.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(1);
        }
        assertTrue(encoder.inputQueue.isEmpty());

        Thread stopper = new Thread(encoder::stopEncoder);
        stopper.start();
        stopper.join(5000);

        assertFalse("stopEncoder still waits for the encoder's handler thread", stopper.isAlive());
        assertFalse(encoder.handlerThread.isAlive());
    }
}
