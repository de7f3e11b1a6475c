package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.ui.ClipView;
import com.soldaza.R;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.media3.DeviceLimits;
import app.media3.EditorManager;

/**
 * In the timeline editor a clip is tapped on the timeline, rotated from the clip menu, and
 * the rotation is undone; the clip menu shows several entries at once. More picked media than a
 * project holds are refused with a toast telling the most it holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    @Test
    public void tappedClipIsRotatedFromTheClipMenuAndUndone() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("street", Color.GREEN));
        ClipView clipView = EditorTestSupport.tapFirstClip(activity);
        Clip clip = clipView.getClip();
        assertEquals(clip.getMid(), activity.getClipId());
        // The clip menu shows its entries side by side, more than one on the screen.
        RecyclerView menu = activity.findViewById(R.id.rv_edit_menu);
        assertTrue(menu.getChildCount() > 1 && menu.getChildAt(1).getGlobalVisibleRect(new Rect()));

        EditorTestSupport.openPanel(activity, 2005, 3001);
        assertEquals(90, (int) EditorManager.getEditManager().getClipById(clip.getMid()).getTransformAngle());

        activity.undo();
        for (int i = 0; i < 50 && (int) EditorManager.getEditManager().getClipById(clip.getMid()).getTransformAngle() != 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, (int) EditorManager.getEditManager().getClipById(clip.getMid()).getTransformAngle());
    }

    @Test
    public void tooManyPickedClipsAreRefusedWithTheMostAProjectHolds() throws Exception {
        int most = DeviceLimits.getMaxVideoCount();
        MediaResourceInfo photo = EditorTestSupport.photo("crowd", Color.CYAN);
        EditorTestSupport.openOn(Collections.nCopies(most + 2, photo).toArray(new MediaResourceInfo[0]));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(String.valueOf(most)));
    }
}
