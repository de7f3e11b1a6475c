package com.soldaza.phone.ui.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cydalin.mid.base.Clip;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;

/**
 * J02: a new project from a picked photo. The picker lists the device's photos (media store),
 * the photo is picked and imported, and the editor opens with it on the main track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddResourceActivityTest {

    @Test
    public void pickedPhotoOpensInTheEditorOnTheMainTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getExternalFilesDir(null), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.install(photo);

        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class,
                AddResourceActivity.intent(app, 0, true, AddResourceActivity.FILTER_ALL)).setup().get();
        for (int i = 0; i < 50 && picker.gridView.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, picker.gridView.getChildCount());
        picker.gridView.getChildAt(0).performClick();
        picker.importButton.performClick();

        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
        ShadowLooper.idleMainLooper();

        List<Clip> mainTrack = EditorManager.getEditManager().currentDataSource().getClipsByLevel(50);
        assertEquals(1, mainTrack.size());
        assertEquals(photo.getPath(), mainTrack.get(0).getPath());
        assertNotNull("the clip on the timeline", activity.timeLineView.getTrackViews().get(50));
    }
}
