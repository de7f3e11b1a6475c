/*
 * Registers a Robolectric shadow AAC encoder whose codec turns each input buffer into one 200-byte
 * packet and records the MIME type it is configured with. AudioEncodeCore is started at 44.1 kHz
 * stereo, fed two 4096-byte PCM buffers and released. The listener collects each packet's pts. The
 * test checks that the encoder was configured as AAC and that packet timestamps follow the number
 * of PCM bytes fed.
 */
package app.audio3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.cydelor.codecsdk.base.param.EncodeParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioEncodeCoreTest {

    @Test
    public void encodesPcmAsAacPacketsTimedByTheBytesFed() throws Exception {
        List<String> configuredMimes = new ArrayList<>();
        // the host's AAC encoder: every PCM buffer becomes one 200-byte packet
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 512,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Moving the input to its limit marks the whole buffer as consumed.
                        in.position(in.limit());
                        out.put(new byte[200]);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        configuredMimes.add(format.getString(MediaFormat.KEY_MIME));
                    }
                }));
        AudioEncodeCore core = new AudioEncodeCore(RuntimeEnvironment.getApplication());
        List<Long> packetPts = new ArrayList<>();
        // Packets reach the listener while the core runs, so their timestamps are complete once
        // release returns, with no wait before the assertions.
        core.setListener((encodeCore, packet) -> packetPts.add(packet.getPts()));
        EncodeParam param = new EncodeParam();
        param.audio.sampleRate = 44100;
        param.audio.channels = 2;

        // start must succeed before encode, since it configures the encoder with these parameters.
        assertTrue(core.start(param));
        // 4096 bytes are 1024 stereo 16-bit samples: 23219 us at 44.1 kHz
        core.encode(new byte[4096]);
        core.encode(new byte[4096]);
        core.release();

        assertEquals(MediaFormat.MIMETYPE_AUDIO_AAC, configuredMimes.get(0));
        assertEquals(2, packetPts.size());
        assertEquals(0L, (long) packetPts.get(0));
        // 1024 × 1,000,000 / 44100 is 23219.95 µs, and the expected 23219 shows the value is
        // truncated rather than rounded. The first packet is at 0 because no bytes had been fed
        // before it.
        assertEquals(23219L, (long) packetPts.get(1));
    }
}
