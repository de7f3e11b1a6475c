package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.resource3.ResourceManager;
import factory.BaseResourceFactory;
import market.filter.FilterDownloadItem;

/**
 * With a filter package downloaded, the clip's filter entry opens the filter page of the
 * filter/adjust panel; the filter tapped there is on the clip once the panel's tick is pressed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterPanelFragmentTest {

    @Test
    public void filterPickedOnTheFilterPageIsAppliedToTheClip() throws Exception {
        EditorTestSupport.installPackage((BaseResourceFactory<?>) ResourceManager.getInstance().getTemplateModule(), "filters",
                "9061", "warm_tone_1", "Warm", 1, "filter.cube", "LUT_3D_SIZE 2");
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("street", Color.GRAY));
        Clip clip = EditorTestSupport.tapFirstClip(activity).getClip();

        Fragment panel = EditorTestSupport.openPanel(activity, 2013);
        assertTrue(panel instanceof FilterAdjustDialog);
        FilterAdjustDialog dialog = (FilterAdjustDialog) panel;
        Fragment page = dialog.tabPageLayout.getFragment(0);
        assertTrue(page instanceof FilterPanelFragment);
        // The filter page's own apply-to-all lies inside the panel area.
        EditorTestSupport.assertInPanelArea(activity, page.getView().findViewById(R.id.check_apply_all));
        // The Filter / Adjust tabs and the filter categories read on the panel.
        EditorTestSupport.assertTabWordsReadable(dialog.getView().findViewById(R.id.tl_filter_adjust));
        EditorTestSupport.assertTabWordsReadable(page.getView().findViewById(R.id.tl_filter_category));

        // The installed packages are listed off the main thread.
        RecyclerView list = page.getView().findViewById(R.id.rv_filter_list);
        int position = -1;
        for (int i = 0; i < 200 && position < 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            List<FilterDownloadItem> items = ((FilterListAdapter) list.getAdapter()).getItems();
            for (int j = 0; j < items.size(); j++) {
                if ("warm_tone_1".equals(items.get(j).getFilterKey())) {
                    position = j + 1;
                }
            }
        }
        assertTrue(position > 0);
        // A filter row (picture and name) lies whole inside the panel area too.
        EditorTestSupport.assertInPanelArea(activity, list.getChildAt(0));
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();

        MediaClip edited = (MediaClip) EditorManager.getEditManager().getClipById(clip.getMid());
        assertNotNull(edited.getFilter());
        assertEquals("warm_tone_1", edited.getFilter().getMaterialId());
        assertEquals(50, edited.getFilterValue());
    }
}
