/*
 * Checks that drawing a frame whose format is an external OES texture makes VideoRenderer's
 * rgbaDrawer use that frame's texture id.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import frame.buffer.ImageFrame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoRendererTest {

    @Test
    public void drawsTheDecodedFramesTexture() {
        // a hardware decoder's frame: an external texture named by its texture id
        ImageFrame frame = new ImageFrame(640, 360, ImageFrame.FORMAT_TEXTURE_OES);
        // Any id would do; the check is that drawFrame passes the frame's own id through rather
        // than using another texture.
        frame.setTextureId(7);
        VideoRenderer renderer = new VideoRenderer();
        renderer.drawFrame(frame);
        assertEquals(7, renderer.rgbaDrawer.texture.getTexId());
    }
}
