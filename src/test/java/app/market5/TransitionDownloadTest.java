package app.market5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.common.gson.GsonHelper;
import com.soldaza.phone.business.market.bean.MarketCommonBean;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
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

import app.market7.MarketManager;
import app.resource3.ResourceManager;
import app.tree.TreeItem;
import app.tree.TreeNode;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.database.AppDatabase;

import java.nio.file.Files;
import java.util.List;

import market.MarketSelectionInfo;

/**
 * The market transitions of the transition panel are downloaded through its DownloadTask items
 * (TransitionPanel.downloadAndApply): a downloaded transition is local, its path is the installed
 * item's Data folder, and it is not downloaded again; a GX transition package must hold its Data
 * folder, else it is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionDownloadTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private MarketCloudServer server;

    @Before
    public void startCdn() throws Exception {
        server = new MarketCloudServer(dir.getRoot());
        server.start();
    }

    /** The transitions installed here are uninstalled again, so that the transition panels of later tests do not list them. */
    @After
    public void stopCdn() {
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        server.stop();
        for (String[] pack : new String[][]{{"8801", "fades"}, {"8803", "gx_fades"}, {"8804", "wipes"}}) {
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getGroupConfigDao().deleteConfig(5, pack[0], pack[1]);
        }
        ((TransitionResourceManager) ResourceManager.getInstance().getTransitionModule()).reload();
    }

    @Test
    public void aDownloadedTransitionIsLocalAndIsNotDownloadedAgain() throws Exception {
        pack("fades.zip", "fade_soft", false);
        DownloadTask item = panelItem("{\"id\":\"8801\",\"onlyKey\":\"fades\",\"lockMode\":1}", "fade_soft", "fades.zip");

        assertTrue(item.startDownload());
        waitForProgress(item);

        assertEquals(1f, item.getProgressLiveData().getValue(), 0f);
        assertTrue(item.isLocal());
        assertTrue(new File(item.getLocalPath(), "fade_soft.xml").isFile());
        assertFalse(item.startDownload());
        assertNull(ResourceManager.getInstance().getDownloadModule().getTaskLiveData("fade_soft"));
        assertNotNull(new TransitionResourceManager().findResourceById("8801"));
    }

    @Test
    public void aGxTransitionPackageWithoutItsDataFolderIsNotInstalled() throws Exception {
        pack("gx_wipes.zip", "gx_wipe", false);
        DownloadTask item = panelItem("{\"id\":\"8802\",\"onlyKey\":\"gx_wipes\",\"lockMode\":1,"
                + "\"transitionExtra\":{\"isGx\":true}}", "gx_wipe", "gx_wipes.zip");

        assertTrue(item.startDownload());
        waitForProgress(item);

        assertEquals(-1f, item.getProgressLiveData().getValue(), 0f);
        assertFalse(item.isLocal());
        assertNull(new TransitionResourceManager().findResourceById("8802"));

        // with its Data folder the GX package is installed
        pack("gx_fades.zip", "gx_fade", true);
        DownloadTask whole = panelItem("{\"id\":\"8803\",\"onlyKey\":\"gx_fades\",\"lockMode\":1,"
                + "\"transitionExtra\":{\"isGx\":true}}", "gx_fade", "gx_fades.zip");
        assertTrue(whole.startDownload());
        waitForProgress(whole);
        assertTrue(whole.isLocal());
        assertNotNull(new TransitionResourceManager().findResourceById("8803"));
    }

    /**
     * The panel's tab of a pack it lists from the market (MarketLibraryJob's cloud list, action 2)
     * carries the pack's installed package once it is downloaded, so that its items are offered as
     * local and not downloaded again.
     */
    @Test
    public void theMarketListEntryOfADownloadedPackCarriesItsInstalledPackage() throws Exception {
        pack("wipes.zip", "wipe_soft", false);
        write("market/v1/resources/recommend/5.json", "[{\"id\":\"8804\",\"slug\":\"wipes\",\"name\":\"group_name\","
                + "\"language\":\"{\\\"en-US\\\":{\\\"group_name\\\":\\\"Wipes\\\"}}\",\"version\":\"1.0.0\","
                + "\"type\":5,\"pack_id\":\"8804\",\"lock_mode\":1,\"thumbnail_url\":[\"{base}files/w.png\"]}]");
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        DownloadTask item = panelItem("{\"id\":\"8804\",\"onlyKey\":\"wipes\",\"lockMode\":1}", "wipe_soft", "wipes.zip");
        assertTrue(item.startDownload());
        waitForProgress(item);
        assertTrue(item.isLocal());

        List<MarketItem> cloud = marketList();
        MarketItem wipes = null;
        for (MarketItem entry : cloud) {
            if ("wipes".equals(entry.getOnlyKey())) wipes = entry;
        }
        TreeNode installed = (TreeNode) wipes.getResource();
        assertNotNull("the installed package of the listed pack", installed);
        assertEquals("wipe_soft", ((TreeItem) installed.getChildren().get(0)).getItem());
    }

    /**
     * A transition pack the user used in the store (its detail's selection, kept by MarketManager)
     * is listed on the panel's market tabs although the recommend list does not carry it: the
     * stored selection reads back with the pack's id and only key, and the pack is fetched by id.
     */
    @Test
    public void aPackUsedInTheStoreIsListedAlthoughNotRecommended() throws Exception {
        write("market/v1/resources/recommend/5.json", "[]");
        write("market/v1/resources/ids/8806.json", "[{\"id\":\"8806\",\"slug\":\"slides\",\"name\":\"group_name\","
                + "\"language\":\"{\\\"en-US\\\":{\\\"group_name\\\":\\\"Slides\\\"}}\",\"version\":\"1.0.0\","
                + "\"type\":5,\"pack_id\":\"8806\",\"lock_mode\":1,\"thumbnail_url\":[\"{base}files/s.png\"]}]");
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        // what MarketDetailPresenter2's "use" stores for the pack
        MarketManager.getInstance().setSelectionInfo(new MarketSelectionInfo() {
            @Override public String getId() { return "8806"; }
            @Override public String getOnlyKey() { return "slides"; }
            @Override public String getName() { return "Slides"; }
            @Override public int getType() { return 5; }
            @Override public String getMarketJson() { return "{\"id\":\"8806\",\"onlyKey\":\"slides\"}"; }
        });
        MarketSelectionInfo stored = null;
        for (int i = 0; i < 500 && stored == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (MarketSelectionInfo info : MarketManager.getInstance().queryByType(5)) {
                if ("slides".equals(info.getOnlyKey())) stored = info;
            }
        }
        assertEquals("8806", stored.getId());

        List<MarketItem> cloud = marketList();
        boolean listed = false;
        for (MarketItem entry : cloud) {
            listed |= "slides".equals(entry.getOnlyKey());
        }
        assertTrue(listed);
    }

    private void write(String path, String text) throws Exception {
        File file = new File(dir.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The item as TransitionPanel builds it for a package item of the market, its download address set. */
    private DownloadTask panelItem(String marketJson, String itemKey, String file) {
        MarketCommonBean market = GsonHelper.fromJson(marketJson, MarketCommonBean.class);
        DownloadTask item = new DownloadTask(market.getOnlyKey(), null, "1", market.getId(), itemKey,
                market.getName(), itemKey, null);
        item.setTaskKey(itemKey);
        item.setPictureUrl("1.0.0");
        item.setMarket(market);
        item.setSavePath(server.getBaseUrl() + "files/" + file);
        return item;
    }

    /** A transition package of one item (its folder holds Data/&lt;item&gt;.xml); topData adds a package-level Data folder. */
    private void pack(String name, String itemKey, boolean topData) throws Exception {
        File zip = new File(dir.getRoot(), "files/" + name);
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            entry(out, "cfg.json", "{\"replaceName\":\"group_name\",\"items\":[{\"id\":\"1\",\"onlyKey\":\"" + itemKey
                    + "\",\"path\":\"" + itemKey + "\",\"version\":\"1.0.0\",\"nameKey\":\"item_name\"}]}");
            entry(out, "cfg_lang.json", "{\"languages\":[\"en-US\"]}");
            entry(out, "en-US.json", "{\"group_name\":\"Transitions\",\"item_name\":\"Wipe\"}");
            entry(out, itemKey + "/Data/" + itemKey + ".xml", "<transition/>");
            if (topData) {
                entry(out, "Data/" + itemKey + "/clip.mp4", "mp4");
            }
        }
    }

    private static void entry(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    private static void waitForProgress(DownloadTask item) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Float progress = item.getProgressLiveData().getValue();
            if (progress != null && (progress >= 1f || progress < 0f)) {
                return;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("the download did not end");
    }

    /** The panel's market list of transition packs (MarketLibraryJob's cloud answer). */
    private static List<MarketItem> marketList() throws InterruptedException {
        List<MarketItem>[] cloud = new List[1];
        MarketLibraryJob.queryAll(new MarketLibraryJob.EmptyQueryCallback() {
            @Override
            public void onList(int action, boolean success, List<MarketItem> items) {
                if (action == 2) cloud[0] = items;
            }
        });
        for (int i = 0; i < 500 && cloud[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return cloud[0];
    }
}
