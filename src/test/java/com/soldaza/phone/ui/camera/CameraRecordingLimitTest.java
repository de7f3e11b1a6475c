/*
 * Drives CameraActivity's Video button under Robolectric, feeding preview frames through the
 * shadow camera's preview callback and advancing the main looper's clock for elapsed recording
 * time. The first test runs one recording past the 20 s limit and checks that it stopped by
 * itself, started the preview activity on an existing file, and put the button's label back to
 * Video. The second stops a 15 s video by hand and opens it with Next, then checks that a second
 * video is still recording 10 s later and is saved to a different path.
 */
package com.soldaza.phone.ui.camera;

import static com.soldaza.phone.ui.camera.CameraTestSupport.PERMISSIONS;
import static com.soldaza.phone.ui.camera.CameraTestSupport.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.Button;

import com.lanrovo.camerabase.camera1.CameraManager;
import com.soldaza.phone.ui.camera.preview.CameraPreviewActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Video, the recorder's time limit (MpegRecorder, 20 s): a recording that reaches it stops by
 * itself and opens the preview, and the Video button is offered again; each new video has the whole
 * limit, whatever the videos before it lasted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraRecordingLimitTest {
    /**
     * One 640×480 frame at 1.5 bytes per pixel: 640 × 480 × 3 / 2 = 460,800 bytes.
     */
    private static final byte[] FRAME = new byte[640 * 480 * 3 / 2];

    @Test
    public void recordingThatReachesTheLimitStopsAndOpensThePreview() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();
        Button video = button(camera, "Video");

        video.performClick();
        // One frame once recording has started and one after the clock jump, so a frame also
        // arrives after the limit has passed.
        frame();
        // 21 s is one second past the 20 s limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        frame();

        assertFalse("the limit ended the recording", camera.recorderController.isRecording());
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertNotNull("the preview was opened on the video", preview);
        assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(new File(preview.getStringExtra(CameraActivity.EXTRA_MEDIA_PATH)).exists());
        assertEquals("Video", video.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void eachNewVideoHasTheWholeLimit() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();
        Button video = button(camera, "Video");
        video.performClick();
        frame();
        // 15 s, under the limit; the next press stops the recording by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        video.performClick();
        ShadowLooper.idleMainLooper();
        // Next opens the preview, and its media path is kept to compare with the second video's.
        button(camera, "Next").performClick();
        String first = shadowOf(camera).getNextStartedActivity().getStringExtra(CameraActivity.EXTRA_MEDIA_PATH);

        video.performClick();
        frame();
        // 10 s: the second video alone is under the limit, but 15 + 10 = 25 s would exceed it if
        // the first video's time were carried over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        frame();

        assertTrue("the second video is still recording after 10 s", camera.recorderController.isRecording());
        // No activity was started, so the limit did not end the second video.
        assertNull(shadowOf(camera).getNextStartedActivity());
        video.performClick();
        ShadowLooper.idleMainLooper();
        button(camera, "Next").performClick();
        String second = shadowOf(camera).getNextStartedActivity().getStringExtra(CameraActivity.EXTRA_MEDIA_PATH);
        // The second video must exist and must not reuse the first video's path.
        assertTrue(new File(second).exists() && !second.equals(first));
        controller.pause().stop().destroy();
    }

    /**
     * Grants CameraTestSupport.PERMISSIONS and opens the camera with the same extras as the other
     * camera tests.
     */
    static ActivityController<CameraActivity> openCamera() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        return CameraTestSupport.open(new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12));
    }

    /** The sensor delivers a preview frame. */
    static void frame() {
        // Hands FRAME to the preview callback registered on CameraManager's camera, then drains
        // the main looper so the work it posts runs.
        shadowOf(CameraManager.getInstance().camera).invokePreviewCallback(FRAME);
        ShadowLooper.idleMainLooper();
    }
}
