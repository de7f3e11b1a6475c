package app.opacity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.project.Project;
import com.cydalin.ui.ClipView;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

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
 * J09: a tapped photo clip's opacity is set to 40 on the opacity panel's slider (alpha 102), and
 * cancelling the panel gives the clip back its full opacity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpacityDialogTest {

    @Test
    public void sliderSetsTheClipsAlphaAndCancelRestoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getExternalFilesDir(null), "lake.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaResourceInfo info = new MediaResourceInfo();
        info.type = 1;
        info.duration = 3000L;
        info.path = photo.getPath();
        info.name = photo.getName();
        info.mimeType = "image/png";
        Project project = LocalProjectManager.getInstance().createProject("lake", 320, 240, 13);
        MediaImporter.getDefault().setResources(new ArrayList<>(Collections.singletonList(info)));
        MainActivity.startWithFrom(app, project.getProjectId(), 13);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ClipView clipView = activity.timeLineView.getTrackViews().get(50).getClipViews().get(0);
        Rect bounds = clipView.getBounds();
        activity.timeLineView.selectClipAt(bounds.centerX(), bounds.centerY());
        ShadowLooper.idleMainLooper();
        int mid = clipView.getClip().getMid();

        activity.onMenuClick(menu(activity, 2018));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel instanceof OpacityDialog);
        SeekBar slider = panel.getView().findViewById(R.id.sb_opacity);
        slider.setProgress(40);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        ShadowLooper.idleMainLooper();
        Clip<?> clip = EditorManager.getEditManager().getClipById(mid);
        assertEquals(102, clip.getAlpha());

        panel.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(255, EditorManager.getEditManager().getClipById(mid).getAlpha());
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
