/*
 * Holds purchase state for the billing UI and restores it at startup. init first asks Play for the
 * in-app purchase history, then starts PurchaseRestorer, whose result arrives in onRestoreResult.
 * Both paths end in VipManager.applyPurchasedFeatures and ResourceStateManager2 updates, and
 * results reach observers through three LiveData fields.
 */
package app.billing4;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.billing3.SubscribeInfo;
import app.log.LogDispatcher;
import app.user.ResourceStateManager2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayViewModel extends ViewModel implements PurchaseRestorer.RestoreCallback {
    /**
     * Starts as false and becomes true once a pro purchase is consumed; payingDialogVipData
     * exposes this same object.
     */
    public final MutableLiveData<Boolean> proLiveData = new MutableLiveData<>(false);

    public MutableLiveData<Boolean> getProLiveData() {
        return proLiveData;
    }

    public final MutableLiveData<List<SkuDetails>> skuDetailsLiveData = new MutableLiveData<>();

    public final MutableLiveData<List<PurchaseRecord>> purchaseRecordsLiveData = new MutableLiveData<>();


    @Override
    public void onCleared() {
        super.onCleared();
    }

    public static String TAG = "PayViewModel";

    public PayViewModel() {

    }

    public void init() {
        restoreInAppPurchases();
        PurchaseRestorer.start(this);
    }

    @Override
    public void onRestoreResult(boolean success, ArrayList<SubscribeInfo> spStates, HashMap<String, String> purchaseIdMap) {
        // The success flag is not consulted: the job's stored records unlock their resource keys
        // as session ids, then every cached purchase record unlocks its SKU.
        if(!CollectionUtils.isEmpty(spStates)) {
            for(SubscribeInfo info : spStates) {
                ResourceStateManager2.getInstance().addSessionId(info.getOnlyKey());
            }
        }
        List<PurchaseRecord> spList = BillingManager.getInstance().getAllPurchaseRecords();
        if (!CollectionUtils.isEmpty(spList)) {
            for (PurchaseRecord spRecord : spList) {
                ResourceStateManager2.getInstance().addUnlockedId(spRecord.getSku());
            }
            VipManager.applyPurchasedFeatures(spList);
        }
        // A status value of 1 adds a fixed resource id to the session, independent of any
        // purchase.
        if(ResourceStateManager2.getInstance().getLimitedFreeStatus() == 1) {
            ResourceStateManager2.getInstance().addSessionId("remove_logo_roll");
        }
        if(ResourceStateManager2.getInstance().getBadgeStatus() == 1) {
            ResourceStateManager2.getInstance().addSessionId("export_1080p_a");
        }
    }

    public void restoreInAppPurchases() {
        BillingManager.getInstance().queryPurchaseHistory(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchasesHistoryList) {
                // Merges Play history with the local cache, Play records first and cached records
                // after; nothing is deduplicated, so a SKU present in both lists appears twice.
                List<PurchaseRecord> restoredPurchases = new ArrayList<>();
                if (purchasesHistoryList != null) {
                    restoredPurchases.addAll(PurchaseRecord.valueOfHistory(purchasesHistoryList));
                }
                // Expired local records are dropped before the cache is read, so they are neither
                // published nor applied.
                List<PurchaseRecord> expiredProducts = BillingManager.getInstance().removeExpiredLocalRecords();
                LogDispatcher.debug(TAG, "过期已解锁的资源: " + JsonUtils.toJson(expiredProducts));
                List<PurchaseRecord> cachedRecords = BillingManager.getInstance().getAllPurchaseRecords();
                LogDispatcher.debug(TAG, "allCacheInappPurchaseRecord = " + JsonUtils.toJson(cachedRecords));
                restoredPurchases.addAll(cachedRecords);
                // Uses setValue rather than postValue, so this relies on the listener running on
                // the main thread, as LiveData requires.
                purchaseRecordsLiveData.setValue(restoredPurchases);
                VipManager.applyPurchasedFeatures(restoredPurchases);
            }
        });
    }

    public void querySkuDetails(List<String> skuIdList) {
        if(CollectionUtils.isEmpty(skuIdList)) {
            return;
        }
        BillingManager.getInstance().queryInAppSkuDetails(skuIdList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                // Published whatever the BillingResult says, so observers may receive null or the
                // list from a failed query.
                skuDetailsLiveData.setValue(list);
            }
        });
    }

    public MutableLiveData<Boolean> payingDialogVipData() {
        return proLiveData;
    }

    /** A consumed pro purchase makes the edit state pro. */
    public void onPurchaseConsumed() {
        // postValue lets this be called from any thread; observers see true on the next
        // main-thread dispatch.
        proLiveData.postValue(true);
    }
}
