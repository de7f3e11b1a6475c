package app.chromakey;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.SeekBar;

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
 * Chroma key: the first colour picked on a clip keys it at the strength and shadow its sliders
 * show (10 each), without the sliders being touched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChromaKeyPickTest {

    @Test
    public void firstPickKeysAtTheSlidersValues() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("keypick", Color.GREEN));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        // As in ChromaKeyValuesTest: smart key (2019) handed to the editor's menu handler, then
        // its chroma key function.
        activity.onMenuClick(new BottomMenu(2019, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        Thread.sleep(600);
        panel.getView().findViewById(R.id.cl_function_chroma_key).performClick();
        ShadowLooper.idleMainLooper();

        ChromaKeyValuesTest.pickMiddle(activity);
        ChromaKeyInfo key = ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getChromaKeyInfo();
        assertEquals(Color.GREEN, key.getColor());
        assertEquals(((SeekBar) panel.getView().findViewById(R.id.sb_strength)).getProgress(), key.getStrength(), 0f);
        assertEquals(10f, key.getStrength(), 0f);
        assertEquals(10f, key.getShadow(), 0f);
    }
}
