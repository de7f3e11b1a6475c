/*
 * Wraps the Play Billing client as a process-wide singleton. It connects to the billing service,
 * launches purchase and subscription-change flows, queries product details, purchases and history,
 * and stores and reports the results. The first successful connection runs an in-app history
 * query, and its handler then queries subscription history; together they build the shared
 * purchaseRecords list that the VIP check reads. Purchase results arrive in onPurchasesUpdated,
 * which notifies the registered PurchaseListeners using the flowType and skuDetails kept from the
 * last launch, then saves, uploads and tracks the purchases. History and locally granted records
 * are stored as Gson JSON in preferences, while raw purchases and in-app SKUs are written to the
 * database on the app executor.
 */
package app.billing4;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soldaza.phone.business.api.gxcloud.GxOrderApiCallFactory;
import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.iab.bean.PurchaseHistoryTrackBean;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;

import utils.PreferenceUtils;

import app.ui.base2.AppContext;

import app.log.LogDispatcher;

import app.billing3.SubscribeDao;
import app.billing3.SubscribeInfo;

import app.check.EditionChecker;

import app.user.UserStateManager;

import app.util2.GuideDisplayGate;
import app.util2.TimeFormat;

import app.subscribe.util.SkuUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener {
    public static final String TAG = "m";
    /**
     * Built in the constructor with the listener set to this manager, so every purchase result
     * reaches onPurchasesUpdated; initBillingClient rebuilds it only when it is null.
     */
    public BillingClient billingClient;
    /**
     * Details of the product in the last launched flow; onPurchasesUpdated and the tracking
     * methods read it, so a later launch replaces the product that gets reported.
     */
    public SkuDetails skuDetails;
    /**
     * Set only by the connection callbacks, which run on a billing thread, hence volatile;
     * isClientReady combines it with the non-null client check.
     */
    public volatile boolean isConnected = false;
    /**
     * Stops the history query from running again after a reconnect; it becomes true on the first
     * successful setup and nothing here sets it back.
     */
    public volatile boolean historyQueried = false;

    /**
     * Holder idiom: the class loader creates INSTANCE the first time the holder is touched, which
     * makes creation lazy and thread-safe without explicit locking.
     */
    public static class SingletonHolder {
        public static final BillingManager INSTANCE = new BillingManager();

        public static BillingManager getInstance() {
            return INSTANCE;
        }
    }

    public interface PurchaseCallback {

        void onResult(List<Purchase> purchase);
    }

    /**
     * Counts disconnect callbacks that scheduled a retry; the check in
     * onBillingServiceDisconnected lets values 0 through 5 through, so at most six retries happen,
     * and the count is only ever incremented.
     */
    public int reconnectCount;
    /**
     * Null until queryInAppHistory resets it; the in-app history handler then adds its records,
     * and the subs history handler adds its records and passes the combined list to the VIP check.
     */
    public List<PurchaseRecord> purchaseRecords;
    /**
     * A synchronized list guards single calls only, so every loop over it in this class holds the
     * list's own lock, as that wrapper requires.
     */
    public final List<PurchaseListener> listeners = Collections.synchronizedList(new ArrayList());
    /**
     * Bound to the main looper so that product detail results reach listeners on the UI thread,
     * whatever thread the billing client calls back on.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public int flowType;  //回调给监听者的购买流程类型

    public static BillingManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The client is built from the application context held by AppContext, so the singleton keeps
     * no Activity alive; connecting is left to initBillingClient.
     */
    public BillingManager() {
        // 创建一个BillingClient
        billingClient = BillingClient.newBuilder(AppContext.getInstance().getContext())
                .enablePendingPurchases()
                .setListener(this).build();

    }

    public void onStateChanged(final boolean isConnected) {
    }



    /**
     * Safe to call repeatedly: the client is built only if missing, but a new startConnection is
     * requested on every call.
     */
    public void initBillingClient(Context context) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this).build();
        }
        connectBillingClient();
    }

    public BillingResult launchBillingFlow2(SkuDetails skuDetails, Activity activity) {
        // Flow type 0 is the default passed to the listeners when the caller gives none.
        return launchBillingFlowWithType(skuDetails, activity, 0);
    }

    public BillingResult launchBillingFlowWithType(SkuDetails skuDetails, Activity activity, int type) {
        // flowType is stored before the readiness check, so even a rejected launch overwrites the
        // type that later callbacks report.
        flowType = type;
        // When not ready, isClientReady has already started a connection; this call returns null,
        // and the caller must try again after setup finishes.
        if (!isClientReady()) {
            LogDispatcher.debug(TAG, "launchBillingFlow() error . Please call init(); first!");
            return null;
        }
        if (skuDetails == null || activity == null) {
            LogDispatcher.debug(TAG, "launchBillingFlow() error . params can not be null!");
            return null;
        }
        // Kept for onPurchasesUpdated, which reports this product's price and currency; the
        // billing result only says whether the dialog opened, and the outcome arrives later
        // through onPurchasesUpdated.
        this.skuDetails = skuDetails;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        return billingResult;
    }

    /**
     * 查询商品详情，这些商品需要先在Google平台上配置，才能查询成功。
     */
    public void querySkuDetails(@BillingClient.SkuType String type, SkuDetailsResponseListener listener, String... productsIds) {
        // The varargs become a fixed-size list; an empty call reaches the empty-list branch and
        // gets an ERROR result.
        List<String> productsList = Arrays.asList(productsIds);
        querySkuDetailsInternal(type, listener, productsList);
    }

    public void queryInAppSkuDetails(List<String> productsIds, SkuDetailsResponseListener listener) {
        querySkuDetailsInternal(BillingClient.SkuType.INAPP, listener, productsIds);
    }

    public void queryPurchaseHistory(@BillingClient.SkuType String type, PurchaseHistoryResponseListener listener) {
        // No readiness check here; the call goes straight to the client, and the listener is
        // called on the library's thread, not posted to the main thread.
        billingClient.queryPurchaseHistoryAsync(type, listener);
    }

    /**
     * 查询已购买商品，当前购买成功时做最初的校验，不要通过此接口判定是否已支付，查询时间较长，可能有延迟
     * 真正支付状态判定要通过Google Server回调校验。
     */
    public void queryPurchases(@BillingClient.SkuType String type, final PurchaseCallback purchaseCallback) {
        // With no client, a build and connection is started and the callback gets null at once, so
        // callers cannot tell this case apart from an empty result.
        if (billingClient == null) {
            LogDispatcher.debug(TAG, "acknowledgePurchase(); error . Please call init(); first!");
            initBillingClient(AppContext.getInstance().getContext());
            if (purchaseCallback != null) {
                purchaseCallback.onResult(null);
            }
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(type)
                .build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // For subscriptions only, the cached VIP flag is refreshed from this result before
                // anything else, including when the list is empty.
                if (type.equals(BillingClient.SkuType.SUBS)) {
                    cacheVipStatus(purchases);
                }
                if (CollectionUtils.isEmpty(purchases)) {
                    // When Google returns no purchases, a still-valid stored subscription whose
                    // SKU counts as restorable is fed back through the VIP check on its own.
                    PurchaseRecord purchase = VipManager.getValidSubsPurchase();
                    if (purchase != null && SkuUtils.isRestorableSku(purchase.getSku())) {
                        VipManager.getInstance().checkVipByRecords(Collections.singletonList(purchase));
                    }
                    if (purchaseCallback != null) {
                        purchaseCallback.onResult(null);
                    }
                } else {
                    if (type.equals(BillingClient.SkuType.SUBS)){
                        PurchaseRecord purchase = VipManager.getValidSubsPurchase();
                        // If the stored valid subscription is a monthly SKU, every subscription
                        // Google returns is sent for cancellation using its first product and
                        // token.
                        boolean hadMonthSubscription = purchase != null && SkuUtils.isMonthlySku(purchase.getSku());
                        for (Purchase purchase1 : purchases) {
                            LogDispatcher.debug(TAG, "cur queryPurchases: == " + purchase1.toString());
                            if (hadMonthSubscription) {
                                LogDispatcher.debug(TAG, "cancel cur sub == " + purchase1.getProducts());
                                GooglePurchaseVerifier.getInstance3().cancelSubscription(purchase1.getProducts().get(0), purchase1.getPurchaseToken(), null);
                            }
                        }
                    }
                    // Non-empty results are written to the database on the executor, and the
                    // callback then gets the same list.
                    saveGooglePurchases(purchases);
                    LogDispatcher.debug("QXW","queryPurchases!!");
                    if (purchaseCallback != null) {
                        purchaseCallback.onResult(purchases);
                    }
                }
            } else {
                if (purchaseCallback != null) {
                    purchaseCallback.onResult(null);
                }
            }
        });
    }

    public final void querySkuDetailsInternal(@BillingClient.SkuType String type, SkuDetailsResponseListener listener, List<String> productsList) {
        // If the client is not ready, the listener is never called; only the reconnect started
        // inside isClientReady happens.
        if (!isClientReady()) {
            LogDispatcher.debug(TAG, "querySkuDetailsAsync(); error . Please call init(); first!");
            return;
        }

        if (CollectionUtils.isEmpty(productsList)) {
            if (listener != null) {
                // Empty product list: an ERROR result with a null list is delivered straight away
                // on the caller's thread, not posted through the handler.
                listener.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build(), null);
            }
            return;
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productsList).setType(type);
        // Results are sent through postSkuDetails, so the listener runs on the main thread.
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> postSkuDetails(listener, billingResult, skuDetailsList));
    }

    public void querySubsSkuDetails(List<String> productsIds, SkuDetailsResponseListener listener) {
        querySkuDetailsInternal(BillingClient.SkuType.SUBS, listener, productsIds);
    }

    /**
     * Static and null-safe, so a caller that passes no listener simply drops the result.
     */
    public static void deliverSkuDetails(SkuDetailsResponseListener listener, BillingResult billingResult, List<SkuDetails> detailsList) {
        if (listener != null) {
            listener.onSkuDetailsResponse(billingResult, detailsList);
        }
    }

    /**
     * 将 skuDetails 查询结果抛到主线程
     */
    private void postSkuDetails(SkuDetailsResponseListener listener, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // If the handler were null the result would be dropped without a sound; it is created when
        // the field is set, so normally it is posted.
        if (mainHandler != null) {
            mainHandler.post(() -> deliverSkuDetails(listener, billingResult, skuDetailsList));
        }
    }

    /**
     * 获取所有已支付成功 sku 相关信息。包括 productId, orderId, purchaseTime
     */
    public List<PurchaseRecord> getAllPurchaseRecords() {
        // Result order is in-app history first, then locally granted records; neither source
        // includes subscription history.
        List<PurchaseRecord> purchaseRecords = new ArrayList<>();
        List<PurchaseRecord> historyRecords = getInAppHistoryRecords();
        List<PurchaseRecord> localRecords = getLocalGainedRecords();
        purchaseRecords.addAll(historyRecords);
        purchaseRecords.addAll(localRecords);
        return purchaseRecords;
    }

    public List<String> getPurchasedSkus() {
        // getSubsHistoryRecords returns a newly parsed list, so adding the other records to it
        // does not change what is stored in preferences.
        List<PurchaseRecord> vipRecords = getAllPurchaseRecords();
        List<PurchaseRecord> subRecords = getSubsHistoryRecords();
        subRecords.addAll(vipRecords);
        List<String> skus = new ArrayList<>();
        for (PurchaseRecord subRecord : subRecords) {
            // Duplicates are kept: a SKU found both in history and in local records appears twice.
            skus.add(subRecord.getSku());
        }
        return skus;
    }

    /**
     * 获取一次性商品历史购买记录
     */
    public List<PurchaseRecord> getInAppHistoryRecords() {
        List<PurchaseRecord> skuDetailList = new ArrayList<>();
        // The JSON is written by saveInAppHistory; an empty or missing value, or a parsed empty
        // list, gives a new empty list instead of null.
        String recordsStr = PreferenceUtils.getString("in_app_history_records", "");
        if (!TextUtils.isEmpty(recordsStr)) {
            List<PurchaseRecord> records = (List<PurchaseRecord>) new Gson().fromJson(recordsStr, new TypeToken<List<PurchaseRecord>>() {
            }.getType());
            if (!CollectionUtils.isEmpty(records)) {
                return records;
            }
        }
        return skuDetailList;
    }

    public List<PurchaseRecord> getLocalGainedRecords() {
        List<PurchaseRecord> purchaseRecords = new ArrayList<>();
        // This key is written by saveLocalRecord and rewritten by removeExpiredLocalRecords; the
        // parsing mirrors getInAppHistoryRecords.
        String recordsStr = PreferenceUtils.getString("local_gained_product_record", "");
        if (!TextUtils.isEmpty(recordsStr)) {
            List<PurchaseRecord> records = (List<PurchaseRecord>) new Gson().fromJson(recordsStr, new TypeToken<List<PurchaseRecord>>() {
            }.getType());
            if (!CollectionUtils.isEmpty(records)) {
                return records;
            }
        }
        return purchaseRecords;
    }

    /**
     * 获取订阅历史购买记录
     */
    public List<PurchaseRecord> getSubsHistoryRecords() {
        List<PurchaseRecord> skuDetailList = new ArrayList<>();
        // This key is written by saveSubsHistory; the rules for empty and missing values match the
        // other two readers.
        String recordsStr = PreferenceUtils.getString("subs_history_records", "");
        if (!TextUtils.isEmpty(recordsStr)) {
            List<PurchaseRecord> records = (List<PurchaseRecord>) new Gson().fromJson(recordsStr, new TypeToken<List<PurchaseRecord>>() {
            }.getType());
            if (!CollectionUtils.isEmpty(records)) {
                return records;
            }
        }
        return skuDetailList;
    }

    private void handleInAppHistory(BillingResult result, List<PurchaseHistoryRecord> historyRecords) {
        // Success with records: SKUs go to the database, records are added to purchaseRecords and
        // stored as JSON, and the purchased features are applied.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (!CollectionUtils.isEmpty(historyRecords)) {
                List<String> skus = new ArrayList<>(historyRecords.size());
                for (PurchaseHistoryRecord record : historyRecords) {
                    LogDispatcher.debug(TAG,"inApp商品  sku：" + record.getProducts().get(0) + "  purchaseTime：" + TimeFormat.formatDateTime(record.getPurchaseTime()));
                    // Only the first product of each record is used, here and throughout the
                    // class; a record with several products counts only as its first.
                    skus.add(record.getProducts().get(0));
                }
                List<PurchaseRecord> inAppRecords = PurchaseRecord.valueOfHistory(historyRecords);
                // 保存Google当前已支付一次性商品
                saveInAppSkus(skus);
                //购买消费/购买的记录
                purchaseRecords.addAll(inAppRecords);
                //保存
                saveInAppHistory(inAppRecords);
                VipManager.applyPurchasedFeatures(PurchaseRecord.valueOfHistory(historyRecords));
            }
        } else {
            LogDispatcher.debug(TAG, "queryPurchaseHistoryAsync--InApp  return fail;  code=" + result.getResponseCode());
            TrackEventUtils.trackEvent("billing_client","query_history_in_app_error",responseCodeToName(result.getResponseCode()));
        }
        //查询订阅历史记录
        querySubsHistory();
    }

    /**
     * Builds a key of the form sku-event-value-yyyy/MM/dd from the first product and the purchase
     * day; a null purchase gives an empty string, so all null purchases share one key.
     */
    public String buildRecordKey(Purchase purchase,String eventName,String eventValue){
        if (purchase == null){
            return "";
        }
        String mKey = purchase.getProducts().get(0) + "-"+eventName+"-"+eventValue+"-" + TimeFormat.formatDateWithPattern(purchase.getPurchaseTime(),"yyyy/MM/dd");
        return mKey;
    }

    public List<PurchaseRecord> getCachedRecords() {
        // Null or empty in memory falls back to stored subscription history; that list then
        // becomes the cached list.
        if (CollectionUtils.isEmpty(purchaseRecords)) {
            purchaseRecords = getSubsHistoryRecords();
        }
        return purchaseRecords;
    }

    public boolean isPurchased(String sku) {
        if (TextUtils.isEmpty(sku)) {
            return false;
        }
        // Matching is exact and case-sensitive through List.contains over subscription, in-app and
        // local SKUs.
        List<String> purchasedSku = getPurchasedSkus();
        if (CollectionUtils.isEmpty(purchasedSku)) {
            return false;
        }
        return purchasedSku.contains(sku);
    }

    public final void querySubsHistory() {
        // Goes through the singleton, not this, which is the same object here; the handler runs on
        // the library's callback thread.
        getInstance().queryPurchaseHistory(BillingClient.SkuType.SUBS, (billingResult, historyRecords) -> handleSubsHistory(billingResult, historyRecords));
    }

    private void handleSubsHistory(BillingResult result, List<PurchaseHistoryRecord> histories) {
        // 商品历史
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (!CollectionUtils.isEmpty(histories)) {
                //去掉 不定义的产品id
                for (int i =  histories.size() - 1; i >= 0; i--) {
                    PurchaseHistoryRecord record =  histories.get(i);
                    LogDispatcher.debug(TAG, "subs商品  sku：" + record.getProducts().get(0) + "  purchaseTime：" + TimeFormat.formatDateTime(record.getPurchaseTime()));
                    // Records whose first product is not a defined SKU are dropped from the
                    // library's list before conversion, so they are neither stored nor counted for
                    // VIP.
                    if (!SkuUtils.isDefinedSku(record.getProducts().get(0))){
                        histories.remove(i);
                        continue;
                    }
                }
                List<PurchaseRecord> subscribePurchase = PurchaseRecord.valueOfHistory(histories);
                //订阅的记录
                purchaseRecords.addAll(subscribePurchase);
                //查询结果 保存
                saveSubsHistory(subscribePurchase);
                VipManager.getInstance().checkVipByRecords(purchaseRecords);
            }
            // Tracking runs after every successful query, even with no history, so the
            // expiration-time event is still considered.
            trackOwnedPurchases();
        } else {
            // 得到历史失败，使用本地
            VipManager.getInstance().checkVipByLocalRecord();
            LogDispatcher.debug(TAG, "queryPurchaseHistoryAsync--SUBS  return fail;  code=" + result.getResponseCode());
            TrackEventUtils.trackEvent("billing_client","query_history_subs_error",responseCodeToName(result.getResponseCode()));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogDispatcher.debug(TAG, "onPurchasesUpdated billingResult=" + billingResult.getResponseCode() + "  List<Purchase>=" + purchases);
        // 非空订单的订单号全部以 GPA 开头才视为有效
        boolean isOrderIdNew = true;
        if (!CollectionUtils.isEmpty(purchases)) {
            for (Purchase purchase : purchases) {
                if (purchase != null && (purchase.getOrderId() == null || !purchase.getOrderId().startsWith("GPA"))) {
                    isOrderIdNew = false;
                    break;
                }
            }
        }

        // Success needs both an OK code and valid order ids; OK with a bad order id falls to the
        // final failure branch, which tracks it as invalid_order_id.
        if (isOrderIdNew && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (!CollectionUtils.isEmpty(purchases)) {
                //已存在，但不是当前的，取消
                for (Purchase purchase : purchases) {
                    // The first purchased monthly SKU is examined, and the loop ends after it
                    // whether or not anything is cancelled.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                            SkuUtils.isMonthlySku(purchase.getProducts().get(0))){
                        PurchaseRecord purchase1 = VipManager.getValidSubsPurchase();
                        // 当前存在对应的有效产品
                        boolean hadMonthSubscription = purchase1 != null && !SkuUtils.isMonthlySku(purchase1.getSku());
                        if (hadMonthSubscription) {
                            GooglePurchaseVerifier.getInstance3().cancelSubscription(purchase1.getSku(), purchase1.getPurchaseToken(), null);
                        }
                        break;
                    }
                }
            }
            // 支付成功
            if (!CollectionUtils.isEmpty(listeners)) {
                // The lock is held while listeners run, so a listener calling addListener or
                // removeListener on this thread re-enters the lock without deadlock, but other
                // threads wait.
                synchronized (listeners) {
                    for (PurchaseListener listener : listeners) {
                        listener.onPurchasesCompleted(purchases, flowType);
                    }
                }
            }
            saveGooglePurchases(purchases);
            LogDispatcher.debug("QXW","onPurchasesUpdated!!");
            // From here on purchases may be null on OK, so each of these calls must tolerate a
            // null list.
            VipManager.getInstance().checkVipByPurchaseRecord(purchases, false);
            VipManager.applyPurchasedFeatures(PurchaseRecord.valueOfPurchase(purchases));

            List<PurchaseRecord> records = PurchaseRecord.valueOfPurchase(purchases);
            //上传实时购买数据
            UserStateManager.getInstance().uploadPurchaseRecords(records);
            // 添加到购买历史内存数据中
            addPurchaseRecords(records);
            //上报数据
            GxOrderApiCallFactory.getInstance().uploadGooglePayOrder(purchases, skuDetails);
            // 触发埋点
            trackPurchaseSuccess(purchases,"payment_success");
            trackAppsFlyerEvents(purchases);
            UserStateManager.getInstance().setCancelSubSku(null);
            GuideDisplayGate.getInstance().resetSubRenew();

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // 取消
            if (!CollectionUtils.isEmpty(listeners)) {
                synchronized (listeners) {
                    for (PurchaseListener listener : listeners) {
                        listener.onPaymentCanceled(flowType);
                    }
                }
            }
            // A user cancel with an invalid order id is reported as invalid_order_id, not
            // payment_cancel.
            TrackEventUtils.trackEvent("order_data","google_pay_fail",isOrderIdNew ? responseCodeToName(billingResult.getResponseCode()):"invalid_order_id");
            trackStoreEvent(skuDetails,"payment_cancel");
        } else {
            if (!CollectionUtils.isEmpty(listeners)) {
                synchronized (listeners) {
                    for (PurchaseListener listener : listeners) {
                        listener.onPaymentFailed();
                    }
                }
            }
            // Any code other than OK or USER_CANCELED, or OK with invalid order ids, ends here and
            // is tracked under two event names.
            TrackEventUtils.trackEvent("order_data","google_pay_fail",isOrderIdNew ? responseCodeToName(billingResult.getResponseCode()):"invalid_order_id");
            trackStoreEvent(skuDetails,"payment_failure");
            TrackEventUtils.trackCustomEvent("Store_Data","payment_failure_reason",isOrderIdNew ? responseCodeToName(billingResult.getResponseCode()):"invalid_order_id");
        }
    }

    /**
     * 校验订单
     */
    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        acknowledgePurchase2(purchase, listener);
    }

    /**
     * Does nothing, and never calls the listener, when the client is not ready or the purchase is
     * pending or already acknowledged.
     */
    public void acknowledgePurchase2(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (!isClientReady()) {
            return;
        }

        // 支付成功 && 未校验的商品
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }

    /**
     * 校验成功后进行消费，未消费的产品无法再次销售。//订阅的不能消费
     */
    public void consumePurchase(Purchase purchase, ConsumeResponseListener listener) {
        if (!isClientReady()) {
            return;
        }

        // 支付成功 && 未校验的商品
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            ConsumeParams acknowledgePurchaseParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(acknowledgePurchaseParams, listener);
        }
    }

    /**
     * 当地订阅类商品
     *  保存
     */
    public final void saveSubsHistory(List<PurchaseRecord> records) {
        // An empty list leaves the previously stored JSON in place, so stored history is only
        // replaced, never cleared, from here.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        String subsSkus = new Gson().toJson(records);
        PreferenceUtils.putString("subs_history_records", subsSkus);
    }

    public final void saveInAppHistory(List<PurchaseRecord> records) {
        // Same rule as saveSubsHistory: empty input keeps the old in-app history.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        String subsSkus = new Gson().toJson(records);
        PreferenceUtils.putString("in_app_history_records", subsSkus);
    }

    public final void trackOwnedPurchases() {
        // purchaseRecords is the combined in-app and subscription list from the history handlers;
        // the same JSON goes to two trackers.
        if (! CollectionUtils.isEmpty(purchaseRecords)) {
            String tractJsonData = new PurchaseHistoryTrackBean().trans(purchaseRecords);
            LogDispatcher.debug(TAG,"tractJsonData = " + tractJsonData);
            TrackEventUtils.trackCustomEvent("order_data", "google_pay_hist", tractJsonData);
            TrackEventUtils.trackEvent("order_data", "google_pay_hist", tractJsonData);
        }
        if (VipManager.getInstance().syncProProperties()) {
            PurchaseRecord record  = VipManager.getValidSubsPurchase();
            JsonObject jsonObject = new JsonObject();
            if (record != null) {
                String type = SkuUtils.getSkuType(record.getSku());
                if (TextUtils.isEmpty(type)) {
                    // A valid subscription whose SKU maps to no type makes the method return
                    // without sending the expiration event.
                    return;
                }
                // The property name is the SKU type, and its value is the stored expiry in
                // milliseconds, or 0 if none is stored.
                jsonObject.addProperty(type,PreferenceUtils.getLong("pro_vip_expire_time",0L));
            } else {
                // No valid subscription is reported as non_pro with value 0.
                jsonObject.addProperty("non_pro",0);
            }
            LogDispatcher.debug(TAG,"trackExpirationTime = " + JsonUtils.toJson(jsonObject));
            TrackEventUtils.trackCustomEvent("order_data", "google_pay_expiration_time", JsonUtils.toJson(jsonObject));
            TrackEventUtils.trackEvent("order_data", "google_pay_expiration_time", JsonUtils.toJson(jsonObject));
        }
    }

    public final void trackStoreEvent(SkuDetails details, String eventName) {
        // Null details, as when onPurchasesUpdated runs without a prior launch, mean no store
        // event.
        if (details == null || TextUtils.isEmpty(details.getSku())){
            return;
        }
        TrackEventUtils.trackCustomEvent("Store_Data",eventName,details.getSku());
    }

    public final void trackPurchaseSuccess(List<Purchase> purchases, String eventName) {
        if (CollectionUtils.isEmpty(purchases)){
            return;
        }
        Purchase  purchase ;
        for (int i = 0; i < purchases.size(); i++) {
            purchase = purchases.get(i);
            // Null purchases and ones with an empty first product are skipped, but the index i
            // still counts them when passed to trackPurchaseDetail.
            if (purchase == null || TextUtils.isEmpty(purchase.getProducts().get(0))){
                continue;
            }
            TrackEventUtils.trackCustomEvent("Store_Data",eventName,purchase.getProducts().get(0));
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                if (skuDetails != null){
                    TrackEventUtils.trackPurchaseDetail(skuDetails,purchase,i);
                }
            }
        }

        // The summary events describe the stored skuDetails once, however many purchases arrived.
        if (skuDetails != null){
            JSONObject properties;
            try {
                properties = new JSONObject();
                properties.put("product_id", skuDetails.getSku());
                properties.put("price", skuDetails.getPrice());
                properties.put("currency", skuDetails.getPriceCurrencyCode());
                TrackEventUtils.trackJsonEvent("order_all_success",properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Bundle properties2 = new Bundle();
            properties2.putString("product_id",skuDetails.getSku());
            // Micros are divided into currency units as a double: 4990000 micros becomes 4.99.
            properties2.putDouble("price", skuDetails.getPriceAmountMicros() / 1000000.0);
            properties2.putString("currency",skuDetails.getPriceCurrencyCode());
            TrackEventUtils.trackBundleEvent("pay_all_success",properties2);

            if (EditionChecker.isFullEdition()) {
                // The Adjust event token is given as written; revenue events are sent only in the
                // full edition.
                AdjustEvent adjustEvent1 = new AdjustEvent("ADJUST_ALL_SUCCESS_TOKEN");

                // Converting to a string and parsing it back gives the same double value as the
                // division.
                String totalAmounts = String.valueOf(skuDetails.getPriceAmountMicros() / 1000000.0); // 总金额

                adjustEvent1.setRevenue(Double.parseDouble(totalAmounts), skuDetails.getPriceCurrencyCode());// 货币代码），即ISO4217货币码3个字母
                Adjust.trackEvent(adjustEvent1);
            }


            // Any SKU containing free is treated as a trial and tracked under trial events; all
            // others count as paid purchases.
            if (skuDetails.getSku().contains("free")) {
                try {
                    properties = new JSONObject();
                    properties.put("product_id", skuDetails.getSku());
                    properties.put("price", skuDetails.getPrice());
                    properties.put("currency",skuDetails.getPriceCurrencyCode());
                    TrackEventUtils.trackJsonEvent("trial_subscribe_success",properties);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                if (EditionChecker.isFullEdition()) {
                    AdjustEvent adjustEvent1 = new AdjustEvent("ADJUST_TRIAL_TOKEN");


                    String totalAmounts = String.valueOf(skuDetails.getPriceAmountMicros() / 1000000.0); // 总金额

                    adjustEvent1.setRevenue(Double.parseDouble(totalAmounts), skuDetails.getPriceCurrencyCode());// 货币代码），即ISO4217货币码3个字母
                    Adjust.trackEvent(adjustEvent1);
                }
            }else{
                try {
                    properties = new JSONObject();
                    properties.put("product_id", skuDetails.getSku());
                    properties.put("price", skuDetails.getPrice());
                    properties.put("currency",skuDetails.getPriceCurrencyCode());
                    TrackEventUtils.trackJsonEvent("purchase_success",properties);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                if (EditionChecker.isFullEdition()) {
                    AdjustEvent adjustEvent2 = new AdjustEvent("ADJUST_PURCHASE_TOKEN");


                    String totalAmounts = String.valueOf(skuDetails.getPriceAmountMicros() / 1000000.0); // 总金额

                    adjustEvent2.setRevenue(Double.parseDouble(totalAmounts), skuDetails.getPriceCurrencyCode());// 货币代码），即ISO4217货币码3个字母
                    Adjust.trackEvent(adjustEvent2);
                }
            }
        }
    }

    public final void trackAppsFlyerEvents(List<Purchase> purchases) {
        // Needs the stored skuDetails for type, price and currency; every purchase in the list is
        // reported with that one product's price.
        if (CollectionUtils.isEmpty(purchases) || skuDetails == null){
            return;
        }
        String type = skuDetails.getType();
        // Float division here: 4990000 micros gives the string 4.99, but float precision can show
        // more digits for other prices than the double used elsewhere.
        String price = String.valueOf(skuDetails.getPriceAmountMicros() / 1000000f);
        String currency = skuDetails.getPriceCurrencyCode();
        Purchase  purchase ;
        for (int i = 0; i < purchases.size(); i++) {
            purchase = purchases.get(i);
            if (purchase == null || TextUtils.isEmpty(purchase.getProducts().get(0))){
                continue;
            }
            // Pending or other non-purchased states are not reported.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
                continue;
            }
            // Trials are found from the purchase's own SKU text and reported with price 0; other
            // purchases are split by the stored details' type, inapp versus anything else.
            if (purchase.getProducts().get(0).contains("3days_free")||purchase.getProducts().get(0).contains("3daysfree")){
                TrackEventUtils.trackOrderEvent("af_start_trial",purchase.getProducts().get(0),purchase.getOrderId(),"0",currency);
            } else if ("inapp".equals(type)) {
                TrackEventUtils.trackOrderEvent("af_purchase",purchase.getProducts().get(0),purchase.getOrderId(),price,currency);
            } else {
                TrackEventUtils.trackOrderEvent("af_subscribe",purchase.getProducts().get(0),purchase.getOrderId(),price,currency);
            }
        }
    }

    /**
     * 保存google支付成功的产品id数组
     */
    public final void saveInAppSkus(List<String> skus) {
        if (CollectionUtils.isEmpty(skus)) {
            return;
        }
        // Database writes run on the app executor, off the caller's thread, and only the SKU is
        // stored per row.
        AppContext.getInstance().getExecutor().execute(() -> saveSkusToDb(skus));
    }

    public List<PurchaseRecord> removeExpiredLocalRecords() {
        List<PurchaseRecord> invalidRecords = new ArrayList<>();
        List<PurchaseRecord> localRecords = getLocalGainedRecords();
        if (CollectionUtils.isEmpty(localRecords)) {
            return invalidRecords;
        }
        // A ListIterator is used so that records can be removed in place while walking the parsed
        // list.
        ListIterator<PurchaseRecord> iterator = localRecords.listIterator();
        while (iterator.hasNext()) {
            PurchaseRecord record = iterator.next();
            // Null entries are skipped but kept, so they are written back with the rest.
            if (record == null) {
                continue;
            }
            if (record.getPurchaseTime() > 0) {
                long purchaseTime = record.getPurchaseTime();
                // 超过一天的本地记录视为过期
                if ((System.currentTimeMillis() - purchaseTime) >= TimeFormat.minutesToMillis(1440)) {
                    LogDispatcher.debug(TAG, "已过期本地解锁资源: " + record.toString());
                    invalidRecords.add(record);
                    iterator.remove();
                    continue;
                }
            }
            // A positive pastTime is an absolute time in epoch milliseconds; once it has passed,
            // the record is removed as well.
            if (record.getPastTime() > 0 && (record.getPastTime() < System.currentTimeMillis())) {
                LogDispatcher.debug(TAG, "已过期本地解锁资源: " + record.toString());
                invalidRecords.add(record);
                iterator.remove();
            }
        }
        // The remaining list is always written back, even when nothing was removed.
        PreferenceUtils.putString("local_gained_product_record", JsonUtils.toJson(localRecords));
        return invalidRecords;
    }

    public void addListener(PurchaseListener listener) {
        synchronized (listeners) {
            // Adding the same listener twice has no effect; the check and the add share one lock,
            // so they cannot interleave with another add.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(PurchaseListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public interface PurchaseListener {
        /**
         * 完成购买回调
         */
        void onPurchasesCompleted(List<Purchase> purchases, int type);

        /**
         * 取消购买回调
         */
        void onPaymentCanceled(int type);

        /**
         * 购买失败回调
         */
        void onPaymentFailed();

    }

    /**
     * 保存google查询的已支付的商品信息
     */
    public final void saveGooglePurchases(List<Purchase> purchases) {
        // Null or empty input writes nothing; otherwise each purchase becomes one database row on
        // the executor.
        if (CollectionUtils.isEmpty(purchases)) {
            return;
        }
        AppContext.getInstance().getExecutor().execute(() -> savePurchasesToDb(purchases));
    }

    public static void savePurchasesToDb(List<Purchase> purchases) {
        SubscribeDao dao = AppDatabase.getInstance(AppContext.getInstance().getContext()).subscribeDao();
        for (Purchase purchase : purchases) {
            // Stored by first product along with state, renewal, acknowledgement and token.
            dao.saveSubscribe(purchase.getProducts().get(0), purchase.getPurchaseTime(), purchase.getPurchaseState(),
                    purchase.isAutoRenewing(), purchase.isAcknowledged(), purchase.getPurchaseToken());
        }
    }

    public static void saveSkusToDb(List<String> skus) {
        SubscribeDao dao = AppDatabase.getInstance(AppContext.getInstance().getContext()).subscribeDao();
        for (String sku : skus) {
            SubscribeInfo subscribeInfo = new SubscribeInfo();
            subscribeInfo.sku = sku;
            dao.insertSubscribes(subscribeInfo);
        }
    }


    public BillingResult launchSubscriptionUpdate(Activity activity, String skuToUpdate, String purchaseToken,
                                                  SkuDetails newSkuDetails) {
        BillingFlowParams.SubscriptionUpdateParams updateParams =
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(purchaseToken).setReplaceProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION)
                        .build();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSubscriptionUpdateParams(updateParams)
                .setSkuDetails(newSkuDetails)
                .build();
        return billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public final void addPurchaseRecords(List<PurchaseRecord> records) {
        // Null or empty input is ignored; otherwise the list is created if needed and added to, so
        // the records are appended after any history already there.
        if (com.google.android.gms.common.util.CollectionUtils.isEmpty(records)) {
            return;
        }
        if (purchaseRecords == null) {
            purchaseRecords = new ArrayList<>();
        }
        purchaseRecords.addAll(records);
    }

    public boolean isClientReady() {
        // Not ready also starts initBillingClient, so every failed check asks for another
        // connection.
        boolean clientReady = billingClient != null && isConnected;
        if (!clientReady) {
            initBillingClient(AppContext.getInstance().getContext());
        }
        return clientReady;
    }

    public void queryInAppHistory() {
        // Replaces the shared list before the in-app query, so the two history handlers fill it
        // from empty.
        purchaseRecords = new ArrayList<>();
        getInstance().queryPurchaseHistory(BillingClient.SkuType.INAPP,
                (billingResult, historyRecords) -> handleInAppHistory(billingResult, historyRecords));
    }

    /**
     * 订阅历史中没有任何记录命中 SkuUtils.isFlaggedSku 时返回 true
     */
    public boolean hasNoSubscriptionHistory() {
        String recordsStr = PreferenceUtils.getString("subs_history_records", "");
        if (!TextUtils.isEmpty(recordsStr)) {
            // Any stored subscription record with a flagged SKU makes the answer false; a missing
            // or empty value means true.
            List<PurchaseRecord> records = (List<PurchaseRecord>) new Gson().fromJson(recordsStr, new TypeToken<List<PurchaseRecord>>() {
            }.getType());
            for (PurchaseRecord record : records) {
                if (SkuUtils.isFlaggedSku(record.getSku())) {
                    return false;
                }
            }
        }
        return true;
    }

    public void saveLocalRecord(String sku, long purchaseTime, long period) {
        if (TextUtils.isEmpty(sku)) {
            return;
        }
        // Upsert by SKU: a matching record gets new times, otherwise a new one is added, and the
        // whole list is saved as JSON.
        List<PurchaseRecord> records = getLocalGainedRecords();
        if (CollectionUtils.isEmpty(records)) {
            PurchaseRecord record = PurchaseRecord.valueOf(sku, purchaseTime);
            // The period argument is stored as pastTime, which removeExpiredLocalRecords compares
            // against the current epoch millis, so it works as an expiry time.
            record.setPastTime(period);
            List<PurchaseRecord> localRecords = new ArrayList<>();
            localRecords.add(record);
            PreferenceUtils.putString("local_gained_product_record", new Gson().toJson(localRecords));
        } else {
            PurchaseRecord localRecord = null;
            for (PurchaseRecord record : records) {
                if (sku.equals(record.getSku())) {
                    localRecord = record;
                    break;
                }
            }
            if (localRecord != null) {
                localRecord.setPurchaseTime(purchaseTime);
                localRecord.setPastTime(period);
            } else {
                localRecord = PurchaseRecord.valueOf(sku, purchaseTime);
                localRecord.setPastTime(period);
                records.add(localRecord);
            }
            PreferenceUtils.putString("local_gained_product_record", new Gson().toJson(records));
        }
    }

    /**
     * Maps billing response codes to tracking labels; any other code, including 0, gives an empty
     * string.
     */
    public String responseCodeToName(int responseCode) {
        String desc = "";
        switch (responseCode) {
            case -3:
                desc = "service_timeout";
                break;
            case -2:
                desc = "feature_not_supported";
                break;
            case -1:
                desc = "service_disconnected";
                break;
            case 1:
                desc = "payment_cancel";
                break;
            case 2:
                desc = "service_unavailable";
                break;
            case 3:
                desc = "billing_unavailable";
                break;
            case 4:
                desc = "item_unavailable";;
                break;
            case 5:
                desc = "developer_error";
                break;
            case 6:
                desc = "error";
                break;
            case 7:
                desc = "item_already_owned";
                break;
            case 8:
                desc = "item_not_owned";;
                break;
        }
        return desc;
    }

    public final void connectBillingClient() {
        if (billingClient == null) {
            LogDispatcher.debug(TAG, "Please call init(); first!");
            return;
        }

        // startConnection is called on the app executor; the listener below runs when setup
        // finishes or the service drops.
        AppContext.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {
                            // 断开后最多重连若干次
                            isConnected = false;
                            LogDispatcher.debug(TAG, "Billing service disconnected.");
                            // Retries while the count is 0 through 5, giving up to six retries;
                            // after that a disconnect only clears isConnected.
                            if (reconnectCount <= 5) {
                                reconnectCount++;
                                retryConnect();
                            }
                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                // The billing client is ready. You can query purchases here.
                                LogDispatcher.debug(TAG, "Billing service connected.");
                                isConnected = true;
                                // Only the first successful setup starts the history chain; a
                                // later reconnect only sets isConnected.
                                if (!historyQueried) {
                                    historyQueried = true;
                                    queryInAppHistory();
                                }
                            } else {
                                // When setup fails, the VIP state comes from local records, and no
                                // retry is scheduled from this branch.
                                VipManager.getInstance().checkVipByLocalRecord();
                                TrackEventUtils.trackEvent("billing_client","connection_service_error",responseCodeToName(billingResult.getResponseCode()));
                                LogDispatcher.debug(TAG,"Billing service connecte faile code=" + billingResult.getResponseCode());
                            }
                        }
                    });
                } catch (Exception e) {
                    LogDispatcher.debug(TAG, "Billing service connect error.");
                }
            }
        });
    }

    public final void cacheVipStatus(List<Purchase> purchases) {
        // The flag is cleared first, so an empty list or a list with no acknowledged purchase
        // leaves it false.
        PreferenceUtils.putBoolean("vip_status_google_cache", false);//使用sp 保存状态
        if (CollectionUtils.isEmpty(purchases)) {
            return;
        }
        for (Purchase purchase : purchases) {
            String sku = purchase.getProducts().get(0);
            boolean isAcknowledged = purchase.isAcknowledged();
            // Any one acknowledged purchase sets the flag and VIP to true; this method never sets
            // VIP to false.
            if (isAcknowledged) {
                PreferenceUtils.putBoolean("vip_status_google_cache", true);//使用sp 保存状态
                VipManager.getInstance().setVip(true);
            }
            LogDispatcher.debug(TAG,"google缓存本地已购买订阅会员：sku:" + sku + " isAcknowledged:" + isAcknowledged);
        }
    }

    public final void retryConnect() {
        // A null client is rebuilt before connecting, and an existing client just reconnects.
        if (billingClient == null) {
            initBillingClient(AppContext.getInstance().getContext());
        } else {
            connectBillingClient();
        }
    }
}
