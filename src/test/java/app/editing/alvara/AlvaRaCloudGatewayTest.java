/*
 * Runs AlvaRaCloudGateway against one AiServiceStub shared by the class, with GXCloudHost pointed
 * at it through a system property. The gateway reports each step to a callback. The adapter here
 * turns every upload or style report into a Result held in an AtomicReference, which await polls
 * while idling the main looper. The first test uploads a generated JPEG, asks for a style on the
 * returned link, and downloads the styled picture. The second test checks that a missing file
 * fails without reaching the service.
 */
package app.editing.alvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.soldaza.phone.business.api.gxcloud.GXCloudHost;
import com.soldaza.phone.business.api.gxcloud.bean.GXAlvaRaListDetailBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import aiserver.AiServiceStub;

/**
 * AI style: the picture is uploaded to the AI service replacement on this machine, the style
 * is asked for it, and the styled picture comes back at the link the service answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlvaRaCloudGatewayTest {
    private static AiServiceStub service;

    /** One service for the class: the API client keeps the address it was first built with. */
    @BeforeClass
    public static void startService() throws Exception {
        service = AiServiceStub.start();
        // The property is set before any gateway is built in this class and is cleared again in
        // stopService.
        System.setProperty(GXCloudHost.BASE_URL_PROPERTY, service.getUrl());
    }

    @AfterClass
    public static void stopService() {
        System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
        service.stop();
    }

    /** What the job reported to its callback: success and link. */
    private static final class Result {
        boolean success;
        String url;
    }

    private static Result await(AtomicReference<Result> result) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about 5 s, idling the main looper so callbacks posted
        // to it run.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails here with a message instead of handing null to the caller's assertions.
        assertNotNull("no result reached the callback", result.get());
        return result.get();
    }

    private static AlvaRaCloudJob.AlvaRaCallback callback(AtomicReference<Result> result) {
        // Both overrides route to report, so one callback type serves upload and style. The error
        // code is dropped, and each report replaces any earlier Result.
        return new AlvaRaCloudJob.AlvaRaCallbackAdapter() {
            @Override
            public void onStyleResult(boolean success, String url, Integer errCode) {
                report(success, url);
            }

            @Override
            public void onUploadResult(boolean success, String url, Integer errCode) {
                report(success, url);
            }

            private void report(boolean success, String url) {
                Result r = new Result();
                r.success = success;
                r.url = url;
                result.set(r);
            }
        };
    }

    @Test
    public void uploadsThePictureAndBringsBackItsStyle() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        // A 40×30 single-colour picture; JPEG quality 95 keeps the decoded colour close to
        // rgb(100, 150, 200).
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(100, 150, 200));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        AlvaRaCloudGateway gateway = new AlvaRaCloudGateway();

        AtomicReference<Result> upload = new AtomicReference<>();
        gateway.uploadPicture(picture.getAbsolutePath(), callback(upload));
        Result uploaded = await(upload);
        // The upload's link is reused below, so the style step depends on this success.
        assertTrue(uploaded.success);

        AtomicReference<Result> style = new AtomicReference<>();
        // The bean names the "comic" style to apply; its remaining fields are null or false.
        GXAlvaRaListDetailBean bean = new GXAlvaRaListDetailBean("comic", "comic", null, "cartoon", null, false, null);
        gateway.queryStyleResult(uploaded.url, bean, callback(style));
        Result styled = await(style);

        assertTrue(styled.success);
        Bitmap result;
        // The styled picture is fetched from the link the service answered and decoded to check
        // its size and colour.
        try (InputStream in = new URL(styled.url).openStream()) {
            result = BitmapFactory.decodeStream(in);
        }
        // A width still of 40 shows the picture kept its size through upload and styling.
        assertEquals(40, result.getWidth());
        // The service reduced each channel to four levels: 100 -> 85, 150 -> 170, 200 -> 255.
        int c = result.getPixel(20, 15);
        // The tolerance of 12 per channel allows for JPEG loss on both encodes.
        assertEquals(85, Color.red(c), 12);
        assertEquals(170, Color.green(c), 12);
        assertEquals(255, Color.blue(c), 12);
    }

    @Test
    public void aMissingPictureFailsWithoutARequest() throws Exception {
        // The request count is taken first, so an unchanged count afterwards proves nothing was
        // sent.
        int before = service.requests.size();
        AtomicReference<Result> upload = new AtomicReference<>();

        new AlvaRaCloudGateway().uploadPicture("/no/such/picture.jpg", callback(upload));

        // The failure still arrives through the callback, so await is needed here too.
        assertFalse(await(upload).success);
        assertEquals(before, service.requests.size());
    }
}
