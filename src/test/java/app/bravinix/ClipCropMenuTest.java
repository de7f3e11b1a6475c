package app.bravinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;

import com.cydalin.mid.base.RectF;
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
 * Crop: the tapped clip's crop entry opens the crop screen (BraviNixDialog) on the clip; the
 * 1:1 ratio picked there and confirmed becomes the clip's crop, as an undo step (before, the entry
 * opened an empty sub-menu and nothing opened the crop screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClipCropMenuTest {

    @Test
    public void cropEntryCropsTheClipToTheRatioPicked() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("dune", Color.MAGENTA));
        MediaClip clip = (MediaClip) EditorTestSupport.tapFirstClip(activity).getClip();
        int undoSteps = EditorManager.getEditManager().getUndoSize();

        activity.onMenuClick(EditorTestSupport.menu(activity, 2011));
        ShadowLooper.idleMainLooper();
        BraviNixDialog crop = (BraviNixDialog) activity.getSupportFragmentManager().findFragmentByTag("clip_crop");
        assertNotNull(crop);
        crop.getView().findViewById(R.id.tv_clip_edit_format_11).performClick();
        crop.getView().findViewById(R.id.iv_clip_edit_ok).performClick();
        ShadowLooper.idleMainLooper();

        RectF rect = ((MediaClip) EditorManager.getEditManager().getClipById(clip.getMid())).getCropRect();
        // The 320x240 photo's largest centred square, in corner coordinates.
        assertEquals(0.125, rect.x, 1e-4);
        assertEquals(0.0, rect.y, 1e-4);
        assertEquals(0.75, rect.width, 1e-4);
        assertEquals(1.0, rect.height, 1e-4);
        assertEquals(1, rect.formatX);
        assertEquals(1, rect.formatY);
        assertEquals(undoSteps + 1, EditorManager.getEditManager().getUndoSize());
    }
}
