// Stand-in for Google Play Billing (the Play Store's billing service behind com.android.billingclient's BillingClient): a store on this machine that answers unpaid until a purchase is completed.
package playstore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import purchaseapiserver.PurchaseVerificationServer;

/**
 * A billing client whose store is this object: the products are the SkuDetails JSON objects listed
 * in a catalogue file (a JSON array, read at each query), and the account owns nothing until a
 * purchase the app started with launchBillingFlow is completed by {@link #completePendingPurchase}
 * (the user paying on the store's sheet), which the purchase check's server (Google's same back end)
 * then holds too: a plan until now plus its subscription period. Answers are posted to the main
 * thread, as the library does.
 */
public class PlayStoreBillingClient extends BillingClient {
    private final PurchasesUpdatedListener purchasesListener;
    private final File catalogue;
    private final PurchaseVerificationServer verifier;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> owned = new ArrayList<>();
    private final List<JSONObject> history = new ArrayList<>();
    private volatile boolean connected;
    private SkuDetails pendingProduct;
    private String pendingPackage;

    public PlayStoreBillingClient(PurchasesUpdatedListener purchasesListener, File catalogue, PurchaseVerificationServer verifier) {
        this.purchasesListener = purchasesListener;
        this.catalogue = catalogue;
        this.verifier = verifier;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    @Override
    public void endConnection() {
        connected = false;
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public int getConnectionState() {
        return connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!connected) {
            post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                SkuDetails details = new SkuDetails(products.getJSONObject(i).toString());
                if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        } catch (IOException | JSONException e) {
            post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.ERROR, String.valueOf(e)), null));
            return;
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        List<?> products = params.zze(); // the SkuDetails handed to BillingFlowParams.Builder.setSkuDetails
        if (products.isEmpty() || !(products.get(0) instanceof SkuDetails)) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product");
        }
        synchronized (this) {
            pendingProduct = (SkuDetails) products.get(0);
            pendingPackage = activity.getPackageName();
        }
        return result(BillingResponseCode.OK, "");
    }

    /** The product whose purchase sheet is open, or null. */
    public synchronized SkuDetails getPendingProduct() {
        return pendingProduct;
    }

    /** The user pays on the open purchase sheet: the account owns the product and the app is told. */
    public Purchase completePendingPurchase() throws JSONException {
        JSONObject json;
        synchronized (this) {
            if (pendingProduct == null) {
                throw new IllegalStateException("no purchase flow is open");
            }
            String token = token();
            json = new JSONObject()
                    .put("orderId", "GPA." + Math.abs(random.nextLong() % 10000) + "-" + Math.abs(random.nextLong() % 10000))
                    .put("packageName", pendingPackage)
                    .put("productId", pendingProduct.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .put("autoRenewing", SkuType.SUBS.equals(pendingProduct.getType()))
                    .put("acknowledged", false)
                    .put("type", pendingProduct.getType());
            owned.add(json);
            history.add(json);
            if (SkuType.SUBS.equals(pendingProduct.getType())) {
                verifier.addSubscription(pendingPackage, pendingProduct.getSku(), token, json.getLong("purchaseTime"),
                        ZonedDateTime.now().plus(Period.parse(pendingProduct.getSubscriptionPeriod())).toInstant().toEpochMilli());
            } else {
                verifier.addProductPurchase(pendingPackage, pendingProduct.getSku(), token, json.getLong("purchaseTime"));
            }
            pendingProduct = null;
        }
        Purchase purchase = new Purchase(json.toString(), "");
        post(() -> purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        return purchase;
    }

    /** The user closes the purchase sheet without paying. */
    public void cancelPendingPurchase() {
        synchronized (this) {
            pendingProduct = null;
        }
        post(() -> purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, ""), null));
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (this) {
            for (JSONObject json : owned) {
                if (type.equals(json.optString("type"))) {
                    try {
                        purchases.add(new Purchase(json.toString(), ""));
                    } catch (JSONException ignored) {
                        // the store's own JSON
                    }
                }
            }
        }
        int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        post(() -> listener.onQueryPurchasesResponse(result(code, ""), purchases));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.zza(), listener); // zza(): the product type set on the builder
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (this) {
            for (JSONObject json : history) {
                if (type.equals(json.optString("type"))) {
                    try {
                        records.add(new PurchaseHistoryRecord(json.toString(), ""));
                    } catch (JSONException ignored) {
                        // the store's own JSON
                    }
                }
            }
        }
        int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        post(() -> listener.onPurchaseHistoryResponse(result(code, ""), records));
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "history by params not served"), null));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        boolean found = setOwned(params.getPurchaseToken(), true);
        post(() -> listener.onAcknowledgePurchaseResponse(result(found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "")));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean found = setOwned(params.getPurchaseToken(), false);
        post(() -> listener.onConsumeResponse(result(found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""),
                params.getPurchaseToken()));
    }

    /** Acknowledges (keep) or consumes (drop) the owned purchase of the token; false when none. */
    private synchronized boolean setOwned(String token, boolean keep) {
        for (JSONObject json : owned) {
            if (json.optString("purchaseToken").equals(token)) {
                if (keep) {
                    try {
                        json.put("acknowledged", true);
                    } catch (JSONException ignored) {
                        // a boolean value
                    }
                } else {
                    owned.remove(json);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "product details API not served"),
                new ArrayList<>()));
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
        post(() -> listener.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "")));
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
