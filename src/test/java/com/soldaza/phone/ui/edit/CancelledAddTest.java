/*
 * Opens the editor on a yellow photo and adds a text "Kept text" through the panel reached by menu
 * types 1003 and 22011. It confirms the text with iv_complete, finds the text's clip with findText
 * and taps it so it is selected. It then opens 22011 again, which adds a new clip whose id
 * getClipId returns, and closes that panel with iv_close. The checks require the added clip to be
 * gone from the edit manager, no 22012 entry in a state other than -2, and getClipId back at -1.
 */
package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.bean.BottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.textedit.TextDetailFragment;

/**
 * A text added from a selected text's menu and then cancelled is taken off again: the editor then
 * keeps no selection on it (its menu's edit entries no longer act on a clip that is gone).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CancelledAddTest {

    @Test
    public void cancelledAddLeavesNoSelectionOnTheRemovedText() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("cancelledadd", Color.YELLOW));
        // openPanel is given the menu types to open in order: first 1003, then 22011 inside it.
        Fragment panel = EditorTestSupport.openPanel(activity, 1003, 22011);
        ((TextDetailFragment) panel).inputEdit.setText("Kept text");
        // Runs posted work after the text change so the typed text is in place before completing.
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.iv_complete).performClick();
        ShadowLooper.idleMainLooper();
        // Fails with an AssertionError if the completed text did not become a clip.
        Clip kept = findText("Kept text");
        EditorTestSupport.tapClip(activity, kept.getMid());

        panel = EditorTestSupport.openPanel(activity, 22011);
        // The clip id is read just after opening the panel from the selected text, so it names the
        // newly added clip; it must differ from the kept one and exist in the edit manager.
        int added = activity.getClipId();
        assertTrue(added != kept.getMid() && EditorManager.getEditManager().getClipById(added) != null);
        panel.getView().findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();

        // Closing the panel removed the added clip, so the lookup by its id now finds nothing.
        assertEquals(null, EditorManager.getEditManager().getClipById(added));
        for (BottomMenu menu : activity.menuAdapter.getData()) {
            assertFalse("entry " + menu.getType() + " still edits the removed text",
                    menu.getType() == 22012 && menu.getMenuState() != -2);
        }
        // The activity's clip id is reset to -1, so no clip is selected.
        assertEquals(-1, activity.getClipId());
    }

    /**
     * Returns the first clip of type 5 whose text equals the given one, comparing through
     * TextClip.getText.
     */
    private static Clip findText(String text) {
        for (Clip clip : EditorManager.getEditManager().currentDataSource().getClipsByType(5)) {
            if (text.equals(((TextClip) clip).getText())) {
                return clip;
            }
        }
        throw new AssertionError("no text " + text);
    }
}
