package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.clip.BottomEffectDialog;
import app.clip.BottomEffectDialogTest;
import app.resource3.ResourceManager;
import factory.BaseResourceFactory;

/**
 * J06/J04: an effect whose package holds only a video is added as an effect clip of type 13; tapped
 * on the timeline it shows the effect menu (1007), whose replace entry is on for it, not the
 * picture-in-picture menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EffectClipMenuTest {

    @Test
    public void tappedVideoEffectClipShowsTheEffectMenu() throws Exception {
        EditorTestSupport.installPackage((BaseResourceFactory<?>) ResourceManager.getInstance().getFilterModule(), "effects",
                "9313", "frame_demo_13", "Frame", 6, "frame.mp4", "0000000000000000");
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("effectMenuPhoto", Color.DKGRAY));
        Fragment panel = EditorTestSupport.openPanel(activity, 1007, 2701);
        assertTrue(panel instanceof BottomEffectDialog);
        Clip added = BottomEffectDialogTest.addEffect(panel, "frame_demo_13");
        assertNotNull(added);
        assertEquals(13, added.getType());
        activity.onBackPressed();

        EditorTestSupport.tapClip(activity, added.getMid());

        assertEquals(Integer.valueOf(1007), activity.menuStack.get(activity.menuStack.size() - 1));
        assertEquals(0, EditorTestSupport.menu(activity, 2702).getMenuState());
    }
}
