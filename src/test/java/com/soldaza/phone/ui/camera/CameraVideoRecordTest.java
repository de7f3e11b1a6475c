package com.soldaza.phone.ui.camera;

import static com.soldaza.phone.ui.camera.CameraTestSupport.PERMISSIONS;
import static com.soldaza.phone.ui.camera.CameraTestSupport.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.MediaStore;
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
        shadowOf(app).grantPermissions(PERMISSIONS);
        Intent intent = new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12);
        ActivityController<CameraActivity> controller = CameraTestSupport.open(intent);
        CameraActivity camera = controller.get();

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
}
