/*
 * Loads the list of subscription products to show, either from cached ids or a remote config, and
 * asks the billing client for in-app details first and subscription details second. It then orders
 * the list, picks a default, and checks purchase history to decide whether the user is already
 * VIP. Most steps are asynchronous callbacks that share the mutable fields skuIds, skuDetailsList,
 * selectedSkuDetails, selectedSkuId and selectedIndex. The product flow runs loadSkuDetails,
 * setSkuIds, querySkuDetails, querySubsDetails, then loadPurchaseHistory. The restore flow chains
 * the subs history, the in-app history and database inserts, and the upgrade flow chains a subs
 * query and then an in-app query. The view also gets per-period prices and discount percentages.
 */
package app.subscribe;

import app.log.LogDispatcher;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soldaza.R;
import com.soldaza.phone.business.api.MarkCloudCallback;
import com.soldaza.phone.business.api.MarkCloudCallbackWrapper;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.subscribe.bean.SkuBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;

import config.DebugConfig;
import utils.PreferenceUtils;

import app.util2.TimeFormat;

import app.util6.ToastUtils;

import app.network.NetworkUtils;

import app.ui.base2.AppContext;

import app.profeature.RemoteFlags;

import app.ui.base2.BasePresenterHolder;
import app.ui.base2.BaseObserver;

import app.config.MonthlyProductIds;

import io.reactivex.schedulers.Schedulers;

import scheduler.MainScheduler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.billing3.SubscribeDao;
import app.billing3.InAppProduct;

import app.subscribe.util.SkuUtils;

import app.billing4.BillingManager;
import app.billing4.VipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Presenter that serves as the HumanSegManager data source for an EffectItemAdapter view. Every
 * view call is guarded against a detached view returning null.
 */
public final class SubscribePresenter extends BasePresenterHolder<EffectItemAdapter> implements HumanSegManager {

    public static final String TAG = "v";
    /**
     * Selection that the view observes. It is set by applySkuDetailsByIndex after loading and by
     * selectSkuDetails when the user picks an item, and it is separate from selectedSkuDetails.
     */
    public final MutableLiveData<SkuDetails> selectedSkuLiveData = new MutableLiveData<>();
    /**
     * Backing list for getCount and getItem. setSkuIds clears it, each query callback appends to
     * it, and applySkuDetailsByIndex reorders it in place.
     */
    public final List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Not final because setSkuIds swaps in the list returned by SkuUtils.getDefaultSkuIds when no
     * ids are configured.
     */
    public List<String> skuIds = new ArrayList<>();
    /**
     * Upgrade candidates gathered by the two upgrade callbacks. Only appended to here, so each
     * loadUpgradeInfo adds to what earlier loads left behind.
     */
    public final List<SkuDetails> historySkuDetails = new ArrayList<>();
    /**
     * Base product for discount and name calculations, set only by chooseDefaultSku. A user
     * selection through selectSkuDetails does not change it.
     */
    public SkuDetails selectedSkuDetails;
    /**
     * Default product id from the remote config or its cached copy. In mode 1 it decides which
     * loaded item is selected first.
     */
    public String selectedSkuId;
    /**
     * List mode passed to applySkuDetailsByIndex: 0 is the default ids, 1 is configured ids, 2 is
     * the single trial product.
     */
    public int selectedIndex = 0;

    /**
     * Splits the product price across monthCount periods and truncates it to two decimals.
     * Example: 59,990,000 micros over 12 gives 4,999,166.67 micros, which is 4.9992 in currency
     * units, 499.92 after times 100, 499 after truncation, and 4.99 as the result. A zero count
     * returns 0 instead of dividing.
     */
    public final float calculateMonthlyPrice(SkuDetails skuDetails, int monthCount) {
        if (skuDetails == null || monthCount == 0) {
            return 0f;
        }
        double priceMicros = skuDetails.getPriceAmountMicros();
        if (priceMicros <= 0d) {
            return 0f;
        }
        // The int cast truncates rather than rounds, so 4.9992 becomes 4.99 and not 5.00.
        int price = (int) ((priceMicros / monthCount) / 1000000 * 100.0);
        return price / 100f;
    }

