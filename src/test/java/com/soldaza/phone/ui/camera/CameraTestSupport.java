/*
 * Prepares and opens CameraActivity for the camera tests: open registers camera 0 as a back camera
 * with ShadowCamera, builds the activity through setup, then polls until the activity's camera
 * parameters report the camera open and runs the main looper once more. button finds a Button by
 * its exact text, searching the window's view tree depth-first. PERMISSIONS is granted by the
 * callers through the application's shadow before they call open.
 */
package com.soldaza.phone.ui.camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/** Opens the camera screen for the camera job tests on the device's back camera (Camera1 under ShadowCamera). */
final class CameraTestSupport {
    /** What the camera asks the user for. */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static helpers only, so no instances.
     */
    private CameraTestSupport() {
    }

    /** CameraActivity built from this intent, once its camera is open. */
    static ActivityController<CameraActivity> open(Intent intent) throws InterruptedException {
        // Camera 0 is described as back-facing with a sensor orientation of 90 degrees, and this
        // is registered before the activity is built so the camera is there when the activity
        // starts.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // Polls every 20 ms for at most 5 seconds; once the deadline has passed, the assertion
        // fails the test instead of looping on.
        long end = System.currentTimeMillis() + 5000;
        while (!controller.get().cameraController.getCamParam().isCameraOpen()) {
            assertTrue("camera opened", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Runs callbacks posted while the camera was opening, so the screen is settled when the
        // controller is returned.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The button of the activity's window showing this text. */
    static Button button(Activity activity, String text) {
        // Fails the test with the button's text in the message when no button matches.
        Button found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("button " + text, found);
        return found;
    }

    private static Button find(View view, String text) {
        // contentEquals compares against the button's CharSequence as shown, case-sensitive; the
        // first match in child order wins.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
