package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.ui.ClipView;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.adapter.AdjustFragment;
import app.media3.EditorManager;

/**
 * In the editor a clip is tapped, the adjust entry of the clip menu opens the adjust page of
 * the filter/adjust panel, the brightness slider is dragged and the panel's tick puts the new
 * brightness on the clip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterAdjustDialogTest {

    @Test
    public void brightnessDraggedOnTheAdjustPageIsAppliedToTheClip() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("beach", Color.BLUE));
        ClipView clipView = EditorTestSupport.tapFirstClip(activity);
        Clip clip = clipView.getClip();

        Fragment panel = EditorTestSupport.openPanel(activity, 2014);
        assertTrue(panel instanceof FilterAdjustDialog);
        FilterAdjustDialog dialog = (FilterAdjustDialog) panel;
        Fragment page = dialog.tabPageLayout.getFragment(1);
        assertTrue(page instanceof AdjustFragment);

        // The brightness slider (the page opens on brightness) dragged to +30, as the user's drag reports it.
        SeekBar seekBar = ((AdjustFragment) page).seekBar;
        seekBar.setProgress(130);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 130, true);
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();

        MediaClip edited = (MediaClip) EditorManager.getEditManager().getClipById(clip.getMid());
        assertEquals(30, (int) edited.getColorBrightness());
    }
}
