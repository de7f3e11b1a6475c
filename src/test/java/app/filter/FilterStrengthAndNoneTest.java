/*
 * Tests the filter page's strength slider, its "none" row and its compare button on a single
 * photo. The filter is picked through the helpers of FilterAdjustApplyAllTest. The first test sets
 * the strength to 80 and confirms it, then opens the page again, checks the slider still reads 80
 * and taps "none". The filter is off the clip as soon as "none" is tapped, before the tick is
 * pressed, and the slider is disabled. The second test holds and releases the compare button and
 * checks the clip's filter and the tick's enabled state at each step.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
 * The filter page's strength slider sets the clip's filter strength; its "none" row takes the
 * filter off the clip (strength -1) and disables the slider; the page reopens on the clip's filter;
 * the compare button held shows the clip without its filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterStrengthAndNoneTest {

    @Test
    public void strengthFollowsTheSliderAndNoneRemovesTheFilter() throws Exception {
        EditorTestSupport.installPackage((BaseResourceFactory<?>) ResourceManager.getInstance().getTemplateModule(), "filters",
                "9064", "soft_tone_4", "Soft", 1, "filter.cube", "LUT_3D_SIZE 2");
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("strength", Color.LTGRAY));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2013);
        Fragment page = dialog.tabPageLayout.getFragment(0);
        FilterAdjustApplyAllTest.pickFilter(page, "soft_tone_4");

        SeekBar strength = page.getView().findViewById(R.id.sb_filter);
        // The progress is set and the listener told it came from the user, as a drag would report
        // it.
        strength.setProgress(80);
        shadowOf(strength).getOnSeekBarChangeListener().onProgressChanged(strength, 80, true);
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();
        // The slider's 80 reaches the clip as 80.
        assertEquals(80, media(mid).getFilterValue());

        // Opened again, the page shows the clip's filter at its strength; "none" then takes it off.
        dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2013);
        page = dialog.tabPageLayout.getFragment(0);
        strength = page.getView().findViewById(R.id.sb_filter);
        // The slider is checked straight after reopening, before the list has loaded.
        assertEquals(80, strength.getProgress());
        // The position is not needed; the wait only makes sure the list is filled before row 0 is
        // tapped.
        FilterAdjustApplyAllTest.awaitListed(page, "soft_tone_4");
        FilterAdjustApplyAllTest.tapRow((RecyclerView) page.getView().findViewById(R.id.rv_filter_list), 0);
        // "None" takes the filter off at once, before the tick is pressed.
        assertNull(media(mid).getFilter());
        assertEquals(-1, media(mid).getFilterValue());
        // With no filter on the clip, the strength slider is disabled.
        assertFalse(strength.isEnabled());
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();
        // After the tick the clip stays without a filter.
        assertNull(media(mid).getFilter());
    }

    @Test
    public void compareHeldShowsTheClipWithoutItsFilterUntilReleased() throws Exception {
        EditorTestSupport.installPackage((BaseResourceFactory<?>) ResourceManager.getInstance().getTemplateModule(), "filters",
                "9065", "dusk_tone_5", "Dusk", 1, "filter.cube", "LUT_3D_SIZE 2");
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("filtercompare", Color.DKGRAY));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        FilterAdjustDialog dialog = (FilterAdjustDialog) EditorTestSupport.openPanel(activity, 2013);
        Fragment page = dialog.tabPageLayout.getFragment(0);
        FilterAdjustApplyAllTest.pickFilter(page, "dusk_tone_5");

        View compare = page.getView().findViewById(R.id.iv_compare);
        long now = SystemClock.uptimeMillis();
        // Both events share one down time and use (10, 10) in the button's own coordinates.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        // While the button is held, the clip shows no filter and the tick cannot be pressed.
        assertNull(media(mid).getFilter());
        assertFalse(dialog.completeButton.isEnabled());

        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        // On release the filter comes back at its default strength of 50 and the tick is enabled
        // again.
        assertEquals("dusk_tone_5", media(mid).getFilter().getMaterialId());
        assertEquals(50, media(mid).getFilterValue());
        assertTrue(dialog.completeButton.isEnabled());
    }

    private static MediaClip media(int mid) {
        // Asserting here makes a missing clip fail the test plainly rather than with a null
        // pointer later.
        MediaClip clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        assertNotNull(clip);
        return clip;
    }
}