    /**
     * Sets the initial selection for the mode in idx once both billing queries have filled
     * skuDetailsList. It works on the copy target because filterSkuDetails clears skuDetailsList
     * and the idx 0 branch overwrites its slots while iterating.
     */
    public final void applySkuDetailsByIndex(int idx) {
        if (!CollectionUtils.isEmpty(skuDetailsList)) {
            ArrayList<SkuDetails> target = new ArrayList<>(skuDetailsList);
            LogDispatcher.debug(TAG, "SkuDetails ==> " + JsonUtils.toJson(target));
            // 根据索引选中其对应的SkuDetails
            if (idx == 1) {
                // Rebuilds skuDetailsList in the order of skuIds and drops details whose id is not
                // listed, so configured order wins over billing response order.
                filterSkuDetails(target);
                // we need keep order
                for (SkuDetails skuDetails : skuDetailsList) {
                    // selectedSkuId may be null or empty after a failed config load, and then no
                    // item matches.
                    if (skuDetails.getSku().equals(selectedSkuId)) {
                        selectedSkuLiveData.setValue(skuDetails);
                        break;
                    }
                }
                // Falls back to the first item only when nothing is selected yet. A value left
                // from an earlier load is kept.
                if (selectedSkuLiveData.getValue() == null) {
                    selectedSkuLiveData.setValue(skuDetailsList.get(0));
                }
            } else if (idx == 0) {
                // Places the weekly product in slot 0, the monthly one in slot 1 and the yearly
                // one in slot 2. Each slot is only written when the list has that many entries, so
                // a two-item list never gets a yearly slot.
                for (SkuDetails skuDetails : target) {
                    String sku = skuDetails.getSku();
                    int size = target.size();
                    if (SkuUtils.isWeekly(sku) && size > 0) {
                        skuDetailsList.set(0, skuDetails);
                    } else if (SkuUtils.isMonthly(sku) && size > 1) {
                        skuDetailsList.set(1, skuDetails);
                    } else if (SkuUtils.isYearly(sku) && size > 2) {
                        skuDetailsList.set(2, skuDetails);
                    }
                }
                // 默认选中月度的SkuDetails
                if (skuDetailsList.size() >= 3) {
                    selectedSkuLiveData.setValue(skuDetailsList.get(1));
                } else {
                    selectedSkuLiveData.setValue(skuDetailsList.get(0));
                }
            } else if (idx == 2) {
                // Trial mode loads a single product id, so the first item is the only candidate.
                selectedSkuLiveData.setValue(skuDetailsList.get(0));
            }
        }
    }

