package app.media4;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import app.media3.EditorManager;

/**
 * A picked video larger than the import limit on both sides is transcoded on import
 * (MediaImporter -> Transcoder) before it goes onto the new project's timeline: the clip plays the
 * transcoded copy and keeps the picked file as its original.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaImporterTranscodeTest {

    @Test
    public void largePickedVideoIsTranscodedBeforeItGoesOnTheTimeline() throws Exception {
        MediaResourceInfo picked = EditorTestSupport.video("drone_4k");
        String pickedPath = picked.path;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 2560, 1440);
        format.setLong(MediaFormat.KEY_DURATION, 3000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(pickedPath), format, new byte[4096]);

        EditorTestSupport.openOn(picked);
        MediaClip clip = awaitClipOf(pickedPath);

        assertNotNull("the picked video is not on the timeline", clip);
        assertNotEquals(pickedPath, clip.getPath());
        assertTrue(clip.getPath(), new File(clip.getPath()).length() > 0);
    }

    /** The media clip of the timeline made from this picked file, once the import has put it there (else null). */
    public static MediaClip awaitClipOf(String pickedPath) throws InterruptedException {
        MediaClip clip = null;
        for (int i = 0; i < 1500 && clip == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            for (Clip c : EditorManager.getEditManager().currentDataSource().getClips()) {
                if (c instanceof MediaClip && pickedPath.equals(((MediaClip) c).getOrgPath())) {
                    clip = (MediaClip) c;
                }
            }
        }
        return clip;
    }
}
