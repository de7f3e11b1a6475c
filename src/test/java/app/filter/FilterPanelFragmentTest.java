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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.resource3.ResourceManager;
import factory.BaseResourceFactory;
import market.filter.FilterDownloadItem;

/**
 * J06: with a filter package downloaded, the clip's filter entry opens the filter page of the
 * filter/adjust panel; the filter tapped there is on the clip once the panel's tick is pressed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterPanelFragmentTest {

    @Test
    public void filterPickedOnTheFilterPageIsAppliedToTheClip() throws Exception {
        installFilterPackage("9061", "warm_tone_1");
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("street", Color.GRAY));
        Clip clip = EditorTestSupport.tapFirstClip(activity).getClip();

        Fragment panel = EditorTestSupport.openPanel(activity, 2013);
        assertTrue(panel instanceof FilterAdjustDialog);
        FilterAdjustDialog dialog = (FilterAdjustDialog) panel;
        Fragment page = dialog.tabPageLayout.getFragment(0);
        assertTrue(page instanceof FilterPanelFragment);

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
        assertEquals(50, (int) edited.getFilterValue());
    }

    /** A filter package as the market download leaves it, installed by the filter module. */
    private static void installFilterPackage(String id, String key) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File zip = new File(dir, key + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            put(out, "cfg.json", "{\"replaceName\": \"group_name\", \"items\": [{\"id\": \"1\", \"onlyKey\": \"" + key
                    + "\", \"path\": \"" + key + "\", \"thumbnail\": \"" + key + "/thumbnail.png\", \"version\": \"1.0.0\", \"nameKey\": \"item_name\", \"vipType\": 1}]}");
            put(out, "cfg_lang.json", "{\"languages\": [\"en-US\"]}");
            put(out, "en-US.json", "{\"group_name\": \"Warm\", \"item_name\": \"Warm tone\"}");
            put(out, key + "/thumbnail.png", "png");
            put(out, key + "/Data/filter.cube", "LUT_3D_SIZE 2");
        }
        BaseResourceFactory<?> filters = (BaseResourceFactory<?>) ResourceManager.getInstance().getTemplateModule();
        String market = "{\"id\": \"" + id + "\", \"onlyKey\": \"warm_pack\", \"name\": \"Warm\"}";
        assertNotNull(filters.installResource(zip, new File(dir, "filters/" + id),
                filters.createResourceNode(id, 1, "http://127.0.0.1/none", null, "Warm", 1, market, "user", null, "1", "warm_pack")));
    }

    private static void put(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }
}
