/*
 * Drives the opacity panel the way a user would: set the SeekBar, send the stop-tracking callback
 * by hand, then confirm with iv_complete. One test reopens the panel to check that the stored
 * alpha converts back to the same slider value. The other ticks apply-all before confirming and
 * then checks both main-track clips.
 */
package app.opacity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/** Opacity panel rules, on main-track photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpacityRulesTest {

    /**
     * The panel opened again shows the opacity set before: 50 is stored as alpha 127 (127.5 cut
     * down), which reads back as 50 (49.8 rounded), not 49.
     */
    @Test
    public void reopenedPanelShowsTheOpacitySetBefore() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("mist", Color.LTGRAY));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        Fragment panel = EditorTestSupport.openPanel(activity, 2018);
        SeekBar slider = panel.getView().findViewById(R.id.sb_opacity);
        slider.setProgress(50);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Confirming with iv_complete keeps the value; idling the looper lets that commit run
        // before the alpha is read.
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(127, EditorManager.getEditManager().getClipById(mid).getAlpha());

        // Tapping the clip again by its mid selects it, so the panel opened next reads this clip's
        // stored alpha.
        EditorTestSupport.tapClip(activity, mid);
        Fragment again = EditorTestSupport.openPanel(activity, 2018);
        // The slider and its text label are each checked, since either one could show the
        // converted value differently.
        assertEquals(50, ((SeekBar) again.getView().findViewById(R.id.sb_opacity)).getProgress());
        assertEquals("50", ((TextView) again.getView().findViewById(R.id.tv_opacity_value)).getText().toString());
    }

    /** Apply-all gives every clip of the edited clip's own track (here the main track) the chosen opacity. */
    @Test
    public void applyToAllSetsTheOpacityOnEveryMainTrackClip() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("dune", Color.YELLOW),
                EditorTestSupport.photo("reef", Color.MAGENTA));
        // Only the first clip is selected; the second can get the opacity only through apply-all.
        EditorTestSupport.tapFirstClip(activity);

        Fragment panel = EditorTestSupport.openPanel(activity, 2018);
        SeekBar slider = panel.getView().findViewById(R.id.sb_opacity);
        slider.setProgress(40);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Ticked before iv_complete, so the confirm carries the apply-all choice with it.
        panel.getView().findViewById(R.id.check_apply_all).performClick();
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();

        List<Clip> mainClips = EditorManager.getEditManager().getMainTrackClips();
        assertEquals(2, mainClips.size());
        for (Clip clip : mainClips) {
            // The clip's path is the failure message, so a miss names the photo whose alpha is
            // wrong.
            assertEquals(clip.getPath(), 102, clip.getAlpha());
        }
    }
}
