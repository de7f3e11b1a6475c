/*
 * Runs the filter panel twice on two photos. The first pass uses apply-to-all to put a filter on
 * both clips. The second picks the "none" row with apply-to-all ticked and checks that the second,
 * untapped clip loses its filter. The clip helper reads each clip again by id so that every
 * assertion sees the current state.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.resource3.ResourceManager;
import factory.BaseResourceFactory;

/**
 * The filter page's "none" row with "apply to all" ticked: the panel's tick takes the filter off
 * every clip of the main track, not only off the tapped one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterNoneApplyAllTest {

    @Test
    public void noneWithApplyAllTakesTheFilterOffEveryMainTrackClip() throws Exception {
        EditorTestSupport.installPackage((BaseResourceFactory<?>) ResourceManager.getInstance().getTemplateModule(), "filters",
                "9067", "mist_tone_6", "Mist", 1, "filter.cube", "LUT_3D_SIZE 2");
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("nonefilter1", Color.GRAY),
                EditorTestSupport.photo("nonefilter2", Color.RED));
        int second = EditorManager.getEditManager().getMainTrack().getClip().get(1).getMid();
        EditorTestSupport.tapFirstClip(activity);
        // As in FilterAdjustApplyAllTest: the filter put on both clips.
        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2013);
        Fragment page = dialog.tabPageLayout.getFragment(0);
        FilterAdjustApplyAllTest.pickFilter(page, "mist_tone_6");
        page.getView().findViewById(R.id.check_apply_all).performClick();
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();
        // The second clip must carry the filter first, so its removal below means something.
        assertNotNull(clip(second).getFilter());

        // Opened again: "none" picked, "apply to all" ticked, the tick pressed.
        dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2013);
        page = dialog.tabPageLayout.getFragment(0);
        RecyclerView list = page.getView().findViewById(R.id.rv_filter_list);
        // Only row 0 is needed, so the wait is for any items to arrive, not for a given key; it
        // gives up after 200 rounds.
        for (int i = 0; i < 200 && ((FilterListAdapter) list.getAdapter()).getItems().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Row 0 is the "none" row.
        FilterAdjustApplyAllTest.tapRow(list, 0);
        page.getView().findViewById(R.id.check_apply_all).performClick();
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();

        assertNull(clip(second).getFilter());
        // -1 is the strength a clip has with no filter.
        assertEquals(-1, clip(second).getFilterValue());
    }

    /**
     * The clip is looked up again on each call rather than held.
     */
    private static MediaClip clip(int mid) {
        return (MediaClip) EditorManager.getEditManager().getClipById(mid);
    }
}
