/*
 * Serves a fake GX cloud from a temporary folder, then drives CameraActivity's filter and sticker
 * panels under Robolectric and reads the results off the renderer's ParamFilter and ParamSticker.
 * startGxCloud writes the catalog JSON and one 7z package per effect, starts the server and points
 * GXCloudHost's base-URL property at it, and stopGxCloud undoes both in the reverse order. The
 * tests find their rows with filterItem and stickerItem, tap them, and poll with waitFor, which
 * drains the main looper between checks, because catalogs and installs arrive only after the tap
 * returns. Rows are looked up by this run's ids, which the static run counter keeps apart from
 * earlier tests' ids.
 */
package com.soldaza.phone.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.sticker.CameraStickerDialog;
import app.camera.sticker.StickerItemFragment;
import app.download.item.ResourceItemData;
import app.util2.ClickUtil;
import app.sticker.state.ParamFilter;
import app.sticker.state.ParamSticker;
import camera.filter.ui.CameraFilterDialog;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import gxcloud.GXCloudServer;

/**
 * Filter and AR sticker: the camera's filter panel lists the GX cloud's camera filters and its
 * sticker panel the stickers of the cloud's scene; a tap on a filter and on a sticker downloads and
 * installs its package, and the installed effect goes onto the camera's render state. Offline, the
 * installed filters and sticker scenes are still listed and applied. The filter on the preview is
 * the one marked in the filter panel, also in the panel opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraEffectDownloadTest {
    /**
     * Root of the fake cloud's files; JUnit gives each test a fresh folder and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started in startGxCloud on the temporary folder; the offline tests stop it part-way through,
     * and stopGxCloud stops it after every test.
     */
    private GXCloudServer server;
    /** Ids of this test's own filter and sticker (installed packages of other tests stay on the catalogs). */
    private static int run;
    /**
     * This run's ids, set in startGxCloud and shared by the catalog files, the package names and
     * the row lookups in filterItem and stickerItem.
     */
    private String filterId;
    private String stickerId;
    /**
     * Id of the single sticker scene; it also names that scene's list file, and stickerItem
     * selects the tab tagged with it.
     */
    private String scene;

    /**
     * Builds this run's cloud files: with run = 1 the group is 7201, the scene 8301, the filter
     * 97201 and the sticker 98301, so the second test looks only for 97202 and 98302 even if 97201
     * is still installed from the first.
     */
    @Before
    public void startGxCloud() throws Exception {
        run++;
        String category = String.valueOf(7200 + run);
        scene = String.valueOf(8300 + run);
        filterId = String.valueOf(97200 + run);
        stickerId = String.valueOf(98300 + run);
        File data = folder.getRoot();
        write(data, "common/v1/country.json", "\"US\"");
        // One group holding one filter, whose packageUrl names the archive pack writes under
        // files/. aGroupsTab edits this text by replacing its opening {"groupList":[ so that
        // opening must stay exactly as written.
        write(data, "template/v1/filters.json", "{\"groupList\":[{\"id\":" + category + ",\"groupType\":1072,\"groupName\":\"warm\","
                + "\"showNameJson\":\"{\\\"en\\\":\\\"Warm\\\"}\",\"resourceList\":[{\"resId\":" + filterId + ",\"resShowName\":\"{\\\"en\\\":\\\"Sunny\\\"}\","
                + "\"packageUrl\":\"{base}files/" + filterId + ".7z\",\"v1PreviewUrl\":\"{base}files/f.png\",\"chargeLevel\":0}]}]}");
        // One scene, and a list file named by its id holding this run's sticker, whose res_package
        // names its archive under files/.
        write(data, "camera/v1/sticker/scenes.json", "[{\"scene_id\":\"" + scene + "\",\"scene_name\":\"Funny\",\"scene_icon\":\"{base}files/s.png\"}]");
        write(data, "camera/v1/sticker/list/" + scene + ".json", "[{\"res_id\":\"" + stickerId + "\",\"res_package\":\"{base}files/" + stickerId + ".7z\","
                + "\"res_thumb\":\"{base}files/s.png\",\"lock_type\":0,\"group_scene\":0}]");
        // Each package has a single entry, item id, then a folder, then the file; the tests later
        // look for filter.cfg and sticker.json directly inside the applied resPath.
        pack(new File(data, "files/" + filterId + ".7z"), filterId + "/sunny/filter.cfg");
        pack(new File(data, "files/" + stickerId + ".7z"), stickerId + "/ears/sticker.json");
        server = new GXCloudServer(data);
        server.start();
        // The item holders drop a tap on the same id within 800 ms of the last (times of earlier tests' clocks).
        ClickUtil.clickTimesById.clear();
        // Points GXCloudHost.BASE_URL_PROPERTY at this server; stopGxCloud clears it so no later
        // test is left with a stopped server's address.
        System.setProperty(GXCloudHost.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopGxCloud() {
        System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void tappedFilterAndStickerAreDownloadedAndAppliedToThePreview() throws Exception {
        // Filter first, then sticker, on one activity: the filter panel is dismissed and the
        // looper advanced before the Sticker button is pressed.
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();

        CameraFilterDialog filters = openFilters(camera);
        ParamFilter filter = pickFilter(camera, filters);
        // With the entry 97201/sunny/filter.cfg (run = 1), resPath has to be the unpacked folder
        // that directly holds filter.cfg; the path itself is the failure message.
        assertTrue(filter.resPath, new File(filter.resPath, "filter.cfg").isFile());
        assertEquals(1f, filter.intensity, 0f);
        assertFalse("the filter was handed to the renderer", filter.dirty);
        filters.dismiss();
        // Runs every main-looper task due within the next second, so work queued by the dismissal
        // is done before the sticker panel opens.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        CameraStickerDialog stickers = openStickers(camera);
        ParamSticker sticker = pickSticker(camera, stickers);
        // Same check as for the filter: sticker.json must sit directly inside the applied resPath.
        assertTrue(sticker.resPath, new File(sticker.resPath, "sticker.json").isFile());
        assertFalse(sticker.cleared);
        assertFalse("the sticker was handed to the renderer", sticker.dirty);
        controller.pause().stop().destroy();
    }

    @Test
    public void downloadedFilterIsOfferedAndAppliedWhenTheCloudIsUnreachable() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();
        CameraFilterDialog online = openFilters(camera);
        tap(waitFor(() -> filterItem(online)));
        // Polls until the renderer's filter param has a resPath, i.e. until the download and
        // install have finished.
        String installed = waitFor(() -> ((ParamFilter) camera.effectRenderer.getParam(camera.filterId)).resPath);
        controller.pause().stop().destroy();
        // Moves the main-looper clock past the 800 ms window noted in startGxCloud, so the later
        // tap on the same filter id is not dropped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The camera opened again, without the cloud.
        server.stop();
        controller = openCamera();
        CameraActivity offlineCamera = controller.get();
        // Read before the panel opens; the assertions after the tap read this same object, so they
        // depend on the renderer keeping one ParamFilter under filterId.
        ParamFilter filter = (ParamFilter) offlineCamera.effectRenderer.getParam(offlineCamera.filterId);
        CameraFilterDialog offline = openFilters(offlineCamera);
        RecyclerView.ViewHolder holder = waitFor(() -> filterItem(offline));
        assertTrue("the installed filter is listed", offline.filterView.adapter.findItemByOnlyKey(filterId).isLoc());
        tap(holder);
        ShadowLooper.idleMainLooper();
        // Same folder as the online install, and the server is stopped, so the tap could only have
        // used the installed copy.
        assertEquals("applied without a download", installed, filter.resPath);
        assertFalse(filter.dirty);
        controller.pause().stop().destroy();
    }

    @Test
    public void downloadedStickerSceneIsOfferedAndAppliedWhenTheCloudIsUnreachable() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();
        CameraStickerDialog online = openStickers(camera);
        ParamSticker sticker = pickSticker(camera, online);
        String installed = sticker.resPath;
        online.dismiss();
        // Runs queued work and moves the clock past the 800 ms same-id window before the sticker
        // is tapped again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        server.stop();
        CameraStickerDialog offline = openStickers(camera);
        RecyclerView.ViewHolder holder = waitFor(() -> stickerItem(offline));
        // Taken off first: a tap on the sticker already on the preview does nothing.
        offline.getView().findViewById(R.id.iv_clear).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Taking the sticker off must have changed resPath, or the later equality would prove
        // nothing about the tap.
        assertNotEquals(installed, sticker.resPath);
        tap(holder);
        ShadowLooper.idleMainLooper();
        assertEquals("applied without a download", installed, sticker.resPath);
        assertFalse(sticker.dirty);
        controller.pause().stop().destroy();
    }

    @Test
    public void filterWhosePackageFailedIsDownloadedOnTheNextTap() throws Exception {
        File pack = new File(folder.getRoot(), "files/" + filterId + ".7z");
        File away = new File(folder.getRoot(), "away.7z");
        // Renames the package away, so the server has no file at the filter's packageUrl and the
        // first download fails.
        assertTrue(pack.renameTo(away));
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();
        CameraFilterDialog filters = openFilters(camera);
        tap(waitFor(() -> filterItem(filters)));
        ResourceItemData item = filters.filterView.adapter.findItemByOnlyKey(filterId);
        // Waits until the item's progress value is -1, which this test reads as the failed
        // download; waitFor gets the item only then and null before.
        waitFor(() -> Float.valueOf(-1f).equals(item.getProgress().getValue()) ? item : null);
        ParamFilter filter = (ParamFilter) camera.effectRenderer.getParam(camera.filterId);
        // Nothing was applied: resPath is still null after the failed download.
        assertEquals(null, filter.resPath);

        assertTrue(away.renameTo(pack));
        // Moves the clock past the 800 ms same-id window so the retry tap is accepted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // filterItem is called directly because the row is already listed from the first tap.
        tap(filterItem(filters));
        assertTrue(new File(waitFor(() -> filter.resPath), "filter.cfg").isFile());
        controller.pause().stop().destroy();
    }

    @Test
    public void pickedFilterIsMarkedAlsoInThePanelOpenedAgain() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();
        CameraFilterDialog filters = openFilters(camera);
        ParamFilter filter = pickFilter(camera, filters);
        // marked gives the row's background_view background, so non-null means the frame of the
        // chosen row is drawn.
        assertNotNull("the filter on the preview is marked", marked(filterItem(filters)));

        filters.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The reopened panel fills its list after opening, so the mark is polled: marked returns
        // null while the row does not exist yet.
        CameraFilterDialog again = openFilters(camera);
        assertNotNull("the panel opened again marks it", waitFor(() -> marked(filterItem(again))));
        controller.pause().stop().destroy();
    }

    /**
     * With two filter groups the panel shows a tab a group, a group's tab moves the list to its
     * filters, and a picked filter's tab is chosen.
     */
    @Test
    public void aGroupsTabMovesTheFilterListToItsFilters() throws Exception {
        // Twelve filters (resIds 96000 to 96011) for a new Cool group, taking adapter positions 0
        // to 11, so the Warm filter lands at position 12, beyond what the 720×400 px list shows.
        StringBuilder cool = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            cool.append(i > 0 ? "," : "").append("{\"resId\":").append(96000 + i).append(",\"resShowName\":\"{\\\"en\\\":\\\"C\\\"}\",")
                    .append("\"packageUrl\":\"{base}files/c.7z\",\"v1PreviewUrl\":\"{base}files/f.png\",\"chargeLevel\":0}");
        }
        File groups = new File(folder.getRoot(), "template/v1/filters.json");
        // Overwrites filters.json with Cool put in front of the existing group, making Cool tab 0
        // and Warm tab 1; the group id is 7600 + run so it differs between runs.
        write(folder.getRoot(), "template/v1/filters.json", new String(Files.readAllBytes(groups.toPath()), StandardCharsets.UTF_8).replace("{\"groupList\":[",
                "{\"groupList\":[{\"id\":" + (7600 + run) + ",\"groupType\":1072,\"groupName\":\"cool\",\"showNameJson\":\"{\\\"en\\\":\\\"Cool\\\"}\",\"resourceList\":[" + cool + "]},"));
        ActivityController<CameraActivity> controller = openCamera();
        CameraFilterDialog filters = openFilters(controller.get());
        RecyclerView list = filters.filterView.recyclerView;
        // Waits until the catalog has loaded the Warm filter before laying out the tabs and the
        // list.
        waitFor(() -> filters.filterView.adapter.findItemByOnlyKey(filterId));
        RecyclerView tabs = filters.filterView.tabView;
        layout(tabs);
        layout(list);
        assertEquals(2, tabs.getAdapter().getItemCount());
        assertNull("the Warm group's filter starts off the screen", list.findViewHolderForAdapterPosition(12));

        // Tab 1 is Warm; its tap has to scroll the list so position 12 gets laid out.
        tap(tabs.findViewHolderForAdapterPosition(1));
        layout(list);
        assertNotNull("the Warm tab shows its filter", list.findViewHolderForAdapterPosition(12));

        // Re-lays the tab row before taking tab 0's holder, so the holder is found at its current
        // place.
        layout(tabs);
        tap(tabs.findViewHolderForAdapterPosition(0));
        assertEquals(0, filters.filterView.tabAdapter.selectedPosition);
        // Picks the Warm filter while Cool's tab is chosen; the selection then has to move to
        // Warm's tab, 1.
        pickFilter(controller.get(), filters);
        assertEquals("the picked filter's tab is chosen", 1, filters.filterView.tabAdapter.selectedPosition);
        controller.pause().stop().destroy();
    }

    /** The frame a row shows when it is the chosen one (null: none, or no row). */
    private static Drawable marked(RecyclerView.ViewHolder row) {
        return row == null ? null : row.itemView.findViewById(R.id.background_view).getBackground();
    }

    /** The camera as CameraActivity.start opens it from the home's edit tab. */
    static ActivityController<CameraActivity> openCamera() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Grants CameraTestSupport.PERMISSIONS before opening, so the activity starts with all of
        // them held.
        shadowOf(app).grantPermissions(CameraTestSupport.PERMISSIONS);
        return CameraTestSupport.open(new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12));
    }

    /**
     * Presses the button labelled Filter, drains the looper so the dialog fragment is committed,
     * then finds it by tag; findFragmentByTag returns null if no fragment has that tag.
     */
    private static CameraFilterDialog openFilters(CameraActivity camera) {
        CameraTestSupport.button(camera, "Filter").performClick();
        ShadowLooper.idleMainLooper();
        return (CameraFilterDialog) camera.getSupportFragmentManager().findFragmentByTag("camera_filter");
    }

    /**
     * Same steps as openFilters for the Sticker button; package-visible so other tests in this
     * package can open the panel.
     */
    static CameraStickerDialog openStickers(CameraActivity camera) {
        CameraTestSupport.button(camera, "Sticker").performClick();
        ShadowLooper.idleMainLooper();
        return (CameraStickerDialog) camera.getSupportFragmentManager().findFragmentByTag("camera_sticker");
    }

    /** Taps this test's filter in the panel, once listed, and waits for it on the preview. */
    private ParamFilter pickFilter(CameraActivity camera, CameraFilterDialog filters) throws InterruptedException {
        tap(waitFor(() -> filterItem(filters)));
        ParamFilter filter = (ParamFilter) camera.effectRenderer.getParam(camera.filterId);
        waitFor(() -> filter.resPath);
        return filter;
    }

    /** Taps this test's sticker in the panel, once listed, and waits for it on the preview. */
    private ParamSticker pickSticker(CameraActivity camera, CameraStickerDialog stickers) throws InterruptedException {
        tap(waitFor(() -> stickerItem(stickers)));
        ParamSticker sticker = (ParamSticker) camera.effectRenderer.getParam(camera.stickerId);
        waitFor(() -> sticker.resPath);
        return sticker;
    }

    /** This test's filter in the filter panel. */
    private RecyclerView.ViewHolder filterItem(CameraFilterDialog filters) {
        // Returns null until the adapter holds the filterId item, which lets waitFor retry while
        // the catalog loads.
        return holderAt(filters.filterView.recyclerView, filters.filterView.adapter.findItemByOnlyKey(filterId));
    }

    /** This test's sticker, on its scene's page of the sticker panel (the scene's tab chosen). */
    private RecyclerView.ViewHolder stickerItem(CameraStickerDialog stickers) {
        // Selects the scene's tab if it is not already chosen, so its page is shown; while that
        // page has no view yet the method returns null and waitFor calls it again.
        for (int i = 0; i < stickers.mTabLayout.getTabCount(); i++) {
            if (scene.equals(stickers.mTabLayout.getTabAt(i).getTag()) && !stickers.mTabLayout.getTabAt(i).isSelected()) {
                stickers.mTabLayout.getTabAt(i).select();
            }
        }
        for (Fragment page : stickers.getChildFragmentManager().getFragments()) {
            if (page instanceof StickerItemFragment && scene.equals(((StickerItemFragment) page).sceneId) && page.getView() != null) {
                StickerFunctionView view = ((StickerItemFragment) page).mStickerItemView;
                return holderAt(view.recyclerView, view.adapter.findItemByOnlyKey(stickerId));
            }
        }
        return null;
    }

    /** The item's holder in a panel's list, laid out as the screen shows it. */
    private static RecyclerView.ViewHolder holderAt(RecyclerView list, ResourceItemData item) {
        // A null item means the list has not loaded it yet; null goes back to waitFor.
        if (item == null) return null;
        // Lays out, scrolls to the item's index in dataList, then lays out again so the
        // scrolled-to row is bound; a row still off screen gives null from
        // findViewHolderForAdapterPosition.
        layout(list);
        list.scrollToPosition(((ResourceDataAdapter<?, ?>) list.getAdapter()).dataList.indexOf(item));
        list.layout(0, 0, 720, 400);
        return list.findViewHolderForAdapterPosition(((ResourceDataAdapter<?, ?>) list.getAdapter()).dataList.indexOf(item));
    }

    /** A panel's list (or tab row) measured and laid out as the screen shows it. */
    private static void layout(RecyclerView list) {
        // 720×400 px is 360dp wide at xhdpi's density of 2, the width the class's @Config
        // qualifier gives the screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 400);
    }

    private static void tap(RecyclerView.ViewHolder holder) {
        holder.itemView.performClick();
    }

    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // At most 200 rounds of drain, check and 50 ms sleep, about 10 s of sleeping, before
        // failing with "timed out"; any non-null value ends the wait.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T result = value.get();
            if (result != null) return result;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Creates the parent folders and replaces any existing file, which aGroupsTab relies on to
     * rewrite filters.json.
     */
    private static void write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A package (7z) of one item: &lt;item id&gt;/&lt;folder&gt;/&lt;file&gt;. */
    private static void pack(File archive, String entryName) throws Exception {
        // The single entry's content is the two bytes of "{}".
        archive.getParentFile().mkdirs();
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(entryName);
            out.putArchiveEntry(entry);
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
    }
}
