package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.soldaza.phone.business.api.bean.MarkCloudDownDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.market.bean.MarketCommonBean;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import market.cloud.MarketCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.media.tree.MediaGroup;
import app.resource3.ResourceManager;
import app.sticker5.StickerResourceManager;

/**
 * The stickers of a market pack are downloaded one by one from the sticker panel (each item's
 * MarketDownloadTask, as StickerFragment builds and starts it). A second sticker of a pack that is
 * installed already joins the installed pack: both stickers are local and the pack is installed
 * once.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerItemDownloadTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private MarketCloudServer server;

    @Before
    public void startCdn() throws Exception {
        server = new MarketCloudServer(dir.getRoot());
        server.start();
    }

    /** The pack installed here is uninstalled again, so that the sticker lists of later tests do not show it. */
    @After
    public void stopCdn() {
        server.stop();
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getGroupConfigDao().deleteConfig(2, "9201", "two_pack");
        ((StickerResourceManager) ResourceManager.getInstance().getMarketRepository()).reload();
    }

    @Test
    public void aSecondStickerOfAnInstalledPackJoinsIt() throws Exception {
        MarketCommonBean pack = new MarketCommonBean();
        pack.setId("9201");
        pack.setOnlyKey("two_pack");
        pack.setType(2);
        pack.setLockMode(1);
        pack.setVersion("1.0.0");

        MarketDownloadTask first = download(pack, "two_pack_1");
        MarketDownloadTask second = download(pack, "two_pack_2");

        assertNotNull("the first sticker stays local", first.getLocalResource());
        assertNotNull("the second sticker is local", second.getLocalResource());
        int installed = 0;
        for (MediaGroup group : ResourceManager.getInstance().getMarketRepository().getResources()) {
            if ("two_pack".equals(group.getOnlyKey())) {
                installed++;
                assertEquals(2, group.getItemCount());
            }
        }
        assertEquals(1, installed);
    }

    /** The sticker panel's tap on a market sticker: its download entry is set and its download started. */
    private MarketDownloadTask download(MarketCommonBean pack, String itemKey) throws Exception {
        pack(itemKey);
        MarketDownloadTask task = new MarketDownloadTask(pack);
        task.setItemKey(itemKey);
        MarkCloudDownDetailBean detail = new MarkCloudDownDetailBean();
        detail.item_onlyKey = itemKey;
        detail.version = "1.0.0";
        detail.download_url = server.getBaseUrl() + "files/" + itemKey + ".zip";
        MarkCloudDownListBean list = new MarkCloudDownListBean();
        list.items = new ArrayList<>();
        list.items.add(detail);
        task.setDownloadList(list);
        task.startDownload();
        for (int i = 0; i < 500; i++) {
            Float progress = task.getProgress().getValue();
            if (progress != null && (progress >= 1f || progress < 0f)) {
                assertEquals(1f, progress, 0f);
                return task;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("the download did not end");
    }

    /** The download of one sticker of the pack: its folder, with the pack's config naming it. */
    private void pack(String itemKey) throws Exception {
        File zip = new File(dir.getRoot(), "files/" + itemKey + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            entry(out, "cfg.json", "{\"replaceName\":\"group_name\",\"items\":[{\"id\":\"1\",\"onlyKey\":\""
                    + itemKey + "\",\"path\":\"" + itemKey + "\",\"thumbnail\":\"" + itemKey + "/thumbnail.png\","
                    + "\"version\":\"1.0.0\",\"nameKey\":\"item_name_" + itemKey + "\",\"vipType\":1}]}");
            entry(out, "cfg_lang.json", "{\"languages\":[\"en-US\"]}");
            entry(out, "en-US.json", "{\"group_name\":\"Two\",\"item_name_" + itemKey + "\":\"" + itemKey + "\"}");
            entry(out, itemKey + "/thumbnail.png", "png");
            entry(out, itemKey + "/Data/smile.mp4", "mp4");
        }
    }

    private static void entry(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }
}
