package canvas.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.clip.speed.SpeedHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * A background colour picked in the canvas background panel stays behind the whole video
 * also when the video gets longer afterwards (here slowed to half speed).
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasBackgroundLengthTest {

    @Test
    public void pickedColourStillCoversTheProjectAfterItGrewLonger() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.video("bglong"));
        Fragment panel = EditorTestSupport.openPanel(activity, 1017);
        RecyclerView colours = panel.getView().findViewById(R.id.rv_canvas_background);
        EditorTestSupport.tapItem(colours, 3);
        NonLinearEditingDataSource source = EditorManager.getEditManager().currentDataSource();
        long before = source.getSourceFrameCount();
        assertEquals(before, background(source).getTrimLength());

        // What the speed panel's dial calls: the video slowed to half speed, on the editor's worker.
        Clip video = EditorManager.getEditManager().getMainTrack().getClip().get(0);
        SpeedHelper.applySpeed(video, 0.5f, false);
        for (int i = 0; i < 250 && source.getSourceFrameCount() == before; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        long after = source.getSourceFrameCount();
        assertTrue(after > before);
        EditorManager.getEditManager().syncTimeline(false);
        ShadowLooper.idleMainLooper();
        assertEquals(after, background(source).getTrimLength());
    }

    /** The colour's picture on the canvas effect track. */
    private static Clip background(NonLinearEditingDataSource source) {
        Clip found = null;
        for (Clip clip : source.getClips()) {
            if (clip.getLevel() == NonLinearEditingDataSource.BLUR_TRACK_LEVEL && clip.getType() == 7) {
                found = clip;
            }
        }
        assertNotNull(found);
        return found;
    }
}
