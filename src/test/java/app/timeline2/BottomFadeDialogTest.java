package app.timeline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.ui.ClipView;
import com.soldaza.R;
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
import app.config.TimelineConfig;
import app.media3.EditorManager;
import app.timeline.TimelineTrack;

/**
 * J05 (fade): a music clip on the timeline is tapped, its fade entry opens the fade panel, and
 * dragging the fade-in slider to half gives the clip a fade-in of half its length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BottomFadeDialogTest {

    @Test
    public void fadeInSliderSetsTheMusicClipsFadeIn() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("sunset", Color.RED));
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[64]);
        }
        // A picked three-second song goes onto the timeline as the music pickers put it there.
        int mid = MusicClipHelper.insertAudioClip(song.getPath(), "song", 3000).getMid();
        ShadowLooper.idleMainLooper();

        ClipView clipView = clipViewOf(activity, mid);
        Rect bounds = clipView.getBounds();
        activity.timeLineView.selectClipAt(bounds.centerX(), bounds.centerY());
        ShadowLooper.idleMainLooper();
        Fragment panel = EditorTestSupport.openPanel(activity, 2114);
        assertTrue(panel instanceof BottomFadeDialog);

        SeekBar fadeIn = panel.getView().findViewById(R.id.seekBarFadeIn);
        fadeIn.setProgress(fadeIn.getMax() / 2);
        shadowOf(fadeIn).getOnSeekBarChangeListener().onStopTrackingTouch(fadeIn);
        ShadowLooper.idleMainLooper();

        Clip<?> clip = EditorManager.getEditManager().getClipById(mid);
        int expected = (int) (fadeIn.getMax() / 2 * TimelineConfig.getInstance().density * 0.0001f + 0.5);
        assertTrue(expected > 0);
        assertEquals(expected, ((MediaClip) clip).getFadeInRange());
        assertEquals(0, ((MediaClip) clip).getFadeOutRange());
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
