package app.punchin;

import android.app.Activity;

import app.billing4.BillingManager;
import app.log.LogDispatcher;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

/**
 * "Punchin" promotions: a promotion link that names a subscription sku starts its purchase.
 */
public final class PunchinManager {
    public static final String TAG = "PunchinManager";
    private static final PunchinManager INSTANCE = new PunchinManager();

    /** The promotion whose purchase was started last. */
    public int promotionId;

    private PunchinManager() {
    }

    public static PunchinManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looks the sku up in the store, then opens the store's purchase flow for it.
     */
    public void launchSubscription(Activity activity, String skuId, int promotionId) {
        this.promotionId = promotionId;
        BillingManager.getInstance().querySkuDetails(BillingClient.SkuType.SUBS, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                    || skuDetailsList == null || skuDetailsList.isEmpty()) {
                LogDispatcher.debug(TAG, "no sku details for " + skuId + ": " + billingResult.getDebugMessage());
                return;
            }
            SkuDetails skuDetails = skuDetailsList.get(0);
            if (activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> BillingManager.getInstance().launchBillingFlow2(skuDetails, activity));
        }, skuId);
    }
}
