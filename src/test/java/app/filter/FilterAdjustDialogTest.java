package app.filter;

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
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.Project;
import com.cydalin.ui.ClipView;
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

import app.adapter.AdjustFragment;
import app.media3.EditorManager;
import app.media4.MediaImporter;
import app.util2.LocalProjectManager;

/**
 * J06: in the editor a clip is tapped, the adjust entry of the clip menu opens the adjust page of
 * the filter/adjust panel, the brightness slider is dragged and the panel's tick puts the new
 * brightness on the clip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterAdjustDialogTest {

    @Test
    public void brightnessDraggedOnTheAdjustPageIsAppliedToTheClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getExternalFilesDir(null), "beach.png");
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
        Project project = LocalProjectManager.getInstance().createProject("beach", 320, 240, 13);
        MediaImporter.getDefault().setResources(new ArrayList<>(Collections.singletonList(info)));
        MainActivity.startWithFrom(app, project.getProjectId(), 13);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        ClipView clipView = activity.timeLineView.getTrackViews().get(50).getClipViews().get(0);
        Rect bounds = clipView.getBounds();
        activity.timeLineView.selectClipAt(bounds.centerX(), bounds.centerY());
        ShadowLooper.idleMainLooper();
        Clip clip = clipView.getClip();

        activity.onMenuClick(menu(activity, 2014));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel instanceof FilterAdjustDialog);
        FilterAdjustDialog dialog = (FilterAdjustDialog) panel;
        Fragment page = dialog.tabPageLayout.getFragment(1);
        assertTrue(page instanceof AdjustFragment);

        // The brightness slider (the page opens on brightness) dragged to +30, as the user's drag reports it.
        SeekBar seekBar = ((AdjustFragment) page).seekBar;
        seekBar.setProgress(130);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 130, true);
        dialog.completeButton.performClick();
        ShadowLooper.idleMainLooper();

        MediaClip edited = (MediaClip) EditorManager.getEditManager().getClipById(clip.getMid());
        assertEquals(30, (int) edited.getColorBrightness());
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
