/*
 * Checks the orientation of saved photos against accelerometer readings. The test adds a shadow
 * accelerometer before opening the camera, feeds gravity readings through tilt, and then takes a
 * photo with takePhoto. takePhoto clicks Photo, hands the camera's JPEG callback a 640 by 480 grey
 * JPEG and decodes the saved file at lastCapturedPath. Native graphics mode and YuvJpegShadow
 * supply the real bitmap and JPEG work. The upright reading comes first, then 46 degrees must
 * still give a 360 by 640 photo and 80 degrees a 640 by 360 one.
 */
package com.soldaza.phone.ui.camera;

import static com.soldaza.phone.ui.camera.CameraTestSupport.PERMISSIONS;
import static com.soldaza.phone.ui.camera.CameraTestSupport.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lanrovo.camerabase.camera1.CameraManager;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Photo, the phone's tilt (CameraOrientationUtil.snapOrientation): a tilt of less than 50
 * degrees from upright still takes an upright photo; a phone turned on its side takes a sideways
 * one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = YuvJpegShadow.class)
public class CameraTiltRulesTest {
    /**
     * Set in the test and read by tilt, which sends each reading to this sensor's listeners.
     */
    private SensorManager sensors;
    private Sensor accelerometer;

    @Test
    public void slightTiltKeepsThePhotoUprightAndASideTurnTurnsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before CameraTestSupport.open, so the sensor already exists when the activity
        // starts.
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<CameraActivity> controller = CameraTestSupport.open(
                new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12));
        CameraActivity camera = controller.get();
        // An upright reading comes first, so the later tilts are sent after it.
        tilt(0);

        tilt(46);
        Bitmap tilted = takePhoto(camera);
        assertEquals("upright", 360 + "x" + 640, tilted.getWidth() + "x" + tilted.getHeight());

        tilt(80);
        Bitmap sideways = takePhoto(camera);
        assertEquals("sideways", 640 + "x" + 360, sideways.getWidth() + "x" + sideways.getHeight());
        controller.pause().stop().destroy();
    }

    /** The phone held with its top turned clockwise by this angle (the accelerometer's gravity). */
    private void tilt(double degrees) {
        // Gravity is split over x and y by the angle: 0 gives x 0 and y 9.81; 46 gives x about
        // -7.06 and y about 6.81; 80 gives x about -9.66 and y about 1.70.
        float x = (float) (-Math.sin(Math.toRadians(degrees)) * SensorManager.GRAVITY_EARTH);
        float y = (float) (Math.cos(Math.toRadians(degrees)) * SensorManager.GRAVITY_EARTH);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, 0f}).build());
        // Runs whatever the listeners posted, so the new tilt is in place before the next photo.
        ShadowLooper.idleMainLooper();
    }

    /** Photo pressed; the sensor answers with a landscape picture; gives the photo saved. */
    private static Bitmap takePhoto(CameraActivity camera) {
        // The click leads to takePicture on the shadowed Camera, which keeps the JPEG callback in
        // its mJpegCallback field; the test reads that field and calls the callback with the
        // bytes, as the device would.
        button(camera, "Photo").performClick();
        // A 640 by 480 grey landscape frame, compressed as JPEG at quality 95, is what the sensor
        // returns whatever the tilt.
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GRAY);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        Camera device = CameraManager.getInstance().camera;
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(device, "mJpegCallback");
        jpeg.onPictureTaken(bytes.toByteArray(), device);
        ShadowLooper.idleMainLooper();
        // The path is set once the photo has been saved; decoding it gives the width and height
        // the test compares.
        assertNotNull(camera.lastCapturedPath);
        return BitmapFactory.decodeFile(camera.lastCapturedPath);
    }
}
