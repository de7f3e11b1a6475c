package app.billing4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.JsonObject;
import com.soldaza.phone.business.user.bean.UserBean;
import com.soldaza.phone.business.user.request.BaseUserRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.gif.GiphyLibraryFragmentTest;
import app.user.UserStateManager;
import app.user.api.ResultListener;
import playstore.PlayStoreBillingClient;
import purchaseapiserver.PurchaseVerificationServer;
import userapiserver.UserApiServer;
import utils.PreferenceUtils;

/**
 * A purchase made while signed in is reported to the user server as the account's
 * Google Play order (user id, product, purchase token), so the plan follows the account.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    @Rule
    public PlayStore playStore = new PlayStore();

    private UserApiServer userServer;

    /**
     * For one test (also SubscribeDialogTest's): the purchase check's server on this machine (it
     * grants this install's OAuth settings a token and holds only the purchases the store completes)
     * and the Play store stand-in as BillingManager's client, whose own client is put back after the test.
     */
    public static final class PlayStore extends ExternalResource {
        private final TemporaryFolder folder = new TemporaryFolder();
        private PurchaseVerificationServer verifier;
        private BillingClient hostClient;
        private boolean hostConnected;

        @Override
        protected void before() throws Throwable {
            folder.create();
            verifier = new PurchaseVerificationServer().start();
            System.setProperty("purchase.api.base_url", verifier.getBaseUrl());
            GiphyLibraryFragmentTest.setting("oauth_client_id", "local");
            GiphyLibraryFragmentTest.setting("refresh_token", "local");
            hostClient = BillingManager.getInstance().billingClient;
            hostConnected = BillingManager.getInstance().isConnected;
            // screens of earlier tests are never stopped: they would still hear this test's purchases
            // (ProFeatureDialog consumes any unacknowledged one)
            BillingManager.getInstance().listeners.clear();
        }

        @Override
        protected void after() {
            BillingManager.getInstance().billingClient = hostClient;
            BillingManager.getInstance().isConnected = hostConnected;
            // what a purchase left: the next test's user is unpaid
            VipManager.getInstance().setVip(false);
            PreferenceUtils.putLong("pro_vip_expire_time", 0L);
            PreferenceUtils.putBoolean("vip_status_google_cache", false);
            PreferenceUtils.putString("subs_history_records", "");
            PreferenceUtils.putString("pro_vip_valid_subs_sku", "");
            System.clearProperty("purchase.api.base_url");
            GooglePurchaseVerifier.getInstance3().accessToken = null; // this server's
            ReflectionHelpers.setField(GooglePurchaseVerifier.getInstance3(), "service", null); // its client, built for this server's port
            verifier.stop();
            folder.delete();
        }

        /** The store, selling these plans, made BillingManager's client and connecting as at the app's start. */
        public PlayStoreBillingClient open(JSONObject... plans) throws Exception {
            File catalogue = folder.newFile("play-products.json");
            Files.write(catalogue.toPath(), new JSONArray(Arrays.asList(plans)).toString().getBytes(StandardCharsets.UTF_8));
            BillingManager billing = BillingManager.getInstance();
            PlayStoreBillingClient store = new PlayStoreBillingClient(billing, catalogue, verifier);
            billing.billingClient = store;
            billing.initBillingClient(RuntimeEnvironment.getApplication());
            return store;
        }
    }

    /** A subscription plan of the store's catalogue. */
    public static JSONObject plan(String sku, String price, long micros, String period) throws Exception {
        return new JSONObject().put("productId", sku).put("type", BillingClient.SkuType.SUBS).put("price", price)
                .put("price_amount_micros", micros).put("price_currency_code", "USD").put("title", sku)
                .put("description", sku).put("subscriptionPeriod", period);
    }

    /** The user buys the store's plan through BillingManager's purchase flow and pays on the store's sheet (also for VipSeesNoAdsTest). */
    public static Purchase buy(PlayStoreBillingClient store, String sku) throws Exception {
        BillingManager billing = BillingManager.getInstance();
        await("billing connected", () -> billing.isConnected);
        AtomicReference<List<SkuDetails>> plans = new AtomicReference<>();
        billing.querySubsSkuDetails(Collections.singletonList(sku), (result, list) -> plans.set(list));
        await("the store's plan", () -> plans.get() != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(BillingClient.BillingResponseCode.OK, billing.launchBillingFlow2(plans.get().get(0), activity).getResponseCode());
        return store.completePendingPurchase();
    }

    @Before
    public void setUp() throws Exception {
        userServer = new UserApiServer().start();
        System.setProperty(BaseUserRequest.KEY_BASE_URL, userServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        UserStateManager.getInstance().clearUserData();
        System.clearProperty(BaseUserRequest.KEY_BASE_URL);
        userServer.stop();
    }

    /** Runs the main looper until done (at most six seconds). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** This purchase's report (purchases cached earlier in the process are reported at login too). */
    private JsonObject reportedOrder(String token) {
        for (JsonObject order : userServer.getReportedOrders()) {
            if (token.equals(order.get("latest_receipt").getAsString())) {
                return order;
            }
        }
        return null;
    }

    @Test
    public void aSignedInPurchaseIsReportedToTheAccount() throws Exception {
        UserApiServer.Account ann = userServer.addAccount("ann@example.com", "secret12");
        UserStateManager user = UserStateManager.getInstance();
        AtomicReference<UserBean> signedIn = new AtomicReference<>();
        user.loginWithPassword("ann@example.com", "secret12", new ResultListener<UserBean>() {
            @Override
            public void onResponse(UserBean bean) {
                signedIn.set(bean);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        await("signed in", () -> signedIn.get() != null);
        user.onLoginSuccess(signedIn.get());

        PlayStoreBillingClient store = playStore.open(plan("lite_pro_monthly", "$6.99", 6990000L, "P1M"));
        Purchase purchase = buy(store, "lite_pro_monthly");

        await("the order reported", () -> reportedOrder(purchase.getPurchaseToken()) != null);
        JsonObject order = reportedOrder(purchase.getPurchaseToken());
        assertEquals(String.valueOf(ann.uid), order.get("user_id").getAsString());
        assertEquals("lite_pro_monthly", order.get("product_code").getAsString());
        assertNotNull(VipManager.getValidSubsPurchase());
    }
}
