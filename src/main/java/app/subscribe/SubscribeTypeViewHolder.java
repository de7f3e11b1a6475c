/*
 * Renders one subscription option row and mirrors which option is selected. bindItem reads the
 * item, SKU, discount and popular SKU from a CheckBillingManager and toggles the popular
 * highlight. It then chooses the title, then-price and save-label text by the option's sub type,
 * and finally observes the manager's selection LiveData. Selection follows equality between the
 * bound item and the LiveData value, refreshed through onChanged. A click reports this holder to
 * the FeatureActionListener and calls onAction only when the row's item is not already selected.
 */
package app.subscribe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.billing4.BillingManager;
import app.subscribe.util.SkuUtils;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import com.android.billingclient.api.SkuDetails;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Objects;

public final class SubscribeTypeViewHolder extends RecyclerView.ViewHolder implements Observer<Object>, View.OnClickListener, LabelProvider {
    public static final String TAG = SubscribeTypeViewHolder.class.getSimpleName();

    /**
     * Taken from the parent at construction and used for dp-to-pixel padding.
     */
    public Context context;
    public final TextView titleText;
    public final TextView priceText;
    public final TextView popularTipText;
    public final TextView offText;
    public final View popularBgView;
    public final ConstraintLayout contentLayout;

    /**
     * Whatever CheckBillingManager.getItem returns; bindItem casts it to SkuDetails
     * unconditionally when reading the discount, so any other type throws ClassCastException
     * there.
     */
    public
    @NonNull
    Object item;
    /**
     * A save label is shown only when this is strictly between 0 and 100, e.g. 40 shows it while 0
     * or 100 hides it.
     */
    public int discountPercent;
    public final
    @NonNull
    FeatureActionListener listener;
    /**
     * Registered with observeForever, so it stays subscribed until observeSelection replaces it or
     * clearObserver runs.
     */
    public
    @Nullable
    LiveData<?> skuLiveData;

