package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.progress.ProgressClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * The progress-bar entry opens the progress panel, which puts a progress bar spanning the
 * whole timeline, with one segment and its label, into the project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgressDialogTest {

    @Test
    public void openingTheProgressPanelAddsAProgressBarWithOneSegment() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("street", Color.GREEN));

        // The lite edition's toolbar does not list 1018; the entry is handed to the editor's menu
        // handler as MainActivity hands on its own sub-menu entries.
        activity.onMenuClick(new BottomMenu(1018, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel instanceof ProgressDialog);

        List<Clip> bars = EditorManager.getEditManager().currentDataSource().getClipsByType(18);
        assertEquals(1, bars.size());
        ProgressClip bar = (ProgressClip) bars.get(0);
        assertEquals(Arrays.asList(0.0, 1.0), bar.getSegmentPoints().data);
        int labels = 0;
        for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (clip.getFatherMid() == bar.getMid()) {
                labels++;
            }
        }
        assertEquals(1, labels);
    }
}
