/*
 * View contract that receives whether a product-details query succeeded, together with its
 * SkuDetails list.
 */
package app.billing;

import app.ui.base2.BaseView;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PurchaseCallback extends BaseView {
    void onPurchasesResult(boolean isSuccess, List<SkuDetails> skuDetails);
}
