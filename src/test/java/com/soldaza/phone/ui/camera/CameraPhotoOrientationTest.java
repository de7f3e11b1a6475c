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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Photo, the capture's rotation: the back camera's sensor lies at 90 degrees to the upright
 * phone, so a photo taken with the phone upright (as its accelerometer tells the camera) is turned
 * by the picture rotation the camera hands on, and comes out upright at the clip ratio (9:16). On a
 * phone with two cameras the camera opens on the front one, whose sensor lies the other way, and
 * Switch goes to the back one: each photo comes out upright.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = YuvJpegShadow.class)
public class CameraPhotoOrientationTest {

    private SensorManager sensors;
    private Sensor accelerometer;

    @Test
    public void photoTakenUprightIsSavedUpright() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();
        hold(0f);

        Bitmap photo = takePhoto(camera);

        assertEquals(360, photo.getWidth());
        assertEquals(640, photo.getHeight());
        // Turned a quarter clockwise: the sensor's upper side is now the photo's right side.
        assertBlue(photo.getPixel(60, 320));
        assertRed(photo.getPixel(300, 320));
        controller.pause().stop().destroy();
    }

    @Test
    public void onAPhoneWithTwoCamerasEachCamerasPhotoIsUpright() throws Exception {
        // The front camera's sensor lies the other way (270 degrees); the camera opens on it first.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();
        assertEquals(1, camera.cameraController.getCamParam().getCameraId());
        hold(0f);

        Bitmap selfie = takePhoto(camera);
        assertEquals(360, selfie.getWidth());
        assertEquals(640, selfie.getHeight());
        // Turned three quarters clockwise: the sensor's upper side is now the photo's left side.
        assertRed(selfie.getPixel(60, 320));
        assertBlue(selfie.getPixel(300, 320));

        button(camera, "Switch").performClick();
        long end = System.currentTimeMillis() + 5000;
        while (camera.cameraController.getCamParam().getCameraId() != 0 || !camera.cameraController.getCamParam().isCameraOpen()) {
            assertTrue("back camera opened", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        // The hand's slight shake reports the upright phone again.
        hold(0.2f);
        Bitmap photo = takePhoto(camera);
        assertEquals(360, photo.getWidth());
        assertBlue(photo.getPixel(60, 320));
        assertRed(photo.getPixel(300, 320));
        controller.pause().stop().destroy();
    }

    private ActivityController<CameraActivity> openCamera() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        return CameraTestSupport.open(new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12));
    }

    /** The phone is held upright (gravity along its long side, tilted sideways by x). */
    private void hold(float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, SensorManager.GRAVITY_EARTH, 0f}).build());
        ShadowLooper.idleMainLooper();
    }

    /** Photo pressed; the sensor answers with its picture (landscape: upper half red, lower half blue); gives the photo saved. */
    private static Bitmap takePhoto(CameraActivity camera) {
        button(camera, "Photo").performClick();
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
        return BitmapFactory.decodeFile(camera.lastCapturedPath);
    }

    private static void assertRed(int color) {
        assertTrue(Color.red(color) > 150 && Color.blue(color) < 100);
    }

    private static void assertBlue(int color) {
        assertTrue(Color.blue(color) > 150 && Color.red(color) < 100);
    }
}
