package app.mask;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.bridge.MediaClipBridge;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.media3.EditorManager;

/** Mask (ClipMaskHelper.applyMask), on a tapped 320x240 main-track photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaskChangeRulesTest {

    /**
     * A mask chosen after another one starts afresh: centred, unrotated, unblurred, and sized to
     * the clip's landscape shape (width 240/320 of the height), whatever the player's gestures did
     * to the mask before.
     */
    @Test
    public void aNewlyChosenMaskStartsCentredAndSizedToTheClip() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("mask-switch", Color.RED));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();
        Fragment panel = EditorTestSupport.openPanel(activity, 2012);
        RecyclerView masks = panel.getView().findViewById(R.id.rv_mask);
        EditorTestSupport.tapItem(masks, 3);

        // What the player's mask gestures write (PlayFragment): moved, turned, enlarged, feathered.
        MediaClip clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        clip.setMaskCenterX(0.2);
        clip.setMaskCenterY(0.8);
        clip.setMaskAngle(30.0);
        clip.setMaskScaleX(2.0);
        clip.setMaskBlurStrength(0.4);

        EditorTestSupport.tapItem(masks, 6);
        clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        assertEquals(MediaClipBridge.MASK_PNG_PATH_HEART, clip.getMaskImage());
        assertEquals(0.5, clip.getMaskCenterX(), 1e-9);
        assertEquals(0.5, clip.getMaskCenterY(), 1e-9);
        assertEquals(0.0, clip.getMaskAngle(), 1e-9);
        assertEquals(0.0, clip.getMaskBlurStrength(), 1e-9);
        assertEquals(0.75, clip.getMaskScaleX(), 1e-9);
        assertEquals(1.0, clip.getMaskScaleY(), 1e-9);
    }
}
