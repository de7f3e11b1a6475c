package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.cydalin.mid.base.ProgressPresetStyle;
import com.cydalin.mid.progress.ProgressClip;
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

/**
 * The progress bar the panel adds is sized against the player (its radius and height are
 * stored as fractions of the player's height); the editor handed the panel the timeline's size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgressBarPlayerSizeTest {

    @Test
    public void progressBarIsSizedAgainstThePlayer() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("meadow", Color.CYAN));
        int playerHeight = activity.findViewById(R.id.fl_player_zone).getHeight();
        assertTrue(playerHeight > 0);
        // As in ProgressDialogTest: the entry 1018 handed to the editor's menu handler.
        activity.onMenuClick(new BottomMenu(1018, 0, 0));
        ShadowLooper.idleMainLooper();

        ProgressClip bar = (ProgressClip) EditorManager.getEditManager().currentDataSource().getClipsByType(18).get(0);
        assertEquals(ProgressPresetStyle.PresetStyle1.radius / (double) playerHeight, bar.getRadius(), 1e-9);
    }
}
