package app.subscribe;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;

/**
 * The SKU list of the subscribe page as its rows and texts read it: the items (SkuDetails), the
 * selected one, and each item's id, name, prices and discount.
 */
public interface HumanSegManager {
    LiveData<?> getSelectedLiveData();

    String getSelectedSku();

    String getSkuName(Object item);

    String getSelectedSkuName();

    int getDiscountPercent(SkuDetails selected);

    String getPriceWithoutCurrency(SkuDetails skuDetails);

    float getDiscountRate(Object item);

    String getSku2(Object item);

    String getPrice2(Object item);

    String getIntroductoryPrice2(Object item);

    int getCount();

    Object getItem(int idx);
}
