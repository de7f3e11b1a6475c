/*
 * Turns billing-client results into purchase follow-ups and view callbacks for the billing screen.
 * handlePurchases checks a list of purchases against one product's details. Completed one-time
 * products are consumed. Completed subscriptions mark the user as VIP, post a status event and are
 * acknowledged. The three query methods ask the shared BillingManager for product details and pass
 * the attached BillingView a success flag and the returned list. Each callback fetches the view
 * again when it runs, and does nothing if no view is attached at that point.
 */
package app.billing2;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.List;

import app.billing4.BillingManager;
import app.billing4.VipManager;

public class BillingPresenter extends BillingPresenterBase {

    /**
     * handle purchases
     */
    public void handlePurchases(List<Purchase> purchases, SkuDetails details) {
        // Nothing is handled without purchases or without product details, because the product
        // type decides every branch below.
        if (CollectionUtils.isEmpty(purchases)) {
            return;
        }
        if (details == null) {
            return;
        }

        for (Purchase purchase : purchases) {
            // Pending and other unfinished purchases are skipped, so only the PURCHASED state
            // grants or consumes anything.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            // For a one-time product, consumption is requested only while the purchase is not yet
            // acknowledged. The empty callback ignores the result, so a failed consume is not
            // retried here.
            if (BillingClient.SkuType.INAPP.equals(details.getType())) {
                // consume after purchased
                if (!purchase.isAcknowledged()) {
                    BillingManager.getInstance().consumePurchase(purchase, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                        }
                    });
                }
            }

            // The VIP flag and the event are set outside the acknowledgement check, so they fire
            // again each time an already acknowledged subscription is handled.
            if (BillingClient.SkuType.SUBS.equals(details.getType())) {
                // mark the user as vip and notify listeners
                VipManager.getInstance().setVip(true);
                LiveEventBus.get("vip_status_changed").post(Boolean.TRUE);
                if (!purchase.isAcknowledged()) {
                    BillingManager.getInstance().acknowledgePurchase2(purchase, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        }
                    });
                }
            }
        }
    }

    //dispatch purchase order details result
    private void dispatchSkuResult(BillingResult billingResult, List skuDetailsList) {
        // The view was fetched when the response arrived and may have detached since the query
        // started, hence the null check.
        BillingView view = getMvpView();
        if (view == null) {
            return;
        }
        // Every non-OK response code becomes false, and the list that came back is forwarded as
        // is.
        view.onDetailsUpdated(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK, skuDetailsList);
    }

    public void querySkuDetails(String type, String sku) {
        // An empty or null sku skips the query, so the view gets no callback at all in that case.
        if (TextUtils.isEmpty(sku)) {
            return;
        }
        BillingManager.getInstance().querySkuDetails(type, (billingResult, skuDetailsList) -> {
            dispatchSkuResult(billingResult, skuDetailsList);
        }, sku);
    }

    /**
     * queries in app product details
     */
    public void queryInAppDetails(String skuType, String sku) {
        // Unlike querySkuDetails, there is no empty-sku guard here. The result is routed to
        // onInAppDetailsLoaded.
        BillingManager.getInstance().querySkuDetails(skuType, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                BillingView view = getMvpView();
                if (view == null) {
                    return;
                }
                view.onInAppDetailsLoaded(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK, list);
            }
        }, sku);
    }

    /**
     * queries subscription details
     */
    public void querySubsDetails(String skuType, String sku) {
        // This has the same flow as queryInAppDetails but reports through onSubsDetailsLoaded. The
        // caller's skuType is passed through unchanged, so the name does not force the product
        // type.
        BillingManager.getInstance().querySkuDetails(skuType, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull final BillingResult billingResult, final List<SkuDetails> list) {
                BillingView view = getMvpView();
                if (view == null) {
                    return;
                }
                view.onSubsDetailsLoaded(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK, list);
            }
        }, sku);
    }
}
