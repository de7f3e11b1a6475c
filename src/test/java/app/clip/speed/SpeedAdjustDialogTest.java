package app.clip.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.media.MediaClip;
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
 * J05: a tapped video clip is sped up from 1x to 2x by dragging the dial of the normal speed panel
 * (clip menu, speed, normal).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpeedAdjustDialogTest {

    @Test
    public void draggingTheDialChangesTheClipsSpeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getExternalFilesDir(null), "walk.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        MediaResourceInfo info = new MediaResourceInfo();
        info.type = 2;
        info.duration = 3000L;
        info.endUs = 3000L;
        info.path = video.getPath();
        info.name = video.getName();
        info.mimeType = "video/mp4";
        Project project = LocalProjectManager.getInstance().createProject("walk", 320, 240, 13);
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

        activity.onMenuClick(menu(activity, 2007));
        activity.onMenuClick(menu(activity, 20071));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        assertTrue(panel instanceof SpeedAdjustDialog);

        // 98 marks on 980 px: 10 px a mark. 1x sits at mark -41; ten marks right is 2x.
        View dial = panel.getView().findViewById(R.id.speed_view);
        dial.measure(View.MeasureSpec.makeMeasureSpec(980, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 980, 100);
        long now = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 50, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, 50, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, 50, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(2f, ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getSpeedFloat(), 0.001f);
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
