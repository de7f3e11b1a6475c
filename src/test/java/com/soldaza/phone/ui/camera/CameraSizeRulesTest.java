package com.soldaza.phone.ui.camera;

import static com.soldaza.phone.ui.camera.CameraTestSupport.PERMISSIONS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.cydalin.mid.base.Size;
import com.lanrovo.camerabase.camera1.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The sizes the camera opens with (CameraSizeUtil, ImageMemoryPlanner): for photos the preview
 * is the largest 4:3 size no taller than 720; the picture is the smallest of the preview's shape
 * that is 1600 wide on this 720-pixel-wide screen; where memory can't hold that picture, the
 * largest one below it that memory holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraSizeRulesTest {
    private static final String PREVIEWS = "1920x1080,1440x1080,1280x960,1280x720,960x720,800x600,640x480";
    private static final String PICTURES = "4000x3000,1920x1080,2048x1536,1600x1200,1280x960,800x600,640x480";

    @Test
    public void cameraOpensWithThePreviewAndPictureSizesForPhotos() throws Exception {
        ActivityController<CameraActivity> controller = openCamera(1L << 30);

        assertSizes(controller.get(), 960, 720, 1600, 1200);
        controller.pause().stop().destroy();
    }

    @Test
    public void lowMemoryTakesTheLargestPictureItHolds() throws Exception {
        ActivityController<CameraActivity> controller = openCamera(20L << 20);

        assertSizes(controller.get(), 960, 720, 800, 600);
        controller.pause().stop().destroy();
    }

    /** The camera screen opened on a back camera reporting these sizes, with this much free memory. */
    private static ActivityController<CameraActivity> openCamera(long availableMemory) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = availableMemory;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The device keeps its camera's parameters from one open to the next.
        Camera device = Camera.open(0);
        Camera.Parameters reported = device.getParameters();
        reported.set("preview-size-values", PREVIEWS);
        reported.set("picture-size-values", PICTURES);
        device.release();
        return CameraTestSupport.open(new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12));
    }

    private static void assertSizes(CameraActivity camera, int previewWidth, int previewHeight, int pictureWidth, int pictureHeight) {
        Camera.Parameters set = CameraManager.getInstance().camera.getParameters();
        assertEquals(previewWidth + "x" + previewHeight, set.getPreviewSize().width + "x" + set.getPreviewSize().height);
        assertEquals(pictureWidth + "x" + pictureHeight, set.getPictureSize().width + "x" + set.getPictureSize().height);
        Size preview = camera.cameraController.getCamParam().getSizePreview();
        assertEquals(previewWidth + "x" + previewHeight, preview.mWidth + "x" + preview.mHeight);
    }
}
