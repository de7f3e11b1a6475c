/*
 * Covers video capture on the camera screen. The first test starts recording with the Video button
 * and pushes three blank NV21 frames through the preview callback. It then stops and taps Next,
 * checks that the started intent opens CameraPreviewActivity on an existing .mp4, and builds that
 * preview to press Save. It then looks in the content resolver's inserts for the video row and its
 * file. The second test records two one-second segments with CameraRecordingLimitTest's helpers,
 * deletes the first from the clip list, and checks that Next hands over only the second and that
 * the preview's Back deletes it.
 */
package com.soldaza.phone.ui.camera;

import static com.soldaza.phone.ui.camera.CameraTestSupport.PERMISSIONS;
import static com.soldaza.phone.ui.camera.CameraTestSupport.button;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;

import app.camera3.CameraClipAdapter;

import com.lanrovo.camerabase.camera1.CameraManager;
import com.soldaza.phone.ui.camera.preview.CameraPreviewActivity;

import java.io.File;
import java.time.Duration;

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
 * Video: the camera's Video button records the preview frames through the recorder (the BZMedia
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
        // The same button starts and stops recording; its text reads Stop while a recording runs.
        assertTrue(camera.recorderController.isRecording());
        // The sensor delivers preview frames while recording.
        Camera device = CameraManager.getInstance().camera;
        // An NV21 frame of 640 by 480 is 307200 luma bytes plus 153600 chroma bytes, 460800 in
        // all, left at zero here.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 3; i++) {
            // invokePreviewCallback passes the frame to the callback set on the shadowed Camera;
            // the looper is idled after each frame so its posted work runs before the next one.
            shadowOf(device).invokePreviewCallback(frame);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("frames reached the camera", camera.frameCount >= 3);
        assertEquals("Stop", video.getText().toString());
        video.performClick();
        ShadowLooper.idleMainLooper();
        button(camera, "Next").performClick();

        // getNextStartedActivity returns the newest started intent and removes it, so each call
        // sees a later start or null.
        Intent previewIntent = shadowOf(camera).getNextStartedActivity();
        assertNotNull("the preview screen was opened", previewIntent);
        assertEquals(CameraPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        String recorded = previewIntent.getStringExtra(CameraActivity.EXTRA_MEDIA_PATH);
        // The path must both end in .mp4 and name a file that exists.
        assertTrue(recorded.endsWith(".mp4") && new File(recorded).exists());

        // The preview is built from the same intent the camera started, as the system would build
        // it.
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, previewIntent).setup().get();
        button(preview, "Save").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, preview.saveResult);
        File saved = null;
        // Scans every insert; only rows for the external video table count, and the last such row
        // sets saved.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())) {
                saved = new File(values.getAsString(MediaStore.MediaColumns.DATA));
                assertEquals("video/mp4", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            }
        }
        assertNotNull("the video was added to the album", saved);
        // The saved file must exist, be an .mp4 and differ from the recorded path, so Save added a
        // copy rather than the recording itself.
        assertTrue(saved.exists() && !saved.getPath().equals(recorded) && saved.getName().endsWith(".mp4"));
        controller.pause().stop().destroy();
    }

    /**
     * Video segments: each Stop keeps a segment in the camera's clip list; one deleted there
     * loses its file; Next opens the preview on what is kept, and the preview's Back drops it.
     */
    @Test
    public void segmentsAreKeptUntilNextAndADeletedOneGoes() throws Exception {
        ActivityController<CameraActivity> controller = CameraRecordingLimitTest.openCamera();
        CameraActivity camera = controller.get();
        recordSegment(camera);
        recordSegment(camera);
        // Two segments do not start an activity; only Next does.
        assertNull("no preview before Next", shadowOf(camera).getNextStartedActivity());
        assertEquals(2, camera.clipList.getAdapter().getItemCount());
        // clips keeps the segments in recording order, so index 0 is the first Stop.
        String first = camera.clips.get(0).getMediaResourceInfo().path;
        String second = camera.clips.get(1).getMediaResourceInfo().path;

        ((CameraClipAdapter.ClipViewHolder) camera.clipList.findViewHolderForAdapterPosition(0)).getDeleteIcon().performClick();
        // Runs the delete's posted work before the file and the count are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(new File(first).exists());
        assertEquals(1, camera.clipList.getAdapter().getItemCount());
        button(camera, "Next").performClick();
        Intent previewIntent = shadowOf(camera).getNextStartedActivity();
        // After the delete, the preview receives only the second segment's path, through the array
        // extra.
        assertArrayEquals(new String[]{second}, previewIntent.getStringArrayExtra(CameraActivity.EXTRA_MEDIA_PATHS));

        ActivityController<CameraPreviewActivity> preview = Robolectric.buildActivity(CameraPreviewActivity.class, previewIntent).setup();
        button(preview.get(), "Back").performClick();
        // The Back click alone removes the file; no looper idling is needed before this check.
        assertFalse("the preview's Back dropped the capture", new File(second).exists());
        // The preview is torn down before the camera controller, as the camera opened it.
        preview.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /** Video, a preview frame, a second of recording, Stop: one segment. */
    private static void recordSegment(CameraActivity camera) {
        // Each call gives one segment: start, one preview frame, a second on the main looper's
        // clock, then Stop with its posted work run.
        Button video = button(camera, "Video");
        video.performClick();
        CameraRecordingLimitTest.frame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        video.performClick();
        ShadowLooper.idleMainLooper();
    }
}
