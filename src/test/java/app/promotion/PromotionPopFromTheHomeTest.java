package app.promotion;

import static app.billing4.BillingManagerTest.await;
import static app.billing4.BillingManagerTest.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.promotion.adv.AdvActivity;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;
import com.soldaza.phone.business.promotion.promotion.PromotionActivity;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.billing4.BillingManager;
import app.billing4.BillingManagerTest.PlayStore;
import app.billing4.VipManager;
import app.util2.GuideDisplayGate;
import market.cloud.MarketCloudServer;
import playstore.PlayStoreBillingClient;
import pushserver.MessageServerRule;
import utils.PreferenceUtils;

/**
 * Promotions in the lite edition: for a paying user the home loads the market cloud's pop
 * config when media is shared to it, downloads the pop's picture, and on its next start queues the
 * pop; GuideDisplayGate lets the lite edition show only the buy guides and the rating prompt, so
 * the pop is refused: neither PromotionActivity nor AdvActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionPopFromTheHomeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();
    @Rule
    public PlayStore playStore = new PlayStore();

    private MarketCloudServer market;
    private long buyGuideTime = -1;
    private long operationTime;

    @Before
    public void setUp() throws Exception {
        // The market cloud's pop config: one promotion page pop (type 1) for the home (page 1).
        File data = folder.newFolder("market-cloud");
        File config = new File(data, "market/v1/config/pop.json");
        config.getParentFile().mkdirs();
        JSONObject pop = new JSONObject().put("id", 9031).put("title", "Spring offer").put("order", 1)
                .put("remaining_seconds", 86400).put("show_pages", new JSONArray().put(1))
                .put("pop_config", new JSONObject().put("pop_type", 1).put("pop_frequency", 1).put("pop_times", 3)
                        .put("img_url", "{base}files/spring_offer_9031.png").put("jump_url", ""));
        Files.write(config.toPath(), new JSONArray().put(pop).toString().getBytes(StandardCharsets.UTF_8));
        File image = new File(data, "files/spring_offer_9031.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        market = new MarketCloudServer(data);
        market.start();
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, market.getBaseUrl());
    }

    @After
    public void tearDown() {
        VipManager.getInstance().setVip(false);
        PreferenceUtils.putBoolean("vip_status_google_cache", false);
        PreferenceUtils.putLong("pro_vip_expire_time", 0L);
        if (buyGuideTime >= 0) {
            GuideDisplayGate.getInstance().lastBuyGuideTime = buyGuideTime;
            GuideDisplayGate.getInstance().lastOperationTime = operationTime;
        }
        if (PromotionManager.getInstance().promotions != null) {
            PromotionManager.getInstance().promotions.clear();
        }
        new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "downloaded_spring_offer_9031.png").delete();
        System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
        market.stop();
    }

    /** Whether the home opened a promotion page since the last call. */
    private static boolean promotionOpened(Application app) {
        boolean opened = false;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
            opened |= name.equals(PromotionActivity.class.getName()) || name.equals(AdvActivity.class.getName());
        }
        return opened;
    }

    /** A paying user's home, to which a file is shared: it loads the market cloud's pop config. */
    private ActivityController<HomePageActivityNewSinceV570> payAndShareToTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject annual = plan("lite_pro_annual", "$29.99", 29990000L, "P1Y");
        PlayStoreBillingClient store = playStore.open(annual);
        BillingManager billing = BillingManager.getInstance();
        ActivityController<HomePageActivityNewSinceV570> controller = Robolectric.buildActivity(
                HomePageActivityNewSinceV570.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        HomePageActivityNewSinceV570 home = controller.get();
        await("billing connected", () -> billing.isConnected);

        // The user buys the annual plan on the store's sheet (this test's own call); the home
        // acknowledges it when it comes back, and the store's answer makes the user VIP.
        store.launchBillingFlow(home, BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails(annual.toString())).build());
        store.completePendingPurchase();
        await("VIP after the purchase", () -> VipManager.getInstance().isVip());
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        await("the store's acknowledged plan", () -> PreferenceUtils.getBoolean("vip_status_google_cache", false));
        // The purchase history (read once at the start, before the purchase) now holds the plan.
        billing.querySubsHistory();
        await("the plan in the purchase history", () -> billing.getPurchasedSkus().contains("lite_pro_annual"));

        // A file shared to the home: the home loads the pop config of the market cloud.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File shared = new File(app.getExternalFilesDir(null), "shared-promo.mp4");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write(new byte[64]);
        }
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        await("the pop config loaded", () -> PromotionManager.getInstance().findPromotionForPage(1) != null);
        return controller;
    }

    @Test
    public void aPromotionIsJudgedByThePurchasesNotByThePromotionBeforeIt() throws Exception {
        // Two promotions for products the user did not buy: the second is judged like the first.
        JSONArray pops = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            pops.put(new JSONObject().put("id", i).put("order", 3 - i).put("remaining_seconds", 86400)
                    .put("show_pages", new JSONArray().put(i))
                    .put("filter_config", new JSONObject().put("product_id", new JSONArray().put("sku_" + i))));
        }
        Files.write(new File(folder.getRoot(), "market-cloud/market/v1/config/pop.json").toPath(),
                pops.toString().getBytes(StandardCharsets.UTF_8));
        payAndShareToTheHome();

        PromotionConfig second = PromotionManager.getInstance().findPromotionForPage(2);
        assertEquals(Collections.singletonList("sku_2"), second.getFilter_config().getProduct_id());
    }

    @Test
    public void thePopOfTheMarketCloudIsRefusedByTheLiteRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<HomePageActivityNewSinceV570> controller = payAndShareToTheHome();

        // The next start downloads the pop's picture; the one after that queues the pop.
        controller.pause().stop().restart().start().resume();
        File picture = new File(app.getExternalCacheDir(), "downloaded_spring_offer_9031.png");
        await("the pop's picture downloaded", picture::exists);
        assertTrue("the pop is due", PromotionManager.getInstance().hasPromotion(1));
        promotionOpened(app);
        // The last buy guide and operation pop are two days old: only the edition rule can refuse.
        GuideDisplayGate gate = GuideDisplayGate.getInstance();
        gate.loadPrefs();
        buyGuideTime = gate.lastBuyGuideTime;
        operationTime = gate.lastOperationTime;
        gate.lastBuyGuideTime = gate.lastOperationTime = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;

        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertFalse("the pop was not taken from the queue", gate.pendingTypes.contains(4));
        assertFalse("the lite rules refuse the pop", promotionOpened(app));
    }
}
