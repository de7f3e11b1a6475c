/*
 * Takes one photo in CameraActivity, then backs out of the preview and compares the album folder's
 * file names before and after. The camera permissions are granted up front and the activity is
 * opened directly, not through the home. The shutter is answered by calling the camera's stored
 * JPEG callback with a green 640x480 JPEG, which must make the camera start CameraPreviewActivity.
 * Back must finish the preview without adding any file to StoragePaths.getDcimAppDir(). At the end
 * both activities are torn down, the preview first.
 */
package com.soldaza.phone.ui.camera;

import static com.soldaza.phone.ui.camera.CameraTestSupport.PERMISSIONS;
import static com.soldaza.phone.ui.camera.CameraTestSupport.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import com.lanrovo.camerabase.camera1.CameraManager;
import com.soldaza.phone.ui.camera.preview.CameraPreviewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.config.StoragePaths;

/**
 * A photo discarded in the preview: the capture is only shown there; the album folder (where
 * the preview's Save puts its copy) gets nothing when the user goes Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = YuvJpegShadow.class)
public class CameraDiscardTest {

    @Test
    public void aPhotoDiscardedInThePreviewLeavesNothingInTheAlbumFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        File album = StoragePaths.getDcimAppDir();
        // list() returns null when the folder does not exist yet, which counts as empty. The
        // snapshot holds names, so files left by earlier tests do not count as new.
        Set<String> before = new HashSet<>(Arrays.asList(album.list() == null ? new String[0] : album.list()));
        ActivityController<CameraActivity> controller = CameraTestSupport.open(
                new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12));
        CameraActivity camera = controller.get();

        button(camera, "Photo").performClick();
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        // The JPEG callback handed over with the shutter request is read by reflection from the
        // Camera object that CameraManager holds. Calling it plays the device's answer.
        Camera device = CameraManager.getInstance().camera;
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(device, "mJpegCallback");
        jpeg.onPictureTaken(bytes.toByteArray(), device);
        // Runs what the callback posted to the main looper, including the start of the preview.
        ShadowLooper.idleMainLooper();

        Intent previewIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        ActivityController<CameraPreviewActivity> preview = Robolectric.buildActivity(CameraPreviewActivity.class, previewIntent).setup();
        // The capture exists as a file at mediaPath even though it is not in the album. This
        // separates "shown in the preview" from "saved".
        assertTrue("the preview shows the capture", new File(preview.get().mediaPath).isFile());
        button(preview.get(), "Back").performClick();
        assertTrue(preview.get().isFinishing());

        // Removing the earlier names leaves only the files added during this test.
        Set<String> after = new HashSet<>(Arrays.asList(album.list() == null ? new String[0] : album.list()));
        after.removeAll(before);
        assertTrue("new in the album folder: " + after, after.isEmpty());
        preview.pause().stop().destroy();
        controller.pause().stop().destroy();
    }
}