    public SubscribeTypeViewHolder(ViewGroup parent, FeatureActionListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscribe_type2, parent, false));
        this.context = parent.getContext();
        this.listener = listener;
        titleText = itemView.findViewById(R.id.tv_subscribe_type_name);
        priceText = itemView.findViewById(R.id.tv_then_price);
        offText = itemView.findViewById(R.id.tv_off_tip);
        popularTipText = itemView.findViewById(R.id.tv_bottom_popular_tip);
        popularBgView = itemView.findViewById(R.id.view_most_popular_bg);
        contentLayout = itemView.findViewById(R.id.cl_item_content);
        itemView.setOnClickListener(this);
    }

    @Override
    public String getLabel() {
        String content = titleText.getText().toString(); // e.g 1 week : $2.99
        // Price text is appended only when visible, with no separator added, e.g. a free-trial
        // title followed by its then-price.
        if (priceText.getVisibility() == View.VISIBLE) {
            content += priceText.getText().toString();
        }
        return content;
    }

    @SuppressLint("SetTextI18n")
    public void bindItem(int position, @NonNull CheckBillingManager billingManager) {
        item = billingManager.getItem(position);

        String sku = billingManager.getSku(item);
        discountPercent = billingManager.getDiscountPercent((SkuDetails) item);
        String popularSku = billingManager.getPopularSku();
        // The highlight needs a non-empty popular SKU equal to this row's SKU and adds 12 dp of
        // bottom padding; the else branch resets the views and padding because holders are
        // recycled.
        if (!TextUtils.isEmpty(popularSku) && popularSku.equals(sku)) {
            popularTipText.setVisibility(View.VISIBLE);
            popularBgView.setVisibility(View.VISIBLE);
            contentLayout.setPadding(0, 0, 0, ScreenUtils.dp2pxInt(context, 12));
        } else {
            popularTipText.setVisibility(View.GONE);
            popularBgView.setVisibility(View.GONE);
            contentLayout.setPadding(0, 0, 0, 0);
        }

        // A free trial applies only when the SKU is a trial SKU that has not already been
        // purchased.
        boolean isFreeTrial = SkuUtils.isFreeTrialSku(sku) && !BillingManager.getInstance().isPurchased(sku);
        String subType = billingManager.getSubType(item);
        // Any sub type not listed here leaves all texts and visibilities as they were.
        switch (subType) {
            case "pro_lifetime":
                // With no discount the save label is INVISIBLE rather than GONE, so it keeps its
                // space.
                if (discountPercent > 0 && discountPercent < 100) {
                    String discount = ResourceUtils.formatString(R.string.pro_save, discountPercent);
                    offText.setText(discount);
                    offText.setVisibility(View.VISIBLE);
                } else {
                    offText.setVisibility(View.INVISIBLE);
                }
                if (isFreeTrial) {
                    titleText.setText(ResourceUtils.getString(R.string.unit_year) + ": " + ResourceUtils.getString(R.string.feature_3day_free_trial));
                    String thenPrice;
                    // When the manager's unit type is monthly or weekly, the then-price is the
                    // currency symbol plus the float unit price per month or week, e.g. $ and 4.99
                    // give $4.99/ followed by the month word; otherwise it is the full price per
                    // year.
                    if (SkuUtils.isMonthlyUnit(billingManager.getPriceUnitType())) {
                        float priceFloat = billingManager.getUnitPrice(item);
                        thenPrice = billingManager.getCurrencySymbol((SkuDetails) item) + priceFloat + "/" + ResourceUtils.getString(R.string.unit_month);
                    } else if (SkuUtils.isWeeklyUnit(billingManager.getPriceUnitType())) {
                        float priceFloat = billingManager.getUnitPrice(item);
                        thenPrice = billingManager.getCurrencySymbol((SkuDetails) item) + priceFloat + "/" + ResourceUtils.getString(R.string.unit_week);
                    } else {
                        thenPrice = billingManager.getPrice(item) + "/" + ResourceUtils.getString(R.string.unit_year);
                    }
                    priceText.setText(thenPrice);
                    priceText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setText("1 " + ResourceUtils.getString(R.string.unit_year) + " : " + billingManager.getPrice(item));
                }
                break;
            case "pro_monthly":
                if (discountPercent > 0 && discountPercent < 100) {
                    String discount = ResourceUtils.formatString(R.string.pro_save, discountPercent);
                    offText.setText(discount);
                    offText.setVisibility(View.VISIBLE);
                } else {
                    offText.setVisibility(View.INVISIBLE);
                }
                // A first-month offer for this SKU and the item's currency takes priority over a
                // free trial: the title shows the introductory price and the then-price line shows
                // the regular price.
                if (SkuUtils.hasFirstMonthOffer(sku, ((SkuDetails) item).getPriceCurrencyCode())) {
                    titleText.setText(ResourceUtils.getString(R.string.pro_first_month) + " : " + billingManager.getIntroductoryPrice(item));
                    String thenPrice = ResourceUtils.formatString(R.string.pro_then_price, billingManager.getPrice(item));
                    priceText.setText(thenPrice);
                    priceText.setVisibility(View.VISIBLE);
                } else {
                    if (isFreeTrial) {
                        titleText.setText(ResourceUtils.getString(R.string.unit_month) + ": " + ResourceUtils.getString(R.string.feature_3day_free_trial));
                        String thenPrice;
                        if (SkuUtils.isWeeklyUnit(billingManager.getPriceUnitType())) {
                            float priceFloat = billingManager.getUnitPrice(item);
                            thenPrice = billingManager.getCurrencySymbol((SkuDetails) item) + priceFloat + "/" + ResourceUtils.getString(R.string.unit_week);
                        } else {
                            thenPrice = billingManager.getPrice(item) + "/" + ResourceUtils.getString(R.string.unit_month);
                        }
                        priceText.setText(thenPrice);
                        priceText.setVisibility(View.VISIBLE);
                    } else {
                        titleText.setText("1 " + ResourceUtils.getString(R.string.unit_month) + " : " + billingManager.getPrice(item));
                        // Plain monthly rows hide the then-price line, so getLabel returns the
                        // title alone.
                        priceText.setVisibility(View.GONE);
                    }
                }
                break;
            case "pro_week":
                // Weekly rows set only the title; the save label and then-price views are not
                // touched.
                titleText.setText("1 " + ResourceUtils.getString(R.string.unit_week) + " : " + billingManager.getPrice(item));
                break;
            case "pro_quarter":
                if (discountPercent > 0 && discountPercent < 100) {
                    String discount = ResourceUtils.formatString(R.string.pro_save, discountPercent);
                    offText.setText(discount);
                    offText.setVisibility(View.VISIBLE);
                } else {
                    offText.setVisibility(View.INVISIBLE);
                }
                titleText.setText("1 " + ResourceUtils.getString(R.string.unit_quarter) + " : " + billingManager.getPrice(item));
                break;
            case "pro_permanently":
                titleText.setText(ResourceUtils.getString(R.string.market_subs_onetime));
                // This second setText overwrites the first, so the title ends up as the one-time
                // label followed by the price.
                titleText.setText(ResourceUtils.getString(R.string.market_subs_onetime) + " : " + billingManager.getPrice(item));
                break;
            default:
                break;
        }

        // Selection is observed last, after discountPercent is set, because observeSelection reads
        // it to show or hide the save label.
        observeSelection(billingManager.getSelectedLiveData());
    }

    @NonNull
    public Object getItem() {
        return item;
    }

    public void clearObserver() {
        if (skuLiveData != null) {
            skuLiveData.removeObserver(this);
            skuLiveData = null;
        }
    }

    public final void observeSelection(@Nullable LiveData<?> selectionLiveData) {

        // Any previous subscription is removed first so a recycled holder never observes two
        // selection sources.
        if (skuLiveData != null) {
            skuLiveData.removeObserver(this);
            skuLiveData = null;
        }
        skuLiveData = selectionLiveData;

        if (skuLiveData == null) {
            // A null source means nothing can be selected, so the row is cleared.
            itemView.setSelected(false);
        } else {
            // observeForever has no lifecycle, so this holder stays registered until clearObserver
            // or the next observeSelection removes it.
            skuLiveData.observeForever(this);
            final Object selectOne = skuLiveData.getValue();
            boolean isSelected = Objects.equals(item, selectOne);
            itemView.setSelected(isSelected);

            // Runs only when the current value is a SkuDetails: the save label is shown on the
            // selected row with a discount from 1 to 99 and set to GONE on the others.
            if (selectOne instanceof SkuDetails) {
                String skuId = ((SkuDetails) selectOne).getSku();
                if (isSelected && discountPercent > 0 && discountPercent < 100) {
                    offText.setVisibility(View.VISIBLE);
                } else {
                    offText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onChanged(Object o) {
        // Only the selected flag follows later changes; the save label keeps the state it had at
        // bind time.
        itemView.setSelected(Objects.equals(item, o));
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Requires observeSelection to have set a non-null source, since the value is read
        // directly here.
        Object targetSelectedItem = skuLiveData.getValue();
        listener.onViewHolderBound(this);
        // onViewHolderBound is told about every click, while onAction fires only when the click
        // changes the selection, so tapping the already selected row skips it.
        if (!Objects.equals(item, targetSelectedItem)) {
            listener.onAction();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
