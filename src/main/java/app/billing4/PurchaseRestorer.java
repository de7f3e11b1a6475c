/*
 * A background job that repairs stored subscription records whose resource key is missing, then
 * reports them. restoreRecords loads every record from the subscribe table and resolves a missing
 * key first from ResourceStateManager2, then from the market effect module and then from the
 * template module. Each match is written back through the DAO. Along the way it builds a map from
 * purchase id to resource file path. The success flag, the records and the map are stored with
 * setResult, and notifyCallback hands them to RestoreCallback.
 */
package app.billing4;

import android.text.TextUtils;

import app.billing3.SubscribeDao;
import app.billing3.SubscribeInfo;
import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.media.tree.MediaRoot;
import app.resource.model.ResourceGroup2;
import app.resource3.ResourceManager;
import app.resource4.ResourceBase;
import app.user.ResourceStateManager2;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.common.gson.GsonHelper;

import app.ui.base2.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class PurchaseRestorer extends BaseJob<PurchaseRestorer.RestoreCallback> {

    // Register and implement this callback
    public interface RestoreCallback {
        /**
         * Called when the purchase restoration job has finished.
         *
         * @param success     Operation result.
         * @param subscribes Stored subscribe records.
         * @param purchaseIdMap Purchase ids mapped to resource keys.
         */
        void onRestoreResult(boolean success, ArrayList<SubscribeInfo> subscribes,  HashMap<String,String> purchaseIdMap);

    }

    /**
     * Creates a job with dependency 0 and starts it immediately; the callback is the only thing a
     * caller supplies.
     */
    public static void start(RestoreCallback callback) {
        new PurchaseRestorer(callback, 0).start();
    }

    public PurchaseRestorer(RestoreCallback callback, int jobDependency, Object... params) {
        super(callback, jobDependency, params);
    }

    @Override
    public void notifyCallback(RestoreCallback callback) {
        super.notifyCallback(callback);
        if (callback == null) {
            return;
        }
        // Positions 0 and 1 are read as the record list and the purchase-id map, in the order
        // restoreRecords passes them to setResult after the success flag; on failure both are
        // null.
        callback.onRestoreResult(
                isSuccess(),
                (ArrayList<SubscribeInfo>) getResult(0),
                (HashMap<String, String>) getResult(1));
    }

    /**
     * Working state for one run: restoreRecords creates unresolvedSkus and purchaseIdMap and
     * resets hasUpdated before either match method runs, so those methods depend on being called
     * from there.
     */
    public SubscribeDao recordDao;
    public HashSet<String> unresolvedSkus;
    public boolean hasUpdated;
    public HashMap<String, String> purchaseIdMap;
    /**
     * Matches template resources by file path, and only paths equal to one of the ids in
     * filterKnownSku count. For example, a path "filters_bw_a" maps to itself, and if that SKU is
     * unresolved its record gets that path as onlyKey.
     */
    public final void matchStoreProducts() {
        ResourceGroup2 resourceGroup2 =  ResourceManager.getInstance().getTemplateModule();
        if(resourceGroup2 != null) {
            List<? extends ResourceBase> resourceBases = resourceGroup2.getResources();
            if (resourceBases != null) {
                for(ResourceBase resource : resourceBases) {
                    String purchaseId = filterKnownSku(resource.getFilePath());
                    if(!TextUtils.isEmpty(purchaseId)) {
                        purchaseIdMap.put(purchaseId, resource.getFilePath());
                        if (unresolvedSkus.contains(purchaseId)) {
                            hasUpdated = true;
                            recordDao.updateOnlyKey(purchaseId, resource.getFilePath());

                        }
                    }
                }
            }
        }
    }
    /**
     * Parses each effect resource's folder path as JSON; a bean with a non-empty Android purchase
     * id maps that id to the resource's file path.
     */
    public final void matchMarketProducts() {
        MediaRoot mediaRoot =  ResourceManager.getInstance().getEffectModule();
        if(mediaRoot != null) {
            List<? extends ResourceBase> resourceBases = mediaRoot.getResources();
            if (resourceBases != null) {
                for(ResourceBase resource : resourceBases) {
                    MarketCommonBean marketCommonBean = GsonHelper.fromJson(resource.getFolderPath(), MarketCommonBean.class);
                    if(marketCommonBean != null && !TextUtils.isEmpty(marketCommonBean.getAndroid_purchase_id())) {
                        purchaseIdMap.put(marketCommonBean.getAndroid_purchase_id(), resource.getFilePath());
                        if (unresolvedSkus.contains(marketCommonBean.getAndroid_purchase_id())) {
                            hasUpdated = true;
                            recordDao.updateOnlyKey(marketCommonBean.getAndroid_purchase_id(), resource.getFilePath());
                            // Removed once matched, so matchStoreProducts, which runs next, does
                            // not update the same record again.
                            unresolvedSkus.remove(marketCommonBean.getAndroid_purchase_id());
                        }
                    }
                }
            }
        }
    }

    /**
     * Works as a whitelist: the three listed ids come back unchanged and anything else gives null.
     * A null productId makes the string switch throw NullPointerException, which restoreRecords
     * catches and reports as a failure.
     */
    public final String filterKnownSku(String productId) {
        switch (productId) {
            case "filters_bw_a":
                return "filters_bw_a";
            case "filters_inslike_1":
                return "filters_inslike_1";
            case "filters_cyberpunk_a":
                return "filters_cyberpunk_a";
            default:
                return null;
        }
    }

    public final void restoreRecords() {
        try {
            // Everything runs inside one try block, so any exception, including one from the DAO,
            // reports failure with null records and a null map.
            recordDao = AppDatabase.getInstance(AppContext.getInstance().getContext()).subscribeDao();
            List<SubscribeInfo> records = recordDao.getAllSubscribes();
            unresolvedSkus = new HashSet<>();
            hasUpdated = false;
            for (SubscribeInfo record : records) {
                // Only records with an empty onlyKey are repaired; records that already have one
                // pass through unchanged.
                if (TextUtils.isEmpty(record.getOnlyKey())) {
                    // Try to match cached products
                    String onlyKey = ResourceStateManager2.getInstance().matchKnownResource(record.getSku());
                    if (!TextUtils.isEmpty(onlyKey)) {
                        hasUpdated = true;
                        // A key found in the cached resource state is written straight to the
                        // database, and the SKU is not marked unresolved.
                        recordDao.updateOnlyKey(record.getSku(), onlyKey);
                        continue;
                    }
                    unresolvedSkus.add(record.getSku());
                    LogDispatcher.error("1718test", "没有onlyKey == " + record.getSku());
                }
            }
            purchaseIdMap = new HashMap<>();
            // Market products are matched before store products; both passes add to purchaseIdMap,
            // even for SKUs that were resolved earlier.
            matchMarketProducts();
            matchStoreProducts();
            if (hasUpdated) {
                // Re-read only when a key was written, so the callback sees the stored keys
                // instead of the entities loaded before the updates.
                records = recordDao.getAllSubscribes();
            }
            setResult(true, records ,purchaseIdMap);
        } catch (Exception e) {
            setResult(false, null,  null);
        }
    }

    @Override
    public void run() {
        // Only type 0 does any work; every other type does nothing here.
        switch (getType()) {
            case 0:
                // Start execution
                restoreRecords();
                break;
        }
    }

}
