/*
 * Opens the editor on one photo, taps it, opens the opacity panel and drives its SeekBar. A value
 * of 40 should give alpha 102 (40 × 255 / 100 = 102), and the close button should bring the alpha
 * back to 255. The clip is fetched again by its mid for each check, so the assertions read what
 * the edit manager holds at that moment.
 */
package app.opacity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * A tapped photo clip's opacity is set to 40 on the opacity panel's slider (alpha 102), and
 * cancelling the panel gives the clip back its full opacity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpacityDialogTest {

    @Test
    public void sliderSetsTheClipsAlphaAndCancelRestoresIt() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("lake", Color.BLUE));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();

        Fragment panel = EditorTestSupport.openPanel(activity, 2018);
        assertTrue(panel instanceof OpacityDialog);
        SeekBar slider = panel.getView().findViewById(R.id.sb_opacity);
        slider.setProgress(40);
        // setProgress does not call onStopTrackingTouch; the test calls the listener's
        // stop-tracking method by hand, as a lifted finger would, and expects the alpha to be
        // applied by then.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        ShadowLooper.idleMainLooper();
        Clip<?> clip = EditorManager.getEditManager().getClipById(mid);
        assertEquals(102, clip.getAlpha());

        // iv_close rather than iv_complete, so this is the cancel path that must undo the change.
        panel.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(255, EditorManager.getEditManager().getClipById(mid).getAlpha());
    }
}
