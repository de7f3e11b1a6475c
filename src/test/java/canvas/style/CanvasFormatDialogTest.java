/*
 * Opens the editor on an empty project, opens the canvas format panel through the editor test
 * support, taps the second format item and checks that the current data source's canvas is square
 * and that CanvasHelper reports format 5004. The main looper is never idled in between, so the
 * test needs the tap to change the canvas synchronously.
 */
package canvas.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Size;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.media3.EditorManager;

/**
 * In the editor the canvas menu opens the format panel; picking the 1:1 format makes the
 * project's canvas square.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasFormatDialogTest {

    @Test
    public void pickingOneToOneMakesTheCanvasSquare() {
        MainActivity activity = EditorTestSupport.openEmpty("canvas");

        Fragment panel = EditorTestSupport.openPanel(activity, 1016);
        // The panel opened for 1016 has to be the format dialog, since the format list is looked
        // up in its view next.
        assertTrue(panel instanceof CanvasFormatDialog);

        RecyclerView list = panel.getView().findViewById(R.id.rv_canvas_format);
        // Position 1 is the item this test takes as 1:1, so a change in the list's order breaks
        // the test.
        EditorTestSupport.tapItem(list, 1);

        Size size = EditorManager.getEditManager().currentDataSource().getCanvas().getSize();
        assertEquals(size.mHeight, size.mWidth);
        assertEquals(5004, CanvasHelper.getFormatByRatio());
    }
}
