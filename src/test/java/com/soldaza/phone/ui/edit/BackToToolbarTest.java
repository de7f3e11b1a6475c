package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Back: back from a tapped photo's menu shows the main toolbar with nothing selected, so the
 * text menu's edit entry is off (it does not open the text panel on the photo).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackToToolbarTest {

    @Test
    public void backFromAClipMenuLeavesNothingForTheTextMenuToEdit() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("backToolbarPhoto", Color.RED));
        EditorTestSupport.tapFirstClip(activity);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertNull(activity.timeLineView.getSelectedClipView());
        EditorTestSupport.openPanel(activity, 1003);
        assertEquals(-2, EditorTestSupport.menu(activity, 22012).getMenuState());
    }
}