    /**
     * Fetches the remote product configuration. firstRequest is true only when no cached id list
     * was used. Only then does the response rebuild the list through setSkuIds. Otherwise it just
     * refreshes the cached ids and default id for the next load. With firstRequest set, an empty
     * response, an empty filter result, empty ids or a failure all fall back to the default ids in
     * mode 0.
     */
    public final void fetchSkuConfig(final boolean firstRequest) {
        NewMarketCallFactory.getInstance().getSkuConfig().enqueue(new MarkCloudCallbackWrapper<>(new MarkCloudCallback<ArrayList<SkuBean>>() {
            @Override
            public void onResponse(ArrayList<SkuBean> data) {
                LogDispatcher.debug(TAG, "response suc: list size == " + (data == null ? "null" : "" + data.size()));
                if (CollectionUtils.isEmpty(data)) {
                    if (firstRequest) {
                        setSkuIds(null, 0);
                    }
                    return;
                }

                // 这里需要先对data根据"order"进行排序
                data.sort((o1, o2) -> Integer.compare(o2.getOrder(), o1.getOrder()));

                ArrayList<SkuBean> target = SkuUtils.filterSkuBeans(data);
                LogDispatcher.debug(TAG, "data --->" + JsonUtils.toJson(target));
                if (CollectionUtils.isEmpty(target)) {
                    if (firstRequest) {
                        setSkuIds(null, 0);
                    }
                    return;
                }

                // A result of -1 means the A/B flag matched no entry, and the first filtered entry
                // is used instead.
                int idx = findAbTestIndexOf(target);

                SkuBean skuBean = idx < 0 ? target.get(0) : target.get(idx);
                List<String> skuIds = skuBean.getSku_ids();

                if (!CollectionUtils.isEmpty(skuIds)) {
                    String defaultSku = idx < 0 ? target.get(0).getSku_id_selected() : target.get(idx).getSku_id_selected();
                    // A default id already restored from the cache is kept. The config default
                    // only fills an empty value, although it is always written to preferences
                    // below.
                    if (TextUtils.isEmpty(selectedSkuId))
                        selectedSkuId = defaultSku;
                    // loadSkuDetails reads these two keys on the next call, so this cache is what
                    // makes firstRequest false later.
                    PreferenceUtils.putString("sp_config_mode_default_select_id", defaultSku);
                    PreferenceUtils.putString("sp_subscribe_sku_cache_list", new Gson().toJson(skuIds));
                    if (firstRequest) {
                        setSkuIds(skuIds, 1);
                    }
                } else {
                    if (firstRequest) {
                        setSkuIds(null, 0);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogDispatcher.warn(TAG, "response fail: --->code=" + code + " msg=" + msg);
                if (firstRequest) {
                    setSkuIds(null, 0);
                }
            }
        }));
    }

    /**
     * Returns the position of the first entry whose order equals the remote A/B flag, or -1. A
     * flag of zero or less disables the match. Debug builds also show the flag value as a toast.
     */
    public final int findAbTestIndexOf(List<SkuBean> skuBeans) {
        long orderId = RemoteFlags.getProSkuTest();
        LogDispatcher.debug(TAG, "checkAbTest orderId=" + orderId);
        if (DebugConfig.isDebug()) {
            ToastUtils.showMessage(AppContext.getInstance().getContext(), "checkAbTest orderId=" + orderId);
        }

        if (orderId > 0) {
            for (int i = 0; i < skuBeans.size(); i++) {
                SkuBean skuBean = skuBeans.get(i);
                if (skuBean != null && orderId == skuBean.getOrder()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Keeps only details whose id appears in skuIds, in skuIds order, and replaces the contents of
     * skuDetailsList with them. Example: with skuIds [a, b, c] and details for c and a, the list
     * becomes [a, c]. An empty input or empty skuIds leaves the list untouched, and a repeated id
     * keeps the last details seen for it.
     */
    public final void filterSkuDetails(List<SkuDetails> allSkuDetails) {
        if (CollectionUtils.isEmpty(allSkuDetails) || CollectionUtils.isEmpty(skuIds)) {
            return; // 如果传递的数据为空，则直接返回
        }
        Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
        for (SkuDetails details : allSkuDetails) {
            if (details != null) {
                skuDetailsMap.put(details.getSku(), details);
            }
        }
        List<SkuDetails> filteredList = new ArrayList<>();
        for (String skuID : skuIds) {
            if (skuDetailsMap.containsKey(skuID)) {
                filteredList.add(skuDetailsMap.get(skuID));
            }
        }
        skuDetailsList.clear();
        skuDetailsList.addAll(filteredList);
    }

    /**
     * Decides from purchase records whether to tell the view the user is VIP. The product type is
     * computed before the check, but the view is told nothing when any record matches
     * SkuUtils.isMonthly. Otherwise it calls onVipUser only when the type is 1.
     */
    public final void handlePurchaseRecords(List<PurchaseRecord> records) {
        int productType = VipManager.getInstance().getProductType(records);
        if (hasHalfYearRecord(records)) return;
        EffectItemAdapter view = getView();
        if (view == null) return;
        if (productType == 1) {
            view.onVipUser();
        }
    }

    /**
     * True when any record's sku passes SkuUtils.isMonthly. A null or empty list gives false.
     */
    public final boolean hasHalfYearRecord(List<PurchaseRecord> records) {
        if (!CollectionUtils.isEmpty(records)) {
            for (PurchaseRecord r : records) {
                if (SkuUtils.isMonthly(r.getSku())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMarkedSku(Object item) {
        if (item instanceof SkuDetails) {
            return SkuUtils.isMarked(((SkuDetails) item).getSku());
        }
        return false;
    }

    /**
     * Second stage of the upgrade load. Its outcome alone decides the flag sent to the view, where
     * true means an error and the message carries the response code.
     */
    private void onInAppUpgradeInfo(BillingResult billingResult, List<SkuDetails> skuDetails) {
        EffectItemAdapter view = getView();
        if (view == null) return;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !CollectionUtils.isEmpty(skuDetails)) {
            LogDispatcher.warn("1718test", "loadUpgradeInfo: inapp suc");
            historySkuDetails.addAll(skuDetails);
            view.onUpgradeInfoResult(false, "");
        } else {
            LogDispatcher.warn("1718test", "loadUpgradeInfo: inapp err");
            LogDispatcher.debug(TAG, "loadUpgradeInfo error = " + billingResult.getResponseCode());
            view.onUpgradeInfoResult(true, "" + billingResult.getResponseCode());
        }
    }

    /**
     * First stage of the upgrade load. Successful subscription details are appended. With no
     * in-app upgrade ids, the view gets the result of this query at once. Otherwise the in-app
     * query runs, and a failure here is then not reported.
     */
    private void onSubsUpgradeInfo(BillingResult billingResult, List<SkuDetails> skuDetails) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !CollectionUtils.isEmpty(skuDetails)) {
            LogDispatcher.warn("1718test", "loadUpgradeInfo: sub suc");
            historySkuDetails.addAll(skuDetails);
        }
        List<String> inApp = SkuUtils.getUpgradeSkuIds(false);
        if (CollectionUtils.isEmpty(inApp)) {
            EffectItemAdapter view = getView();
            if (view == null) return;
            view.onUpgradeInfoResult(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || CollectionUtils.isEmpty(skuDetails), "");
            return;
        }
        BillingManager.getInstance().queryInAppSkuDetails(inApp, this::onInAppUpgradeInfo);
    }

    public final void loadUpgradeInfo() {
        LogDispatcher.warn("1718test", "loadUpgradeInfo: ");
        List<String> subs = SkuUtils.getUpgradeSkuIds(true);
        BillingManager.getInstance().querySubsSkuDetails(subs, this::onSubsUpgradeInfo);
    }

    public void refreshUpgradeInfo() {
        loadUpgradeInfo();
    }

    /**
     * Resets the product state and starts the billing queries. Both lists are cleared first so the
     * asynchronous callbacks only append fresh results. An empty or null id list switches to the
     * default ids and forces mode 0, whatever index was passed.
     */
    public final void setSkuIds(List<String> skuIdList, int index) {
        selectedIndex = index;
        skuIds.clear();
        skuDetailsList.clear();
        if (CollectionUtils.isEmpty(skuIdList)) {
            skuIds = SkuUtils.getDefaultSkuIds();
            selectedIndex = 0;// 没有配置时使用默认的sku列表
        } else {
            skuIds.addAll(skuIdList);
        }
        querySkuDetails();
    }

    /**
     * Queries in-app details first for ids that pass SkuUtils.isInApp, so in-app products come
     * before subscriptions in skuDetailsList. A failed or empty in-app answer is ignored and the
     * subscription query still runs. With no in-app ids it goes straight to subscriptions.
     */
    public final void querySkuDetails() {
        List<String> skuIdItem = new ArrayList<>();
        for (String skuId : skuIds) {
            if (!TextUtils.isEmpty(skuId) && SkuUtils.isInApp(skuId)) {
                skuIdItem.add(skuId);
            }
        }
        if (CollectionUtils.isEmpty(skuIdItem)) {
            querySubsDetails();
            return;
        }
        BillingManager.getInstance().queryInAppSkuDetails(skuIdItem, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                LogDispatcher.warn(TAG, ": queryInappDetailsAsync end");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !CollectionUtils.isEmpty(skuDetails)) {
                    skuDetailsList.addAll(skuDetails);
                }
                querySubsDetails();
            }
        });
    }


    /**
     * Queries subscription details for the whole skuIds list and finishes the load.
     */
    public final void querySubsDetails() {
        BillingManager.getInstance().querySubsSkuDetails(skuIds, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                LogDispatcher.warn(TAG, ": getSubsDetails end");
                // On success the order matters: chooseDefaultSku sets the discount base,
                // applySkuDetailsByIndex sets the visible selection, then loadPurchaseHistory
                // hides loading. On failure loading is hidden here and the error goes to the view.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!CollectionUtils.isEmpty(skuDetails)) {
                        skuDetailsList.addAll(skuDetails);
                    }
                    chooseDefaultSku();
                    applySkuDetailsByIndex(selectedIndex);

                    loadPurchaseHistory();
                } else {
                    LogDispatcher.debug(TAG, "getSubs error = " + billingResult.getResponseCode());
                    hideLoading();
                    EffectItemAdapter view = getView();
                    if (view == null) return;
                    view.onBillingError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Checks VIP status from purchase records cached in preferences, merging in-app records before
     * subscription records. Returns false only when both caches are empty. Otherwise it returns
     * true whether or not a VIP product is found. Malformed JSON makes Gson throw out of this
     * method.
     */
    public final boolean restoreCachedHistory() {
        String inApp = PreferenceUtils.getString("in_app_history_records", "");
        String subs = PreferenceUtils.getString("subs_history_records", "");
        if (TextUtils.isEmpty(subs) && TextUtils.isEmpty(inApp)) {
            return false;
        }
        List<PurchaseRecord> records = new ArrayList<>();
        if (!TextUtils.isEmpty(inApp)) {
            records.addAll(
                    new Gson().fromJson(inApp, new TypeToken<List<PurchaseRecord>>() {
                    }.getType())
            );
        }
        if (!TextUtils.isEmpty(subs)) {
            records.addAll(
                    new Gson().fromJson(subs, new TypeToken<List<PurchaseRecord>>() {
                    }.getType())
            );
        }
        handlePurchaseRecords(records);
        return true;
    }

    /**
     * Skips the network when cached history exists. Otherwise only the in-app purchase history is
     * queried.
     */
    public final void loadPurchaseHistory() {
        // 从缓存的历史记录中判断是否为订阅用户
        boolean result = restoreCachedHistory();
        LogDispatcher.debug(TAG, "从缓存历史记录中判断老用户vip = " + result);
        if (result) {
            hideLoading();
            return;
        }
        BillingManager.getInstance().queryPurchaseHistory(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                hideLoading();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    handlePurchaseRecords(PurchaseRecord.valueOfHistory(list));
                } else {
                    EffectItemAdapter view = getView();
                    int errorCode = billingResult.getResponseCode();
                    if (view == null) return;
                    // Only connection-type failures reach the view, and other error codes end
                    // silently after loading is hidden.
                    if (errorCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ||
                            errorCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT ||
                            errorCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                        view.onBillingError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    /**
     * Changes only the observed selection, not selectedSkuDetails, so discount figures keep using
     * the default base.
     */
    public void selectSkuDetails(Object item) {
        if (item instanceof SkuDetails) {
            selectedSkuLiveData.setValue((SkuDetails) item);
        }
    }

    /**
     * Returns the field itself, so the caller sees later clears and reorders.
     */
    public List<SkuDetails> getSkuDetailsListView() {
        return skuDetailsList;
    }

    /**
     * Finds the upgrade target for a past purchase among historySkuDetails: weekly goes to
     * monthly, monthly to yearly, and yearly to an in-app product. The first details in list order
     * that match any rule win. A null record or empty history gives null.
     */
    public SkuDetails findMatchingSkuDetails(PurchaseRecord record) {
        if (record == null || CollectionUtils.isEmpty(historySkuDetails)) {
            return null;
        }

        for (SkuDetails details : historySkuDetails) {
            if (details == null) {
                continue;
            } else {
                // 如果是周->月，返回月
                if (SkuUtils.isWeekly(record.getSku()) && SkuUtils.isMonthly(details.getSku())) {
                    return details;
                }

                if (SkuUtils.isMonthly(record.getSku()) && SkuUtils.isYearly(details.getSku())) {
                    return details;
                }

                if (SkuUtils.isYearly(record.getSku()) && SkuUtils.isInApp(details.getSku())) {
                    return details;
                }
            }
        }
        return null;
    }


    @Override
    public LiveData<?> getSelectedLiveData() {
        return selectedSkuLiveData;
    }

    @Override
    public String getSelectedSku() {
        return selectedSkuId;
    }

    /**
     * Returns the loaded product whose id equals MonthlyProductIds.getSubMonth, regardless of the
     * current selection, or null if it is not loaded.
     */
    public Object getSelectedDetails() {
        if (!CollectionUtils.isEmpty(skuDetailsList)) {
            for (SkuDetails details : skuDetailsList) {
                if (MonthlyProductIds.getSubMonth().equals(details.getSku())) {
                    return details;
                }
            }
        }

        return null;
    }

    @Override
    public String getSkuName(Object item) {
        if (item instanceof SkuDetails) {
            return SkuUtils.toSkuName(((SkuDetails) item).getSku());
        }
        return "";
    }

    @Override
    public String getSelectedSkuName() {
        return getSkuName(selectedSkuDetails);
    }

    @Override
    public int getDiscountPercent(SkuDetails selected) {
        int percent = 0;
        if (selectedSkuDetails != null && selected != null) {
            double targetMicros = getDiscountRate(selected) * 1E06F;
            double origMicros = selectedSkuDetails.getOriginalPriceAmountMicros();
            if (targetMicros > 0 && origMicros > targetMicros) {
                percent = (int) ((((origMicros - targetMicros) * 1.0f) / origMicros) * 100);
            }
        }
        return percent;
    }

    @Override
    public String getPriceWithoutCurrency(SkuDetails skuDetails) {
        String price = skuDetails.getPrice();
        try {
            String priceNumber = extractPriceNumber(price);
            price = price.replace(priceNumber, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return price;
    }

    @Override
    public float getDiscountRate(Object item) {
        float discountRate = 0.0f;
        if (selectedSkuDetails != null && item != null && item instanceof SkuDetails) {
            switch (getSkuName(selectedSkuDetails)) {
                case "pro_monthly":
                    discountRate = getMonthlyDiscount((SkuDetails) item);
                    break;
                case "pro_quarter":
                    discountRate = getQuarterlyDiscount((SkuDetails) item);
                    break;
                case "pro_week":
                    discountRate = getWeeklyDiscount((SkuDetails) item);
                    break;
            }

        }
        return discountRate;
    }

    /**
     * Per-month price: quarterly items are split over 3 months and yearly items over 12. Any other
     * item gets a count of 0, which calculateMonthlyPrice turns into 0.
     */
    public final float getMonthlyDiscount(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return 0f;
        }
        int monthCount;
        if (SkuUtils.isQuarterly(skuDetails.getSku())) {
            monthCount = 3;

        } else if (SkuUtils.isYearly(skuDetails.getSku())) {
            monthCount = 12;
        } else {
            monthCount = 0;
        }
        return calculateMonthlyPrice(skuDetails, monthCount);
    }

    /**
     * Per-quarter price: only yearly items are split, over 4 quarters.
     */
    public final float getQuarterlyDiscount(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return 0f;
        }
        int monthCount;
        if (SkuUtils.isYearly(skuDetails.getSku())) {
            monthCount = 4;
        } else {
            monthCount = 0;
        }
        return calculateMonthlyPrice(skuDetails, monthCount);
    }

    /**
     * Per-week price using 4 weeks a month: monthly over 4, quarterly over 12, yearly over 48.
     * Example: 47.99 a year over 48 gives 0.99979, truncated to 0.99.
     */
    public final float getWeeklyDiscount(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return 0f;
        }
        int monthCount;
        if (SkuUtils.isMonthly(skuDetails.getSku())) {
            monthCount = 4;
        } else if (SkuUtils.isQuarterly(skuDetails.getSku())) {
            monthCount = 12;
        } else if (SkuUtils.isYearly(skuDetails.getSku())) {
            monthCount = 48;
        } else {
            monthCount = 0;
        }
        return calculateMonthlyPrice(skuDetails, monthCount);
    }

    @Override
    public String getSku2(Object item) {
        if (item instanceof SkuDetails) {
            return ((SkuDetails) item).getSku();
        }
        return null;
    }

    @Override
    public String getPrice2(Object item) {
        if (item instanceof SkuDetails) {
            return ((SkuDetails) item).getPrice();
        }
        return null;
    }

    @Override
    public String getIntroductoryPrice2(Object item) {
        if (item instanceof SkuDetails) {
            return ((SkuDetails) item).getIntroductoryPrice();
        }
        return null;
    }

    /**
     * Sets the discount base by priority of substring match in list order: week, then monthly,
     * then quarter, then lifetime. If none match, the first item is used. An empty list leaves the
     * previous value unchanged.
     */
    public void chooseDefaultSku() {
        if (CollectionUtils.isEmpty(skuDetailsList))
            return;
        // 找到第一个周订阅，如果存在则返回，否则，找下一个
        selectedSkuDetails = findSkuContaining("pro_week");
        if (selectedSkuDetails != null) {
            return;
        }
        // 找到第一个月订阅，如果存在则返回，否则，找下一个
        selectedSkuDetails = findSkuContaining("pro_monthly");
        if (selectedSkuDetails != null) {
            return;
        }
        // 找到第一个季度订阅，如果存在则返回，否则，找下一个
        selectedSkuDetails = findSkuContaining("pro_quarter");
        if (selectedSkuDetails != null) {
            return;
        }
        // 找到第一个终身订阅
        selectedSkuDetails = findSkuContaining("pro_lifetime");
        // 以上都没有找到，选择第一个
        if (selectedSkuDetails == null) {
            selectedSkuDetails = skuDetailsList.get(0);
        }
    }

    /**
     * Matches by substring, so any id containing the fragment counts. Null entries are skipped,
     * and the first match in list order is returned.
     */
    public final SkuDetails findSkuContaining(String sku) {
        if (!CollectionUtils.isEmpty(skuDetailsList)) {
            for (SkuDetails details : skuDetailsList) {
                if (details == null) continue;
                if (details.getSku().contains(sku)) {
                    return details;
                }
            }
        }
        return null;
    }


    @Override
    public int getCount() {
        return skuDetailsList.size();
    }

    @Override
    public Object getItem(int idx) {
        // Indexes at or past the end give null instead of throwing.
        if (CollectionUtils.isEmpty(skuDetailsList) || idx >= skuDetailsList.size()) return null;
        return skuDetailsList.get(idx);
    }

    public final void showLoading() {
        EffectItemAdapter view = getView();
        if (view == null) return;
        view.showLoading();
    }

    public final void hideLoading() {
        EffectItemAdapter view = getView();
        if (view == null) return;
        // The view call takes the flag false with a null second argument to hide the loading
        // state.
        view.setLoading(false, null);
    }

    public void reloadSubsHistory() {
        queryPurchaseHistorySubs();
    }

    /**
     * Starts a restore. Offline, it shows a toast and reports failure at once. Otherwise it reads
     * subscription history, tracks a failed response, and still passes the list, possibly null, on
     * to the in-app history step.
     */
    public final void queryPurchaseHistorySubs() {
        if (!NetworkUtils.isConnected(AppContext.getInstance().getContext())) {
            ToastUtils.show(AppContext.getInstance().getContext(), R.string.network_error, 0);
            EffectItemAdapter view = getView();
            if (view == null) return;
            view.onRestoreResult(false, null);
            return;
        }
        BillingManager.getInstance().queryPurchaseHistory(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(final BillingResult billingResult, final List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    VipManager.getInstance().onSubsHistoryError();
                    TrackEventUtils.track("billing_client", "query_history_subs_error",
                            BillingManager.getInstance().responseCodeToName(billingResult.getResponseCode()));
                }
                if (!CollectionUtils.isEmpty(list)) {
                    for (PurchaseHistoryRecord record : list) {
                        LogDispatcher.debug(TAG, "sub sku\uFF1A" + record.getProducts().get(0) + "  purchaseTime\uFF1A" + TimeFormat.formatDateTime(record.getPurchaseTime()));
                    }
                }
                queryPurchaseHistoryInApp(list);

            }
        });
    }

    public void reloadSkus(String action) {
        loadSkuDetails(action);
    }

    /**
     * The trial action shows only the monthly trial product in mode 2 and skips the remote config.
     * Any other action first uses the cached id list, if present, in mode 1 with the cached
     * default id. It then calls fetchSkuConfig, which rebuilds the list only when no cache was
     * used. Malformed cached JSON is caught and leaves list null, so the remote response then
     * drives the list.
     */
    public final void loadSkuDetails(String action) {
        LogDispatcher.warn("1718test", "getSkuDetails: ");
        if ("from_template_study".equals(action)) {
            List<String> list = new ArrayList<>();
            list.add(MonthlyProductIds.getMonthlyTrialProductId());
            setSkuIds(list, 2);
        } else {
            List<String> list = null;
            try {
                String spSkuCacheList = PreferenceUtils.getString("sp_subscribe_sku_cache_list", "");
                if (!TextUtils.isEmpty(spSkuCacheList)) {
                    list = new Gson().fromJson(spSkuCacheList, new TypeToken<List<String>>() {
                    }.getType());
                    if (!CollectionUtils.isEmpty(list)) {
                        showLoading();
                        selectedSkuId = PreferenceUtils.getString("sp_config_mode_default_select_id", "");
                        setSkuIds(list, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean noCache = CollectionUtils.isEmpty(list);
            fetchSkuConfig(noCache);
        }
    }

    /**
     * Hands non-empty history to VipManager. An empty or null list changes nothing.
     */
    public final void saveSubsRecords(List<PurchaseHistoryRecord> records) {
        if (CollectionUtils.isEmpty(records)) return;
        VipManager.getInstance().checkVipByHistoryRecord(records, true);
    }

    /**
     * Merges in-app history into the subscription records, by appending to the list passed in, and
     * checks VIP status on the result. With no subscription records the in-app list is checked
     * alone. With subscription records but a null in-app list, nothing is saved. Only the in-app
     * response code sets the reported result. On success the view hears onRestoreResult(true)
     * here, and again after consumePurchases finishes its inserts.
     */
    public final void queryPurchaseHistoryInApp(final List<PurchaseHistoryRecord> subsRecords) {
        BillingManager.getInstance().queryPurchaseHistory(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (CollectionUtils.isEmpty(subsRecords)) {
                    saveSubsRecords(list);
                } else {
                    if (list != null) {
                        for (PurchaseHistoryRecord record : list) {
                            LogDispatcher.debug(TAG, "inApp sku\uFF1A" + record.getProducts().get(0) + "  purchaseTime\uFF1A" + TimeFormat.formatDateTime(record.getPurchaseTime()));
                        }
                        if (!CollectionUtils.isEmpty(list)) {
                            subsRecords.addAll(list);
                        }
                        saveSubsRecords(subsRecords);
                    }
                }
                boolean query = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                if (query) {
                    consumePurchases(list);
                } else {
                    TrackEventUtils.track("billing_client", "query_history_in_app_error", BillingManager.getInstance().responseCodeToName(billingResult.getResponseCode()));

                }
                EffectItemAdapter view = getView();
                if (view == null) return;
                view.onRestoreResult(query, null);
            }
        });
    }

    /**
     * Runs the database inserts on the io scheduler and delivers the result on the main scheduler.
     * A null list does nothing. Errors are left to BaseObserver.
     */
    public final void consumePurchases(List<PurchaseHistoryRecord> inAppPurchaseHistoryRecords) {
        if (inAppPurchaseHistoryRecords == null) return;
        Observable.create((ObservableEmitter<Boolean> emitter) -> {
            emitConsumedRecords(inAppPurchaseHistoryRecords, emitter);
        }).subscribeOn(Schedulers.io()).observeOn(MainScheduler.getMainScheduler()).subscribe(new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean model) {
                EffectItemAdapter view = SubscribePresenter.this.getView();
                if (view == null) return;
                view.onRestoreResult(true, null);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Stores the first product id of each history record as an InAppProduct and then emits true
     * once. An exception from the DAO escapes through Observable.create, which routes it to
     * onError.
     */
    public static void emitConsumedRecords(List<PurchaseHistoryRecord> inAppPurchaseHistoryRecords, ObservableEmitter<Boolean> emitter) throws Exception {
        SubscribeDao dao = AppDatabase.getInstance(AppContext.getInstance().getContext()).subscribeDao();
        for (PurchaseHistoryRecord r : inAppPurchaseHistoryRecords) {
            dao.insertInApps(new InAppProduct(r.getProducts().get(0)));
        }
        emitter.onNext(true);
    }

    public String extractPriceNumber(String originalString) throws Exception {
        // 定义一个正则表达式模式，用于匹配数字金额（包括千分位表示）
        String pattern = "(\\d+\\,\\d+\\.\\d+)|(\\d+\\.\\d+)|(\\d+\\,\\d+)|(\\d+)";
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(originalString);
        // 使用正则表达式查找匹配的数字金额
        matcher.find();
        return matcher.group();
    }


}
