package canvas.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Size;
import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.util2.LocalProjectManager;

/**
 * J08: in the editor the canvas menu opens the format panel; picking the 1:1 format makes the
 * project's canvas square.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasFormatDialogTest {

    @Test
    public void pickingOneToOneMakesTheCanvasSquare() {
        Project project = LocalProjectManager.getInstance().createProject("canvas", 1080, 1920, 0);
        LocalProjectManager.saveProjectToFile(project);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PROJECT_ID, project.getProjectId());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.onMenuClick(menu(activity, 1016));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel instanceof CanvasFormatDialog);

        RecyclerView list = panel.getView().findViewById(R.id.rv_canvas_format);
        list.scrollToPosition(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();

        Size size = EditorManager.getEditManager().currentDataSource().getCanvas().getSize();
        assertEquals(size.mHeight, size.mWidth);
        assertEquals(5004, CanvasHelper.getFormatByRatio());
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
