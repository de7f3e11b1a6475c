/*
 * Drives the curve speed panel in the Robolectric editor. It opens a video project, taps its first
 * clip, opens the panel through the clip menu path and clicks the preset row at MONTAGE's
 * position. Because the curve is applied off the main thread, the test then polls the edit manager
 * until the clip has a speed list, and finally compares the clip's preset name and speed curve
 * with the enum constant.
 */
package app.clip.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.clip.speed.PresetCurveSpeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * A tapped video clip gets the "montage" curve preset from the curve speed panel (clip menu,
 * speed, curve): the clip carries the preset's name and its speed curve.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CurveSpeedMenuDialogTest {

    @Test
    public void tappingAPresetGivesTheClipItsSpeedCurve() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("run"));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();

        // openPanel follows the two menu ids in order; the instanceof check makes sure
        // rv_preset_speed is looked up on the curve panel and not on some other bottom panel.
        Fragment panel = EditorTestSupport.openPanel(activity, 2007, 20072);
        assertTrue(panel instanceof CurveSpeedMenuDialog);

        // The adapter position is taken from the enum ordinal, so the list is taken to show the
        // presets in their declaration order.
        int position = PresetCurveSpeed.MONTAGE.ordinal();
        RecyclerView presets = panel.getView().findViewById(R.id.rv_preset_speed);
        // A RecyclerView gets no layout pass of its own here. Without this scroll and the measure
        // and layout below, findViewHolderForAdapterPosition would return null and the click would
        // throw.
        presets.scrollToPosition(position);
        presets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        presets.layout(0, 0, 1080, 400);
        presets.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();

        // The editor applies the curve on its worker thread.
        MediaClip clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        // Polls for at most 5 s (250 turns of 20 ms). The clip is looked up again on every turn
        // rather than kept from the first lookup.
        for (int i = 0; i < 250 && clip.getSpeedList() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        }
        // If the wait times out, this check and the next one fail on the missing curve.
        assertEquals(PresetCurveSpeed.MONTAGE.name(), clip.getPresetCurveSpeed());
        assertEquals(PresetCurveSpeed.MONTAGE.speed, clip.getSpeedList());
    }
}
