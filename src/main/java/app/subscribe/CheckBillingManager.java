package app.subscribe;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;

/**
 * What a SKU row (SubscribeTypeViewHolder) reads to show one product: the item at a position,
 * its id, plan type, prices, discount, the popular SKU and the current selection.
 */
public interface CheckBillingManager {
    Object getItem(int position);

    String getSku(Object item);

    int getDiscountPercent(SkuDetails item);

    String getPopularSku();

    /** The plan type, as SkuUtils.getProductType names it ("pro_week", "pro_monthly", ...). */
    String getSubType(Object item);

    /** How a longer plan's price is broken down: SkuUtils.PRICE_UNIT_MONTH, _WEEK or _NONE. */
    int getPriceUnitType();

    float getUnitPrice(Object item);

    String getCurrencySymbol(SkuDetails item);

    String getPrice(Object item);

    String getIntroductoryPrice(Object item);

    LiveData<?> getSelectedLiveData();
}
