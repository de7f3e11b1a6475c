/*
 * Builds a VideoFrameReaderAuto on the application context and replaces its decoder with an
 * anonymous VideoDecoder2. The fake decoder's open and seek do nothing, and decodeFrame always
 * returns a 64 by 32 external-texture frame with texture id 7. extractFrame(0) must then yield a
 * frame that has pixels.
 */
package app.codec2;

import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import frame.buffer.ImageFrame;
import media.codec.VideoDecoder2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoFrameReaderAutoTest {

    @Test
    public void readsBackADecodedTextureFrame() {
        VideoFrameReaderAuto reader = new VideoFrameReaderAuto(RuntimeEnvironment.getApplication(), 1, 3);
        reader.setLooping(true);
        // The video size is set to 64 by 32, the same as the frame the fake decoder returns.
        reader.videoInfo.width = 64;
        reader.videoInfo.height = 32;
        // a hardware decoder's frame: an external texture named by its texture id
        reader.decoder = new VideoDecoder2(RuntimeEnvironment.getApplication()) {
            @Override
            public void open(Uri uri) {
            }

            @Override
            public void seek(long ms) {
            }

            @Override
            public ImageFrame decodeFrame() {
                ImageFrame frame = new ImageFrame(64, 32, ImageFrame.FORMAT_TEXTURE_OES);
                frame.setTextureId(7);
                return frame;
            }
        };
        // Non-null pixels show that the texture frame was turned into pixel data instead of being
        // passed on as a texture.
        assertNotNull("the texture was not read back", reader.extractFrame(0).getPixels());
    }
}
