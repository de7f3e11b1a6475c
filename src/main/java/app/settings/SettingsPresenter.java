/*
 * Restores purchase state by querying subscription history, then in-app history, and tells the
 * view whether the user counts as purchased. The subscription callback passes its list into the
 * in-app query, which merges the two lists when both are non-empty, hands the result to VipManager
 * and finally calls setPurchased. Both queries run through BillingManager callbacks, so their
 * results arrive asynchronously.
 */
package app.settings;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.LogDispatcher;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.soldaza.R;
import com.cydalin.mid.utils.CollectionUtils;

import app.ui.base2.AppContext;

import app.util6.ToastUtils;

import app.util2.TimeFormat;

import app.network.NetworkUtils;

import app.billing4.BillingManager;
import app.billing4.VipManager;

import java.util.List;

public class SettingsPresenter extends BasePresenter  {

    public void queryPurchases() {
        // When offline, no query is made and the view is told false straight away.
        if (!NetworkUtils.isConnected(AppContext.getInstance().getContext())) {
            ToastUtils.show(AppContext.getInstance().getContext(), R.string.network_error, Toast.LENGTH_SHORT);
            getView().setPurchased(false);
            return;
        }
        BillingManager.getInstance().queryPurchaseHistory(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                // A failed subscription query clears VIP state but still continues to the in-app
                // query with whatever list arrived.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    VipManager.getInstance().resetVipState();
                }
                if (!CollectionUtils.isEmpty(list)) {
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        // Each record is read with get(0), so every record is expected to carry at
                        // least one product.
                        LogDispatcher.e("SettingsPresenter", "sub sku：" + purchaseHistoryRecord.getProducts().get(0) + "  purchaseTime：" +
                                TimeFormat.formatDateTime(purchaseHistoryRecord.getPurchaseTime()));
                    }
                }
                startInAppQuery(SettingsPresenter.this, list);
            }
        });
    }

    public final void queryInAppPurchases(@Nullable List<PurchaseHistoryRecord> list) {
        BillingManager.getInstance().queryPurchaseHistory(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list2) {
                // With no subscriptions, the in-app list is restored alone. With subscriptions and
                // a non-null in-app list, the in-app records are appended onto the subscription
                // list and both are restored. With subscriptions and a null in-app list, nothing
                // is restored.
                if (CollectionUtils.isEmpty(list)) {
                    finishPurchaseQuery(SettingsPresenter.this, list2);
                } else if (list2 != null) {
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list2) {
                        LogDispatcher.e("SettingsPresenter", "inApp sku：" + purchaseHistoryRecord.getProducts().get(0) + "  purchaseTime：" +
                                TimeFormat.formatDateTime(purchaseHistoryRecord.getPurchaseTime()));
                    }
                    if (!CollectionUtils.isEmpty(list2)) {
                        list.addAll(list2);
                    }
                    finishPurchaseQuery(SettingsPresenter.this, list);
                }
                // A non-OK in-app response with one subscription record still yields true, and an
                // OK response counts as purchased even with both lists empty.
                boolean isVip = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || !CollectionUtils.isEmpty(list);
                SettingsView smsView = getView();
                if (smsView == null) return;
                smsView.setPurchased(isVip);
            }
        });
    }

    /**
     * Null or empty lists return early; otherwise VipManager receives the records with its flag
     * set to true.
     */
    public final void restorePurchases(@Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        if (CollectionUtils.isEmpty(purchaseHistoryRecordList)) {
            return;
        }
        VipManager.getInstance().updatePurchaseHistory(purchaseHistoryRecordList, true);
    }

    public static void startInAppQuery(SettingsPresenter presenter, @Nullable List<PurchaseHistoryRecord> list) {
        presenter.queryInAppPurchases(list);
    }
    public static void finishPurchaseQuery(SettingsPresenter presenter, @Nullable List<PurchaseHistoryRecord> list) {
        presenter.restorePurchases(list);
    }
}
