package com.soldaza.phone.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanrovo.camerabase.camera1.CameraManager;
import com.soldaza.phone.ui.camera.preview.CameraPreviewActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/**
 * J22 video: the camera's Video button records the preview frames through the recorder (the BZMedia
 * stand-in writes the segment file); Stop opens the preview screen on the .mp4 and Save adds a copy
 * of it to the album's videos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraVideoRecordTest {

    @Test
    public void recordedVideoOpensInThePreviewAndIsSavedToTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = controller.get();
        long end = System.currentTimeMillis() + 5000;
        while (!camera.cameraController.getCamParam().isCameraOpen()) {
            assertTrue("camera opened", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();

        Button video = button(camera, "Video");
        video.performClick();
        assertTrue(camera.recorderController.isRecording());
        // The sensor delivers preview frames while recording.
        Camera device = CameraManager.getInstance().camera;
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 3; i++) {
            shadowOf(device).invokePreviewCallback(frame);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("frames reached the camera", camera.frameCount >= 3);
        assertEquals("Stop", video.getText().toString());
        video.performClick();
        ShadowLooper.idleMainLooper();

        Intent previewIntent = shadowOf(camera).getNextStartedActivity();
        assertNotNull("the preview screen was opened", previewIntent);
        assertEquals(CameraPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        String recorded = previewIntent.getStringExtra(CameraActivity.EXTRA_MEDIA_PATH);
        assertTrue(recorded.endsWith(".mp4") && new File(recorded).exists());

        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, previewIntent).setup().get();
        button(preview, "Save").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, preview.saveResult);
        File saved = null;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())) {
                saved = new File(values.getAsString(MediaStore.MediaColumns.DATA));
                assertEquals("video/mp4", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            }
        }
        assertNotNull("the video was added to the album", saved);
        assertTrue(saved.exists() && !saved.getPath().equals(recorded) && saved.getName().endsWith(".mp4"));
        controller.pause().stop().destroy();
    }

    private static Button button(android.app.Activity activity, String text) {
        Button found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("button " + text, found);
        return found;
    }

    private static Button find(View view, String text) {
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
