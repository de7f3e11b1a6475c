/*
 * Tests the panel's "apply to all" check, and provides list helpers that the other filter tests
 * reuse. Each test opens the editor on two photos, taps the first, sets a filter or an adjust
 * value on one page of the filter/adjust panel, ticks apply-to-all and presses the tick. It then
 * reads the second clip again by its id. pickFilter chains awaitListed and tapRow. awaitListed
 * polls the filter list, because installed packages arrive off the main thread, and tapRow lays
 * the list out so the row's view holder exists before it is clicked.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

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

import app.adapter.AdjustFragment;
import app.media3.EditorManager;
import app.resource3.ResourceManager;
import factory.BaseResourceFactory;
import market.filter.FilterDownloadItem;

/**
 * The "apply to all" check of the filter and adjust pages: with it ticked, the panel's tick puts
 * the page's filter or adjust values on every clip of the main track, not only on the tapped one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterAdjustApplyAllTest {

    @Test
    public void filterWithApplyAllCheckedGoesOnEveryMainTrackClip() throws Exception {
        // The filter package must be installed before the editor opens, so the filter page can
        // list it.
        EditorTestSupport.installPackage((BaseResourceFactory<?>) ResourceManager.getInstance().getTemplateModule(), "filters",
                "9063", "cold_tone_3", "Cold", 1, "filter.cube", "LUT_3D_SIZE 2");
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("allfilter1", Color.GRAY),
                EditorTestSupport.photo("allfilter2", Color.RED));
        // Index 1 is the second photo, the clip that is not tapped.
        List<Clip> main = EditorManager.getEditManager().getMainTrack().getClip();
        int second = main.get(1).getMid();
        EditorTestSupport.tapFirstClip(activity);

        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2013);
        Fragment page = dialog.tabPageLayout.getFragment(0);
        pickFilter(page, "cold_tone_3");
        // Before the check is ticked, picking a filter leaves the second clip without one.
        assertNull(((MediaClip) EditorManager.getEditManager().getClipById(second)).getFilter());

        page.getView().findViewById(R.id.check_apply_all).performClick();
        dialog.completeButton.performClick();
        // Idling runs the work the tick posts, before the clip is read.
        ShadowLooper.idleMainLooper();

        MediaClip other = (MediaClip) EditorManager.getEditManager().getClipById(second);
        assertNotNull(other.getFilter());
        assertEquals("cold_tone_3", other.getFilter().getMaterialId());
        // 50 is the strength a filter gets when it is picked and the slider is never moved.
        assertEquals(50, other.getFilterValue());
    }

    @Test
    public void adjustWithApplyAllCheckedGoesOnEveryMainTrackClip() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("alladjust1", Color.BLUE),
                EditorTestSupport.photo("alladjust2", Color.GREEN));
        int second = EditorManager.getEditManager().getMainTrack().getClip().get(1).getMid();
        EditorTestSupport.tapFirstClip(activity);

        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2014);
        AdjustFragment page = (AdjustFragment) dialog.tabPageLayout.getFragment(1);
        // Brightness (the page opens on it) dragged to +30, as the user's drag reports it.
        page.seekBar.setProgress(130);
        // setProgress alone does not report a user drag, so the listener is called with fromUser
        // true. Progress 130 stands for brightness +30: 130 minus 100 gives 30.
        shadowOf(page.seekBar).getOnSeekBarChangeListener().onProgressChanged(page.seekBar, 130, true);
        // Before the check is ticked, the second clip's brightness is still 0.
        assertEquals(0, (int) ((MediaClip) EditorManager.getEditManager().getClipById(second)).getColorBrightness());

        page.getView().findViewById(R.id.check_apply_all).performClick();
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(30, (int) ((MediaClip) EditorManager.getEditManager().getClipById(second)).getColorBrightness());
    }

    /** Waits for the filter page to list the installed filter of this key, then taps it. */
    static void pickFilter(Fragment page, String key) throws InterruptedException {
        tapRow(page.getView().findViewById(R.id.rv_filter_list), awaitListed(page, key));
    }

    /** The row of the installed package once the page lists it. */
    static int awaitListed(Fragment page, String key) throws InterruptedException {
        // The installed packages are listed off the main thread; row 0 is "none".
        RecyclerView list = page.getView().findViewById(R.id.rv_filter_list);
        // -1 means the key is not listed yet.
        int position = -1;
        // At most 200 rounds of a 20 ms sleep and a 20 ms looper advance, so about 4 s of real
        // time before giving up.
        for (int i = 0; i < 200 && position < 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            List<FilterDownloadItem> items = ((FilterListAdapter) list.getAdapter()).getItems();
            for (int j = 0; j < items.size(); j++) {
                if (key.equals(items.get(j).getFilterKey())) {
                    // Row 0 of the list is "none", so adapter item j sits in list row j + 1; item
                    // 0 is row 1. The loop does not stop at the first match, so a repeated key
                    // gives its last row.
                    position = j + 1;
                }
            }
        }
        // Fails the test if the key never shows within the rounds.
        assertTrue(position > 0);
        return position;
    }

    static void tapRow(RecyclerView list, int position) {
        // Scrolling alone does not bind rows. Measuring at an exact 1080x300 and laying out makes
        // the RecyclerView create the holder, which findViewHolderForAdapterPosition would
        // otherwise return as null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs what the row's click posts.
        ShadowLooper.idleMainLooper();
    }
}
