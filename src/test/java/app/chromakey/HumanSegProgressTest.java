package app.chromakey;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydalin.jni.MediaPlayerControlThread;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import render2.RenderManager;

/**
 * AI cutout on a video: once the player has loaded the project, the engine's progress reports reach
 * the clip; a report that arrives for a clip the user has just
 * turned the cutout off on leaves it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HumanSegProgressTest {

    @Test
    public void progressReachesTheClipAndALateReportLeavesATurnedOffClipOff() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("segoff"));
        // The engine tells the player its surface is there; the player loads the project and hands
        // its progress label on.
        RenderManager.getInstance().notifySurfaceEvent(0, 360, 640);
        TextView label = activity.playFragment.getView().findViewById(R.id.tv_human_seg_progress);
        for (int i = 0; i < 250 && HumanSegHelper.progressView != label; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        activity.onMenuClick(new BottomMenu(2019, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        Thread.sleep(600);
        panel.getView().findViewById(R.id.cl_function_human_seg).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, clip(mid).getHumanSegStatus());

        engineReports(clip(mid), 50);
        assertEquals(50, clip(mid).getHumanSegProgress());

        Thread.sleep(600);
        panel.getView().findViewById(R.id.cl_function_none).performClick();
        for (int i = 0; i < 250 && clip(mid).getHumanSegStatus() != 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, clip(mid).getHumanSegStatus());

        // The engine was already finishing the clip when it was turned off.
        engineReports(clip(mid), 100);
        assertEquals(3, clip(mid).getHumanSegStatus());
    }

    /** The engine's progress report for this clip, as its player thread passes it on. */
    private static void engineReports(MediaClip clip, int progress) {
        MediaPlayerControlThread.getInstance().onHumanSegProgress(clip.getNativeRef(), progress);
        ShadowLooper.idleMainLooper();
    }

    private static MediaClip clip(int mid) {
        return (MediaClip) EditorManager.getEditManager().getClipById(mid);
    }
}
