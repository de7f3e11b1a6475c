package app.chromakey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.ChromaKeyInfo;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * A tapped photo clip gets a chroma key from the smart-key panel: chroma key is turned on and
 * the eyedropper on the player picks the clip's green, which becomes the clip's key colour; completing
 * the panel keeps the key as one undo step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BottomCutoutFragmentTest {

    @Test
    public void eyedropperOnThePlayerKeysTheClipsColour() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("greenscreen", Color.GREEN));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();

        // The lite edition's clip menu does not list smart key (2019, full edition only); the entry is
        // handed to the editor's menu handler as MainActivity hands on its own sub-menu entries.
        activity.onMenuClick(new BottomMenu(2019, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel instanceof BottomCutoutFragment);
        // The panel drops taps that come within half a second of the last one (ClickUtil.isFastClick).
        Thread.sleep(600);
        panel.getView().findViewById(R.id.cl_function_chroma_key).performClick();
        ShadowLooper.idleMainLooper();

        // The eyedropper is dragged onto the middle of the clip's box on the player.
        List<PointF> box = activity.playFragment.mBraviNixBox.getPoints();
        float x = (box.get(0).x + box.get(2).x) / 2;
        float y = (box.get(0).y + box.get(2).y) / 2;
        long now = SystemClock.uptimeMillis();
        activity.playFragment.cutoutView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.playFragment.cutoutView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();

        ChromaKeyInfo key = ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getChromaKeyInfo();
        assertNotNull(key);
        assertEquals(Color.GREEN, key.getColor());

        // The panel's complete button keeps the key as one undo step and closes the panel.
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG));
        assertEquals(Color.GREEN, ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getChromaKeyInfo().getColor());
        activity.undo();
        for (int i = 0; i < 50 && ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getChromaKeyInfo() != null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNull(((MediaClip) EditorManager.getEditManager().getClipById(mid)).getChromaKeyInfo());
    }

    @Test
    public void aiCutoutTurnedOffShowsAsOffWhenThePanelOpensAgain() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("portrait", Color.YELLOW));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        activity.onMenuClick(new BottomMenu(2019, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        Thread.sleep(600);
        panel.getView().findViewById(R.id.cl_function_human_seg).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getHumanSegStatus());

        // A moment later the user turns the cutout off again (none) and completes the panel.
        Thread.sleep(600);
        panel.getView().findViewById(R.id.cl_function_none).performClick();
        for (int i = 0; i < 50 && ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getHumanSegStatus() == 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();

        activity.onMenuClick(new BottomMenu(2019, 0, 0));
        ShadowLooper.idleMainLooper();
        panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel.getView().findViewById(R.id.cl_function_none).isSelected());
        assertFalse(panel.getView().findViewById(R.id.cl_function_human_seg).isSelected());
    }
}

