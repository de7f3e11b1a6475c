package app.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.soldaza.R;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.billing4.BillingManager;
import app.billing4.VipManager;
import app.user.ResourceStateManager2;
import giftbox.HomeEditFragmentLite;
import playstore.PlayStoreBillingClient;
import purchaseapiserver.PurchaseVerificationServer;
import pushserver.MessageServerRule;
import utils.PreferenceUtils;

/**
 * J24: the home's pro entry opens SubscribeDialog, which lists the plans of the store (the Play
 * billing stand-in, where this account owns nothing): the user stays non-VIP. Paying for the chosen
 * plan on the store's sheet (the test's own purchase call) makes the user VIP through VipManager,
 * the dialog shows its success state and the home its pro crown.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** ClickUtil.isFastClick drops a tap that follows the last one within 500 ms. */
    private static final long TAP_GAP_MILLIS = 510;

    @Rule
    public MessageServerRule messageServer = new MessageServerRule();
    private PurchaseVerificationServer verifier;
    private BillingClient hostClient;
    private boolean hostConnected;

    @Before
    public void setUp() throws Exception {
        // The purchase check's server on this machine (it holds no purchase and grants no token).
        verifier = new PurchaseVerificationServer().start();
        System.setProperty("purchase.api.base_url", verifier.getBaseUrl());
        hostClient = BillingManager.getInstance().billingClient;
        hostConnected = BillingManager.getInstance().isConnected;
    }

    @After
    public void tearDown() {
        BillingManager.getInstance().billingClient = hostClient;
        BillingManager.getInstance().isConnected = hostConnected;
        VipManager.getInstance().setVip(false);
        PreferenceUtils.putString("pro_vip_valid_subs_sku", "");
        PreferenceUtils.putLong("pro_vip_expire_time", 0L);
        System.clearProperty("purchase.api.base_url");
        verifier.stop();
    }

    private static JSONObject plan(String sku, String price, long micros, String period) throws Exception {
        return new JSONObject().put("productId", sku).put("type", BillingClient.SkuType.SUBS).put("price", price)
                .put("price_amount_micros", micros).put("price_currency_code", "USD").put("title", sku)
                .put("description", sku).put("subscriptionPeriod", period);
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void proEntryShowsTheStorePlansAndAPurchaseMakesTheUserVip() throws Exception {
        File catalogue = folder.newFile("play-products.json");
        JSONArray products = new JSONArray()
                .put(plan("lite_pro_week", "$2.99", 2990000L, "P1W"))
                .put(plan("lite_pro_monthly", "$6.99", 6990000L, "P1M"))
                .put(plan("lite_pro_annual", "$29.99", 29990000L, "P1Y"));
        Files.write(catalogue.toPath(), products.toString().getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        BillingManager billing = BillingManager.getInstance();
        PlayStoreBillingClient store = new PlayStoreBillingClient(billing, catalogue);
        billing.billingClient = store;
        billing.initBillingClient(app); // the start's billing connection, now to the store on this machine

        HomePageActivityNewSinceV570 home = Robolectric.buildActivity(HomePageActivityNewSinceV570.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ShadowLooper.idleMainLooper();
        await("billing connected", () -> billing.isConnected);
        assertFalse(VipManager.getInstance().isVip());

        View proEntry = home.findViewById(R.id.iv_home_lite_template_title_pro);
        assertEquals(R.drawable.homepage_pro, shadowOf(((android.widget.ImageView) proEntry).getDrawable()).getCreatedFromResId());
        Thread.sleep(TAP_GAP_MILLIS); // the home ignores a tap within half a second of the last one
        proEntry.performClick();
        ShadowLooper.idleMainLooper();
        SubscribeDialog dialog = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeEditFragmentLite) {
                dialog = (SubscribeDialog) f.getChildFragmentManager().findFragmentByTag("TAG_SUB_DIALOG");
            }
        }
        assertNotNull("the subscribe dialog", dialog);
        SubscribeDialog shown = dialog;
        await("the store's plans", () -> shown.subscribeViewModel.getItemCount() == 3);
        List<String> skus = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            skus.add(shown.subscribeViewModel.getSkuId(shown.subscribeViewModel.getSkuList().get(i)));
        }
        assertTrue(skus.toString(), skus.contains("lite_pro_week") && skus.contains("lite_pro_monthly") && skus.contains("lite_pro_annual"));
        assertFalse("unpaid: not VIP", VipManager.getInstance().isVip());
        assertFalse(ResourceStateManager2.getInstance().isPro());

        Thread.sleep(TAP_GAP_MILLIS);
        shown.googlePayView.performClick();
        assertNotNull("the store's purchase sheet", store.getPendingProduct());
        Purchase purchase = store.completePendingPurchase();

        await("VIP after the purchase", () -> VipManager.getInstance().isVip());
        assertTrue(ResourceStateManager2.getInstance().isPro());
        assertEquals(View.VISIBLE, shown.successGroup.getVisibility());
        assertEquals(R.drawable.homepage_pro_crown, shadowOf(((android.widget.ImageView) proEntry).getDrawable()).getCreatedFromResId());
        assertEquals(purchase.getPurchaseToken(), VipManager.getValidSubsPurchase().getPurchaseToken());
    }
}
