package app.chromakey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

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
 * The chroma key page's two sliders: moving one sends both values to the clip, so the other one
 * must send what its slider shows — the clip's stored value when the panel reopens on a keyed clip,
 * 10 after the reset button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChromaKeyValuesTest {

    @Test
    public void reopenedPanelKeepsTheStoredStrengthWhenTheShadowMoves() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("keyreopen", Color.GREEN));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        Fragment panel = openKeyPage(activity);
        pickMiddle(activity);
        slider(panel, R.id.sb_strength).setProgress(40);
        slider(panel, R.id.sb_shadow).setProgress(60);
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();

        // Opened again on the keyed clip, the page shows 40/60; only the shadow is moved.
        panel = openCutout(activity);
        assertEquals(40, slider(panel, R.id.sb_strength).getProgress());
        slider(panel, R.id.sb_shadow).setProgress(70);
        ShadowLooper.idleMainLooper();
        ChromaKeyInfo key = key(mid);
        assertEquals(40f, key.getStrength(), 0f);
        assertEquals(70f, key.getShadow(), 0f);
    }

    @Test
    public void afterResetANewKeyStartsFromTheSlidersTen() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("keyreset", Color.GREEN));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        Fragment panel = openKeyPage(activity);
        pickMiddle(activity);
        slider(panel, R.id.sb_strength).setProgress(40);
        slider(panel, R.id.sb_shadow).setProgress(60);
        ShadowLooper.idleMainLooper();

        panel.getView().findViewById(R.id.btn_reset).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(key(mid));
        assertEquals(10, slider(panel, R.id.sb_shadow).getProgress());

        // A colour picked again, then only the strength moved: the shadow is the 10 its slider shows.
        pickMiddle(activity);
        slider(panel, R.id.sb_strength).setProgress(20);
        ShadowLooper.idleMainLooper();
        ChromaKeyInfo key = key(mid);
        assertEquals(Color.GREEN, key.getColor());
        assertEquals(20f, key.getStrength(), 0f);
        assertEquals(10f, key.getShadow(), 0f);
    }

    /** As in BottomCutoutFragmentTest: smart key (2019) handed to the editor's menu handler. */
    private static Fragment openCutout(MainActivity activity) {
        activity.onMenuClick(new BottomMenu(2019, 0, 0));
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
    }

    /** Smart key, then its chroma key function: gives the panel on its chroma key page. */
    static Fragment openKeyPage(MainActivity activity) throws InterruptedException {
        Fragment panel = openCutout(activity);
        // The panel drops taps that come within half a second of the last one.
        Thread.sleep(600);
        panel.getView().findViewById(R.id.cl_function_chroma_key).performClick();
        ShadowLooper.idleMainLooper();
        return panel;
    }

    /** The eyedropper put down on the middle of the clip's box on the player. */
    static void pickMiddle(MainActivity activity) {
        List<PointF> box = activity.playFragment.mBraviNixBox.getPoints();
        float x = (box.get(0).x + box.get(2).x) / 2;
        float y = (box.get(0).y + box.get(2).y) / 2;
        long now = SystemClock.uptimeMillis();
        activity.playFragment.cutoutView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.playFragment.cutoutView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static SeekBar slider(Fragment panel, int id) {
        return panel.getView().findViewById(id);
    }

    private static ChromaKeyInfo key(int mid) {
        return ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getChromaKeyInfo();
    }
}
