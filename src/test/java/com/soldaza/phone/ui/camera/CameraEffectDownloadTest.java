package com.soldaza.phone.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.sticker.CameraStickerDialog;
import app.camera.sticker.StickerItemFragment;
import app.util2.ClickUtil;
import app.sticker.state.ParamFilter;
import app.sticker.state.ParamSticker;
import camera.filter.ui.CameraFilterDialog;

import com.soldaza.phone.business.api.gxcloud.GXCloudHost;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import gxcloud.GXCloudServer;

/**
 * J22 filter and AR sticker: the camera's filter panel lists the GX cloud's camera filters and its
 * sticker panel the stickers of the cloud's scene; a tap on a filter and on a sticker downloads and
 * installs its package, and the installed effect goes onto the camera's render state. Offline, the
 * installed filters and sticker scenes are still listed and applied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraEffectDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GXCloudServer server;

    @Before
    public void startGxCloud() throws Exception {
        File data = folder.getRoot();
        write(data, "common/v1/country.json", "\"US\"");
        write(data, "template/v1/filters.json", "{\"groupList\":[{\"id\":7201,\"groupType\":1072,\"groupName\":\"warm\","
                + "\"showNameJson\":\"{\\\"en\\\":\\\"Warm\\\"}\",\"resourceList\":[{\"resId\":97201,\"resShowName\":\"{\\\"en\\\":\\\"Sunny\\\"}\","
                + "\"packageUrl\":\"{base}files/97201.7z\",\"v1PreviewUrl\":\"{base}files/97201.png\",\"chargeLevel\":0}]}]}");
        write(data, "camera/v1/sticker/scenes.json", "[{\"scene_id\":\"8301\",\"scene_name\":\"Funny\",\"scene_icon\":\"{base}files/8301.png\"}]");
        write(data, "camera/v1/sticker/list/8301.json", "[{\"res_id\":\"98301\",\"res_package\":\"{base}files/98301.7z\","
                + "\"res_thumb\":\"{base}files/98301.png\",\"lock_type\":0,\"group_scene\":0}]");
        pack(new File(data, "files/97201.7z"), "97201/sunny/filter.cfg");
        pack(new File(data, "files/98301.7z"), "98301/ears/sticker.json");
        server = new GXCloudServer(data);
        server.start();
        // The item holders drop a tap on the same id within 800 ms of the last (times of earlier tests' clocks).
        ClickUtil.clickTimesById.clear();
        System.setProperty(GXCloudHost.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopGxCloud() {
        System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void tappedFilterAndStickerAreDownloadedAndAppliedToThePreview() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();

        CameraFilterDialog filters = openFilters(camera);
        tap(waitFor(() -> holderAt(filters.filterView.recyclerView)));
        ParamFilter filter = (ParamFilter) camera.effectRenderer.getParam(camera.filterId);
        waitFor(() -> filter.resPath);
        assertTrue(filter.resPath, new File(filter.resPath, "filter.cfg").isFile());
        assertEquals(1f, filter.intensity, 0f);
        assertFalse("the filter was handed to the renderer", filter.dirty);
        filters.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        CameraStickerDialog stickers = openStickers(camera);
        tap(waitFor(() -> firstSticker(stickers)));
        ParamSticker sticker = (ParamSticker) camera.effectRenderer.getParam(camera.stickerId);
        waitFor(() -> sticker.resPath);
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
        tap(waitFor(() -> holderAt(online.filterView.recyclerView)));
        ParamFilter filter = (ParamFilter) camera.effectRenderer.getParam(camera.filterId);
        String installed = waitFor(() -> filter.resPath);
        online.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        filter.resPath = null;

        server.stop();
        CameraFilterDialog offline = openFilters(camera);
        RecyclerView.ViewHolder holder = waitFor(() -> holderAt(offline.filterView.recyclerView));
        assertTrue("the installed filter is listed", offline.filterView.adapter.dataList.get(0).isLoc());
        tap(holder);
        ShadowLooper.idleMainLooper();
        assertEquals("applied without a download", installed, filter.resPath);
        assertFalse(filter.dirty);
        controller.pause().stop().destroy();
    }

    @Test
    public void downloadedStickerSceneIsOfferedAndAppliedWhenTheCloudIsUnreachable() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        CameraActivity camera = controller.get();
        CameraStickerDialog online = openStickers(camera);
        tap(waitFor(() -> firstSticker(online)));
        ParamSticker sticker = (ParamSticker) camera.effectRenderer.getParam(camera.stickerId);
        String installed = waitFor(() -> sticker.resPath);
        online.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sticker.resPath = null;

        server.stop();
        CameraStickerDialog offline = openStickers(camera);
        RecyclerView.ViewHolder holder = waitFor(() -> firstSticker(offline));
        assertEquals("Funny", offline.mTabLayout.getTabAt(0).getText().toString());
        tap(holder);
        ShadowLooper.idleMainLooper();
        assertEquals("applied without a download", installed, sticker.resPath);
        assertFalse(sticker.dirty);
        controller.pause().stop().destroy();
    }

    /** The camera as CameraActivity.start opens it from the home's edit tab. */
    private static ActivityController<CameraActivity> openCamera() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, CameraActivity.class).putExtra(CameraActivity.EXTRA_SOURCE, 12);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static CameraFilterDialog openFilters(CameraActivity camera) {
        button(camera, "Filter").performClick();
        ShadowLooper.idleMainLooper();
        return (CameraFilterDialog) camera.getSupportFragmentManager().findFragmentByTag("camera_filter");
    }

    private static CameraStickerDialog openStickers(CameraActivity camera) {
        button(camera, "Sticker").performClick();
        ShadowLooper.idleMainLooper();
        return (CameraStickerDialog) camera.getSupportFragmentManager().findFragmentByTag("camera_sticker");
    }

    /** The first sticker of the sticker panel's shown scene. */
    private static RecyclerView.ViewHolder firstSticker(CameraStickerDialog stickers) {
        for (Fragment page : stickers.getChildFragmentManager().getFragments()) {
            if (page instanceof StickerItemFragment && page.getView() != null) {
                return holderAt(((StickerItemFragment) page).mStickerItemView.recyclerView);
            }
        }
        return null;
    }

    /** The first item of a panel's list, laid out as the screen shows it. */
    private static RecyclerView.ViewHolder holderAt(RecyclerView list) {
        if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) return null;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 400);
        return list.findViewHolderForAdapterPosition(0);
    }

    private static void tap(RecyclerView.ViewHolder holder) {
        holder.itemView.performClick();
    }

    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T result = value.get();
            if (result != null) return result;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static void write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A package (7z) of one item: &lt;item id&gt;/&lt;folder&gt;/&lt;file&gt;. */
    private static void pack(File archive, String entryName) throws Exception {
        archive.getParentFile().mkdirs();
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(entryName);
            out.putArchiveEntry(entry);
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
    }

    private static Button button(android.app.Activity activity, String text) {
        Button found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("button " + text, found);
        return found;
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
