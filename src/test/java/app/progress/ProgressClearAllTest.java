/*
 * Adds a progress bar through the editor's menu entry 1018, then adds a segment mark from the
 * panel at three seconds. It then clears with the panel's clear button and the confirming
 * AlertDialog. children counts the clips whose father mid is the bar's mid, so it measures labels
 * and separators together, both before and after the clear. The bar reference is kept after its
 * removal only for its mid.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.progress.ProgressClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.ui.base2.AppContext;

/**
 * The progress panel's "clear" asks first; confirmed, it takes the progress bar off the project
 * together with its segment labels and separators.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgressClearAllTest {

    @Test
    public void confirmedClearRemovesTheBarWithItsLabelsAndSeparators() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("clear1", Color.RED),
                EditorTestSupport.photo("clear2", Color.BLUE));
        // As in ProgressDialogTest: the entry 1018 handed to the editor's menu handler.
        activity.onMenuClick(new BottomMenu(1018, 0, 0));
        ShadowLooper.idleMainLooper();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.BOTTOM_FRAGMENT_TAG);
        ProgressClip bar = (ProgressClip) EditorManager.getEditManager().currentDataSource().getClipsByType(18).get(0);
        // A mark three seconds in gives the bar two labels and a separator.
        activity.timeLineView.scrollToFrame(3 * AppContext.getInstance().getFrameRate(), true);
        ShadowLooper.idleMainLooper();
        // Clicked only after the scroll's queued work has run.
        panel.getView().findViewById(R.id.ib_add_segment).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, children(bar));

        panel.getView().findViewById(R.id.tv_clear_segment).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog Robolectric recorded is the confirmation; it must be an AlertDialog so
        // its positive button can be pressed.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AlertDialog);
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The bar itself must be gone, and below, every child that pointed at it must be gone too.
        assertTrue(EditorManager.getEditManager().currentDataSource().getClipsByType(18).isEmpty());
        assertEquals(0, children(bar));
    }

    private static int children(ProgressClip bar) {
        // Fails with an assertion rather than a NullPointerException in the loop if no bar is
        // given.
        assertNotNull(bar);
        int children = 0;
        // Scans every clip of the current data source; a clip counts when its father mid equals
        // the bar's mid, so 0 means none are left.
        for (Clip clip : EditorManager.getEditManager().currentDataSource().getClips()) {
            if (clip.getFatherMid() == bar.getMid()) {
                children++;
            }
        }
        return children;
    }
}
