package app.billing2;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import app.ui.base2.BaseView;

public interface BillingView extends BaseView {

    /**
     * product details
     */
    void onDetailsUpdated(boolean success, List<SkuDetails> skuDetailsList);

    /**
     * product details list for in app
     */
    void onInAppDetailsLoaded(boolean success, List<SkuDetails> skuDetailsList);

    /**
     * product details list for subscription
     */
    void onSubsDetailsLoaded(boolean success, List<SkuDetails> skuDetailsList);
}
