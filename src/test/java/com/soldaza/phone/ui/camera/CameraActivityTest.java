package com.soldaza.phone.ui.camera;

import static com.soldaza.phone.ui.camera.CameraTestSupport.PERMISSIONS;
import static com.soldaza.phone.ui.camera.CameraTestSupport.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.RadioGroup;

import com.lanrovo.camerabase.camera1.CameraManager;
import com.soldaza.R;
import com.soldaza.phone.ui.camera.preview.CameraPreviewActivity;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A camera link (page=camera) opens the home, which asks for the camera permissions; once
 * granted the edit tab opens the camera. The camera (Camera1 under ShadowCamera) takes a photo in
 * the ratio chosen in its ratio window (1:1), the preview screen shows it and Save puts it into the album (MediaStore). A permission refused at
 * the prompt opens no camera. All its buttons lie whole on a 360x640 dp window. The host's YuvImage JPEG encoder is native; YuvJpegShadow stands in
 * for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = YuvJpegShadow.class)
public class CameraActivityTest {
    @Test
    public void cameraLinkTakesAPhotoAndSavesItToTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomePageActivityNewSinceV570 home = openCameraLink();
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(2, PERMISSIONS, granted);

        Intent cameraIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        ActivityController<CameraActivity> controller = CameraTestSupport.open(cameraIntent);
        CameraActivity camera = controller.get();
        // All eight buttons lie whole on the 360x640 dp window (Photo, Video, Switch and Next
        // were squeezed to 8 and 0 dp wide).
        for (String name : new String[] {"Beauty", "Filter", "Sticker", "Ratio", "Photo", "Video", "Switch", "Next"}) {
            Button shown = button(camera, name);
            Rect seen = new Rect();
            assertTrue(name, shown.getGlobalVisibleRect(seen) && seen.width() == shown.getWidth() && seen.height() == shown.getHeight());
        }

        button(camera, "Ratio").performClick();
        ((RadioGroup) camera.ratioWindow.getContentView().findViewById(R.id.camera_ratio_rg)).check(R.id.camera_ratio_1_1);
        button(camera, "Photo").performClick();
        // The sensor answers the shutter with a JPEG, as the device does on the camera's callback.
        Camera device = CameraManager.getInstance().camera;
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(device, "mJpegCallback");
        assertNotNull("the camera was asked for a JPEG", jpeg);
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(200, 40, 40));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        jpeg.onPictureTaken(bytes.toByteArray(), device);
        ShadowLooper.idleMainLooper();

        Intent previewIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, previewIntent).setup().get();
        button(preview, "Save").performClick();
        ShadowLooper.idleMainLooper();

        File saved = null;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())
                    && !values.getAsString(MediaStore.MediaColumns.DATA).equals(camera.lastCapturedPath)) {
                saved = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            }
        }
        assertNotNull("the photo was added to the album", saved);
        Bitmap album = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(album);
        // The sensor picture cropped to the chosen 1:1 ratio.
        assertEquals(480, album.getWidth());
        assertEquals(480, album.getHeight());
        int pixel = album.getPixel(240, 240);
        assertTrue(Color.red(pixel) > 150 && Color.green(pixel) < 100);
        controller.pause().stop().destroy();
    }

    @Test
    public void deniedMicrophoneOpensNoCamera() {
        HomePageActivityNewSinceV570 home = openCameraLink();
        int[] answers = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        home.onRequestPermissionsResult(2, PERMISSIONS, answers);

        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals(CameraActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
        assertEquals(home.getString(R.string.require_permission_tips), ShadowToast.getTextOfLatestToast());
    }

    /** The home opened on a camera link, as a banner or push hands it on. */
    private static HomePageActivityNewSinceV570 openCameraLink() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomePageActivityNewSinceV570.class)
                .setAction("filmora.page.link.INTERLINK")
                .setData(Uri.parse("filmora://open?page=camera"));
        HomePageActivityNewSinceV570 home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class, link).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }
}
