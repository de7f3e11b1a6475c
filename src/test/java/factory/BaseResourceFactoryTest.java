package factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownDetailBean;
import com.soldaza.phone.business.resource.impl.common.CommonResource;
import com.soldaza.phone.business.resource.impl.common.CommonResourceGroup;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import app.concurrent.DownloadStatus;
import app.concurrent.DownloadTask;
import app.marker.ResourceContext;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import app.task2.TaskInfo;

import market.cloud.MarketCloudServer;

import java.io.File;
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
 * J21, downloads side: a market resource listed by the cloud is downloaded, unpacked, recorded and
 * then listed as installed, with its names from the package's language files.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseResourceFactoryTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** A sticker-like catalog whose packages are read as CommonResourceGroups. */
    static final class Catalog extends BaseResourceFactory<CommonResourceGroup<CommonResource>> {
        @Override
        public int getResourceType() {
            return 2;
        }

        @Override
        public CommonResourceGroup<CommonResource> createResourceGroup(ResourceContext context) {
            try {
                return new Group(context);
            } catch (Exception e) {
                return null;
            }
        }
    }

    static final class Group extends CommonResourceGroup<CommonResource> implements ResourceBase {
        Group(ResourceContext context) throws Exception {
            super(context);
        }

        @Override
        public CommonResource createLocalItem(String path, ResourceConfig.Item item, ResourceLanguageDelegate delegate) throws Exception {
            return new CommonResource(getId(), getLevel(), path, item, delegate);
        }
    }

    @Test
    public void downloadsUnpacksAndListsAMarketResource() throws Exception {
        MarketCloudServer server = new MarketCloudServer();
        server.start();
        try {
            System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
            MarkCloudDetailBean detail = NewMarketCallFactory.getInstance()
                    .getResourceWithCategory(2, 1, 10, "Sticker_a").execute().body().getData().data.get(0);
            MarkCloudDownDetailBean download = NewMarketCallFactory.getInstance()
                    .getResourceDownload(Integer.parseInt(detail.id)).execute().body().getData().items.get(0);

            Catalog catalog = new Catalog();
            assertNull(catalog.findResourceById("101"));
            int before = catalog.getResourceCount();
            ResourceNode node = catalog.createResourceNode(detail.id, 1, download.download_url, null, detail.name,
                    2, "{}", "user", null, detail.version, detail.slug);
            File zip = new File(dir.getRoot(), "download/sticker_demo.zip");
            File target = new File(dir.getRoot(), "stickers/sticker_demo");
            TaskInfo info = new TaskInfo() {
                public String getId() { return detail.id; }
                public String getUrl() { return download.download_url; }
                public File getFile() { return zip; }
                public File getDirectory() { return target; }
                public HashMap<String, String> getHeaders() { return null; }
                public int getSource() { return 1; }
                public String getTitle() { return detail.name; }
            };
            CountDownLatch done = new CountDownLatch(1);
            int[] error = {-1};
            MutableLiveData<DownloadStatus> status = new MutableLiveData<>();
            DownloadTask.newInstance(new DownloadTask.DownloadCallback() {
                public void onSuccess(String path, TaskInfo taskInfo, ResourceNode n) { error[0] = 0; done.countDown(); }
                public void onError(String path, TaskInfo taskInfo, ResourceNode n, int e) { error[0] = e; done.countDown(); }
                public void onCancel(String path, TaskInfo taskInfo, ResourceNode n) { done.countDown(); }
            }, detail.id, info, node, status).start();
            assertTrue(done.await(20, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
            assertEquals(0, error[0]);
            assertTrue(status.getValue().isSuccess());
            assertTrue(new File(target, "sticker_demo_1/Data/smile.mp4").isFile());

            // a new catalog reads the recorded package back
            Catalog reopened = new Catalog();
            assertEquals(before + 1, reopened.getResourceCount());
            Group group = (Group) reopened.findResourceById("101");
            assertNotNull(group);
            assertEquals("Demo stickers", group.getGroupName());
            assertEquals(1, group.getItemCount());
            assertEquals("Smile", group.getItemAt(0).getName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDownloadThatIsNotAPackageIsNotInstalled() throws Exception {
        Catalog catalog = new Catalog();
        int before = catalog.getResourceCount();
        File file = dir.newFile("broken.zip");
        java.nio.file.Files.write(file.toPath(), "not an archive".getBytes());
        File target = new File(dir.getRoot(), "stickers/broken");
        ResourceNode node = catalog.createResourceNode("7", 1, "http://127.0.0.1/none", null, "x", 2, "{}", "u", null, "1", "broken");
        assertNull(catalog.installResource(file, target, node));
        assertTrue(!target.exists());
        assertEquals(before, new Catalog().getResourceCount());
    }
}
