/*
 * Shows a time-limited sale offer and lets the user switch their current subscription to the
 * offered product. When the view is created, bindViews starts a one-hour countdown and asks
 * BillingManager for the details of the product chosen by getSaleSkuId. The answer comes back
 * through onSkuDetailsResponse and is posted to the view. loadSkuDetails then stores it in
 * skuDetails and picks one of four price layouts. Tapping buy launches a subscription update
 * through a listener registered with BillingManager, which is removed on close, on acknowledgment,
 * on a completed purchase and when the view is destroyed.
 */
package app.dialog;

import app.billing4.BillingManager;
import app.billing4.VipManager;
import app.config.MonthlyProductIds;
import app.config.LifetimeAnnualProductIds;
import app.config.WeeklyProductIds;
import app.log.LogDispatcher;
import app.util2.ClickUtil;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soldaza.R;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;

import app.ui.base2.SubscribeDialog;

import utils.PreferenceUtils;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import app.ui.base2.AppContext;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.subscribe.util.SkuUtils;

public class SubCancelSaleDialog extends SubscribeDialog implements View.OnClickListener,
        AcknowledgePurchaseResponseListener, SkuDetailsResponseListener {

    public TextView title1;
    public TextView title2;
    public TextView secondsText;

    public TextView minutesText;
    public TextView priceUnitText;
    public TextView priceAllText;
    public TextView tipsText;
    public ImageView saleOffImage;

    /**
     * Start of the one-hour sale window in epoch milliseconds, read from preferences in bindViews.
     */
    public long saleStartTime;
    /**
     * Set before the first details query and never cleared here, so querySkuDetails sends at most
     * one request per dialog instance.
     */
    public boolean skuRequested;

    /**
     * Null until a successful details response arrives; startPurchase, trackBannerAction and the
     * layout methods all depend on it.
     */
    public SkuDetails skuDetails;

    /**
     * Created lazily before a purchase launch and registered with the BillingManager singleton;
     * releasePurchaseListener must remove it so the singleton stops calling into this dialog.
     */
    @Nullable
    public BillingManager.PurchaseListener purchaseListener;

    public static SubCancelSaleDialog newInstance() {
        Bundle args = new Bundle();
        SubCancelSaleDialog fragment = new SubCancelSaleDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A too-fast repeat tap is ignored but still reported to the click tracker, like every
        // other path through this method.
        if (ClickUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }


        int i = v.getId();
        if (i == R.id.iv_sub_cancel_sale_buy) {
            // Without loaded details the tap only retries the query, and that retry does nothing
            // once a request has been sent, because skuRequested stays true.
            if (skuDetails == null) {
                querySkuDetails();
            } else {
                trackBannerAction("click");
                startPurchase();
            }
        } else if (i == R.id.iv_sub_cancel_sale_close) {
            releasePurchaseListener();
            dismiss();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Needs both loaded details and a stored purchase record with a product id, because the update
     * replaces that purchase, identified by its sku and token, with the offered product; if either
     * is missing the tap does nothing. The listener is registered before the launch so the result
     * is not missed.
     */
    public final void startPurchase() {
        if (skuDetails == null) {
            return;
        }
        PurchaseRecord purchase = VipManager.getPurchaseRecord();
        if (purchase == null || TextUtils.isEmpty(purchase.sku)) {
            return;
        }
        createPurchaseListener();
        BillingManager.getInstance().addListener(purchaseListener);
        BillingManager.getInstance().launchSubscriptionUpdate(requireActivity(), purchase.getSku(), purchase.getPurchaseToken(), skuDetails);
        trackBannerAction("purchase");
    }

    public final void releasePurchaseListener() {
        if (purchaseListener != null) {
            BillingManager.getInstance().removeListener(purchaseListener);
        }
        purchaseListener = null;
    }

    /**
     * Keeps the currency text by deleting the first number found: "$1,299.99" matches the first
     * alternative and gives "$", and "9,99 €" matches the third and gives " €". The longest forms
     * are listed first so "1,299.99" is not cut at "1". With no digit, group() throws and the
     * method returns "".
     */
    public final String removePriceAmount(final String currencyStr) {
        try {
            String regex = "(\\d+\\,\\d+\\.\\d+)|(\\d+\\.\\d+)|(\\d+\\,\\d+)|(\\d+)";
            Matcher matcher = Pattern.compile(regex).matcher(currencyStr);
            matcher.find();
            return currencyStr.replace(matcher.group(), "");
        } catch (final Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Picks the offer from the current purchase's sku. With no record it returns the lifetime
     * 25-off id. A sku that qualifies for the lifetime offer gets the lifetime 25-off id or the
     * six-month id, depending on the discount flag. A sku that qualifies for the monthly offer
     * gets monthly 50-off or weekly. Any other sku gets weekly.
     */
    public final String getSaleSkuId() {
        PurchaseRecord purchase = VipManager.getPurchaseRecord();
        if (purchase == null || TextUtils.isEmpty(purchase.sku)) {
            return LifetimeAnnualProductIds.getLifetime25OffId();
        }

        String productId;
        if (SkuUtils.qualifiesForLifetimeOffer(purchase.getSku())) {
            if (SkuUtils.isDiscountOfferEnabled()) {
                productId = LifetimeAnnualProductIds.getLifetime25OffId();
            } else {
                productId = MonthlyProductIds.getSixMonthProductId();
            }
        } else if (SkuUtils.qualifiesForMonthlyOffer(purchase.getSku())) {
            if (SkuUtils.isDiscountOfferEnabled()) {
                productId = MonthlyProductIds.getMonthly50OffProductId();
            } else {
                productId = WeeklyProductIds.getWeeklyProductId();
            }
        } else {
            productId = WeeklyProductIds.getWeeklyProductId();
        }
        return productId;
    }

    public final void createPurchaseListener() {
        // Returns the existing instance so repeated buy taps keep using the same listener object.
        if (purchaseListener != null) {
            return;
        }

        purchaseListener = new BillingManager.PurchaseListener() {
            // Failure and cancel are ignored, which leaves the listener registered until the
            // dialog closes or is destroyed.
            @Override
            public void onPaymentFailed() {
            }

            @Override
            public void onPaymentCanceled(int code) {
            }

            @Override
            public void onPurchasesCompleted(List<Purchase> purchases, int code) {
                // An empty result leaves the dialog open and the listener registered.
                if (CollectionUtils.isEmpty(purchases)) {
                    return;
                }

                trackBannerAction("purchase_success");
                // Only the first purchase is used. Its record is saved as JSON whatever its state,
                // but VIP status, the status event and acknowledgment only follow for PURCHASED;
                // any other state just closes the dialog.
                Purchase purchase = purchases.get(0);
                PreferenceUtils.putString("pro_vip_valid_subs_sku",
                        JsonUtils.toJson(PurchaseRecord.valueOf(purchase)));
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {// 购买成功
                    VipManager.getInstance().setVip(true);
                    LiveEventBus.get("vip_status_changed").post(true);
                    // Passing this dialog as the callback makes onAcknowledgePurchaseResponse
                    // release the listener; the dialog is dismissed right after in either case.
                    BillingManager.getInstance().acknowledgePurchase2(purchase, SubCancelSaleDialog.this);
                }

                releasePurchaseListener();
                dismiss();
            }
        };
    }

    public final void bindViews(View root) {
        // If no start time is stored, the window begins now, so the first display shows a full
        // 60:00.
        saleStartTime = PreferenceUtils.getLong("key_sub_cancel_sale_time", System.currentTimeMillis());

        root.findViewById(R.id.iv_sub_cancel_sale_buy).setOnClickListener(this);
        root.findViewById(R.id.iv_sub_cancel_sale_close).setOnClickListener(this);

        title1 = root.findViewById(R.id.tv_sub_cancel_sale_title_1);
        title2 = root.findViewById(R.id.tv_sub_cancel_sale_title_2);

        minutesText = root.findViewById(R.id.tv_sub_cancel_sale_time_min);
        secondsText = root.findViewById(R.id.tv_sub_cancel_sale_time_sec);

        priceUnitText = root.findViewById(R.id.tv_sub_cancel_sale_price_unit);
        priceAllText = root.findViewById(R.id.tv_sub_cancel_sale_price_all);

        tipsText = root.findViewById(R.id.tv_sub_cancel_sale_tips_2);
        saleOffImage = root.findViewById(R.id.iv_sub_cancel_sale_off);

        // The query starts before the countdown; the price views stay unfilled until the response
        // arrives.
        querySkuDetails();
        updateCountdown();
    }

    public final void querySkuDetails() {
        if (skuRequested) {
            return;
        }

        skuRequested = true;
        String sku = getSaleSkuId();
        BillingManager.getInstance().querySubsSkuDetails(Collections.singletonList(sku), this);
    }

    /**
     * 广告位打点上报
     */
    public final void trackBannerAction(String status) {
        // Without details no event is sent, so actions taken before loading go unreported.
        if (skuDetails == null) {
            return;
        }

        String bannerActionId = null;
        // The six-month product shares the "pro_monthly" type with the monthly offer but gets its
        // own banner id; an unmatched type leaves the id null.
        switch (SkuUtils.getProductType(skuDetails.getSku())) {
            case "pro_week":
                bannerActionId = "2021112204";
                break;
            case "pro_monthly":
                if (MonthlyProductIds.getSixMonthProductId().equals(skuDetails.getSku())) {
                    bannerActionId = "2021112202";
                } else {
                    bannerActionId = "2021112203";
                }
                break;
            case "pro_lifetime":
                bannerActionId = "2021112201";
                break;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("banner_id", bannerActionId);
            data.put("banner_scene", "subscribe_cancel");
            data.put("status", status);
            TrackEventUtils.trackJsonObject("promotion_banner_action", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void showHalfYearLayout() {
        title1.setVisibility(View.VISIBLE);
        priceUnitText.setVisibility(View.VISIBLE);
        priceAllText.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);

        String priceUnit = removePriceAmount(skuDetails.getPrice());
        // Converts micros to currency units: 29990000 becomes 29.99.
        float priceAll = skuDetails.getPriceAmountMicros() / 1000000f;
        String priceAllStr = String.format(Locale.ENGLISH, "%.2f", priceAll);
        // Per-day price over 182 days: 29.99 / 182 = 0.16478, plus 0.005 gives 0.16978, which is
        // shown as "0.17"; without the addition it would show "0.16".
        float priceDay = priceAll / 182f + 0.005f;
        String priceDayStr = String.format(Locale.ENGLISH, "%.2f", priceDay);
        String tips = ResourceUtils.getString(R.string.sub_cancel_sale_price_day_tips, priceUnit, priceDayStr);

        title1.setText(R.string.sub_cancel_sale_half_year_title);
        title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title1.setPadding(ScreenUtils.dp2px(getContext(), 10f), 0, 0, 0);

        priceUnitText.setText(priceUnit);

        priceAllText.setText(priceAllStr);
        tipsText.setText(tips);
    }

    public final void showMonthlyLayout() {
        title1.setVisibility(View.VISIBLE);
        title2.setVisibility(View.VISIBLE);
        saleOffImage.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);

        title1.setText(skuDetails.getPrice());
        title2.setText(skuDetails.getOriginalPrice());
        // OR-ing keeps the paint's existing flags while adding strike-through to the original
        // price.
        title2.getPaint().setFlags(title2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        saleOffImage.setImageResource(R.drawable.vector_sub_cancel_sale_50_off);
        tipsText.setText(R.string.market_subs_monthly);
    }

    public final void showWeekLayout() {
        title1.setVisibility(View.VISIBLE);
        // Unlike the half-year layout, this one pads the title from the top instead of the left,
        // uses a smaller normal-weight title and hides the tips.
        title1.setPadding(0, ScreenUtils.dp2px(AppContext.getInstance().getContext(), 12f), 0, 0);
        priceUnitText.setVisibility(View.VISIBLE);
        priceAllText.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.GONE);

        String priceUnit = removePriceAmount(skuDetails.getPrice());
        float priceAll = skuDetails.getPriceAmountMicros() / 1000000f;
        String priceAllStr = String.format(Locale.ENGLISH, "%.2f", priceAll);

        title1.setText(R.string.sub_cancel_sale_week_title);
        title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        priceUnitText.setText(priceUnit);

        priceAllText.setText(priceAllStr);
    }

    public final void showAnnualLayout() {
        title1.setVisibility(View.VISIBLE);
        title2.setVisibility(View.VISIBLE);
        saleOffImage.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);

        title1.setText(skuDetails.getPrice());
        title2.setText(skuDetails.getOriginalPrice());
        title2.getPaint().setFlags(title2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        saleOffImage.setImageResource(R.drawable.vector_sub_cancel_sale_25_off);
        tipsText.setText(R.string.market_subs_annual);
    }

    /**
     * Counts down one hour from saleStartTime. After 10 minutes, 3,000,000 ms remain, which is
     * 3000 s, shown as minutes "50" and seconds "00". Once the hour has passed it shows 00:00 and
     * stops rescheduling itself.
     */
    public final void updateCountdown() {
        if (System.currentTimeMillis() - saleStartTime > 60 * 60 * 1000) {
            secondsText.setText("00");
            minutesText.setText("00");
            return;
        }

        long countdownSec = 60 * 60 * 1000 - (System.currentTimeMillis() - saleStartTime);
        countdownSec = countdownSec / 1000;
        secondsText.setText(String.format(Locale.ENGLISH, "%02d", countdownSec % 60));
        minutesText.setText(String.format(Locale.ENGLISH, "%02d", countdownSec / 60));
        // Re-runs through the view's message queue every second until the hour ends.
        minutesText.postDelayed(this::updateCountdown, 1000);
    }

    public final void loadSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A null secondsText means the views are not bound yet, so the response is dropped.
        if (secondsText == null) {
            return;
        }

        // Code 0 is the billing library's OK code. Any other code, or an empty list, leaves the
        // prices blank; skuRequested stays true, so the query is not retried.
        if (billingResult.getResponseCode() != 0 || CollectionUtils.isEmpty(skuDetailsList)) {
            LogDispatcher.warn("1718test", "err: ");
            return;
        }

        LogDispatcher.warn("1718test", "loadSaleMonthSku: ");

        // Only the first entry is used, since one id was queried. An unmatched product type gets
        // no layout, but exposure is still tracked.
        skuDetails = skuDetailsList.get(0);
        switch (SkuUtils.getProductType(skuDetails.getSku())) {
            case "pro_week":
                showWeekLayout();
                break;
            case "pro_monthly":
                if (MonthlyProductIds.getSixMonthProductId().equals(skuDetails.getSku())) {
                    showHalfYearLayout();
                } else {
                    showMonthlyLayout();
                }
                break;
            case "pro_lifetime":
                showAnnualLayout();
                break;
        }

        trackBannerAction("expose");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // Gives the dialog a transparent window background at a fixed 310x414 dp, centred, and
        // stops outside touches from dismissing it.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 310f);
        layoutParams.height = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 414f);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sub_cancel_sale, container, false);
        // Binding happens during view creation, so the countdown and the details query start each
        // time the view is created.
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so the billing singleton does not keep a listener tied to a destroyed view.
        releasePurchaseListener();
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // The acknowledgment result is not checked; this only removes the listener.
        releasePurchaseListener();
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable @org.jetbrains.annotations.Nullable List<SkuDetails> list) {
        // Posting makes loadSkuDetails run on the view's own message queue. If the view is gone,
        // the result is dropped.
        final View view = getView();
        if (view == null) {
            return;
        }

        view.post(() -> loadSkuDetails(billingResult, list));
    }
}
