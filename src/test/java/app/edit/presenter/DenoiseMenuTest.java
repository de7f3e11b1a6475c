package app.edit.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;

import com.cydalin.mid.media.MediaClip;
import com.cydalin.ui.ClipView;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.audio.MusicClipHelper;
import app.media3.EditorManager;
import app.timeline.TimelineTrack;

/**
 * J05 (denoise): the denoise entry of a tapped music clip's menu turns denoise on at full level,
 * and tapping it again turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DenoiseMenuTest {

    @Test
    public void denoiseEntrySwitchesTheMusicClipsDenoise() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("street-noise", Color.DKGRAY));
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "noisy.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[64]);
        }
        // A picked song goes onto the timeline as the music pickers put it there, and is tapped.
        int mid = MusicClipHelper.insertAudioClip(song.getPath(), "noisy", 3000).getMid();
        ShadowLooper.idleMainLooper();
        Rect bounds = clipViewOf(activity, mid).getBounds();
        activity.timeLineView.selectClipAt(bounds.centerX(), bounds.centerY());
        ShadowLooper.idleMainLooper();

        activity.onMenuClick(EditorTestSupport.menu(activity, 2119));
        MediaClip clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        assertTrue(clip.getDenoiseEnable());
        assertEquals(100, clip.getDenoiseLevel());

        activity.onMenuClick(EditorTestSupport.menu(activity, 2119));
        clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        assertFalse(clip.getDenoiseEnable());
        assertEquals(0, clip.getDenoiseLevel());
    }

    private static ClipView clipViewOf(MainActivity activity, int mid) {
        for (int i = 0; i < activity.timeLineView.getTrackViews().size(); i++) {
            TimelineTrack track = activity.timeLineView.getTrackViews().valueAt(i);
            for (ClipView view : track.getClipViews()) {
                if (view.getClip().getMid() == mid) {
                    return view;
                }
            }
        }
        throw new AssertionError("clip " + mid + " not on the timeline");
    }
}
