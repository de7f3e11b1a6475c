package app.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.clip.speed.SpeedHelper;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.media3.EditorManager;

/**
 * The timeline asks for the thumbnail of a video clip's frame at the source time that frame
 * shows (FrameTimeCalculator.toSourceTimeUs, called by TimelineFrameView and ClipContentRenderer):
 * frames at the clip's frame rate, scaled by the clip's speed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameTimeCalculatorTest {

    @Test
    public void thumbnailFrameMapsToItsSourceTimeAtTheClipsSpeed() throws Exception {
        MediaResourceInfo picked = EditorTestSupport.video("tide_thumbs");
        EditorTestSupport.openOn(picked);
        MediaClip clip = null;
        for (Clip c : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (c instanceof MediaClip && picked.path.equals(c.getPath())) {
                clip = (MediaClip) c;
            }
        }
        assertNotNull("the picked video is not on the timeline", clip);

        // frame 30 of a 30 fps project is one second into the video
        assertEquals(1_000_000L, FrameTimeCalculator.toSourceTimeUs(clip, 30));

        // at the speed panel's 2x the same frame is two seconds in
        clip.setSpeed(SpeedHelper.toRational(2f));
        assertEquals(2_000_000L, FrameTimeCalculator.toSourceTimeUs(clip, 30));
    }
}
