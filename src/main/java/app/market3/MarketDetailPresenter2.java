/*
 * Backs a market detail screen: reload records the request, clears earlier results and starts
 * loads through the MarketDetailPresenter model, whose callbacks onDetailLoaded and
 * onPackageLoaded set the two loaded flags that checkLoadComplete waits on before updating the
 * view. Once loaded, the entry bean answers the getters and preview lookups, and the cloud package
 * supplies the item list. useMaterial checks permissions and loaded data, sends tracking events,
 * publishes a selection to MarketManager, then either posts it on the event bus or passes it to
 * handleUse, which opens the add-resource screen directly or goes through a reward-ad tip dialog
 * and MaterialAdListener.
 */
package app.market3;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketDetailPreviewsBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ads.DefaultAdListener;
import app.ui.base2.BasePresenter;
import app.check.EditionChecker;
import app.ad.dialog.RewardInterstitialAdTipDialog;
import app.core.PermissionUtils;
import app.market7.MarketManager;
import market.MarketSelectionInfo;
import app.user.ResourceStateManager2;

/**
 * Serves as a PackageItemSource over the package items and previews, and as the DetailListener
 * that receives both load results.
 */
public final class MarketDetailPresenter2 extends BasePresenter<MarketDetailView,MarketDetailPresenter> implements PackageItemSource, MarketDetailJob.DetailListener {

    public MarketCommonBean marketBean;
    public MarkCloudPackageBean cloudPackage;
    public String packageId = null;
    public String categoryId = null;
    /**
     * marketLoaded and cloudLoaded are reset by reload, and both must be true before
     * checkLoadComplete updates the view.
     */
    public boolean marketLoaded;
    public boolean cloudLoaded;
    /**
     * Type code of the entry; with 4 no package is loaded or required, and getTypeName maps the
     * codes to tracking names.
     */
    public int type;
    public boolean fromLocal;
    public String resourceKey;
    /**
     * Created lazily in showAd and reused by later showAd calls until clearDialogs or a direct use
     * sets it back to null.
     */
    public DefaultAdListener adListener;
    /**
     * Tip dialog shown by handleUse before a reward ad; clearDialogs releases it and sets it to
     * null.
     */
    public RewardInterstitialAdTipDialog loadingDialog;
    /**
     * Both storage permissions are checked by lacksPermissions and requested through the view when
     * any is denied.
     */
    public String[] permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public final MarketDetailPresenter model;

    /**
     * Creates its own model and registers it with the base class through setPresenter before any
     * load can run.
     */
    public MarketDetailPresenter2() {
        this.model = new MarketDetailPresenter();
        setPresenter(model);
    }

    @Override
    public int getItemCount() {
        // Zero when no package has loaded or it has no item list, so callers can size lists before
        // onPackageLoaded.
        return cloudPackage == null || cloudPackage.items == null ? 0 : cloudPackage.items.size();
    }

    @Override
    public MarkCloudPackageBean.MarkCloudPackageItemBean getItem(int position) {
        // Only positions at or above the size become null here; a negative position goes on to
        // List.get.
        return cloudPackage == null || cloudPackage.items == null || cloudPackage.items.size() <= position ? null : cloudPackage.items.get(position);
    }

    public String getDesc() {
        return marketBean == null ? null : marketBean.getDesc();
    }

    public String getOnlyKey2() {
        // Returns the literal text "null" rather than a null reference when no entry is loaded,
        // unlike getDesc.
        return marketBean == null ? "null" : marketBean.getOnlyKey();
    }

    public boolean isProMaterial() {
        // Delegates to ResourceStateManager2 with the entry's only key (null when no entry is
        // loaded), the entry itself and the type.
        return ResourceStateManager2.getInstance().isLimitedFreeResource(marketBean == null ? null : marketBean.getOnlyKey(), marketBean, type);
    }

    public boolean isFree() {
        return marketBean != null && marketBean.isFree();
    }

    public int getRemainingFreeTime() {
        return marketBean == null ? 0 : marketBean.getRemainingTimeForFree();
    }

    public String getPicture() {
        return marketBean == null ? null : marketBean.getPicture();
    }

    public String getName2() {
        return marketBean == null ? "" : marketBean.getName();
    }

    @Override
    public int getSelectedPosition() {
        // Returns the number of previews, which getItemData uses as its bound; 0 when no entry is
        // loaded.
        return marketBean == null ? 0 : marketBean.getPreviews().size();
    }

