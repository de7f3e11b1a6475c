package app.progress;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.progress.ProgressClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.ui.base2.AppContext;

/**
 * The progress panel's mark button splits the bar's segment under the playhead there, with a label
 * for each half; a mark closer than three seconds to a neighbouring mark is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgressSegmentMarkTest {

    @Test
    public void markSplitsTheSegmentUnderThePlayheadAndCloseMarksAreRefused() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("mark1", Color.RED),
                EditorTestSupport.photo("mark2", Color.BLUE), EditorTestSupport.photo("mark3", Color.GREEN));
        // As in ProgressDialogTest: the entry 1018 handed to the editor's menu handler.
        activity.onMenuClick(new BottomMenu(1018, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        ProgressClip bar = (ProgressClip) EditorManager.getEditManager().currentDataSource().getClipsByType(18).get(0);
        long total = EditorManager.getEditManager().currentDataSource().getTotalFrame();
        int fps = AppContext.getInstance().getFrameRate();
        assertEquals(9 * fps, total);

        // The playhead three seconds in (a third of the nine-second project): the bar is split there.
        mark(activity, panel, 3 * fps);
        assertEquals(Arrays.asList(0.0, 3.0 * fps / total, 1.0), bar.getSegmentPoints().data);
        assertEquals(2, labels(bar));

        // Two seconds after that mark the left half would be shorter than three seconds: refused.
        mark(activity, panel, 5 * fps);
        assertEquals(Arrays.asList(0.0, 3.0 * fps / total, 1.0), bar.getSegmentPoints().data);
        assertEquals(2, labels(bar));

        // Three seconds after it the mark is taken, and the last segment gets its own label.
        mark(activity, panel, 6 * fps);
        assertEquals(Arrays.asList(0.0, 3.0 * fps / total, 6.0 * fps / total, 1.0), bar.getSegmentPoints().data);
        assertEquals(3, labels(bar));
    }

    /** The timeline scrolled to this frame, then the panel's mark button pressed. */
    private static void mark(MainActivity activity, Fragment panel, int frame) {
        activity.timeLineView.scrollToFrame(frame, true);
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.ib_add_segment).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int labels(ProgressClip bar) {
        int labels = 0;
        for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (clip.getFatherMid() == bar.getMid() && clip.getType() == 5) {
                labels++;
            }
        }
        return labels;
    }
}
