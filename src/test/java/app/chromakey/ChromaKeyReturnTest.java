/*
 * One test keys a green photo's clip through the cutout panel and completes it. It then reopens
 * the panel, switches to none and back to chroma key, and reads the key from the clip after each
 * step. openCutout hands smart key to the editor's menu handler and returns the bottom panel, tap
 * waits and idles around each click, and key reads the clip's current key by mid.
 */
package app.chromakey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.ChromaKeyInfo;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * The cutout panel reopened on a keyed clip: switching to none takes the key off, switching back
 * to chroma key puts the clip's key colour back on (not black).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChromaKeyReturnTest {

    @Test
    public void backToChromaKeyOnAReopenedPanelKeysTheClipsColourAgain() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("keyback", Color.GREEN));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        Fragment panel = openCutout(activity);
        tap(panel, R.id.cl_function_chroma_key);
        ChromaKeyValuesTest.pickMiddle(activity);
        // Completing keeps the key, so the reopened panel starts from a keyed clip.
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.GREEN, key(mid).getColor());

        // The panel is looked up again after reopening, and the earlier reference is not reused.
        panel = openCutout(activity);
        tap(panel, R.id.cl_function_none);
        // Removal may land after the tap, so this waits up to 100 × 20 ms.
        for (int i = 0; i < 100 && key(mid) != null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNull(key(mid));
        // No new pick happens here, so green can only come from the key colour the clip had
        // before.
        tap(panel, R.id.cl_function_chroma_key);
        ChromaKeyInfo key = key(mid);
        assertNotNull(key);
        assertEquals(Color.GREEN, key.getColor());
    }

    /**
     * Unlike openSmartKey in BottomCutoutSwitchTest, this does not check the fragment's type; a
     * missing panel comes back as null.
     */
    private static Fragment openCutout(MainActivity activity) {
        activity.onMenuClick(new BottomMenu(2019, 0, 0));
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
    }

    /** The panel drops taps within half a second of the last one and while a switch still runs. */
    private static void tap(Fragment panel, int id) throws InterruptedException {
        // Idling before the click as well as after lets work posted by the previous tap finish
        // first, so the click is not dropped.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ChromaKeyInfo key(int mid) {
        return ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getChromaKeyInfo();
    }
}
