package clip.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import app.config.StoragePaths;
import app.media3.EditorManager;
import app.util3.HashUtils;

/**
 * Reverse: the reverse entry of a tapped video clip's menu makes the reversed file through
 * ReverseDialog's export, and the clip then plays that file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReverseDialogTest {

    @Test
    public void reverseMenuExportsTheReversedFileAndTheClipPlaysIt() throws Exception {
        MediaResourceInfo video = video("reverse-walk");
        MainActivity activity = EditorTestSupport.openOn(video);

        Clip clip = reverseFirstClip(activity);

        // The clip was swapped for one on the reversed file, in its place on the main track.
        File reversed = new File(StoragePaths.getReverseDir(), HashUtils.md5(video.path) + ".mp4");
        assertEquals(reversed.getPath(), clip.getPath());
        assertEquals(video.path, ((MediaClip) clip).getNoReversePath());
        assertTrue(reversed.length() > 0);
    }

    @Test
    public void reversingTheReversedClipPlaysTheSourceAgain() throws Exception {
        MediaResourceInfo video = video("reverse-run");
        MainActivity activity = EditorTestSupport.openOn(video);
        reverseFirstClip(activity);

        Clip clip = reverseFirstClip(activity);

        // Switched back to the picked file, not reversed once more through another export.
        assertEquals(video.path, clip.getPath());
    }

    @Test
    public void reversingAgainAfterPuttingItBackPlaysTheWholeClipReversed() throws Exception {
        MediaResourceInfo video = video("reverse-jog");
        MainActivity activity = EditorTestSupport.openOn(video);
        reverseFirstClip(activity);
        reverseFirstClip(activity);

        // The reverse entry once more on the clip put back, tapped on the timeline (which shows it
        // in the removed clip's place); the reversed file is made already.
        Clip clip = reverseFirstClip(activity);
        // The whole 3 s (90 frames) again, not a window before the file's start (it was -90..-1).
        assertEquals(new File(StoragePaths.getReverseDir(), HashUtils.md5(video.path) + ".mp4").getPath(), clip.getPath());
        assertEquals(0, clip.getTrimRange().mStart);
        assertEquals(89, clip.getTrimRange().mEnd);
    }

    private static MediaResourceInfo video(String name) throws Exception {
        MediaResourceInfo video = EditorTestSupport.video(name);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 3000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), format, new byte[4096]);
        return video;
    }

    /** Taps the first clip, its reverse entry, waits till the clip is swapped; gives the new first clip. */
    private static Clip reverseFirstClip(MainActivity activity) throws Exception {
        int clipId = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        activity.onMenuClick(EditorTestSupport.menu(activity, 2008));
        for (int i = 0; i < 1500 && EditorManager.getEditManager().getClipById(clipId) != null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNull("not swapped", EditorManager.getEditManager().getClipById(clipId));
        ShadowLooper.idleMainLooper();
        return EditorManager.getEditManager().getMainTrack().get(0);
    }
}
