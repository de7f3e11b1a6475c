package com.soldaza.phone.ui.camera;

import static com.soldaza.phone.ui.camera.CameraTestSupport.PERMISSIONS;
import static com.soldaza.phone.ui.camera.CameraTestSupport.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
 * J22 photo, the capture's rotation: the back camera's sensor lies at 90 degrees to the upright
 * phone, so a photo taken with the phone upright (as its accelerometer tells the camera) is turned
 * by the picture rotation the camera hands on, and comes out upright at the clip ratio (9:16).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = YuvJpegShadow.class)
public class CameraPhotoOrientationTest {

    @Test
    public void photoTakenUprightIsSavedUpright() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<CameraActivity> controller = CameraTestSupport.open(
                new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12));
        CameraActivity camera = controller.get();
        // The phone is held upright: gravity along its long side.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, SensorManager.GRAVITY_EARTH, 0f}).build());
        ShadowLooper.idleMainLooper();

        button(camera, "Photo").performClick();
        // The sensor's picture (landscape): its upper half red, its lower half blue.
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(shot).drawRect(0, 0, 640, 240, red);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        Camera device = CameraManager.getInstance().camera;
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(device, "mJpegCallback");
        jpeg.onPictureTaken(bytes.toByteArray(), device);
        ShadowLooper.idleMainLooper();

        assertNotNull(camera.lastCapturedPath);
        Bitmap photo = BitmapFactory.decodeFile(camera.lastCapturedPath);
        assertEquals(360, photo.getWidth());
        assertEquals(640, photo.getHeight());
        // Turned a quarter clockwise: the sensor's upper side is now the photo's right side.
        int left = photo.getPixel(60, 320);
        int right = photo.getPixel(300, 320);
        assertTrue(Color.blue(left) > 150 && Color.red(left) < 100);
        assertTrue(Color.red(right) > 150 && Color.blue(right) < 100);
        controller.pause().stop().destroy();
    }
}
