/*
 * Opens CameraActivity under Robolectric and checks two rules read off the shadow camera: the
 * display orientation the preview is given, and that nothing is opened or captured when the camera
 * permission is denied. The rotation test opens the activity twice through CameraTestSupport.open,
 * once per display rotation, and resets the rotation in a finally block so later tests see an
 * upright screen. The permission test builds the activity itself with Robolectric.buildActivity so
 * it controls exactly which permissions are held.
 */
package com.soldaza.phone.ui.camera;

import static com.soldaza.phone.ui.camera.CameraTestSupport.PERMISSIONS;
import static com.soldaza.phone.ui.camera.CameraTestSupport.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.Surface;

import com.lanrovo.camerabase.camera1.Camera1Controller;
import com.lanrovo.camerabase.camera1.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * How the camera opens (Camera1Controller, CameraOrientationUtil, PermissionUtil): the preview
 * is turned by the sensor's angle less the screen's rotation; without the camera permission no
 * camera is opened and Photo takes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraOpenRulesTest {

    @Test
    public void previewIsTurnedToTheScreensRotation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        Intent intent = new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12);
        ActivityController<CameraActivity> upright = CameraTestSupport.open(intent);
        // Upright screen: a sensor at 90 degrees less the rotation of 0 gives 90.
        assertEquals(90, shadowOf(CameraManager.getInstance().camera).getDisplayOrientation());
        upright.pause().stop().destroy();

        Display display = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        // ROTATION_90 is a quarter turn, so the same sensor gives 90 − 90 = 0.
        shadowOf(display).setRotation(Surface.ROTATION_90);
        try {
            ActivityController<CameraActivity> turned = CameraTestSupport.open(intent);
            assertEquals(0, shadowOf(CameraManager.getInstance().camera).getDisplayOrientation());
            turned.pause().stop().destroy();
        } finally {
            // Restores the upright rotation even when an assertion fails, so later tests open on
            // the default screen.
            shadowOf(display).setRotation(Surface.ROTATION_0);
        }
    }

    @Test
    public void withoutTheCameraPermissionNoCameraIsOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the camera uses except CAMERA, which is denied explicitly.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Registers a back camera at id 0 with its sensor at 90 degrees, since this test does not
        // open the activity through CameraTestSupport.open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Kept before the activity starts; the assertSame below checks CameraManager still holds
        // this same object.
        Camera device = CameraManager.getInstance().camera;
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12)).setup();
        CameraActivity camera = controller.get();
        // Waits half a second and drains the main looper, so an open that had been started would
        // show before the checks.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        assertFalse(camera.cameraController.getCamParam().isCameraOpen());
        assertNull(((Camera1Controller) camera.cameraController).cameraProxy);
        assertSame("the device's camera was not opened", device, CameraManager.getInstance().camera);
        // Photo with no camera open must leave lastCapturedPath null and start no activity.
        button(camera, "Photo").performClick();
        ShadowLooper.idleMainLooper();
        assertNull("no photo taken", camera.lastCapturedPath);
        assertNull(shadowOf(camera).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