    @Override
    public String getItemTitle(Object item) {
        return item instanceof MarketDetailPreviewsBean ? ((MarketDetailPreviewsBean) item).getUrl() : null;
    }

    @Override
    public Object getItemData(int position) {
        // Example: with three previews, positions 0 to 2 return a preview, while 3 or -1 return
        // null.
        int count = getSelectedPosition();
        if (count <= 0) {
            return null;
        }
        if (position >= count || position < 0) {
            return null;
        }
        return marketBean.getPreviews().get(position);
    }

    public String getPreviewUrl2(Object item) {
        return item instanceof MarketDetailPreviewsBean ? ((MarketDetailPreviewsBean) item).getPreviewUrl() : null;
    }

    /**
     * Returns true when PermissionUtils reports none of the two storage permissions denied;
     * useMaterial goes on only on true.
     */
    public final boolean lacksPermissions(Activity activity) {
        return PermissionUtils.getDeniedPermissions(activity, permissions).length < 1;
    }

    /**
     * Does nothing without a bound view. Otherwise it records the request and clears earlier
     * results and both flags before starting loads, so data from an earlier key never counts
     * toward completion.
     */
    public void reload(int type, String key, String packageId, String categoryId,boolean fromLocal) {
        MarketDetailView view = getLiveDataValue();
        if (view == null) {
            return;
        }
        view.showProgress(true);
        this.packageId = packageId;
        this.type = type;
        this.fromLocal = fromLocal;
        this.resourceKey = key;
        this.categoryId = categoryId;
        this.marketBean = null;
        this.cloudPackage = null;
        marketLoaded = false;
        cloudLoaded = false;
        // The detail load always starts; the package load starts here only when a package id was
        // given, otherwise onDetailLoaded may start it with the entry's own package id.
        model.loadDetail(key, this);
        if (!TextUtils.isEmpty(this.packageId)) {
            model.loadPackageDetail(type, packageId, this);
        }
    }

    // The detail dialogs bind their view LiveData and read these values under the following names.
    public MarketDetailPresenter2 attachView(androidx.lifecycle.LiveData<? extends app.ui.base2.BaseView> view) {
        // Binds the view LiveData so getLiveDataValue can return it, and returns this so binding
        // can be chained.
        bindLiveData(view);
        return this;
    }

    public MarketDetailPresenter2 bindLifecycle(androidx.lifecycle.LiveData<? extends app.ui.base2.BaseView> view) {
        return attachView(view);
    }

    public MarketDetailPresenter2 attachOwner(androidx.lifecycle.LiveData<? extends app.ui.base2.BaseView> view) {
        return attachView(view);
    }

    /**
     * clearFreeTime and onFreeTimeEnd both route to clearLimitedFreeTime.
     */
    public void clearFreeTime() {
        clearLimitedFreeTime();
    }

    public void onFreeTimeEnd() {
        clearLimitedFreeTime();
    }

    public int getFreeTime() {
        return getRemainingFreeTime();
    }

    public boolean isLimitedFree() {
        return marketBean != null && marketBean.isLimitedFree();
    }

    public int getItemDataCount() {
        return getItemCount();
    }

    public int getDataSize() {
        return getItemCount();
    }

    /** The number of items of the pack, as the filter pack dialog shows it. */
    public String getCountText() {
        return String.valueOf(getItemCount());
    }

    public String getOnlyKey() {
        return getOnlyKey2();
    }

    public String getPackName() {
        return getName2();
    }

    public void clearLimitedFreeTime() {
        if (marketBean == null) {
            return;
        }
        // Writes -1 as the limited-free time; with no entry loaded nothing changes.
        marketBean.setLimitedFreeTime(-1);
    }

    public void useMaterialNoIndex(FragmentActivity activity,boolean isFeature,String source) {
        // An index of -1 makes useMaterial skip both the item name and the item key lookups.
        useMaterial(activity,isFeature, -1,source);
    }

