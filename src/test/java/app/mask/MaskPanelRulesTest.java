/*
 * Drives the mask panel of a single photo clip: each test opens the editor on a generated photo,
 * taps its first clip to get its mid, opens panel 2012 and taps rows of its rv_mask list. Results
 * are read back by looking the clip up in the edit manager by mid. As the asserts show, row 3 sets
 * the circle mask, row 6 the heart and row 7 the star.
 */
package app.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.bridge.MediaClipBridge;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/** Mask: the mask panel of a tapped main-track photo (clip menu, mask). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaskPanelRulesTest {

    /** BottomMaskPanel.onRestoreClip: cancel gives the clip back the mask it had (none) when the panel opened. */
    @Test
    public void cancelTakesTheChosenMaskOffAgain() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("mask-cancel", Color.YELLOW));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        Fragment panel = EditorTestSupport.openPanel(activity, 2012);
        tapItem(panel, 3);
        assertEquals(MediaClipBridge.MASK_PNG_PATH_CIRCLE, clip(mid).getMaskImage());

        // Idling the main looper runs the work the close click posted before the mask is checked.
        panel.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(clip(mid).getMaskImage());
    }

    /** BottomMaskPanel.onReverseClick: the invert button inverts only a clip that has a mask. */
    @Test
    public void invertButtonInvertsOnlyAMaskedClip() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("mask-invert", Color.BLACK));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        Fragment panel = EditorTestSupport.openPanel(activity, 2012);
        View invert = panel.getView().findViewById(R.id.tv_reversal);

        // No mask is set yet, so this click must leave the invert flag false.
        invert.performClick();
        assertFalse(clip(mid).getMaskInvert());

        tapItem(panel, 6);
        invert.performClick();
        assertTrue(clip(mid).getMaskInvert());
        // A second click on the same masked clip toggles the flag back.
        invert.performClick();
        assertFalse(clip(mid).getMaskInvert());
    }

    /** BottomMaskPanel.onClipChanged: the panel opened again marks the clip's mask (star) in its list. */
    @Test
    public void reopenedPanelMarksTheClipsMask() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("mask-again", Color.WHITE));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        Fragment panel = EditorTestSupport.openPanel(activity, 2012);
        tapItem(panel, 7);
        // Confirming with the complete button keeps the star mask, unlike the close button in the
        // cancel test.
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MediaClipBridge.MASK_PNG_PATH_STAR, clip(mid).getMaskImage());

        // Tapping the clip again and reopening the panel yields a new fragment, so the selection
        // checked below comes from the clip, not from the old panel's state.
        EditorTestSupport.tapClip(activity, mid);
        Fragment again = EditorTestSupport.openPanel(activity, 2012);

        assertTrue(again != panel);
        assertEquals(7, ((BottomMaskPanel) again).getMaskAdapter().selectedIndex);
    }

    private static void tapItem(Fragment panel, int position) {
        RecyclerView list = panel.getView().findViewById(R.id.rv_mask);
        EditorTestSupport.tapItem(list, position);
    }

    /**
     * Looked up afresh on each call, so each assert reads what the edit manager holds at that
     * moment.
     */
    private static MediaClip clip(int mid) {
        return (MediaClip) EditorManager.getEditManager().getClipById(mid);
    }
}
