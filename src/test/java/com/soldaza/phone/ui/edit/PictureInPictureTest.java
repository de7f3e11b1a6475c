/*
 * Drives a whole picture-in-picture round. The test opens the editor on one photo, starts the
 * picker with two menu clicks, and hands the picker's result back by hand. It then waits until a
 * clip with the overlay's path shows up among the edit manager's PIP clips, selects that clip on
 * the timeline and edits it in two panels. The edit manager is the state every check reads, and
 * the main looper is idled after each UI step so posted work runs first.
 */
package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.bridge.MediaClipBridge;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.ui.ClipView;
import com.soldaza.R;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.blend.BlendFragment;
import app.mask.BottomMaskPanel;
import app.media3.EditorManager;
import app.media4.MediaImporter;
import app.mode.PipModeUtils;
import app.timeline.TimelineTrack;

/**
 * A photo picked from the PIP menu's "add" lands on a PIP track over the main clip; the PIP
 * clip is then given a blend mode (blend panel) and a circle mask (mask panel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PictureInPictureTest {

    @Test
    public void pickedPhotoBecomesAPipClipThatIsBlendedAndMasked() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("field", Color.GREEN));
        MediaResourceInfo overlay = EditorTestSupport.photo("bird", Color.RED);

        activity.onMenuClick(EditorTestSupport.menu(activity, 1006));
        activity.onMenuClick(EditorTestSupport.menu(activity, 2501));
        // The picker is only started, never run: the test reads the intent it was started with and
        // checks its target class and that the mode extra is the PIP mode (-1 means the extra is
        // absent).
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddResourceActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(PipModeUtils.MODE_PIP, pick.getIntExtra(AddResourceActivity.EXTRA_MODE, -1));

        // The picker's import (AddResourceActivity.onImportClick / returnResult) for this pick.
        MediaImporter.getDefault().setResources(new ArrayList<>(Collections.singletonList(overlay)));
        Intent result = new Intent().putExtra(AddResourceActivity.RESULT_PATH, overlay.path)
                .putExtra(AddResourceActivity.RESULT_INFO, overlay);
        // The reply carries the picked result code plus the path and info extras, as the picker's
        // own return would.
        shadowOf(activity).receiveResult(pick, AddResourceActivity.RESULT_PICKED, result);
        ShadowLooper.idleMainLooper();

        MediaClip pip = null;
        // The PIP clip appears some time after the result is handled, so this polls up to 250
        // times with 20 ms sleeps, about 5 s at most; if several PIP clips share the path, the
        // last one found is kept.
        for (int i = 0; i < 250 && pip == null; i++) {
            for (Clip clip : EditorManager.getEditManager().getPipClips()) {
                if (overlay.path.equals(clip.getPath())) {
                    pip = (MediaClip) clip;
                }
            }
            if (pip == null) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        }
        assertNotNull(pip);
        assertTrue(pip.getLevel() != 50);
        int mid = pip.getMid();

        // The PIP clip is tapped on its track, and its menu's blend and mask panels edit it.
        tapClip(activity, mid);
        Fragment blend = EditorTestSupport.openPanel(activity, 2505);
        assertTrue(blend instanceof BlendFragment);
        EditorTestSupport.tapItem(blend.getView().findViewById(R.id.rv_blend), 3);
        // Item 3 of the blend list sets blend mode 3 at once, before the complete button is
        // clicked.
        assertEquals(3, EditorManager.getEditManager().getClipById(mid).getBlendMode());
        blend.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();

        tapClip(activity, mid);
        Fragment mask = EditorTestSupport.openPanel(activity, 2514);
        assertTrue(mask instanceof BottomMaskPanel);
        EditorTestSupport.tapItem(mask.getView().findViewById(R.id.rv_mask), 3);
        MediaClip masked = (MediaClip) EditorManager.getEditManager().getClipById(mid);
        // Item 3 of the mask list gives the circle mask, and the blend mode set earlier is still
        // 3, so adding the mask kept the blend.
        assertEquals(MediaClipBridge.MASK_PNG_PATH_CIRCLE, masked.getMaskImage());
        assertEquals(3, masked.getBlendMode());
    }

    /**
     * Finds the first ClipView, over every track view, whose clip has this mid and selects it at
     * the centre of its bounds; a mid on no track fails the test with an AssertionError.
     */
    private static void tapClip(MainActivity activity, int mid) {
        SparseArray<TimelineTrack> tracks = activity.timeLineView.getTrackViews();
        for (int i = 0; i < tracks.size(); i++) {
            for (ClipView clipView : tracks.valueAt(i).getClipViews()) {
                if (clipView.getClip().getMid() == mid) {
                    Rect bounds = clipView.getBounds();
                    activity.timeLineView.selectClipAt(bounds.centerX(), bounds.centerY());
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        throw new AssertionError("clip " + mid + " not on the timeline");
    }
}