    /**
     * Runs only with an activity and a bound view. The steps go in order: permissions, then loaded
     * data, then tracking, then the selection is built and published before it is posted or used.
     */
    public void useMaterial(FragmentActivity activity,boolean isFeature, int index,String source) {
        MarketDetailView view = getLiveDataValue();
        if(activity == null || view == null){
            return;
        }

        // When a permission is denied, the view is asked to request them and this call ends; use
        // has to be triggered again afterwards.
        if (!lacksPermissions(activity)) {
            view.requestPermissions2(permissions);
            return;
        }

        // Missing data starts a fresh reload of the same request instead of use; type 4 needs only
        // the entry.
        if (marketBean == null || (cloudPackage == null && type != 4)) {
            reload(type, resourceKey, packageId, categoryId, fromLocal);
            return;
        }
        TrackEventUtils.trackEvent("Store_Data","resource_use",getTypeName());

        LiteTrackManager.getInstance().trackUse("material_detail_use");
        final TrackMaterialBean bean = new TrackMaterialBean();
        bean.material_unique_id = marketBean.getOnlyKey();
        // Entries opened from local storage are tracked with type code -1 instead of the entry's
        // own type.
        bean.material_type = TrackMaterialBean.getTypeName(fromLocal ? -1 : marketBean.getType());
        if(marketBean.getName() != null) {
            bean.material_name = marketBean.getName();
        }
        TrackEventUtils.trackEvent("material", "material_detail_use", JsonUtils.toJson(bean));
        JSONObject object = new JSONObject();
        JSONObject object1 = new JSONObject();
        try {
            // is_pro_material is the string "1" or "0" here but a boolean in the pack event below;
            // both are the negation of isAccessible.
            object.put("is_pro_material", ResourceStateManager2.getInstance().isAccessible(null, bean.material_unique_id,type) ? "0" : "1");
            object.put("material_element_loc",bean.material_element_loc);
            object.put("element_unique_id",bean.element_unique_id);
            object.put("material_unique_id",bean.material_unique_id);
            object.put("material_name",bean.material_name);
            object.put("material_type",bean.material_type);
            TrackEventUtils.trackJsonEvent("material_detail_use", object);

            object1.put("pack_id",bean.material_unique_id);
            object1.put("pack_name",bean.material_name);
            object1.put("pack_type",bean.material_type);
            object1.put("is_pro_material",!ResourceStateManager2.getInstance().isAccessible(null, bean.material_unique_id,type));
            // res_num falls back to 0 when no package is loaded, as with type 4.
            object1.put("res_num",cloudPackage != null ? cloudPackage.count : 0);
            object1.put("status","use");
            TrackEventUtils.trackJsonEvent("materials_pack_interaction", object1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final MarketSelectedBean selected = new MarketSelectedBean(marketBean.getOnlyKey());
        selected.setCategoryId(categoryId);
        selected.setTypeMenu(type);
        // The id and pack id are set only when a package is loaded, so type 4 selections carry
        // null for both.
        selected.setId(cloudPackage == null ? null : marketBean.getId());
        selected.setPackId(cloudPackage == null ? null : marketBean.getPackageId());

        // Example: with index 2 and three previews, the item name is the third preview's title;
        // the item key also needs a package with at least three items.
        if(index>=0&&index<marketBean.getPreviews().size()){
            selected.setItemName(marketBean.getPreviews().get(index).getTitle());
        }
        if(index>=0&&cloudPackage!=null&&index<cloudPackage.items.size()){
            selected.setItemOnlyKey(cloudPackage.items.get(index).itemOnlyKey);
        }

        // Its methods read marketBean, cloudPackage and type from the presenter each time they are
        // called, not when the object is built, so a later reload changes what they return.
        MarketSelectionInfo selectionInfo = new MarketSelectionInfo() {
            @Override
            public String getId() {
                return selected.getId();
            }

            @Override
            public void setOnlyKey(String onlyKey) {
                //to do nothing
            }

            @Override
            public String getCategoryId() {
                return selected.getCategoryId();
            }

            @Override
            public String getOnlyKey() {
                return marketBean.getOnlyKey();
            }

            @Override
            public String getItemName() {
                return selected.getItemName();
            }

            @Override
            public String getName() {
                return marketBean.getName();
            }

            @Override
            public String getMarketJson() {
                return JsonUtils.toJson(marketBean);
            }

            @Override
            public String getCoverUrl() {
                // The cover is the first package item's image, or null when there is no package or
                // it has no items.
                return cloudPackage == null || CollectionUtils.isEmpty(cloudPackage.items)
                        ? null
                        : cloudPackage.items.get(0).getImageUrl();
            }

            @Override
            public String getItemOnlyKey() {
                return selected.getItemOnlyKey();
            }

            @Override
            public String getPackId() {
                return selected.getPackId();
            }

            @Override
            public int getType() {
                return type;
            }
        };

        // Both MarketManager calls happen before the selection is posted or handled.
        MarketManager.getInstance().setSelectionInfo(selectionInfo);
        MarketManager.getInstance().setSelected(type,selected);

        // Feature mode hands the selection back on the market_detail_back event instead of
        // starting the add-resource flow.
        if(isFeature){
            LiveEventBus.get("market_detail_back").post(selected);
        } else {
            handleUse(view, activity,selected);
        }
    }

    /**
     * Maps the type code to a tracking label; any code not listed, such as 3, gives "other".
     */
    public final String getTypeName(){
        String text;
        switch (type) {
            case 1:
                text = "filter";
                break;
            case 2:
                text = "sticker";
                break;
            case 15:
                text = "font";
                break;
            case 6:
                text = "effect";
                break;
            case 4:
                text = "function";
                break;
            case 5:
                text = "transition";
                break;
            default:
                text = "other";
                break;
        }
        return text;
    }

    @Override
    public void onDetailLoaded(boolean fromLocal, MarketCommonBean marketBean) {
        marketLoaded = true;
        this.marketBean = marketBean;
        if (type == 4) {
            cloudLoaded = true;
        }
        if (TextUtils.isEmpty(packageId) && marketBean != null && type != 4) {
            packageId = marketBean.getPackageId();
            model.loadPackageDetail(type, packageId, this);
        } else if (TextUtils.isEmpty(packageId) && type != 4) {
            cloudLoaded = true;
        }
        checkLoadComplete();
    }

    @Override
    public void onPackageLoaded(boolean fromLocal, MarkCloudPackageBean cloudPackage) {
        cloudLoaded = true;
        this.cloudPackage = cloudPackage;
        checkLoadComplete();
    }

    /**
     * Called after each load callback; does nothing while no view is bound.
     */
    public final void checkLoadComplete() {
        MarketDetailView view = getLiveDataValue();
        if (view == null) {
            return;
        }
        // The progress indicator is hidden only when both loads have reported. Content counts as
        // successful only if the entry is non-null and, except for type 4, the package is too.
        if (cloudLoaded && marketLoaded) {
            view.showProgress(false);
            // Example: type 2 with the entry loaded and a null package gives showContent(false);
            // type 4 with the entry gives true.
            view.showContent(marketBean != null && (cloudPackage != null || type == 4));
        }
    }

    /**
     * Reuses an existing listener, so a repeated watch request keeps the activity, bean and view
     * captured the first time until clearDialogs runs.
     */
    public final void showAd(MarketDetailView view, FragmentActivity activity,MarketSelectedBean bean) {
        if (adListener == null) {
            adListener = new MaterialAdListener(this,activity,bean,view);
        }
        AdManager.getInstance().showRewardAd(adListener);
    }

    public final void handleUse(MarketDetailView view, FragmentActivity activity,MarketSelectedBean bean) {
        // The full edition, or reward ads being disabled, skips the ad, opens the add-resource
        // screen with both flags false and closes the view.
        if (EditionChecker.isFullEdition() || !AdManager.getInstance().isRewardAdEnabled()) {
            AddResourceActivity.start(activity, bean, false,false);
            adListener = null;
            view.close();
            return;
        }
        // The tip dialog and ad listener of an earlier use (one whose reward tip left this view open)
        // are dropped, so both capture this call's view, activity and bean.
        clearDialogs();
        if (loadingDialog == null) {
            loadingDialog = new RewardInterstitialAdTipDialog(activity);
            // Watching goes through showAd; cancelling opens the add-resource screen without the
            // ad and closes the view.
            loadingDialog.setListener(new RewardInterstitialAdTipDialog.RewardInterstitialListener() {
                @Override
                public void onWatchAd() {
                    showAd(view,activity,bean);
                }

                @Override
                public void onCancel() {
                    AddResourceActivity.start(activity, bean,false, false);
                    adListener = null;
                    view.close();
                }
            });
        }
        loadingDialog.setSource("click_material_detail_use");
        // The reward ad starts preloading before the tip dialog is shown.
        AdManager.getInstance().preloadRewardAd();
        loadingDialog.show();
    }

    /**
     * Called by MaterialAdListener on each outcome that closes the view, and by handleUse before
     * showing a new tip dialog; the dialog is released before its reference is dropped.
     */
    public final void clearDialogs() {
        adListener = null;
        if (loadingDialog != null) {
            loadingDialog.release();
            loadingDialog = null;
        }
    }
}
