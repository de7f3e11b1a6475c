package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.project.Project;
import com.cydalin.ui.ClipView;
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
 * J04: in the timeline editor a clip is tapped on the timeline, rotated from the clip menu, and
 * the rotation is undone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    @Test
    public void tappedClipIsRotatedFromTheClipMenuAndUndone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getExternalFilesDir(null), "street.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As the home does for picked media (ImportPresenter.createProjectFromMedia): a project, the
        // media handed to the importer, the editor opened on the project.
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

        ClipView clipView = activity.timeLineView.getTrackViews().get(50).getClipViews().get(0);
        Rect bounds = clipView.getBounds();
        activity.timeLineView.selectClipAt(bounds.centerX(), bounds.centerY());
        ShadowLooper.idleMainLooper();
        Clip clip = clipView.getClip();
        assertEquals(clip.getMid(), activity.getClipId());

        activity.onMenuClick(menu(activity, 2005));
        activity.onMenuClick(menu(activity, 3001));
        ShadowLooper.idleMainLooper();
        assertEquals(90, (int) EditorManager.getEditManager().getClipById(clip.getMid()).getTransformAngle());

        activity.undo();
        for (int i = 0; i < 50 && (int) EditorManager.getEditManager().getClipById(clip.getMid()).getTransformAngle() != 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, (int) EditorManager.getEditManager().getClipById(clip.getMid()).getTransformAngle());
    }

    /** The entry of this type in the bottom menu now shown. */
    private static BottomMenu menu(MainActivity activity, int type) {
        for (BottomMenu menu : activity.menuAdapter.getData()) {
            if (menu.getType() == type) {
                return menu;
            }
        }
        throw new AssertionError("no menu " + type + " shown");
    }
}
