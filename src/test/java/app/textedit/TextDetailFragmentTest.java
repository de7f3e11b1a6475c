package app.textedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.text.TextClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.util2.LocalProjectManager;

/**
 * J13: in the editor, text (1003) then add (22011) opens the text panel; what is typed into its
 * input becomes a text clip of the project once the panel is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class TextDetailFragmentTest {

    @Test
    public void typedTextIsAddedAsATextClip() {
        Project project = LocalProjectManager.getInstance().createProject("text", 1080, 1920, 0);
        LocalProjectManager.saveProjectToFile(project);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PROJECT_ID, project.getProjectId());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.onMenuClick(menu(activity, 1003));
        activity.onMenuClick(menu(activity, 22011));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel instanceof TextDetailFragment);

        ((TextDetailFragment) panel).inputEdit.setText("Hello street");
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();

        List<Clip> texts = EditorManager.getEditManager().currentDataSource().getClipsByType(5);
        assertEquals(1, texts.size());
        assertEquals("Hello street", ((TextClip) texts.get(0)).getText());
    }

    private static BottomMenu menu(MainActivity activity, int type) {
        for (BottomMenu menu : activity.menuAdapter.getData()) {
            if (menu.getType() == type) {
                return menu;
            }
        }
        throw new AssertionError("no menu " + type + " shown");
    }
}
