package app.clip.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Speed of a music clip: the tapped music clip's menu entry speed (2116) opens the normal speed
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

        SpeedPanelCancelTest.dragToTwice(panel);
        assertEquals(2f, SpeedAdjustDialogTest.awaitSpeed(mid), 0.001f);
    }
}
