/*
 * Robolectric tests of the AI style panel on a single picture clip, with an AiServiceStub started
 * before each test and reached through the GXCloudHost base-URL property. The shared
 * tapStyleOnAPhoto helper writes a one-style list for the service and opens the editor on a photo.
 * It selects the photo, opens panel 2023, waits for the list, taps the style and returns just as
 * the consent notice shows. Each test then agrees or cancels on that notice and checks the clip
 * the edit manager holds, its path or pixels, and what requests the service received. Completion
 * is detected by the current clip's mid changing, since a replacement clip gets a new mid.
 */
package com.soldaza.phone.ui.edit.alvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.business.api.gxcloud.GXCloudHost;
import com.soldaza.phone.ui.aiface.NoticeDialog;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import aiserver.AiServiceStub;
import app.media3.EditorManager;

/**
 * AI style: on a tapped picture clip the editor's "Picture play" menu opens the style panel
 * with the cloud's styles; a tapped style asks for consent (NoticeDialog), then AlvaRaCloudJob
 * uploads the picture to the AI service stand-in, and the styled picture replaces the clip; "none"
 * gives the clip its own picture back, a refused notice sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlvaRaPanelTest {
    /**
     * A fresh service per test, started in startService and stopped in stopService.
     */
    private AiServiceStub service;

    /**
     * Cloud calls made by the panel resolve their host from this system property, so it must point
     * at the service before the editor opens.
     */
    @Before
    public void startService() throws Exception {
        service = AiServiceStub.start();
        System.setProperty(GXCloudHost.BASE_URL_PROPERTY, service.getUrl());
    }

    /**
     * Clears the property first so no later code reaches the stopped service.
     */
    @After
    public void stopService() {
        System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
        service.stop();
    }

    /** The picture clip of a new project tapped, Picture play opened, the cloud's style tapped. */
    private AlvaRaPanel tapStyleOnAPhoto() throws Exception {
        // A one-entry style list in the app cache dir, handed to the service as the list it
        // serves.
        File styles = new File(RuntimeEnvironment.getApplication().getCacheDir(), "styles.json");
        Files.write(styles.toPath(), ("[{\"style\":\"comic\",\"shortStyle\":\"Comic\",\"engine\":\"cartoon\","
                + "\"charge\":false,\"previewUrl\":\"\"}]").getBytes(StandardCharsets.UTF_8));
        service.styleList = styles;
        // A mid-range colour, so styling visibly moves each channel in the pixel check.
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo("portrait", Color.rgb(100, 150, 200)));
        EditorTestSupport.tapFirstClip(activity);

        // Panel id 2023 is the AI style panel that the assertion checks for.
        Fragment opened = EditorTestSupport.openPanel(activity, 2023);
        assertTrue(opened instanceof AlvaRaPanel);
        AlvaRaPanel panel = (AlvaRaPanel) opened;
        // Two items: "none" at position 0 and the cloud's style at position 1.
        await(() -> panel.adapter.getItemCount() == 2);
        // Tapping the style only raises the notice, so each test decides what to answer.
        tapItem(panel, 1);
        return panel;
    }

    @Test
    public void agreedStyleReplacesTheClipWithTheStyledPicture() throws Exception {
        AlvaRaPanel panel = tapStyleOnAPhoto();
        // The replacement clip gets a new mid, which is how the waits below detect completion.
        int oldMid = panel.getCurrentClip().getMid();

        NoticeDialog notice = (NoticeDialog) panel.getChildFragmentManager().findFragmentByTag("ai_notice");
        assertNotNull("the AI notice asks first", notice);
        notice.getView().findViewById(R.id.tv_gxaiface_notice_agree).performClick();
        // Checks for null first, since the current clip may be briefly absent while it is being
        // replaced.
        await(() -> panel.getCurrentClip() != null && panel.getCurrentClip().getMid() != oldMid);

        // The original clip is removed from the editor, not kept beside the styled one.
        assertNull(EditorManager.getEditManager().getClipById(oldMid));
        Clip<?> styled = EditorManager.getEditManager().getClipById(panel.getCurrentClip().getMid());
        String path = ((MediaClip) styled).getPath();
        // The new clip's file is the presenter's result file for the tapped style item.
        assertEquals(panel.presenter.getResultFile(panel.adapter.getItem(1)).getAbsolutePath(), path);
        Bitmap picture = BitmapFactory.decodeFile(path);
        // The service's style brought each channel to four levels: 100 -> 85, 150 -> 170, 200 -> 255.
        int c = picture.getPixel(160, 120);
        // Each channel is allowed 12 levels either way of the expected value.
        assertEquals(85, Color.red(c), 12);
        assertEquals(170, Color.green(c), 12);
        assertEquals(255, Color.blue(c), 12);
    }

    @Test
    public void refusedNoticeSendsNothingAndKeepsTheClip() throws Exception {
        AlvaRaPanel panel = tapStyleOnAPhoto();
        int oldMid = panel.getCurrentClip().getMid();

        NoticeDialog notice = (NoticeDialog) panel.getChildFragmentManager().findFragmentByTag("ai_notice");
        notice.getView().findViewById(R.id.tv_gxaiface_notice_cancel).performClick();
        // Nothing should happen here, so there is no condition to wait on. A fixed 300 ms pause
        // plus an idle gives any stray upload time to reach the service before the check.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        // The service records each request path it receives.
        assertFalse(service.requests.contains("/file/style/upload"));
        assertEquals(oldMid, panel.getCurrentClip().getMid());
        assertNotNull(EditorManager.getEditManager().getClipById(oldMid));
    }

    @Test
    public void noneGivesTheClipItsOwnPictureBack() throws Exception {
        AlvaRaPanel panel = tapStyleOnAPhoto();
        int oldMid = panel.getCurrentClip().getMid();
        // Read before styling, to compare with the clip that "none" brings back.
        String own = ((MediaClip) panel.getCurrentClip()).getPath();
        NoticeDialog notice = (NoticeDialog) panel.getChildFragmentManager().findFragmentByTag("ai_notice");
        notice.getView().findViewById(R.id.tv_gxaiface_notice_agree).performClick();
        await(() -> panel.getCurrentClip().getMid() != oldMid);
        int styledMid = panel.getCurrentClip().getMid();

        // Item 0 is "none".
        tapItem(panel, 0);

        // The styled clip is removed, and the current clip is a new one pointing at the original
        // file.
        assertNull(EditorManager.getEditManager().getClipById(styledMid));
        Clip<?> back = EditorManager.getEditManager().getClipById(panel.getCurrentClip().getMid());
        assertEquals(own, ((MediaClip) back).getPath());
    }

    /** Taps the item at this position of the style list (scrolled to it). */
    static void tapItem(AlvaRaPanel panel, int position) {
        // The style list's RecyclerView, which EditorTestSupport scrolls to the item and taps.
        RecyclerView list = panel.getView().findViewById(R.id.rv_picture_play);
        EditorTestSupport.tapItem(list, position);
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each pass. It
     * then asserts, so a timeout fails the test. It is also used by AlvaRaReplaceRulesTest.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
