/*
 * View contract for purchase flows: purchased lists, pay and restore results, purchase errors with
 * a code and SKU, completion, and dismissing a loading state.
 */
package app.subscribe;

import com.android.billingclient.api.Purchase;

import app.ui.base2.BaseView;

import java.util.List;

public interface PurchaseView extends BaseView {

    void showPurchasedList(boolean isPurchasedChange, List<Purchase> purchaseList);

    void showPayResult(boolean isSuccess, String sku);
    void onPurchaseDone();

    void showRestoreResult(boolean isPurchasedChange, String info);

    void showPurchaseError(int code, String sku);

    void dismissLoading();
}
