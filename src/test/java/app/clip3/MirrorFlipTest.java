/*
 * Opens a photo project, taps its clip and sends three menu ids to the activity in order: the
 * rotate menu, then its mirror and flip entries. After one idle, it reads the clip from the edit
 * manager and checks that both flags are set and that the crop rectangle still covers the whole
 * frame.
 */
package app.clip3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.cydalin.mid.base.RectF;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * Mirror/flip: a freshly imported, uncropped photo clip is mirrored and flipped from the
 * rotate menu; it keeps showing the whole frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MirrorFlipTest {

    @Test
    public void uncroppedClipIsMirroredAndFlippedFromTheRotateMenu() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("signpost", Color.MAGENTA));
        int mid = EditorTestSupport.tapFirstClip(activity).getClip().getMid();

        // Each entry is fetched with EditorTestSupport.menu just before it is clicked, so the
        // later two are looked up after 2005 has been handled.
        activity.onMenuClick(EditorTestSupport.menu(activity, 2005));
        activity.onMenuClick(EditorTestSupport.menu(activity, 3003));
        activity.onMenuClick(EditorTestSupport.menu(activity, 3004));
        ShadowLooper.idleMainLooper();

        MediaClip clip = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        assertTrue(clip.getMirrorEnable());
        assertTrue(clip.getFlipUpEnable());
        // The crop rectangle runs from 0,0 to 1,1, which is the whole frame; a crop at that point
        // would show up as a smaller rectangle.
        assertEquals(new RectF(0, 0, 1, 1), clip.getCropRect());
    }
}
