package app.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.media4.MediaImporter;
import app.util2.LocalProjectManager;

/**
 * A02: a PIP clip's blend mode is one of the clip properties the project file keeps (IClip's
 * saved properties): the draft saved on leaving the editor reopens with the mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlendModeRecordTest {

    @Test
    public void savedDraftKeepsTheBlendMode() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("lagoon", Color.CYAN));
        int mid = addPip(activity, EditorTestSupport.photo("heron", Color.YELLOW));

        Fragment panel = EditorTestSupport.openPanel(activity, 2505);
        EditorTestSupport.tapItem(panel.getView().findViewById(R.id.rv_blend), 3);
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, EditorManager.getEditManager().getClipById(mid).getBlendMode());

        String projectId = activity.project.getProjectId();
        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        Project saved = LocalProjectManager.getInstance().getProjectById(projectId);
        assertEquals(3, LocalProjectManager.getInstance().loadProject(saved).getClipBy(mid).getBlendMode());
    }

    /** PIP > add picks this photo (as PictureInPictureTest does); gives the PIP clip's id, selected. */
    private static int addPip(MainActivity activity, MediaResourceInfo overlay) throws Exception {
        activity.onMenuClick(EditorTestSupport.menu(activity, 1006));
        activity.onMenuClick(EditorTestSupport.menu(activity, 2501));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        MediaImporter.getDefault().setResources(new ArrayList<>(Collections.singletonList(overlay)));
        Intent result = new Intent().putExtra(AddResourceActivity.RESULT_PATH, overlay.path)
                .putExtra(AddResourceActivity.RESULT_INFO, overlay);
        shadowOf(activity).receiveResult(pick, AddResourceActivity.RESULT_PICKED, result);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 250; i++) {
            for (Clip clip : EditorManager.getEditManager().getPipClips()) {
                if (overlay.path.equals(clip.getPath())) {
                    EditorTestSupport.tapClip(activity, clip.getMid());
                    return clip.getMid();
                }
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("no PIP clip for " + overlay.path);
    }
}
