/*
 * Runs the clip menu's replace from end to end. The editor starts the picker for a result, and the
 * test builds that picker from the same intent and has it return a photo. The picker's result code
 * and intent are handed back to the editor, and the main track is then read from the edit manager.
 */
package com.soldaza.phone.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.cydalin.mid.base.Clip;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.media3.EditorManager;

/**
 * The clip menu's replace entry opens the picker for one item, and the picked item takes the
 * selected clip's place on the main track (one clip there, now of the picked file), still selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReplaceClipTest {

    @Test
    public void pickedMediaTakesTheSelectedClipsPlace() throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("replaceold", Color.RED));
        Clip old = EditorTestSupport.tapFirstClip(activity).getClip();
        activity.onMenuClick(EditorTestSupport.menu(activity, 2022));
        // The picker must be started for a result, since the reply is matched back to this intent.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddResourceActivity.class.getName(), pick.intent.getComponent().getClassName());

        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class, pick.intent).setup().get();
        MediaResourceInfo picked = EditorTestSupport.photo("replacenew", Color.BLUE);
        picker.returnResult(picked);
        // The editor gets exactly what the picker set, its result code and intent, not a hand-made
        // result.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();

        // Clips are read from the old clip's level, which must now hold only the picked file, and
        // that new clip keeps the selection.
        List<Clip> main = EditorManager.getEditManager().currentDataSource().getClipsByLevel(old.getLevel());
        assertEquals(1, main.size());
        assertEquals(picked.path, main.get(0).getPath());
        assertEquals(main.get(0).getMid(), activity.getClipId());
    }
}
