package market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import market.cloud.MarketCloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store's category tabs (StickerTabPresenterImpl.loadData for a type) come from this job: it
 * asks the market server for the type's category key and hands on the first group's categories.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketCategoryJobTest {
    private static MarketCloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MarketCloudServer();
        server.start();
        // Both tests reach the server only through this property, so it is set once here, before
        // either test runs.
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // The server stays null if its constructor threw during setup, so only a built server is
        // stopped. The property is cleared in either case.
        if (server != null) {
            server.stop();
        }
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
    }

    /** Runs the job for the type and waits for its callback on the main thread. */
    private static Object[] load(int type) throws InterruptedException {
        // This holds the callback's two arguments as one array. Null means the job has not
        // answered yet.
        AtomicReference<Object[]> answer = new AtomicReference<>();
        MarketCategoryJob.launch((success, categories) -> answer.set(new Object[]{success, categories}), type);
        // The helper polls for up to 10 s. On each pass it idles the main looper so a posted
        // callback can run, then sleeps 20 ms so the job's background call can make progress.
        long end = System.currentTimeMillis() + 10_000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This is null if no answer came in time, and the tests then fail with a
        // NullPointerException when they index it.
        return answer.get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void stickerTypeGetsTheCategoriesOfItsKey() throws Exception {
        // The assertions below expect the server's data for type 2 to yield exactly one category
        // in the first group, keyed Sticker_a.
        Object[] answer = load(2);
        assertTrue((Boolean) answer[0]);
        ArrayList<MarkCloudCategoryListBean> categories = (ArrayList<MarkCloudCategoryListBean>) answer[1];
        assertEquals(1, categories.size());
        assertEquals("Sticker_a", categories.get(0).getOnlyKey());
    }

    @Test
    public void aTypeWithoutCategoryKeyFails() throws Exception {
        // For a type with no category key, the job reports failure with a null list rather than an
        // empty one.
        Object[] answer = load(4);
        assertFalse((Boolean) answer[0]);
        assertNull(answer[1]);
    }
}
