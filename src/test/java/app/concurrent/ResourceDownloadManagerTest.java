/*
 * Runs ResourceDownloadManager.startTask against local HTTP servers. MarketCloudServer serves a
 * file tree, and HeldFile sends half a file and then stalls until released, so a test can act
 * while a download is still running. Downloads finish on worker threads and report through
 * LiveData posted to the main thread, so each test polls with the looper idled between checks. The
 * tests cover an install failure, a second start joining a running download, cancelling a running
 * or a queued task, and the grant of a limited-free pro package. Installed packs are written to
 * the app database, and the @After method removes them.
 */
package app.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.cydalin.common.gson.GsonHelper;
import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.sun.net.httpserver.HttpServer;

import market.cloud.MarketCloudServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.billing4.BillingManager;
import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;
import app.resource4.ResourceNode;
import app.sticker5.StickerResourceManager;
import app.task2.TaskInfo;
import app.task2.TaskListener;
import app.task2.TaskManager;
import app.task2.TaskState;
import app.ui.base2.AppContext;
import app.user.ResourceStateManager2;

/**
 * A market download whose file is no package fails at the install step: the status and the
 * listeners report the install error, nothing is installed, and the manager keeps no task for the
 * key, so the next tap starts a fresh download.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadManagerTest {

    /**
     * Gives the first test a fresh root for the file tree that its MarketCloudServer serves.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** The packs these tests install are uninstalled again, so that the editor's sticker lists of later tests do not show them. */
    @After
    public void uninstallTheTestPacks() {
        // Each pair is a pack id and its onlyKey. The first deleteConfig argument, 2, matches the
        // type stickerNode sets on the bean. Only these three packs are installed; the other tests
        // assert that nothing of theirs was installed.
        for (String[] pack : new String[][]{{"9101", "held_pack"}, {"9103", "pro_pack"}, {"9104", "limited_pack"}}) {
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getGroupConfigDao().deleteConfig(2, pack[0], pack[1]);
        }
        ((StickerResourceManager) ResourceManager.getInstance().getMarketRepository()).reload();
    }

    @Test
    public void aDownloadThatIsNoPackageFailsAndLeavesNoTask() throws Exception {
        File files = new File(dir.getRoot(), "files");
        files.mkdirs();
        // Plain text saved under a .zip name, so the download succeeds but the install step cannot
        // open it.
        Files.write(new File(files, "broken.zip").toPath(), "not an archive".getBytes());
        MarketCloudServer server = new MarketCloudServer(dir.getRoot());
        server.start();
        try {
            StickerResourceManager stickers = new StickerResourceManager();
            ResourceNode node = stickers.createResourceNode("9001", 1, 1, "{\"onlyKey\":\"broken_pack\"}", "0", "{}",
                    "1.0.0", "broken_pack", "broken_pack_1", "1.0.0");
            ResourceDownloadManager manager = new ResourceDownloadManager();
            // Starts at 0, meaning nothing has been heard yet. A success sets it to -1, which ends
            // the wait and makes the ERROR_INSTALL check fail.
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
            // At most 250 turns; idling by 20 ms also advances the looper clock, so delayed
            // main-thread posts run too.
            for (int i = 0; i < 250 && error.get() == 0; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
            ShadowLooper.idleMainLooper();

            assertEquals(DownloadTask.ERROR_INSTALL, error.get());
            assertTrue(state.getValue().isFailed());
            assertFalse(manager.isDownloaded("broken_pack_broken_pack_1"));
            // No LiveData is left for the key, so the next startTask builds a new task.
            assertNull(manager.getTaskLiveData("broken_pack_broken_pack_1"));
            // A new StickerResourceManager reads the installed resources afresh, so a null result
            // means the broken pack was never installed.
            assertNull(new StickerResourceManager().findResourceById("9001"));
        } finally {
            server.stop();
        }
    }

    /**
     * A second tap on a package whose download is running joins that download (the same status,
     * one request to the CDN) instead of fetching and installing the package a second time.
     */
    @Test
    public void aSecondStartWhileDownloadingJoinsTheRunningDownload() throws Exception {
        // try-with-resources closes the CDN, which releases any held response and stops its server
        // even when an assertion fails.
        try (HeldFile cdn = new HeldFile(demoPackage())) {
            ResourceDownloadManager manager = new ResourceDownloadManager();
            StickerResourceManager stickers = new StickerResourceManager();
            LiveData<? extends TaskState> first = manager.startTask("held_pack", request(cdn.url()),
                    stickerNode(stickers, "9101", "held_pack", new MarketCommonBean()));
            // Once the request has been counted and a first state has arrived, the transfer is
            // stuck halfway, so the second start finds a running download.
            waitUntil(() -> cdn.requests.get() == 1 && first.getValue() != null);

            LiveData<? extends TaskState> second = manager.startTask("held_pack", request(cdn.url()),
                    stickerNode(stickers, "9101", "held_pack", new MarketCommonBean()));
            // The same LiveData instance shows that the second start joined the first download
            // instead of creating a task.
            assertSame(first, second);
            cdn.release.countDown();
            waitUntil(() -> first.getValue().isSuccess());

            // Still one request after success: the joined start never reached the CDN.
            assertEquals(1, cdn.requests.get());
            // A finished task no longer holds its key.
            assertNull(manager.getTaskLiveData("held_pack"));
            assertEquals("9101", new StickerResourceManager().findResourceById("9101").getId());
        }
    }

    /**
     * A second tap that comes before the first download's starting state has reached the main
     * thread joins that download too: one request to the CDN.
     */
    @Test
    public void aSecondStartBeforeTheFirstStateArrivesJoinsTheDownload() throws Exception {
        try (HeldFile cdn = new HeldFile(demoPackage())) {
            ResourceDownloadManager manager = new ResourceDownloadManager();
            StickerResourceManager stickers = new StickerResourceManager();
            LiveData<? extends TaskState> first = manager.startTask("held_pack", request(cdn.url()),
                    stickerNode(stickers, "9101", "held_pack", new MarketCommonBean()));
            // No looper idle happens between the two calls, so the first task's starting state has
            // not yet been delivered when the second call arrives.
            LiveData<? extends TaskState> second = manager.startTask("held_pack", request(cdn.url()),
                    stickerNode(stickers, "9101", "held_pack", new MarketCommonBean()));
            assertSame(first, second);
            cdn.release.countDown();
            // getValue can still be null here, because this test never waited for the first state.
            waitUntil(() -> first.getValue() != null && first.getValue().isSuccess());

            assertEquals(1, cdn.requests.get());
        }
    }

    /**
     * Cancelling a running download frees its key at once; the download stops with the cancelled
     * state, the listeners hear onCancel and nothing is installed. A task that has ended can no
     * longer be cancelled.
     */
    @Test
    public void aCancelledDownloadStopsAndInstallsNothing() throws Exception {
        try (HeldFile cdn = new HeldFile(demoPackage())) {
            ResourceDownloadManager manager = new ResourceDownloadManager();
            AtomicInteger cancelled = new AtomicInteger();
            manager.listeners.add(new TaskListener() {
                public void start(TaskManager m, String id, TaskInfo info, ResourceNode n, int progress) { }
                public void onSuccess(TaskManager m, String id, TaskInfo info, ResourceNode n) { }
                public void onError(TaskManager m, String id, TaskInfo info, ResourceNode n) { }
                public void onCancel(TaskManager m, String id, TaskInfo info, ResourceNode n) { cancelled.incrementAndGet(); }
            });
            LiveData<? extends TaskState> state = manager.startTask("cancelled_pack", request(cdn.url()),
                    stickerNode(new StickerResourceManager(), "9102", "cancelled_pack", new MarketCommonBean()));
            waitUntil(() -> cdn.requests.get() == 1 && state.getValue() != null);

            // cancelTask returns true for a running task and frees the key at once, before the
            // worker thread has ended.
            assertTrue(manager.cancelTask("cancelled_pack"));
            assertFalse(manager.isDownloaded("cancelled_pack"));
            assertNull(manager.getTaskLiveData("cancelled_pack"));
            // The held half of the body is released only after the cancel, so the task is
            // cancelled mid-transfer.
            cdn.release.countDown();
            waitUntil(() -> cancelled.get() == 1);

            assertTrue(state.getValue().isCanceled());
            // The task has ended, so a second cancel on the same key returns false.
            assertFalse(manager.cancelTask("cancelled_pack"));
            assertNull(new StickerResourceManager().findResourceById("9102"));
        }
    }

    /**
     * A download cancelled while it still waits for a free download thread ends at once in the
     * cancelled state and the listeners hear onCancel; it never reaches the CDN.
     */
    @Test
    public void aDownloadCancelledWhileQueuedEndsCancelled() throws Exception {
        // The body is not an archive, so the three downloads that fill the threads all end in
        // install errors; the test waits for those three failures.
        try (HeldFile cdn = new HeldFile("not an archive".getBytes())) {
            ResourceDownloadManager manager = new ResourceDownloadManager();
            AtomicInteger cancelled = new AtomicInteger();
            AtomicInteger failed = new AtomicInteger();
            manager.listeners.add(new TaskListener() {
                public void start(TaskManager m, String id, TaskInfo info, ResourceNode n, int progress) { }
                public void onSuccess(TaskManager m, String id, TaskInfo info, ResourceNode n) { }
                public void onError(TaskManager m, String id, TaskInfo info, ResourceNode n) { }
                public void onError(TaskManager m, String id, TaskInfo info, ResourceNode n, int code) { failed.incrementAndGet(); }
                public void onCancel(TaskManager m, String id, TaskInfo info, ResourceNode n) { cancelled.incrementAndGet(); }
            });
            StickerResourceManager stickers = new StickerResourceManager();
            // the three download threads are taken by downloads the CDN holds
            for (int i = 0; i < 3; i++) {
                // The ids come out as 9200, 9201 and 9202, and the keys as busy_pack_0 to
                // busy_pack_2.
                manager.startTask("busy_pack_" + i, request(cdn.url()),
                        stickerNode(stickers, "920" + i, "busy_pack_" + i, new MarketCommonBean()));
            }
            // Three counted requests mean all three downloads are each held on the CDN.
            waitUntil(() -> cdn.requests.get() == 3);
            LiveData<? extends TaskState> queued = manager.startTask("queued_pack", request(cdn.url()),
                    stickerNode(stickers, "9105", "queued_pack", new MarketCommonBean()));

            // The queued task is cancelled before any thread is free for it.
            assertTrue(manager.cancelTask("queued_pack"));
            // The cancelled state is posted to the main thread; this idle delivers it before the
            // checks.
            ShadowLooper.idleMainLooper();
            assertTrue("the queued download shows " + queued.getValue(), queued.getValue().isCanceled());
            assertEquals(1, cancelled.get());
            cdn.release.countDown();
            waitUntil(() -> failed.get() == 3);
            // The count is still 3 after the busy downloads ended, so the cancelled task never
            // sent a request.
            assertEquals(3, cdn.requests.get());
        }
    }

    /**
     * A non-VIP user who downloads a pro package that is free for a limited time keeps it: the
     * package's product is recorded as gained until the free time ends and its key is unlocked.
     * A pro package without that offer gains nothing by its download.
     */
    @Test
    public void aLimitedFreePackageIsGrantedUntilItsFreeTimeEnds() throws Exception {
        MarketCloudServer server = new MarketCloudServer();
        server.start();
        try {
            ResourceDownloadManager manager = new ResourceDownloadManager();
            AtomicInteger succeeded = new AtomicInteger();
            manager.listeners.add(new TaskListener() {
                public void start(TaskManager m, String id, TaskInfo info, ResourceNode n, int progress) { }
                public void onSuccess(TaskManager m, String id, TaskInfo info, ResourceNode n) { succeeded.incrementAndGet(); }
                public void onError(TaskManager m, String id, TaskInfo info, ResourceNode n) { }
            });
            StickerResourceManager stickers = new StickerResourceManager();
            MarketCommonBean pro = new MarketCommonBean();
            pro.setLockMode(2);
            pro.setAndroid_purchase_id("pro_pack_sku");
            // The pro bean has lock mode 2 and a purchase id but no limited-free time, so it is
            // the case that must gain nothing.
            LiveData<? extends TaskState> proState = manager.startTask("pro_pack",
                    request(server.getBaseUrl() + "files/sticker_demo.zip"), stickerNode(stickers, "9103", "pro_pack", pro));
            MarketCommonBean offer = new MarketCommonBean();
            offer.setLockMode(2);
            offer.setAndroid_purchase_id("limited_pack_sku");
            // The assertion below reads 3600 as seconds: it expects the grant to end 3,600,000 ms
            // after the download.
            offer.setLimitedFreeTime(3600);
            // Taken before startTask so that, together with after, it brackets the moment the
            // grant is computed.
            long before = System.currentTimeMillis();
            LiveData<? extends TaskState> offerState = manager.startTask("limited_pack",
                    request(server.getBaseUrl() + "files/sticker_demo.zip"), stickerNode(stickers, "9104", "limited_pack", offer));
            ThreadPoolExecutor executor = AppContext.getInstance().getExecutor();
            // the listeners hear a success after its follow-ups went to the app executor
            waitUntil(() -> succeeded.get() == 2 && executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
            long after = System.currentTimeMillis();

            // Stays null if no record has this sku; the first assertion would then throw.
            PurchaseRecord gained = null;
            for (PurchaseRecord record : BillingManager.getInstance().getLocalGainedRecords()) {
                if ("limited_pack_sku".equals(record.getSku())) gained = record;
            }
            // For example, with before = T, the end time must lie between T + 3,600,000 and after
            // + 3,600,000.
            assertTrue(gained.getPastTime() >= before + 3600_000L && gained.getPastTime() <= after + 3600_000L);
            assertTrue(BillingManager.getInstance().getPurchasedSkus().contains("limited_pack_sku"));
            assertTrue(ResourceStateManager2.getInstance().isUnlockedId("limited_pack"));

            // The pro package without the offer was downloaded too, yet its sku is neither
            // purchased nor unlocked.
            assertFalse(BillingManager.getInstance().getPurchasedSkus().contains("pro_pack_sku"));
            assertFalse(ResourceStateManager2.getInstance().isUnlockedId("pro_pack"));
        } finally {
            server.stop();
        }
    }

    /** The node the sticker panel's download builds (app.sticker.MarketDownloadTask): a pro package of the store. */
    private static ResourceNode stickerNode(StickerResourceManager stickers, String id, String onlyKey, MarketCommonBean bean) {
        bean.setId(id);
        bean.setOnlyKey(onlyKey);
        bean.setType(2);
        bean.setVersion("1.0.0");
        // The bean, with the fields set above, is serialized into the node's JSON, so the lock
        // mode, purchase id and limited-free time travel with the node. The second argument is 1
        // or 2 according to bean.isOnlyLockModeFree().
        return stickers.createResourceNode(id, bean.isOnlyLockModeFree() ? 1 : 2, 1, GsonHelper.toJson(bean), "0", "{}",
                "1.0.0", onlyKey, onlyKey + "_1", "1.0.0");
    }

    private static DownloadRequest request(String url) {
        return new DownloadRequest(RuntimeEnvironment.getApplication(), url, null, null, "pack", 1);
    }

    private static byte[] demoPackage() throws IOException {
        // The path is relative to the working directory of the test run.
        return Files.readAllBytes(new File("stubs/market-cloud/files/sticker_demo.zip").toPath());
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Waits up to 10 s (500 turns of 20 ms), idling the looper by 20 ms each turn so posted
        // states are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // A final idle flushes posts queued by the last change before the check.
        ShadowLooper.idleMainLooper();
        // A timeout fails here with "timed out" instead of failing later on a null state.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A CDN that sends the first half of a file and holds the rest until released. */
    private static final class HeldFile implements AutoCloseable {
        /**
         * Counted as each request enters the handler, before any bytes are sent, so a held
         * download already counts.
         */
        final AtomicInteger requests = new AtomicInteger();
        /**
         * A single count: the first countDown releases every held response, and later calls do
         * nothing.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * A pool thread for each exchange lets several responses wait on the latch at once; with
         * only one handler thread, the three busy downloads could not all be held.
         */
        private final ExecutorService threads = Executors.newCachedThreadPool();
        private final HttpServer server;

        HeldFile(byte[] body) throws IOException {
            // Port 0 lets the system pick a free port on the loopback address.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                requests.incrementAndGet();
                // The full length is announced, so the client waits for the second half instead of
                // seeing a short file.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    // For example, the 14-byte "not an archive" body is sent as 7 bytes now and 7
                    // after the release.
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    // The 20-second cap lets a response finish even if a test never releases it.
                    release.await(20, TimeUnit.SECONDS);
                    out.write(body, body.length / 2, body.length - body.length / 2);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; shutdownNow in close interrupts handler threads
                    // that are still waiting.
                    Thread.currentThread().interrupt();
                }
            });
            server.setExecutor(threads);
            server.start();
        }

        String url() {
            // The server's only context is "/", so the /held.zip path is served like any other
            // path.
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/held.zip";
        }

        @Override
        public void close() {
            // The release comes first, so held handlers can finish their responses before the
            // server and its threads are stopped.
            release.countDown();
            server.stop(0);
            threads.shutdownNow();
        }
    }
}
