package app.clip.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * A tapped video clip is sped up from 1x to 2x by dragging the dial of the normal speed panel
 * (clip menu, speed, normal).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpeedAdjustDialogTest {

    @Test
    public void draggingTheDialChangesTheClipsSpeed() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("walk"));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();

        Fragment panel = EditorTestSupport.openPanel(activity, 2007, 20071);
        assertTrue(panel instanceof SpeedAdjustDialog);
        EditorTestSupport.assertInPanelArea(activity, panel.getView().findViewById(R.id.check_apply_all));

        // 98 marks on 980 px: 10 px a mark. 1x sits at mark -41; ten marks right is 2x.
        View dial = panel.getView().findViewById(R.id.speed_view);
        dial.measure(View.MeasureSpec.makeMeasureSpec(980, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 980, 100);
        long now = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 50, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, 50, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, 50, 0));
        ShadowLooper.idleMainLooper();

        // The editor applies the speed on its worker thread.
        assertEquals(2f, awaitSpeed(mid), 0.001f);
    }

    /** The clip's speed once it is no longer 1x (1x if it stays so). */
    static float awaitSpeed(int mid) throws InterruptedException {
        float speed = 1f;
        for (int i = 0; i < 250 && speed == 1f; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            speed = ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getSpeedFloat();
        }
        return speed;
    }
}
