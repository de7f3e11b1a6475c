/*
 * Serves the promotion picture from a loopback HttpServer whose answer depends on the request
 * count: first a 404, then a 200 that promises 4096 bytes but sends 8, then the full 8 bytes. Each
 * prepareImage call returns false while no picture is kept, and the fetch it starts finishes
 * later. After each start the test polls the two cache files. It then checks that the third fetch
 * keeps the bytes and that a further call returns true.
 */
package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldaza.phone.business.promotion.bean.PromotionConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.promotion.PromotionManager;

/**
 * FileDownloader as the home's promotion pop fetches its picture (PromotionManager.prepareImage):
 * a server's error answer or a body cut off midway is no download, so nothing is kept as the
 * picture (the part written is removed) and the next start fetches it again; a good answer is kept
 * byte for byte.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderRulesTest {

    @Test
    public void anErrorOrCutOffAnswerKeepsNoPictureAndTheNextStartFetchesItAgain() throws Exception {
        // The eight bytes of the PNG signature make up the whole picture body.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer cdn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cdn.createContext("/files/", exchange -> {
            int n = requests.incrementAndGet();
            if (n == 1) {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The second answer promises 4096 bytes and the connection drops after 8.
                exchange.sendResponseHeaders(200, n == 2 ? 4096 : png.length);
                OutputStream out = exchange.getResponseBody();
                out.write(png);
                out.flush();
            }
            exchange.close();
        });
        cdn.start();
        try {
            // The nanoTime name keeps this run's cache files apart from any left by earlier runs.
            String name = "pop_" + System.nanoTime() + ".png";
            PromotionConfig pop = new PromotionConfig();
            pop.pop_config = new PromotionConfig.PopConfigBean();
            pop.pop_config.img_url = "http://" + cdn.getAddress().getAddress().getHostAddress() + ":"
                    + cdn.getAddress().getPort() + "/files/" + name;
            File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
            // The finished picture carries a downloaded_ prefix, while the file being written uses
            // the bare name.
            File picture = new File(cache, "downloaded_" + name);
            File partial = new File(cache, name);

            for (int start = 1; start <= 2; start++) {
                assertFalse(PromotionManager.getInstance().prepareImage(pop, 1));
                // Waits up to 250 × 20 ms = 5 s for the server to see this start's request.
                for (int i = 0; i < 250 && requests.get() < start; i++) {
                    Thread.sleep(20);
                }
                // The extra 300 ms gives the downloader time to act on the answer before the files
                // are checked.
                Thread.sleep(300);
                for (int i = 0; i < 250 && partial.exists(); i++) {
                    Thread.sleep(20);
                }
                assertFalse(picture.exists());
                assertFalse(partial.exists());
            }

            // The third request gets the full answer.
            assertFalse(PromotionManager.getInstance().prepareImage(pop, 1));
            for (int i = 0; i < 250 && !picture.exists(); i++) {
                Thread.sleep(20);
            }
            assertTrue(picture.exists());
            assertArrayEquals(png, Files.readAllBytes(picture.toPath()));
            // With the picture on disk, prepareImage now reports it ready.
            assertTrue(PromotionManager.getInstance().prepareImage(pop, 1));
        } finally {
            cdn.stop(0);
        }
    }
}
