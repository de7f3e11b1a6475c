/*
 * Opens the editor on two still pictures, selects the first clip by tapping the centre of its
 * view, then taps the timeline past the second clip. The test checks that the selection is
 * dropped, that the bottom menu changes, and that a delete click removes nothing. hasMenu tells
 * which bottom-menu entries are shown by their type numbers.
 */
package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;

import com.cydalin.mid.base.Clip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * Rule of the editor's selection (EditPresenter.setCurrentClip/showMainToolbar): a tap on the
 * timeline past the clips drops the selection, the bottom menu goes back to the main toolbar, and
 * the delete button then deletes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorSelectionRulesTest {

    /**
     * While a clip is selected, entry 2005 shows and 1002 does not. After the deselecting tap the
     * two swap.
     */
    @Test
    public void tapPastTheClipsDeselectsAndBringsTheMainToolbarBack() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("selFirst", Color.RED),
                EditorTestSupport.photo("selSecond", Color.BLUE));
        Clip first = EditorTestSupport.tapFirstClip(activity).getClip();
        assertEquals(first.getMid(), activity.getClipId());
        assertTrue(hasMenu(activity, 2005));
        assertFalse(hasMenu(activity, 1002));

        // get(50) is the main track's view, as in EditorTestSupport.tapFirstClip, and index 1 is
        // its second clip.
        Rect last = activity.timeLineView.getTrackViews().get(50).getClipViews().get(1).getBounds();
        // 200 px right of the last clip's right edge, at its vertical centre, lands on the track
        // beyond every clip.
        activity.timeLineView.selectClipAt(last.right + 200, last.centerY());
        ShadowLooper.idleMainLooper();

        // -1 is the clip id the activity reports when nothing is selected.
        assertEquals(-1, activity.getClipId());
        assertTrue(hasMenu(activity, 1002));
        assertFalse(hasMenu(activity, 2005));
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowLooper.idleMainLooper();
        // The first clip is still found by id and the main track still holds both clips.
        assertNotNull(EditorManager.getEditManager().getClipById(first.getMid()));
        assertEquals(2, EditorManager.getEditManager().currentDataSource().getMainTrack().getClip().size());
    }

    /**
     * Scans the adapter's current entries and returns true on the first whose type matches.
     */
    private static boolean hasMenu(MainActivity activity, int type) {
        for (BottomMenu menu : activity.menuAdapter.getData()) {
            if (menu.getType() == type) {
                return true;
            }
        }
        return false;
    }
}
