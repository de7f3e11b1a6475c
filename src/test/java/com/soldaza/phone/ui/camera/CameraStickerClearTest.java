/*
 * Serves a sticker catalogue from a temporary folder through GXCloudServer and checks the camera's
 * sticker panel against it: one country reply, one scene and one sticker whose package is a 7z
 * built here. startGxCloud writes the files, starts the server and points GXCloudHost's base URL
 * property at it before any test opens the camera. stopGxCloud clears the property and stops the
 * server. Each test opens the camera and the panel through CameraEffectDownloadTest, picks the
 * sticker with pickSticker, then drives the clear button and the rows found by stickerItem.
 * waitFor polls the main looper because the list and the sticker's path only arrive after posted
 * work has run.
 */
package com.soldaza.phone.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.sticker.CameraStickerDialog;
import app.camera.sticker.StickerItemFragment;
import app.download.item.ResourceItemData;
import app.sticker.state.ParamSticker;
import app.util2.ClickUtil;

import com.soldaza.R;
import com.soldaza.phone.business.api.gxcloud.GXCloudHost;
import com.soldaza.phone.business.resourcedata.ResourceDataAdapter;
import com.soldaza.phone.ui.camera.function.sticker.StickerFunctionView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import gxcloud.GXCloudServer;

/**
 * AR sticker, its "none" (CameraStickerDialog's clear button): a sticker picked from the
 * sticker panel is taken off the preview by the clear button, and a tap on the same sticker puts it
 * on again; the sticker on the preview is the one marked in the panel, also in the panel opened
 * again, and no longer once cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraStickerClearTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Created and started in startGxCloud and stopped in stopGxCloud, so each test gets its own
     * server over its own temporary folder.
     */
    private GXCloudServer server;
    private final String scene = "8391";
    /**
     * Adds the low 12 bits of nanoTime to 98391, so the id lies between 98391 and 102486 and can
     * differ between runs; for example, nanoTime ending in 0x123 (291) gives "98682".
     */
    private final String stickerId = String.valueOf(98391 + (System.nanoTime() & 0xfff));

    @Before
    public void startGxCloud() throws Exception {
        File data = folder.getRoot();
        // Each write puts a reply at the given path under the folder root that is handed to the
        // server below.
        write(data, "common/v1/country.json", "\"US\"");
        write(data, "camera/v1/sticker/scenes.json", "[{\"scene_id\":\"" + scene + "\",\"scene_name\":\"Funny\",\"scene_icon\":\"{base}files/s.png\"}]");
        // The scene's list holds exactly one sticker, whose package path names the 7z archive
        // written next and whose id is the one stickerItem later looks up.
        write(data, "camera/v1/sticker/list/" + scene + ".json", "[{\"res_id\":\"" + stickerId + "\",\"res_package\":\"{base}files/" + stickerId + ".7z\","
                + "\"res_thumb\":\"{base}files/s.png\",\"lock_type\":0,\"group_scene\":0}]");
        File archive = new File(data, "files/" + stickerId + ".7z");
        archive.getParentFile().mkdirs();
        // The archive holds a single entry, <id>/ears/sticker.json with an empty JSON object;
        // try-with-resources closes the archive before the server is started over the folder.
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(stickerId + "/ears/sticker.json");
            out.putArchiveEntry(entry);
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        server = new GXCloudServer(data);
        server.start();
        // clickTimesById is a static map on ClickUtil, so click times recorded by an earlier test
        // in the same JVM would otherwise still be there.
        ClickUtil.clickTimesById.clear();
        // Set only after start, so getBaseUrl gives the address of the running server; stopGxCloud
        // removes it again so it does not carry into other tests.
        System.setProperty(GXCloudHost.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopGxCloud() {
        System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void clearTakesTheStickerOffAndATapPutsItBack() throws Exception {
        ActivityController<CameraActivity> controller = CameraEffectDownloadTest.openCamera();
        CameraActivity camera = controller.get();
        CameraStickerDialog stickers = CameraEffectDownloadTest.openStickers(camera);
        // pickSticker returns only once resPath is non-null; installed keeps that path to compare
        // against after the clear and after the re-tap.
        ParamSticker sticker = pickSticker(camera, stickers);
        String installed = sticker.resPath;

        stickers.getView().findViewById(R.id.iv_clear).performClick();
        // The click's work is posted to the main looper; idling it here lets the sticker's flags
        // change before they are read.
        ShadowLooper.idleMainLooper();
        assertTrue(sticker.cleared);
        // Clearing sets cleared and moves resPath off the installed path; dirty being false shows
        // the renderer has already taken the change.
        assertNotEquals(installed, sticker.resPath);
        assertFalse("the clear was handed to the renderer", sticker.dirty);

        // Moves the main looper's clock on by a second, so the re-tap does not come within a
        // second of the clear click on that clock.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        stickerItem(stickers).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Tapping the same row again puts back exactly the installed path and resets both flags.
        assertEquals(installed, sticker.resPath);
        assertFalse(sticker.cleared);
        assertFalse(sticker.dirty);
        controller.pause().stop().destroy();
    }

    @Test
    public void pickedStickerIsMarkedClearUnmarksItAndThePanelOpenedAgainShowsIt() throws Exception {
        ActivityController<CameraActivity> controller = CameraEffectDownloadTest.openCamera();
        CameraActivity camera = controller.get();
        CameraStickerDialog stickers = CameraEffectDownloadTest.openStickers(camera);
        pickSticker(camera, stickers);
        // marked returns the row's background drawable, which is non-null only while the row is
        // drawn as the chosen one.
        assertNotNull("the sticker on the preview is marked", marked(stickerItem(stickers)));

        stickers.dismiss();
        ShadowLooper.idleMainLooper();
        // The dialog opened again builds a new list, so the row is awaited with waitFor rather
        // than read straight away.
        CameraStickerDialog again = CameraEffectDownloadTest.openStickers(camera);
        assertNotNull("the panel opened again marks the sticker on the preview", waitFor(() -> marked(stickerItem(again))));

        again.getView().findViewById(R.id.iv_clear).performClick();
        ShadowLooper.idleMainLooper();
        // After the clear click has run, the same row's background is null, so no row is marked.
        assertNull("cleared, the sticker is no longer marked", marked(stickerItem(again)));
        controller.pause().stop().destroy();
    }

    /** Taps this test's sticker in the panel, once listed (a plain tap), and waits for it on the preview. */
    private ParamSticker pickSticker(CameraActivity camera, CameraStickerDialog stickers) throws InterruptedException {
        // The row only exists once the scene's list has been fetched and bound, so waitFor retries
        // stickerItem until it returns a holder, then taps it.
        waitFor(() -> stickerItem(stickers)).itemView.performClick();
        // camera.stickerId is the activity's key for the sticker parameter in the renderer; it is
        // not this test's stickerId field.
        ParamSticker sticker = (ParamSticker) camera.effectRenderer.getParam(camera.stickerId);
        // Waits up to 200 rounds of 50 ms, about 10 seconds, for the package path to be set on the
        // parameter.
        waitFor(() -> sticker.resPath);
        return sticker;
    }

    /** The frame a sticker row shows when it is the chosen one (null: none, or no row). */
    private static android.graphics.drawable.Drawable marked(RecyclerView.ViewHolder row) {
        // A null row, meaning not laid out yet, also gives null, so waitFor keeps trying.
        return row == null ? null : row.itemView.findViewById(R.id.background_view).getBackground();
    }

    /** This test's sticker on its scene's page of the sticker panel, laid out as the screen shows it. */
    private RecyclerView.ViewHolder stickerItem(CameraStickerDialog stickers) {
        // Selecting the scene's tab brings up its page; a tab that is already selected is left
        // alone so select is not repeated on every poll.
        for (int i = 0; i < stickers.mTabLayout.getTabCount(); i++) {
            if (scene.equals(stickers.mTabLayout.getTabAt(i).getTag()) && !stickers.mTabLayout.getTabAt(i).isSelected()) {
                stickers.mTabLayout.getTabAt(i).select();
            }
        }
        for (Fragment page : stickers.getChildFragmentManager().getFragments()) {
            // Only the page of this scene whose view has been created can hold the row; other
            // pages are skipped.
            if (page instanceof StickerItemFragment && scene.equals(((StickerItemFragment) page).sceneId) && page.getView() != null) {
                StickerFunctionView view = ((StickerItemFragment) page).mStickerItemView;
                ResourceItemData item = view.adapter.findItemByOnlyKey(stickerId);
                // The item is absent until the list has loaded, and null tells waitFor to poll
                // again.
                if (item == null) return null;
                RecyclerView list = view.recyclerView;
                // indexOf uses the adapter's own dataList, so the position matches what
                // findViewHolderForAdapterPosition expects.
                int position = ((ResourceDataAdapter<?, ?>) list.getAdapter()).dataList.indexOf(item);
                // The list is measured and laid out at exactly 720 by 400 pixels so RecyclerView
                // binds rows; without a layout pass findViewHolderForAdapterPosition returns null.
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 400);
                return list.findViewHolderForAdapterPosition(position);
            }
        }
        // No page of this scene with a view yet, which waitFor treats as not ready.
        return null;
    }

    /**
     * Runs the main looper before each read so posted callbacks deliver their results, returns the
     * first non-null value, and after 200 tries 50 ms apart (about 10 seconds) fails with "timed
     * out".
     */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T result = value.get();
            if (result != null) return result;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Creates any missing parent folders, then writes the text as UTF-8, replacing an existing
     * file.
     */
    private static void write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
