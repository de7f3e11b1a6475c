package app.edit.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.media3.EditorManager;

/**
 * Denoise: the denoise entry of a tapped music clip's menu turns denoise on at full level,
 * and tapping it again turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DenoiseMenuTest {

    @Test
    public void denoiseEntrySwitchesTheMusicClipsDenoise() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("street-noise", Color.DKGRAY));
        // A picked song goes onto the timeline as the music pickers put it there, and is tapped.
        int mid = EditorTestSupport.tapNewSong(activity, "noisy");

        activity.onMenuClick(EditorTestSupport.menu(activity, 2119));
        MediaClip clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        assertTrue(clip.getDenoiseEnable());
        assertEquals(100, clip.getDenoiseLevel());

        activity.onMenuClick(EditorTestSupport.menu(activity, 2119));
        clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        assertFalse(clip.getDenoiseEnable());
        assertEquals(0, clip.getDenoiseLevel());
    }
}
