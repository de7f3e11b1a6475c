/*
 * Checks that the normal speed panel's close button rolls the clip back. The first test drags the
 * dial to 2x, waits for the change and closes the panel. The second test first gives the clip the
 * montage curve, replaces it with a constant 2x, then closes the panel and expects the curve back.
 * Each step is followed by the await helper, which polls the edit manager because speeds land on a
 * worker thread. dragToTwice is static so AudioSpeedMenuTest can use the same gesture.
 */
package app.clip.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.clip.speed.PresetCurveSpeed;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * Speed: closing the normal speed panel with its cancel button (SpeedAdjustDialog.onCloseCleanup)
 * gives the clip back the speed it had when the panel opened, a constant speed or a speed curve.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpeedPanelCancelTest {

    @Test
    public void cancelGivesTheClipItsConstantSpeedBack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("cancel-speed"));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        Fragment panel = EditorTestSupport.openPanel(activity, 2007, 20071);
        dragToTwice(panel);
        // The wait condition is only "no longer 1x"; the next assertion pins the value to exactly
        // 2.
        await(mid, clip -> clip.getSpeedFloat() != 1f);
        assertEquals(2f, clip(mid).getSpeedFloat(), 0.001f);

        panel.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();

        // Waits for any change away from 2x, so the assertion then checks that the change went
        // back to 1x and not to some other value.
        await(mid, clip -> clip.getSpeedFloat() != 2f);
        assertEquals(1f, clip(mid).getSpeedFloat(), 0.001f);
    }

    @Test
    public void cancelGivesAClipWithACurveItsCurveBack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("cancel-curve"));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        // The curve panel gives the clip the "montage" curve.
        Fragment curve = EditorTestSupport.openPanel(activity, 2007, 20072);
        int position = PresetCurveSpeed.MONTAGE.ordinal();
        RecyclerView presets = curve.getView().findViewById(R.id.rv_preset_speed);
        presets.scrollToPosition(position);
        presets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        presets.layout(0, 0, 1080, 400);
        presets.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The curve must be on the clip before the normal panel is opened, or the rollback below
        // would have no curve to restore.
        await(mid, clip -> clip.getSpeedList() != null);

        // A constant 2x on the normal speed panel drops the curve.
        Fragment panel = EditorTestSupport.openPanel(activity, 20071);
        assertTrue(panel instanceof SpeedAdjustDialog);
        dragToTwice(panel);
        // A constant speed clears both the speed list and the preset name, so the restore below
        // has to bring back both fields.
        await(mid, clip -> clip.getSpeedList() == null);
        assertNull(clip(mid).getPresetCurveSpeed());

        panel.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();

        // Both the curve values and the preset name must come back after the close.
        await(mid, clip -> clip.getSpeedList() != null);
        assertEquals(PresetCurveSpeed.MONTAGE.speed, clip(mid).getSpeedList());
        assertEquals(PresetCurveSpeed.MONTAGE.name(), clip(mid).getPresetCurveSpeed());
    }

    /** Drags the panel's dial ten marks right, from 1x to 2x (as SpeedAdjustDialogTest does). */
    static void dragToTwice(Fragment panel) {
        View dial = panel.getView().findViewById(R.id.speed_view);
        // At 980 px wide with 10 px a mark, the move from x 400 to x 500 is 100 px, which is ten
        // marks.
        dial.measure(View.MeasureSpec.makeMeasureSpec(980, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 980, 100);
        long now = SystemClock.uptimeMillis();
        // All three events share the same downTime, so the dial reads them as one gesture; the
        // later eventTimes, 50 and 100 ms on, give the move a duration.
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 50, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, 50, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, 50, 0));
        ShadowLooper.idleMainLooper();
    }

    private static MediaClip clip(int mid) {
        return (MediaClip) EditorManager.getEditManager().getClipById(mid);
    }

    /** The editor applies speeds on its worker thread: waits (up to 5 s) till the clip shows the change. */
    private static void await(int mid, Predicate<MediaClip> done) throws InterruptedException {
        // Gives up after 250 turns of 20 ms without failing; the caller's assertions report a
        // timeout.
        for (int i = 0; i < 250 && !done.test(clip(mid)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One more idle after the condition holds, so that main-thread posts queued by the last
        // change run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
