/*
 * Connects Play Billing results to the attached view and to VIP state. queryProducts passes a
 * non-empty id string to BillingManager and registers onSkuDetailsResult as the callback.
 * onSkuDetailsResult hands a success flag and the raw detail list to the current PurchaseCallback
 * view, if one is attached. handlePurchases turns on VIP and broadcasts "vip_status_changed" for
 * purchased entries, then asks BillingManager to acknowledge any entry not yet acknowledged.
 */
package app.billing;

import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.List;

import app.billing4.BillingManager;
import app.billing4.VipManager;

/**
 * The type Billing presenter.
 *
 */
public class BillingPresenter extends PurchasePresenterBase {

    private void onSkuDetailsResult(BillingResult billingResult, List skuDetails) {
        PurchaseCallback h = getView();
        // The view may already be detached, and in that case the query result is dropped without
        // any callback.
        if (null == h) {
            return;
        }
        // Any response code other than OK reports false, but the detail list is still passed
        // through unchanged.
        boolean suc = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        h.onPurchasesResult(suc, skuDetails);
    }

    /**
     * Handle purchases.
     *
     * @param purchases the purchases
     */
    public void handlePurchases(List<Purchase> purchases) {
        if(!CollectionUtils.isEmpty(purchases)) {
            for(Purchase pur : purchases) {
                if(pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    VipManager.getInstance().setVip(true);
                    LiveEventBus.get("vip_status_changed").post(true);
                    // The whole list goes to the VIP check, so with two PURCHASED entries, setVip,
                    // the event post and the check each run twice.
                    VipManager.getInstance().checkVipByPurchaseRecord(purchases, false);
                }
                // Acknowledgement is requested whatever the purchase state is, and the empty
                // listener ignores its result.
                if(!pur.isAcknowledged()) {
                    BillingManager.getInstance().acknowledgePurchase2(pur, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                        }
                    });
                }
            }
        }


    }

    /**
     * Query products.
     *
     * @param productSource the product source
     * @param productIds    the product ids
     */
    public void queryProducts(String productSource, String productIds) {
        // A null or empty id string returns before any query, so the view never receives
        // onPurchasesResult.
        if(TextUtils.isEmpty(productIds)) {
            return;
        }
        BillingManager.getInstance().querySkuDetails(
                productSource,
                this::onSkuDetailsResult,
                productIds);
    }
}
