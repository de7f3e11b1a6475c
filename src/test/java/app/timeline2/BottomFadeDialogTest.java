package app.timeline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.config.TimelineConfig;
import app.media3.EditorManager;

/**
 * Fade: a music clip on the timeline is tapped, its fade entry opens the fade panel, and
 * dragging the fade-in slider to half gives the clip a fade-in of half its length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BottomFadeDialogTest {

    @Test
    public void fadeInSliderSetsTheMusicClipsFadeIn() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("sunset", Color.RED));
        // A picked three-second song goes onto the timeline as the music pickers put it there, and is tapped.
        int mid = EditorTestSupport.tapNewSong(activity, "song");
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
}
