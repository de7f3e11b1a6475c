package app.clip.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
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
 * J05 speed of a music clip: the tapped music clip's menu entry speed (2116) opens the normal speed
 * panel, whose dial speeds the song up (before, the entry opened an empty sub-menu).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioSpeedMenuTest {

    @Test
    public void musicClipsSpeedEntryOpensTheSpeedDial() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("reef", Color.YELLOW));
        int mid = EditorTestSupport.tapNewSong(activity, "reef_tune");

        Fragment panel = EditorTestSupport.openPanel(activity, 2116);
        assertTrue(String.valueOf(panel), panel instanceof SpeedAdjustDialog);

        // 98 marks on 980 px: 1x sits at mark -41; ten marks right is 2x.
        View dial = panel.getView().findViewById(R.id.speed_view);
        dial.measure(View.MeasureSpec.makeMeasureSpec(980, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 980, 100);
        long now = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 50, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, 50, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, 50, 0));
        float speed = 1f;
        for (int i = 0; i < 250 && speed == 1f; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            speed = ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getSpeedFloat();
        }
        assertEquals(2f, speed, 0.001f);
    }
}
