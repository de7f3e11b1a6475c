package app.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.cydalin.common.gson.GsonHelper;
import com.soldaza.phone.business.giphy.bean.GifDetailBean;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.config.AppConfig;
import app.provider.Named;
import app.provider.ProviderHolder;
import app.resource3.ResourceManager;
import cache.CachedResource;
import factory.ListResourceCatalog;

/**
 * The GIF history (app.recent.RecentDao's recently_used rows, through app.events.EventStore) that
 * the sticker panel's GIF history button lists (GifDetailJob type 4): a GIF used again is
 * refreshed, not stored twice, and the list is newest first; it lists at most 40 and drops the
 * older rows from the database as it reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class GifHistoryRulesTest {

    @Before
    public void setKeys() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(AppConfig.META_PREFIX + "api_key", "giphy-test-key");
        info.applicationInfo.metaData.putString(AppConfig.META_PREFIX + "server_key", "giphy-test-key");
    }

    @Test
    public void aGifUsedAgainComesFirstAndIsListedOnce() throws Exception {
        String run = "again" + System.nanoTime();
        GifDetailBean first = downloaded(run + "a");
        GifDetailBean second = downloaded(run + "b");

        // As StickerClipController.reset does when the panel is done with a GIF clip.
        GifManager.getInstance().addToTrack(first);
        Thread.sleep(5);
        GifManager.getInstance().addToTrack(second);
        Thread.sleep(5);
        GifManager.getInstance().addToTrack(first);

        List<String> mine = new ArrayList<>();
        for (GifDetailBean gif : history()) {
            if (gif.getGifId().startsWith(run)) {
                mine.add(gif.getGifId());
            }
        }
        assertEquals(List.of(run + "a", run + "b"), mine);
    }

    @Test
    public void theHistoryListsTheFortyNewestAndDropsTheOlderRows() throws Exception {
        String run = "many" + System.nanoTime();
        for (int i = 0; i <= 40; i++) {
            GifManager.getInstance().addToTrack(downloaded(run + "_" + i));
            Thread.sleep(2);
        }

        List<GifDetailBean> listed = history();
        assertEquals(40, listed.size());
        assertEquals(run + "_40", listed.get(0).getGifId());
        assertEquals(run + "_1", listed.get(39).getGifId());

        // The oldest one is gone from the stored history too.
        boolean stored = false;
        for (Named row : ProviderHolder.getProvider().query(GifManager.getInstance().getUserId(), 5)) {
            stored |= row.getName().contains("\"" + run + "_0\"");
        }
        assertFalse(stored);
    }

    /**
     * A tapped GIF is looked up in the GIF catalog on the main thread (GifDownloadTask) while the
     * download that the tap started installs it on its own thread: here the download installs it
     * while the lookup is at a listed GIF, and the lookup goes on (it threw
     * ConcurrentModificationException).
     */
    @Test
    public void aGifIsLookedUpWhileItsDownloadInstallsIt() throws Exception {
        String id = "race" + System.nanoTime();
        Thread download = new Thread(() -> {
            try {
                downloaded(id);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        CachedResource listed = (CachedResource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CachedResource.class}, (gif, method, args) -> {
                    if (Thread.currentThread() != download && download.getState() == Thread.State.NEW) {
                        download.start();
                        download.join();
                    }
                    return "listed";
                });
        SoundMaterial gifs = ResourceManager.getInstance().getGifModule();
        Field field = ListResourceCatalog.class.getDeclaredField("items");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<CachedResource> items = (List<CachedResource>) field.get(gifs);
        items.add(listed);
        try {
            assertNull(gifs.findResourceById(id));
            assertNotNull(gifs.findResourceById(id));
        } finally {
            items.removeIf(gif -> gif == listed);
        }
    }

    /** A GIF as the GIF download leaves it: its file in the GIF catalog, by its only key. */
    private static GifDetailBean downloaded(String id) throws Exception {
        GifDetailBean gif = new GifDetailBean();
        gif.setGifId(id);
        gif.setKeyword("cat");
        gif.setGifUrl("http://127.0.0.1/media/" + id + "/original.gif");
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gifs/" + id);
        File temp = new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write("GIF89a".getBytes());
        }
        SoundMaterial gifs = ResourceManager.getInstance().getGifModule();
        assertNotNull(gifs.installResource(temp, dir, gifs.createResourceNode(id, 1, gif.getDownloadUrl(), null,
                gif.getName(), 1, GsonHelper.toJson(gif), GifManager.getInstance().getUserId(), null, null, id)));
        return gif;
    }

    /** What the Giphy page's history button loads. */
    private static List<GifDetailBean> history() throws InterruptedException {
        List<List<GifDetailBean>> got = new ArrayList<>();
        GifDetailJob.loadRecent(new GifDetailJob.Callback2() {
            @Override
            public void onGifsLoaded(boolean success, String keyword, ArrayList<GifDetailBean> data) {
                assertTrue(success);
                got.add(data == null ? new ArrayList<>() : data);
            }

            @Override
            public void onCategoriesLoaded(boolean success, ArrayList<String> data) {
            }
        });
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, got.size());
        return got.get(0);
    }
}
