/*
 * Drives the editor end to end. A photo opens the editor, and BlendPanelRulesTest.addPip lays a
 * second photo over it and selects it. The blend list item at index 3 is tapped and confirmed, and
 * the clip's mode is checked. The activity is then backed out of, and the project is reloaded by
 * its id from LocalProjectManager to check the mode again.
 */
package app.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.util2.LocalProjectManager;

/**
 * A PIP clip's blend mode is one of the clip properties the project file keeps (IClip's
 * saved properties): the draft saved on leaving the editor reopens with the mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlendModeRecordTest {

    @Test
    public void savedDraftKeepsTheBlendMode() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("lagoon", Color.CYAN));
        int mid = BlendPanelRulesTest.addPip(activity, EditorTestSupport.photo("heron", Color.YELLOW));

        // The test taps position 3 and later reads the stored mode as 3, so the item's position
        // and the mode value match here.
        Fragment panel = EditorTestSupport.openPanel(activity, 2505);
        EditorTestSupport.tapItem(panel.getView().findViewById(R.id.rv_blend), 3);
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, EditorManager.getEditManager().getClipById(mid).getBlendMode());

        String projectId = activity.project.getProjectId();
        // Back is pressed until the activity is finishing, at most five times, idling after each
        // press so that queued work runs; isFinishing then confirms the editor was left.
        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        // The project is found by the id taken before leaving, and loadProject reads its clips so
        // that the PIP is found again by the same mid.
        Project saved = LocalProjectManager.getInstance().getProjectById(projectId);
        assertEquals(3, LocalProjectManager.getInstance().loadProject(saved).getClipBy(mid).getBlendMode());
    }
}
