package app.subscribe;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.SkuDetails;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;

import java.util.List;

import app.profeature.RemoteFlags;
import app.subscribe.util.SkuUtils;
import app.ui.base2.BasePresenter;
import app.ui.base2.BaseView;

/**
 * The subscribe page's model: it owns a SubscribePresenter (the SKU list, selection, restore and
 * upgrade queries), serves the SKU rows (CheckBillingManager), and hands the presenter's results
 * on to the page (the PurchaseView bound with bindOwner).
 */
public class EffectItemAdapter extends BasePresenter<PurchaseView, SubscribePresenter> implements CheckBillingManager {
    public final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>(false);

    public EffectItemAdapter() {
        setPresenter(new SubscribePresenter());
    }

    /** Binds the page (the holder of the PurchaseView) that receives the results. */
    public EffectItemAdapter bindOwner(LiveData<? extends BaseView> owner) {
        return bindLiveData(owner);
    }

    // ---- requests from the page ----

    /** Loads the SKU list for the entry the page was opened from (e.g. "from_template_study"). */
    public void loadSkuListByType(String fromType) {
        getPresenter().reloadSkus(fromType);
    }

    /** Queries the upgrade products of the current plan. */
    public void refreshPricing() {
        getPresenter().refreshUpgradeInfo();
    }

    /** Restores purchases: reads the store's purchase history again. */
    public void refreshProducts() {
        getPresenter().reloadSubsHistory();
    }

    public MutableLiveData<SkuDetails> getSkuLiveData() {
        return getPresenter().selectedSkuLiveData;
    }

    public List<SkuDetails> getSkuList() {
        return getPresenter().getSkuDetailsListView();
    }

    public int getItemCount() {
        return getPresenter().getCount();
    }

    public void selectItem(Object item) {
        getPresenter().selectSkuDetails(item);
    }

    public String getSkuId(Object item) {
        return getPresenter().getSku2(item);
    }

    public String getPriceText(Object item) {
        return getPresenter().getPrice2(item);
    }

    /** Whether the store offers the item with a free trial period. */
    public boolean hasTrialOffer(Object item) {
        return item instanceof SkuDetails && !TextUtils.isEmpty(((SkuDetails) item).getFreeTrialPeriod());
    }

    /** The product the owned plan can be upgraded to, or null. */
    public SkuDetails findUpgradeSku(PurchaseRecord current) {
        return getPresenter().findMatchingSkuDetails(current);
    }

    /** The upgrade offer shown to an old user (the first-month monthly plan), or null. */
    public Object findUpgradeSkuItem() {
        return getPresenter().getSelectedDetails();
    }

    // ---- results from the presenter, handed on to the page ----

    public void onVipUser() {
        PurchaseView view = getLiveDataValue();
        if (view != null) {
            view.onPurchaseDone();
        }
    }

    public void onUpgradeInfoResult(boolean failed, String code) {
        PurchaseView view = getLiveDataValue();
        if (view != null) {
            view.showPayResult(failed, code);
        }
    }

    public void onBillingError(int code, String message) {
        PurchaseView view = getLiveDataValue();
        if (view != null) {
            view.showPurchaseError(code, message);
        }
    }

    public void onRestoreResult(boolean success, String info) {
        PurchaseView view = getLiveDataValue();
        if (view != null) {
            view.showRestoreResult(success, info);
        }
    }

    public void showLoading() {
        loadingLiveData.setValue(true);
    }

    public void setLoading(boolean loading, String message) {
        loadingLiveData.setValue(loading);
        PurchaseView view = getLiveDataValue();
        if (!loading && view != null) {
            view.dismissLoading();
            // The page leaves its spinner and shows the state the load ended in (refreshState).
            view.showPayResult(false, message);
        }
    }

    // ---- CheckBillingManager: what a SKU row reads ----

    @Override
    public Object getItem(int position) {
        return getPresenter().getItem(position);
    }

    @Override
    public String getSku(Object item) {
        return getPresenter().getSku2(item);
    }

    @Override
    public int getDiscountPercent(SkuDetails item) {
        return getPresenter().getDiscountPercent(item);
    }

    /** The SKU the configuration selects by default, badged as popular. */
    @Override
    public String getPopularSku() {
        return getPresenter().getSelectedSku();
    }

    @Override
    public String getSubType(Object item) {
        return SkuUtils.getProductType(getSku(item));
    }

    /** Set by the subscribe-page UI test (pro_subscribepage_ui). */
    @Override
    public int getPriceUnitType() {
        return (int) RemoteFlags.getProSubscribePageUi();
    }

    /**
     * The price per month (or per week) of a longer plan, truncated to cents: a yearly plan is
     * 12 months or 52 weeks, a monthly plan 4 weeks.
     */
    @Override
    public float getUnitPrice(Object item) {
        if (!(item instanceof SkuDetails)) {
            return 0f;
        }
        SkuDetails details = (SkuDetails) item;
        boolean yearly = SkuUtils.isYearly(details.getSku());
        int units = SkuUtils.isWeeklyUnit(getPriceUnitType()) ? (yearly ? 52 : 4) : (yearly ? 12 : 1);
        return getPresenter().calculateMonthlyPrice(details, units);
    }

    @Override
    public String getCurrencySymbol(SkuDetails item) {
        return item == null ? "" : SkuUtils.removePrice(item.getPrice()).trim();
    }

    @Override
    public String getPrice(Object item) {
        return getPresenter().getPrice2(item);
    }

    @Override
    public String getIntroductoryPrice(Object item) {
        return getPresenter().getIntroductoryPrice2(item);
    }

    @Override
    public LiveData<?> getSelectedLiveData() {
        return getPresenter().getSelectedLiveData();
    }
}
