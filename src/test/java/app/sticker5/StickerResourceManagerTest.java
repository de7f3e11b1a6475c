/*
 * Covers two paths into the sticker module. The first test asks a running market server for the
 * first sticker resource of category Sticker_a and its download URL. It then builds a resource
 * node, runs a DownloadTask into a temporary folder and waits on a latch for its callback.
 * Finally, a freshly built StickerResourceManager must find the package by id and by slug, with
 * names read from its language files. The second test hands a file that is not an archive straight
 * to installResource. It checks that nothing is unpacked or recorded.
 */
package app.sticker5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownDetailBean;

import app.concurrent.DownloadStatus;
import app.concurrent.DownloadTask;
import app.resource4.ResourceNode;
import app.task2.TaskInfo;

import market.cloud.MarketCloudServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Downloads side: a sticker package listed by the market cloud is downloaded, unpacked,
 * recorded by the sticker module and then listed as installed, named from its language files.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerResourceManagerTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aDownloadedStickerPackageIsListedAsInstalled() throws Exception {
        MarketCloudServer server = new MarketCloudServer();
        server.start();
        try {
            // This is set before the first request below is built, so the calls go to this server.
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MarkCloudDetailBean detail = NewMarketCallFactory.getInstance()
                    .getResourceWithCategory(2, 1, 10, "Sticker_a").execute().body().getData().data.get(0);
            MarkCloudDownDetailBean download = NewMarketCallFactory.getInstance()
                    .getResourceDownload(Integer.parseInt(detail.id)).execute().body().getData().items.get(0);

            StickerResourceManager stickers = new StickerResourceManager();
            // This precondition ensures the later lookup proves the download recorded the package,
            // and not that it was there already.
            assertNull(stickers.findResourceById(detail.id));
            // The purchase id is passed wrapped in JSON, and the group id read back below equals
            // detail.purchase_id, so the group id is taken from this JSON.
            ResourceNode node = stickers.createResourceNode(detail.id, 1, download.download_url, null, detail.name, 2,
                    "{\"android_purchase_id\":\"" + detail.purchase_id + "\"}", "user", null, detail.version, detail.slug);
            File zip = new File(dir.getRoot(), "download/sticker_demo.zip");
            File target = new File(dir.getRoot(), "stickers/sticker_demo");
            // Each of the three callbacks counts the latch down. error starts at -1, so a cancel
            // leaves -1 and fails the check for 0, while success sets 0.
            CountDownLatch done = new CountDownLatch(1);
            int[] error = {-1};
            MutableLiveData<DownloadStatus> status = new MutableLiveData<>();
            DownloadTask.newInstance(new DownloadTask.DownloadCallback() {
                public void onSuccess(String path, TaskInfo taskInfo, ResourceNode n) { error[0] = 0; done.countDown(); }
                public void onError(String path, TaskInfo taskInfo, ResourceNode n, int e) { error[0] = e; done.countDown(); }
                public void onCancel(String path, TaskInfo taskInfo, ResourceNode n) { done.countDown(); }
            }, detail.id, info(detail.id, download.download_url, zip, target), node, status).start();
            // await returns false after 20 s without a callback, which fails the test instead of
            // hanging it.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            // This runs the work the task posted to the main thread before the results are
            // checked.
            ShadowLooper.idleMainLooper();
            assertEquals(0, error[0]);
            // The archive is unpacked under the target folder, into a folder per item.
            assertTrue(new File(target, "sticker_demo_1/Data/smile.mp4").isFile());

            // the module read afresh lists the recorded package, under its id and its only key
            StickerResourceManager reopened = new StickerResourceManager();
            // A new manager is used instead of stickers, so the package must have been recorded
            // outside this instance, not only held in memory.
            StickerResourceLoader group = reopened.findResourceById(detail.id);
            assertNotNull(group);
            assertEquals(detail.purchase_id, group.getGroupId());
            assertEquals("Demo stickers", group.getGroupName());
            assertEquals(1, group.getItemCount());
            assertEquals("Smile", group.getItemAt(0).getName());
            // The lookup by slug must reach the same group as the lookup by id.
            assertEquals(group.getId(), reopened.getGroup(detail.slug).getId());
        } finally {
            server.stop();
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        }
    }

    @Test
    public void aDownloadThatIsNotAPackageIsNotInstalled() throws Exception {
        StickerResourceManager stickers = new StickerResourceManager();
        File file = dir.newFile("broken.zip");
        // Plain text makes the unpack fail.
        Files.write(file.toPath(), "not an archive".getBytes());
        File target = new File(dir.getRoot(), "stickers/broken");
        ResourceNode node = stickers.createResourceNode("7", 1, "http://127.0.0.1/none", null, "x", 2,
                "{}", "u", null, "1", "broken");
        // A failed install returns null and removes or never creates the target folder, and a new
        // manager finds nothing under id 7.
        assertNull(stickers.installResource(file, target, node));
        assertFalse(target.exists());
        assertNull(new StickerResourceManager().findResourceById("7"));
    }

    /**
     * zip is where the download is written and target where it is unpacked. The headers are left
     * null.
     */
    private static TaskInfo info(String id, String url, File zip, File target) {
        return new TaskInfo() {
            public String getId() { return id; }
            public String getUrl() { return url; }
            public File getFile() { return zip; }
            public File getDirectory() { return target; }
            public HashMap<String, String> getHeaders() { return null; }
            public int getSource() { return 1; }
            public String getTitle() { return id; }
        };
    }
}
