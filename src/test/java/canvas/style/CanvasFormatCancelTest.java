package canvas.style;

import static org.junit.Assert.assertEquals;


import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Size;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * The format panel's close button takes back a format tried in it: the canvas returns to the
 * format the project had when the panel was opened (CanvasFormatDialog.onDialogCancel).
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasFormatCancelTest {

    @Test
    public void closingThePanelPutsBackTheFormatItOpenedWith() {
        MainActivity activity = EditorTestSupport.openEmpty("canvascancel");
        Fragment panel = EditorTestSupport.openPanel(activity, 1016);
        tap(panel, 1);
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();
        Size square = EditorManager.getEditManager().currentDataSource().getCanvas().getSize();
        assertEquals(square.mHeight, square.mWidth);

        // Opened again on the square project, 16:9 is tried and the panel closed.
        panel = EditorTestSupport.openPanel(activity, 1016);
        tap(panel, 3);
        assertEquals(5006, CanvasHelper.getFormatByRatio());
        panel.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();

        Size size = EditorManager.getEditManager().currentDataSource().getCanvas().getSize();
        assertEquals(square.mWidth, size.mWidth);
        assertEquals(square.mHeight, size.mHeight);
    }

    private static void tap(Fragment panel, int position) {
        RecyclerView list = panel.getView().findViewById(R.id.rv_canvas_format);
        EditorTestSupport.tapItem(list, position);
    }
}
