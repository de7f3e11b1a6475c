/*
 * Before each test a fresh AiServiceStub starts, and the shared AlgoConfig and FaceCartoonConfig
 * singletons are pointed at its URL with HTTPS off. After each test the service stops and both
 * hosts are set back to empty, so no later test talks to a stopped server. The success test sends
 * a flat 64×48 colour and checks the result's size, its centre colour within 12 per channel, and
 * that both the upload and the cartoon paths were requested. The failure test stops the service
 * before sending and expects IMAGE_UPLOAD_FAIL.
 */
package com.lanrovo.cloudalgo_face_cartoon_pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import aiserver.AiServiceStub;
import cloud.valberex.FaceCartoonConfig;
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode;
import eh.AlgoConfig;
import eh.FilterResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Face cartoon: a picture goes to the AI service replacement on this machine and its cartoon
 * comes back at the picture's size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCartoonProcessorTest {
    /**
     * Replaced in each startService, so no test sees another's requests.
     */
    private AiServiceStub service;

    @Before
    public void startService() throws Exception {
        service = AiServiceStub.start();
        AlgoConfig.getInstance().setHost(service.getUrl());
        // Requests go to the service's URL over plain HTTP.
        AlgoConfig.getInstance().setHttpsEnabled(false);
        FaceCartoonConfig.getInstance().setHost(service.getUrl());
    }

    @After
    public void stopService() {
        service.stop();
        // Clears both singletons' hosts, since they outlive this test.
        AlgoConfig.getInstance().setHost("");
        FaceCartoonConfig.getInstance().setHost("");
    }

    @Test
    public void sendsThePictureAndAppliesTheCartoon() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A single flat colour makes any pixel, here the centre, show the service's channel
        // change.
        picture.eraseColor(Color.rgb(100, 150, 200));

        FilterResult result = FaceCartoonProcessor.processWithSetup(context, picture, false, false);

        assertTrue(result.isSuccess());
        Bitmap cartoon = result.getBitmap();
        assertNotNull(cartoon);
        assertEquals(64, cartoon.getWidth());
        assertEquals(48, cartoon.getHeight());
        // The service reduced each channel to four levels: 100 -> 85, 150 -> 170, 200 -> 255.
        int c = cartoon.getPixel(32, 24);
        // A tolerance of 12 per channel leaves room for rounding in the picture's round trip.
        assertEquals(85, Color.red(c), 12);
        assertEquals(170, Color.green(c), 12);
        assertEquals(255, Color.blue(c), 12);
        // requests holds the paths the service received: the upload first, then the cartoon call.
        assertTrue(service.requests.contains("/file/style/multipleUpload"));
        assertTrue(service.requests.contains("/style/v1/face/faceCartoonPic"));
    }

    @Test
    public void failsWithUploadErrorWhenTheServiceIsUnreachable() {
        // With the service stopped before the call, the upload is the first step to fail.
        service.stop();
        Context context = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // The blue channel varies with nanoTime (30 to 229), so the picture differs from run to
        // run.
        picture.eraseColor(Color.rgb(10, 20, 30 + (int) (System.nanoTime() % 200)));

        FilterResult result = FaceCartoonProcessor.processWithSetup(context, picture, false, false);

        assertFalse(result.isSuccess());
        assertEquals(CloudErrorCode.IMAGE_UPLOAD_FAIL, result.getErrorCode());
        // On failure the original picture is kept for falling back to it.
        assertEquals(picture, result.getOriginalBitmap());
    }
}
