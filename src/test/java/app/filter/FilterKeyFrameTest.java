/*
 * Puts a filter on one photo, adds a keyframe with the player's keyframe button, and checks that
 * the filter's strength survives the keyframe. The filter is picked through
 * FilterAdjustApplyAllTest.pickFilter and confirmed with the panel's tick. The strength is then
 * read from the clip and from the slider of the filter page opened again.
 */
package app.filter;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.resource3.ResourceManager;
import factory.BaseResourceFactory;

/**
 * A filter's strength on a keyframed clip: the keyframe keeps it on the 0..70 keyframe scale, and
 * the filter page reopened on the clip shows it on its 0..100 slider as it was chosen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterKeyFrameTest {

    @Test
    public void keyframedClipReopensOnItsFilterStrength() throws Exception {
        EditorTestSupport.installPackage((BaseResourceFactory<?>) ResourceManager.getInstance().getTemplateModule(), "filters",
                "9071", "warm_tone_7", "Warm", 1, "filter.cube", "LUT_3D_SIZE 2");
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("filterkeyframe", Color.GRAY));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2013);
        // The filter is picked with the slider untouched, so its strength is the default 50.
        FilterAdjustApplyAllTest.pickFilter(dialog.tabPageLayout.getFragment(0), "warm_tone_7");
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();

        // The player's keyframe button on the selected clip.
        activity.playFragment.keyFrameButton.performClick();
        // Idling lets the keyframe be added before the clip is read.
        ShadowLooper.idleMainLooper();
        // The clip still reports the 50 it was given.
        assertEquals(50, ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getFilterValue());

        dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2013);
        Fragment page = dialog.tabPageLayout.getFragment(0);
        // The reopened slider shows 50, the strength as chosen, not a rescaled value.
        assertEquals(50, ((SeekBar) page.getView().findViewById(R.id.sb_filter)).getProgress());
    }
}
