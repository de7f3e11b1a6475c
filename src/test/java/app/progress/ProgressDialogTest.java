package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.progress.ProgressClip;
import com.cydalin.mid.project.Project;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.media4.MediaImporter;
import app.util2.LocalProjectManager;

/**
 * J12: the progress-bar entry opens the progress panel, which puts a progress bar spanning the
 * whole timeline, with one segment and its label, into the project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgressDialogTest {

    @Test
    public void openingTheProgressPanelAddsAProgressBarWithOneSegment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getExternalFilesDir(null), "street.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A project made from one picked photo, as the home makes it, opened in the editor.
        MediaResourceInfo info = new MediaResourceInfo();
        info.type = 1;
        info.duration = 3000L;
        info.path = photo.getPath();
        info.name = photo.getName();
        info.mimeType = "image/png";
        Project project = LocalProjectManager.getInstance().createProject("street", 320, 240, 13);
        MediaImporter.getDefault().setResources(new ArrayList<>(Collections.singletonList(info)));
        MainActivity.startWithFrom(app, project.getProjectId(), 13);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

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
