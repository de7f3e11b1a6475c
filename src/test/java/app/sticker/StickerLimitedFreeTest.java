/*
 * Serves a small market catalogue from a temporary folder, points the market client at that server
 * through a system property, opens the sticker panel in an empty project, and polls until the
 * billing manager holds a local grant for the pack's SKU. It then runs the expiry sweep directly
 * and checks that the grant still counts as a purchase. The teardown clears the property and stops
 * the server so that later tests do not reach this server.
 */
package app.sticker;

import static org.junit.Assert.assertTrue;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import market.cloud.MarketCloudServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.billing4.BillingManager;

/**
 * The sticker panel (sticker 1004, add 6001) opens on its featured tab, whose first pack
 * the market serves as free for a limited time of 30 days; loading it grants the pack until that
 * time ends, so the home's check for expired local grants (removeExpiredLocalRecords) keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerLimitedFreeTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private MarketCloudServer server;

    @After
    public void stopServer() {
        // The property is cleared before the null check, so it is reset even when the test failed
        // before the server was created.
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        // The server is null when an earlier serve call threw before it was built.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aPackFreeForThirtyDaysStaysGrantedAfterTheExpiryCheck() throws Exception {
        serve("categories/Sticker_a.json", "[{\"id\":\"1\",\"onlyKey\":\"Sticker\",\"name\":\"Stickers\",\"list\":"
                + "[{\"id\":\"11\",\"onlyKey\":\"Sticker_a\",\"name\":\"Stickers\"}]}]");
        // The value 2592000 is thirty days counted in seconds (30 × 86400), the free window the
        // grant must last.
        String pack = "{\"id\":\"9301\",\"slug\":\"month_pack\",\"name\":\"Month\",\"version\":\"1.0.0\",\"type\":2,"
                + "\"pack_id\":\"9401\",\"category_id\":\"11\",\"lock_mode\":2,\"purchase_id\":\"month_pack_sku\","
                + "\"activity\":{\"remaining_time_for_free\":2592000}}";
        // The same pack body is both the only entry of the featured list and its own detail, so
        // either lookup yields SKU month_pack_sku.
        serve("resources/featured/2.json", "[" + pack + "]");
        serve("resource/detail/9301.json", pack);
        serve("package/detail/9401.json", "{\"count\":1,\"items\":[{\"itemId\":1,\"itemOnlyKey\":\"month_pack_1\","
                + "\"itemName\":\"one\",\"attributes\":{\"version\":\"1.0.0\"}}]}");
        server = new MarketCloudServer(dir.getRoot());
        server.start();
        // The base URL is only known once the server has started, so the property is set after
        // start and before the activity opens.
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());

        MainActivity activity = EditorTestSupport.openEmpty("limited");
        EditorTestSupport.openPanel(activity, 1004, 6001);
        PurchaseRecord granted = null;
        // This allows up to 1500 rounds of 20 ms (about 30 s). Each round sleeps in real time for
        // background calls and then advances the main looper so that their posted callbacks run.
        // The loop ends at the first matching record.
        for (int i = 0; i < 1500 && granted == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (PurchaseRecord record : BillingManager.getInstance().getLocalGainedRecords()) {
                if ("month_pack_sku".equals(record.getSku())) {
                    granted = record;
                }
            }
        }
        assertTrue("the featured tab did not load the pack", granted != null);
        // the home's check (HomeEditFragmentLite.releasePlayers) drops grants whose end time has passed
        BillingManager.getInstance().removeExpiredLocalRecords();
        assertTrue(BillingManager.getInstance().isPurchased("month_pack_sku"));
    }

    /**
     * Each endpoint becomes a file under market/v1/ in the server's folder. mkdirs creates nested
     * parents such as resources/featured/.
     */
    private void serve(String endpoint, String json) throws Exception {
        File file = new File(dir.getRoot(), "market/v1/" + endpoint);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
