package app.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;

import market.cloud.MarketCloudServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.resource3.DownloadRequest;
import app.resource4.ResourceNode;
import app.sticker5.StickerResourceManager;
import app.task2.TaskInfo;
import app.task2.TaskListener;
import app.task2.TaskManager;
import app.task2.TaskState;

/**
 * A market download whose file is no package fails at the install step: the status and the
 * listeners report the install error, nothing is installed, and the manager keeps no task for the
 * key, so the next tap starts a fresh download.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadManagerTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aDownloadThatIsNoPackageFailsAndLeavesNoTask() throws Exception {
        File files = new File(dir.getRoot(), "files");
        files.mkdirs();
        Files.write(new File(files, "broken.zip").toPath(), "not an archive".getBytes());
        MarketCloudServer server = new MarketCloudServer(dir.getRoot());
        server.start();
        try {
            StickerResourceManager stickers = new StickerResourceManager();
            ResourceNode node = stickers.createResourceNode("9001", 1, 1, "{\"onlyKey\":\"broken_pack\"}", "0", "{}",
                    "1.0.0", "broken_pack", "broken_pack_1", "1.0.0");
            ResourceDownloadManager manager = new ResourceDownloadManager();
            AtomicInteger error = new AtomicInteger();
            manager.listeners.add(new TaskListener() {
                public void start(TaskManager m, String id, TaskInfo info, ResourceNode n, int progress) { }
                public void onSuccess(TaskManager m, String id, TaskInfo info, ResourceNode n) { error.set(-1); }
                public void onError(TaskManager m, String id, TaskInfo info, ResourceNode n) { }
                public void onError(TaskManager m, String id, TaskInfo info, ResourceNode n, int code) { error.set(code); }
            });

            LiveData<? extends TaskState> state = manager.startTask("broken_pack_broken_pack_1",
                    new DownloadRequest(RuntimeEnvironment.getApplication(), server.getBaseUrl() + "files/broken.zip",
                            null, null, "broken", 1), node);
            for (int i = 0; i < 250 && error.get() == 0; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
            ShadowLooper.idleMainLooper();

            assertEquals(DownloadTask.ERROR_INSTALL, error.get());
            assertTrue(state.getValue().isFailed());
            assertFalse(manager.isDownloaded("broken_pack_broken_pack_1"));
            assertNull(manager.getTaskLiveData("broken_pack_broken_pack_1"));
            assertNull(new StickerResourceManager().findResourceById("9001"));
        } finally {
            server.stop();
        }
    }
}
