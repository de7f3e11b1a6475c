/*
 * Shows a dialog listing the premium features a project uses, with actions to close, to remove
 * those features or to buy. On view creation it fills the list, reports tracking events and picks
 * which product to offer. A SkuDetails already cached in ProFeatureManager is bound at once.
 * Otherwise, when free-trial purchase is enabled, the product config is fetched from the server
 * and the matching products are queried from the billing library, then cached and bound into the
 * price texts. The dialog registers as a billing listener in onCreate and unregisters in
 * onDismiss, and completed purchases are consumed.
 */
package app.profeature;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base2.BaseDialogFragment;
import app.log.LogDispatcher;
import app.subscribe.util.SkuUtils;
import app.subscribe.SubscribeDialog;
import app.billing4.BillingManager;
import app.sticker3.ResourceUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soldaza.R;
import com.soldaza.phone.business.api.MarkCloudCallback;
import com.soldaza.phone.business.api.MarkCloudCallbackWrapper;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.ui.subscribe.bean.SkuBean;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ProFeatureDialog extends BaseDialogFragment implements View.OnClickListener, BillingManager.PurchaseListener, ConsumeResponseListener {

    public ImageView closeButton;
    public RecyclerView featureList;
    public LinearLayout goProButton;
    public String tag = "ProFeatureDialog";
    public FeatureAdapter adapter;
    public TextView topInfoText;
    public TextView bottomInfoText;
    public TextView mostPopularText;
    public List<ProFeatureInfo> features;
    public Group adsGroup;
    public Group originGroup;
    /**
     * Comma-separated feature type names built once in onViewCreated and reused in the tracking
     * events of the click handlers.
     */
    public String featureKeys;

    /**
     * With this constructor, features and adapter stay null, so the list shows no rows and
     * buildFeatureKeys returns an empty string.
     */
    public ProFeatureDialog() {
    }

    public ProFeatureDialog(Context context,List<ProFeatureInfo> features) {
        this.features = features;
        adapter = new FeatureAdapter(context, features);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with removeListener in onDismiss, so purchase callbacks
        // reach this dialog only while it is shown.
        BillingManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is used before the layout is inflated, so the window animation and transparent
        // background are in place when the dialog first appears.
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return inflater.inflate(R.layout.dialog_pro_feature_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.iv_close);
        featureList = view.findViewById(R.id.rv);
        goProButton = view.findViewById(R.id.ll_go_pro);
        topInfoText = view.findViewById(R.id.tv_pro_top_info);
        bottomInfoText = view.findViewById(R.id.tv_pro_bottom_info);
        mostPopularText = view.findViewById(R.id.tv_most_popular);

        featureList.setLayoutManager(new LinearLayoutManager(getContext()));
        featureList.setAdapter(adapter);

        closeButton.setOnClickListener(this);
        goProButton.setOnClickListener(this);
        view.findViewById(R.id.view_pro_feature_remove_layout).setOnClickListener(this);
        // Binds a cached product at once, or starts the server and billing lookups, which fill the
        // price texts later through bindSkuDetails.
        refreshSkuDetails();
        // When the new-export flag is off, the remove action shows an extra hint and a different
        // button label, and showExportConfirm goes straight to export instead of asking for
        // confirmation.
        if (!RemoteFlags.updateNewExportFlag()){
            View removeText = view.findViewById(R.id.tv_pro_feature_remove_tips);
            removeText.setVisibility(View.VISIBLE);
            TextView buttonText = view.findViewById(R.id.bt_remove);
            buttonText.setText(R.string.pro_feature_remove_2);
        }

        // The one-second delay runs exposeTrialPopup after the dialog settles; that method checks
        // the activity again because the dialog may be gone by then.
        closeButton.postDelayed(() -> exposeTrialPopup(),1000);
        featureKeys = buildFeatureKeys();
        TrackEventUtils.reportEvent("paid_preview_show","","");
        TrackEventUtils.reportEvent("paid_preview_show_function","function",featureKeys);
        adsGroup = view.findViewById(R.id.group_ads);
        // With ads enabled, the ad group replaces the original group and the top text and button
        // are restyled. originGroup is only looked up in this branch, so it stays null otherwise.
        if (AdManager.getInstance().isAdEnabled()){
            adsGroup.setVisibility(View.VISIBLE);
            originGroup = view.findViewById(R.id.group_origin);
            originGroup.setVisibility(View.GONE);
            topInfoText.setText(R.string.subscribe);
            topInfoText.setTextColor(ContextCompat.getColor(getContext(),R.color.public_color_brand));
            goProButton.setBackgroundResource(R.drawable.bg_subscribe);
        }
    }

    private void exposeTrialPopup() {
        // Skips the exposure event when the view was never set up or the host activity is missing
        // or finishing.
        if (closeButton !=null && getActivity() != null && !getActivity().isFinishing()){
            TrackEventUtils.trackEvent("expose_data", "expose_trial_popup", "");

        }
    }

    @Override
    public void onPurchasesCompleted(List<Purchase> purchases, int skuVersion) {
        LogDispatcher.info(tag,"onPaySuccess: "+purchases);
        acknowledgePurchases(purchases);
    }

    /**
     * Picks the sku id list of the bean whose order equals the remote test value. It returns null
     * when that value is zero or negative or no bean matches; for example, a test value of 2 with
     * bean orders 3, 2 and 1 returns the second bean's ids.
     */
    public final List<String> matchOrderSkuIds(ArrayList<SkuBean> skuBeans) {
        List<String> mSkuIds = null;
        long orderId = RemoteFlags.getProSkuTest();
        LogDispatcher.debug(tag, "checkAbTest orderId=" + orderId);
        if (orderId > 0) {
            for (SkuBean itemBean : skuBeans) {
                if (itemBean != null) {
                    if (orderId == itemBean.getOrder()) {
                        mSkuIds = itemBean.getSku_ids();
                        break;
                    }
                }
            }
        }
        return mSkuIds;
    }
    
    /**
     * Emits each feature type name once, with a trailing comma. For example, types 1, 2 and 1 give
     * 0&1=0, so "sticker," is appended and featureType becomes 1; then 1&2=0, so "filter," is
     * appended and featureType becomes 3; then 3&1=1, so the entry is skipped. The result is
     * "sticker,filter,".
     */
    public final String buildFeatureKeys(){
        if (CollectionUtils.isEmpty(features)) {
            return "";
        }
        StringBuilder featureKeyBuilder = new StringBuilder();
        int featureType = 0;
        for (ProFeatureInfo info : features){
            if (info.getFeatureKey() != null) {
                info.getFeatureKey();
            }
            // A type whose bits are all already collected is skipped, so a combined value such as
            // 3 after types 1 and 2 adds nothing.
            if ((featureType & info.getFeatureType()) == info.getFeatureType()) {
                continue;
            }
            featureKeyBuilder.append(getFeatureKey(info.getFeatureType()));
            featureKeyBuilder.append(",");
            featureType |= info.getFeatureType();
        }
        return featureKeyBuilder.toString();
    }

    /**
     * Maps single-bit feature type values to names. Any other value, including combinations of
     * bits, returns null.
     */
    public final String getFeatureKey(int value) {

        switch (value) {
            case 1:
                return "sticker";
            case 2:
                return "filter";
            case 4:
                return "function";
            case 8:
                return "effect";
            case 16:
                return "subtitle";
            case 32:
                return "music";
            case 64:
                return "transition";
            case 128:
                return "mosaic";
            case 256:
                return "pip_blending";
            case 2048:
                return "progress_image";
        }

        return null;
    }

    /**
     * Checks run in this order and the first match wins. An empty sku, or one that matches none of
     * the checks, yields an empty label.
     */
    public final String getUnitLabel(String sku) {
        if (!TextUtils.isEmpty(sku)) {
            if (SkuUtils.isMonthly(sku)) {
                return ResourceUtils.getString(R.string.unit_month);
            } else if (SkuUtils.isYearly(sku)) {
                return ResourceUtils.getString(R.string.unit_year);
            } else if (SkuUtils.isWeekly(sku)) {
                return ResourceUtils.getString(R.string.unit_week);
            } else if (SkuUtils.isQuarterly(sku)) {
                return ResourceUtils.getString(R.string.unit_quarter);
            } else if (SkuUtils.isOneTime(sku)) {
                return ResourceUtils.getString(R.string.market_subs_onetime);
            }
        }

        return "";
    }

    /**
     * Only monthly and yearly skus get a follow-up price text; every other sku gets an empty
     * string.
     */
    public final String getThenPriceText(String sku, String price) {
        if (!TextUtils.isEmpty(sku)) {
            if (SkuUtils.isMonthly(sku)) {
                return ResourceUtils.getFormattedString(R.string.pro_then_price, price);
            } else if (SkuUtils.isYearly(sku)) {
                return ResourceUtils.getFormattedString(R.string.pro_then_price_year, price);
            }
        }

        return "";
    }

    /**
     * Builds two comma-joined lists for the subscribe screen. Resource keys keep one slot per
     * feature, with an empty slot for a null key: keys "a", null and "b" give "a,,b". Type names
     * are deduplicated by bits as in buildFeatureKeys, and the last comma of each builder is then
     * removed.
     */
    public final void showSubscribeDialog(String eventType) {
        if (CollectionUtils.isEmpty(features)) {
            return;
        }

        SubJumpBean bean = new SubJumpBean();
        StringBuilder resourceOnlyKeyBuilder = new StringBuilder();
        StringBuilder typeNameBuilder = new StringBuilder();
        int featureType = 0;

        for (ProFeatureInfo info : features) {
            if (info.getFeatureKey() == null) {
                resourceOnlyKeyBuilder.append(",");
            } else {
                String resourceOnlyKey = info.getFeatureKey();
                resourceOnlyKeyBuilder.append(resourceOnlyKey);
                resourceOnlyKeyBuilder.append(",");
            }

            if ((featureType & info.getFeatureType()) == info.getFeatureType()) {
                continue;
            }

            String typeName = getFeatureKey(info.getFeatureType());
            typeNameBuilder.append(typeName);
            typeNameBuilder.append(",");
            featureType |= info.getFeatureType();
        }

        // The loop always ends each entry with a comma, so removing the last character leaves a
        // separator only between entries.
        StringBuilder resourceOnlyKey = resourceOnlyKeyBuilder.deleteCharAt(resourceOnlyKeyBuilder.length() - 1);
        StringBuilder typeName = typeNameBuilder.deleteCharAt(typeNameBuilder.length() - 1);

        bean.setTrackEventType(eventType);
        bean.setResourceOnlyKey(resourceOnlyKey.toString());
        bean.setResourceTypeName(typeName.toString());
        SubscribeDialog.newInstance(bean).show(getParentFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            TrackEventUtils.trackEvent("pro_trial_data", "ptr_button", "close");
            dismiss();
        } else if (id == R.id.view_pro_feature_remove_layout) {
            TrackEventUtils.reportEvent("paid_preview_free_save","","");
            TrackEventUtils.reportEvent("paid_preview_free_function","function",featureKeys);
            showExportConfirm();
        } else if (id == R.id.ll_go_pro) {

            // A product cached by the lookups starts the billing flow directly. Without one, the
            // full subscribe dialog opens instead. The tracking events below fire in both cases.
            SkuDetails skuDetails = ProFeatureManager.getInstance().getSkuDetails();
            if (skuDetails != null) {
                BillingManager.getInstance().launchBillingFlow2(skuDetails, getActivity());
            } else {
                showSubscribeDialog(SubJumpBean.TrackEventType.PROJECT_EXPORT_RIGHTUP_POPUP);
            }
            TrackEventUtils.reportEvent("paid_preview_paid_save","","");
            TrackEventUtils.reportEvent("paid_preview_paid_function","function",featureKeys);
            TrackEventUtils.trackDataEvent("Export_Data", "project_export_rightup_popup", "go_pro");
            TrackEventUtils.trackEvent("pro_trial_data", "ptr_button", "go_pro");
        }
    }

    public final void loadSkuConfig() {
        NewMarketCallFactory.getInstance().getSkuConfig().enqueue(new MarkCloudCallbackWrapper<>(new MarkCloudCallback<ArrayList<SkuBean>>() {
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onResponse(ArrayList<SkuBean> data) {
                // When the filtered config is empty, the default sku ids are queried, and the
                // first monthly id, or else the first id, becomes the source tag that
                // querySkuDetails tries to match.
                ArrayList<SkuBean> skuBeans = SkuUtils.filterSkuBeans(data);

                if (CollectionUtils.isEmpty(skuBeans)) {
                    List<String> skuIds = SkuUtils.getDefaultSkuIds();

                    String skuId = skuIds.get(0);
                    for (String temp : skuIds) {
                        if (SkuUtils.isMonthly(temp)) {
                            skuId = temp;
                            break;
                        }
                    }
                    ProFeatureManager.getInstance().setSourceTag(skuId);
                    querySkuDetails(skuIds);
                    return;
                }

                // Sorts by order, highest first. For example, orders 1, 3 and 2 become 3, 2 and 1,
                // so index 0 is the highest-order bean, which supplies the fallback ids and the
                // selected sku.
                skuBeans.sort((o1, o2) -> Integer.compare(o2.getOrder(), o1.getOrder()));

                LogDispatcher.debug(tag, "data --->" + JsonUtils.toJson(skuBeans));
                List<String> mOrderSkuIds = matchOrderSkuIds(skuBeans);

                // A bean found by the remote test order takes priority; otherwise the ids of the
                // highest-order bean are used.
                if (CollectionUtils.isEmpty(mOrderSkuIds)) {
                    mOrderSkuIds = skuBeans.get(0).getSku_ids();
                }
                String skuId = skuBeans.get(0).getSku_id_selected();
                ProFeatureManager.getInstance().setSourceTag(skuId);
                if (!CollectionUtils.isEmpty(mOrderSkuIds)) {
                    querySkuDetails(mOrderSkuIds);
                }
            }
        }));
    }

    /**
     * Collects in-app details first and queries subscriptions only inside that callback, so both
     * results are in skuDetailsList before any match is made. The product whose sku equals the
     * source tag is cached and bound; if none matches, the first entry is used.
     */
    public final void querySkuDetails(List<String> skuIds) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        BillingManager.getInstance().queryInAppSkuDetails(skuIds, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList2) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !CollectionUtils.isEmpty(skuDetailsList2)) {
                    skuDetailsList.addAll(skuDetailsList2);
                }

                // The subscription query result decides the outcome. An in-app result alone,
                // without subscription details, goes to the error branch.
                BillingManager.getInstance().querySubsSkuDetails(skuIds, (billingResult1, skuDetailsList3) -> {
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && !CollectionUtils.isEmpty(skuDetailsList3)) {
                        skuDetailsList.addAll(skuDetailsList3);
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            SkuDetails details = skuDetailsList.get(i);
                            String sku = details.getSku();
                            String sourceTag = ProFeatureManager.getInstance().getSourceTag();
                            if (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(sourceTag) && sku.equals(sourceTag)) {
                                ProFeatureManager.getInstance().setSkuDetails(details);
                                bindSkuDetails(details);
                                return;
                            }
                        }
                        // Reached only when skuDetailsList3 was non-empty, so index 0 exists.
                        ProFeatureManager.getInstance().setSkuDetails(skuDetailsList.get(0));
                        bindSkuDetails(skuDetailsList.get(0));
                    } else {
                        // With nothing cached, and free-trial purchase enabled, this calls
                        // loadSkuConfig again; otherwise it binds null, which bindSkuDetails
                        // ignores.
                        refreshSkuDetails();
                        LogDispatcher.debug(tag, "getSubs error = " + billingResult1.getResponseCode());
                    }
                });
            }
        });
    }

    public final void bindSkuDetails(SkuDetails skuDetails) {
        // The lookups finish asynchronously, so the dialog's view may already be gone; returning
        // here avoids touching detached text views.
        if (skuDetails == null || getView() == null) {
            return;
        }

        String price = skuDetails.getPrice();
        String sku = skuDetails.getSku();

        mostPopularText.setVisibility(View.VISIBLE);
        // The default text is price, slash and unit, such as a monthly price followed by the month
        // label. The free-trial branch below replaces it.
        topInfoText.setText(price + "/" + getUnitLabel(sku));

        // The trial texts are shown only for a trial sku the user has not bought yet. Otherwise
        // the bottom line is hidden.
        boolean isPay = SkuUtils.hasFreeTrial(sku) && !BillingManager.getInstance().isPurchased(sku);
        if (isPay) {
            bottomInfoText.setVisibility(View.VISIBLE);
            if (SkuUtils.isMonthly(sku)) {
                topInfoText.setText(ResourceUtils.getString(R.string.unit_month) + ": " + ResourceUtils.getString(R.string.feature_3day_free_trial));
            } else if (SkuUtils.isYearly(sku)) {
                topInfoText.setText(ResourceUtils.getString(R.string.unit_year) + ": " + ResourceUtils.getString(R.string.feature_3day_free_trial));
            } else {
                topInfoText.setText(ResourceUtils.getString(R.string.feature_3day_free_trial));
            }
            // For skus other than monthly or yearly, getThenPriceText returns an empty string, so
            // the bottom line shows empty.
            bottomInfoText.setText(getThenPriceText(sku, price));
        } else {
            bottomInfoText.setVisibility(View.GONE);
        }
    }

    public final void refreshSkuDetails() {
        SkuDetails skuDetails = ProFeatureManager.getInstance().getSkuDetails();
        // The server and billing lookups run only when free-trial purchase is enabled and nothing
        // is cached yet. In every other case the cached value, possibly null, is bound.
        if (RemoteFlags.isFreeTrialPurchase() && skuDetails == null) {
            loadSkuConfig();
        } else {
            bindSkuDetails(skuDetails);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        BillingManager.getInstance().removeListener(this);
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        LogDispatcher.info(tag,"onConsumeResponse: ");
        // Only a successful consume tells the edit state holder. Failures are just logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ProFeatureManager.getInstance().getEditStateHolder().onPurchaseConsumed();
        }
    }

    @Override
    public void onPaymentFailed() {
        LogDispatcher.info(tag,"onPayFailed: ");
    }

    @Override
    public void onPaymentCanceled(int skuVersion) {
        LogDispatcher.info(tag,"onPayCancel: ");
    }

    public final void showExportConfirm() {
        // With the new-export flag on, the user must confirm before all pro features are cleared.
        // Otherwise an event asks for the export dialog and this dialog closes at once. The
        // tracking calls below run right away in both cases, before any answer.
        if (RemoteFlags.updateNewExportFlag()) {
            RemoveProFeatureDialog confirmExit = new RemoveProFeatureDialog(getActivity(), new RemoveProFeatureDialog.OnConfirmListener() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm) {
                        ProFeatureManager.getInstance().clearAll();
                        dismiss();
                    }
                }
            });
            confirmExit.show(getChildFragmentManager(), null);
        } else {
            LiveEventBus.get("show_export_dialog").post(null);
            dismiss();
        }
        TrackEventUtils.trackDataEvent("Export_Data", "project_export_rightup_popup", "remove");
        TrackEventUtils.trackEvent("pro_trial_data", "ptr_button", "remove");
    }

    /**
     * Each purchase that is purchased but not yet acknowledged is consumed, with this dialog as
     * the listener, so the result comes back through onConsumeResponse. Pending or acknowledged
     * purchases are left alone.
     */
    public final void acknowledgePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                BillingManager.getInstance().consumePurchase(purchase, this);
            }
        }
    }

    public interface FeatureListener {
    }

    public void setListener2(FeatureListener listener) {
    }

}
