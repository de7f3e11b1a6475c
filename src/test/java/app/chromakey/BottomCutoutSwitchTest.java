/*
 * Three tests drive the smart-key panel on a tapped main-track clip: a function is chosen, then
 * none, and the clip is read back from EditorManager. Taps go through tapFunction, which waits
 * past the panel's fast-click window and then idles the main looper. openSmartKey opens the panel
 * and checks its type. Effects that land after a tap are awaited with bounded polling loops of 20
 * ms sleeps, and media and skyPath read the clip afresh on each pass.
 */
package app.chromakey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.SkyReplaceInfo;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;
import com.soldaza.phone.ui.edit.cutout.SkyReplaceFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * Switching the smart-key panel from a function back to none takes the function off the clip:
 * the chroma key is dropped, and a sky-replaced clip is swapped for a copy on its own media with
 * no sky (BottomCutoutFragment.applyFunctionChange / resetSkyReplace).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BottomCutoutSwitchTest {

    @Test
    public void noneAfterChromaKeyDropsTheKey() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("keyoff", Color.GREEN));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        Fragment panel = openSmartKey(activity);
        tapFunction(panel, R.id.cl_function_chroma_key);
        // The eyedropper is dragged onto the middle of the clip's box on the player.
        List<PointF> box = activity.playFragment.mBraviNixBox.getPoints();
        float x = (box.get(0).x + box.get(2).x) / 2;
        float y = (box.get(0).y + box.get(2).y) / 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap with no drag, which the assert
        // below expects to key the clip.
        activity.playFragment.cutoutView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.playFragment.cutoutView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertNotNull(media(mid).getChromaKeyInfo());

        tapFunction(panel, R.id.cl_function_none);
        // The key may be removed after the click returns, so this waits up to 50 × 20 ms, about
        // one second, before asserting.
        for (int i = 0; i < 50 && media(mid).getChromaKeyInfo() != null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNull(media(mid).getChromaKeyInfo());
        // The panel must also show none as selected, not only take the key off the clip.
        assertTrue(panel.getView().findViewById(R.id.cl_function_none).isSelected());
    }

    @Test
    public void noneAfterSkyReplaceGivesTheClipItsOwnMediaBack() throws Exception {
        // A video clip is used because on a photo the sky page stays hidden and no sky is applied.
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("skyoff"));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        // The source path is kept now because the clip is later swapped for a copy, which is
        // compared against it.
        String source = media(mid).getPath();
        Fragment panel = openSmartKey(activity);
        tapFunction(panel, R.id.cl_function_sky_replace);
        SkyReplaceFragment sky = null;
        // The sky page sits in the panel's child fragment manager; if several are found, the last
        // SkyReplaceFragment is used.
        for (Fragment child : panel.getChildFragmentManager().getFragments()) {
            if (child instanceof SkyReplaceFragment) sky = (SkyReplaceFragment) child;
        }
        // The page puts the first preset on the clip as it opens.
        String preset = sky.buildPresetList().get(0).getPath();
        // Applying the preset may finish later, so this polls up to 100 times, about two seconds.
        for (int i = 0; i < 100 && !preset.equals(skyPath(media(mid))); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(preset, skyPath(media(mid)));

        tapFunction(panel, R.id.cl_function_none);
        MediaClip clip = null;
        // The first main-track clip is read on each pass instead of looking it up by mid, since
        // the clip is swapped for a copy; the loop ends once a clip with no sky path is found, or
        // after 100 tries.
        for (int i = 0; i < 100 && (clip == null || skyPath(clip) != null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            clip = (MediaClip) EditorManager.getEditManager().getMainTrack().getClip().get(0);
        }
        SkyReplaceInfo info = clip.getSkyReplaceInfo();
        // No info and an empty sky path both count as no sky.
        assertTrue(info == null || TextUtils.isEmpty(info.getSkyReplacePath()));
        // The copy must use the clip's own media, the path saved before sky replace.
        assertEquals(source, clip.getPath());
        assertTrue(panel.getView().findViewById(R.id.cl_function_none).isSelected());
    }

    @Test
    public void leavingSkyReplaceWithNoSkyLetsTheNextFunctionBeChosen() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("skynone", Color.BLUE));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        Fragment panel = openSmartKey(activity);
        // On a photo the sky page stays hidden, so no sky is put on the clip.
        tapFunction(panel, R.id.cl_function_sky_replace);
        // Null here confirms that no sky was applied on the photo.
        assertNull(media(mid).getSkyReplaceInfo());
        tapFunction(panel, R.id.cl_function_none);

        // After sky replace and then none, chroma key must still be accepted and shown as
        // selected.
        tapFunction(panel, R.id.cl_function_chroma_key);
        assertTrue(panel.getView().findViewById(R.id.cl_function_chroma_key).isSelected());
    }

    private static MediaClip media(int mid) {
        // Reads the clip fresh on each call, so polling loops see its state after each idle.
        return (MediaClip) EditorManager.getEditManager().getClipById(mid);
    }

    private static String skyPath(MediaClip clip) {
        // A null clip, null info and an empty path all become null, so callers compare one value;
        // for example, preset.equals(null) is false and the loop keeps waiting.
        SkyReplaceInfo info = clip == null ? null : clip.getSkyReplaceInfo();
        return info == null || TextUtils.isEmpty(info.getSkyReplacePath()) ? null : info.getSkyReplacePath();
    }

    /** Smart key (2019, full edition only) handed to the editor's menu handler, as in BottomCutoutFragmentTest. */
    private static Fragment openSmartKey(MainActivity activity) {
        activity.onMenuClick(new BottomMenu(2019, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel instanceof BottomCutoutFragment);
        return panel;
    }

    /** The panel drops taps within half a second of the last one (ClickUtil.isFastClick). */
    private static void tapFunction(Fragment panel, int id) throws InterruptedException {
        // 600 ms is past the half-second window, so the click is not dropped as a fast click.
        Thread.sleep(600);
        panel.getView().findViewById(id).performClick();
        // Idling runs what the click posted before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }
}
