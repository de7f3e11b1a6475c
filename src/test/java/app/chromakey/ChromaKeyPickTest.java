/*
 * One test opens the editor on a plain green photo and taps its clip. It then opens the key page
 * and picks at the clip's middle through ChromaKeyValuesTest's openKeyPage and pickMiddle. Finally
 * it reads the key from the clip, which must carry green and the strength the slider shows.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        // The returned panel is kept so that its strength slider can be read after the pick.
        Fragment panel = ChromaKeyValuesTest.openKeyPage(activity);

        ChromaKeyValuesTest.pickMiddle(activity);
        ChromaKeyInfo key = ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getChromaKeyInfo();
        assertEquals(Color.GREEN, key.getColor());
        // A delta of 0 requires exact equality; comparing against the slider's progress ties the
        // key to what is shown, and the next lines pin the number itself.
        assertEquals(((SeekBar) panel.getView().findViewById(R.id.sb_strength)).getProgress(), key.getStrength(), 0f);
        assertEquals(10f, key.getStrength(), 0f);
        assertEquals(10f, key.getShadow(), 0f);
    }
}
