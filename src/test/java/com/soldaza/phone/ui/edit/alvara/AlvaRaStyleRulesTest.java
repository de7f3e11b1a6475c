/*
 * Checks the AI style panel against a local AiServiceStub: refused requests, the consent notice,
 * reuse of a result kept on the device, and separate results for separate pictures.
 * startComicStyleService writes a one-style list into the app's cache, hands it to the stub and
 * puts the stub's URL in GXCloudHost's base URL property; stopService clears the property and
 * stops the stub. comicStyleService wraps that pair as a rule for other test classes, while this
 * class runs it in @Before and @After. Tests count the requests the stub saw by path, and they
 * watch the panel's clip id to know when a tapped style has replaced the clip.
 */
package com.soldaza.phone.ui.edit.alvara;

import static com.soldaza.phone.ui.edit.alvara.AlvaRaPanelTest.await;
import static com.soldaza.phone.ui.edit.alvara.AlvaRaPanelTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.business.api.gxcloud.GXCloudHost;
import com.soldaza.phone.ui.aiface.NoticeDialog;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import aiserver.AiServiceStub;
import app.media3.EditorManager;

/**
 * AI style, the panel's rules: a style the AI service refuses leaves the clip as it was and
 * says so; a refused AI notice is asked again and nothing is sent meanwhile; a style's result is kept on the device and a second tap on it sends nothing; each picture
 * gets its own result of a style, not another picture's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlvaRaStyleRulesTest {
    /**
     * The stub for the running test; tests set its refusals and read its request log.
     */
    private AiServiceStub service;

    @Before
    public void startService() throws Exception {
        service = startComicStyleService();
    }

    /** The AI service on this machine, offering one style (comic), with the app pointed at it. */
    static AiServiceStub startComicStyleService() throws Exception {
        AiServiceStub service = AiServiceStub.start();
        // Points the app's cloud host at the stub so the panel's requests reach it; stopService
        // clears this again so a later test does not keep a stopped server's URL.
        System.setProperty(GXCloudHost.BASE_URL_PROPERTY, service.getUrl());
        File styles = new File(RuntimeEnvironment.getApplication().getCacheDir(), "styles.json");
        // Exactly one style, not charged, so the panel's adapter settles at two items, which
        // openOn waits for.
        Files.write(styles.toPath(), ("[{\"style\":\"comic\",\"shortStyle\":\"Comic\",\"engine\":\"cartoon\","
                + "\"charge\":false,\"previewUrl\":\"\"}]").getBytes(StandardCharsets.UTF_8));
        service.styleList = styles;
        return service;
    }

    @After
    public void stopService() {
        stopService(service);
    }

    static void stopService(AiServiceStub service) {
        // Cleared before the stub stops, so nothing started afterwards can pick up the URL of a
        // server that is gone.
        System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
        service.stop();
    }

    /** The comic style service started before each test of a class and stopped after it. */
    static TestRule comicStyleService() {
        // ExternalResource runs before() ahead of each test and after() once it ends, even on
        // failure, so every test of the class using it gets a fresh stub.
        return new ExternalResource() {
            private AiServiceStub service;

            @Override
            protected void before() throws Throwable {
                service = startComicStyleService();
            }

            @Override
            protected void after() {
                stopService(service);
            }
        };
    }

    @Test
    public void refusedStyleKeepsTheClip() throws Exception {
        // Makes the stub answer the engine path with code 1001, so the style request fails after
        // the upload step.
        service.refusals.put("/style/v1/alvara/engine", 1001);
        AlvaRaPanel panel = openOn("refused" + System.nanoTime(), Color.rgb(100, 150, 200));
        int mid = panel.getCurrentClip().getMid();
        String own = ((MediaClip) panel.getCurrentClip()).getPath();

        tapStyle(panel);
        String error = panel.getString(R.string.gx_common_network_error);
        // The refusal arrives asynchronously, so the test waits for both the single engine request
        // and the network error toast before it checks the clip.
        await(() -> count("/style/v1/alvara/engine") == 1 && error.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(mid, panel.getCurrentClip().getMid());
        assertEquals(own, ((MediaClip) EditorManager.getEditManager().getClipById(mid)).getPath());
        // Item 1 is the style; a refused request must leave no result file that a later tap could
        // reuse.
        assertFalse("no result kept", panel.presenter.getResultFile(panel.adapter.getItem(1)).exists());
    }

    @Test
    public void refusedNoticeIsAskedAgainBeforeAnythingIsSent() throws Exception {
        AlvaRaPanel panel = openOn("refusednotice" + System.nanoTime(), Color.rgb(100, 150, 200));
        int mid = panel.getCurrentClip().getMid();
        tapItem(panel, 1);
        NoticeDialog first = (NoticeDialog) panel.getChildFragmentManager().findFragmentByTag("ai_notice");
        // Tapping cancel on the first notice declines it; idling lets the dialog's removal take
        // effect before the second tap.
        first.getView().findViewById(R.id.tv_gxaiface_notice_cancel).performClick();
        ShadowLooper.idleMainLooper();

        tapItem(panel, 1);
        // Gives any background work started by the second tap time to run, so an upload, had one
        // begun, would be in the request log before the check.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        NoticeDialog again = (NoticeDialog) panel.getChildFragmentManager().findFragmentByTag("ai_notice");
        // A different dialog instance that is still added shows the notice was asked again, not
        // that the first one lingered.
        assertTrue("the notice asks again", again != null && again != first && again.isAdded());
        assertFalse("nothing sent without consent", service.requests.contains("/file/style/upload"));
        assertEquals(mid, panel.getCurrentClip().getMid());
    }

    @Test
    public void styleTappedAgainUsesTheKeptResult() throws Exception {
        AlvaRaPanel panel = openOn("again" + System.nanoTime(), Color.rgb(100, 150, 200));
        // The first styling uploads the picture; "none" then puts the original back, and the
        // uploads made so far are counted as the baseline.
        String styled = styledPath(panel);
        int mid = panel.getCurrentClip().getMid();
        tapItem(panel, 0);
        await(() -> panel.getCurrentClip().getMid() != mid);
        int uploads = count("/file/style/upload");

        int own = panel.getCurrentClip().getMid();
        // Tapping the style a second time must swap in the same result path while the upload count
        // stays at the baseline.
        tapItem(panel, 1);
        await(() -> panel.getCurrentClip().getMid() != own);

        assertEquals(styled, ((MediaClip) panel.getCurrentClip()).getPath());
        assertEquals("nothing sent again", uploads, count("/file/style/upload"));
    }

    @Test
    public void eachPictureGetsItsOwnStyledResult() throws Exception {
        AlvaRaPanel red = openOn("red" + System.nanoTime(), Color.rgb(200, 40, 40));
        String redStyled = styledPath(red);

        AlvaRaPanel blue = openOn("blue" + System.nanoTime(), Color.rgb(40, 40, 200));
        String blueStyled = styledPath(blue);

        // Different paths alone would not show that each result came from its own picture, so
        // pixel colours are checked too.
        assertNotEquals(redStyled, blueStyled);
        // The service's style brings each channel to four levels: 40 -> 0, 200 -> 255.
        assertTrue(Color.blue(pixel(blueStyled)) > 200 && Color.red(pixel(blueStyled)) < 50);
        // Checked after the blue picture was styled, so if the second styling had overwritten a
        // result file shared with the red picture, this would fail.
        assertTrue("the first picture's result is still its own", Color.red(pixel(redStyled)) > 200 && Color.blue(pixel(redStyled)) < 50);
    }

    /** A new project on a picture of this colour, its clip tapped and Picture play opened on it. */
    private static AlvaRaPanel openOn(String name, int color) throws Exception {
        MainActivity activity = EditorTestSupport.openOn(EditorTestSupport.photo(name, color));
        EditorTestSupport.tapFirstClip(activity);
        // Opens panel 2023 on the tapped clip; the instanceof check fails early if some other
        // fragment was opened.
        Fragment opened = EditorTestSupport.openPanel(activity, 2023);
        assertTrue(opened instanceof AlvaRaPanel);
        AlvaRaPanel panel = (AlvaRaPanel) opened;
        // The style list arrives asynchronously from the stub; two items means it has loaded.
        await(() -> panel.adapter.getItemCount() == 2);
        return panel;
    }

    /** Taps the cloud's style and agrees to the AI notice where it asks. */
    private static void tapStyle(AlvaRaPanel panel) {
        tapItem(panel, 1);
        // The notice may be absent, once consent is recorded, or may not have a view yet; agreeing
        // is skipped in either case.
        NoticeDialog notice = (NoticeDialog) panel.getChildFragmentManager().findFragmentByTag("ai_notice");
        if (notice != null && notice.getView() != null) {
            notice.getView().findViewById(R.id.tv_gxaiface_notice_agree).performClick();
        }
    }

    /** The style tapped and the clip replaced by its result; gives the result's path. */
    private static String styledPath(AlvaRaPanel panel) throws Exception {
        // The old id is kept so the wait ends once the result has replaced the clip; the new clip
        // is then looked up in the project by that id, so the assertion fails if the project does
        // not hold it.
        int mid = panel.getCurrentClip().getMid();
        tapStyle(panel);
        await(() -> panel.getCurrentClip().getMid() != mid);
        MediaClip styled = (MediaClip) EditorManager.getEditManager().getClipById(panel.getCurrentClip().getMid());
        assertNotNull(styled);
        return styled.getPath();
    }

    private static int pixel(String path) {
        // Decodes the result file and returns its colour at (160, 120); decodeFile returns null
        // for a file it cannot decode, which would end this with a NullPointerException.
        return BitmapFactory.decodeFile(path).getPixel(160, 120);
    }

    private int count(String path) {
        // The stub may add to its request list from another thread, so the list is locked while it
        // is walked.
        synchronized (service.requests) {
            int n = 0;
            for (String request : service.requests) {
                if (request.equals(path)) n++;
            }
            return n;
        }
    }
}
