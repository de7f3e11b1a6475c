/*
 * Dialog offering a discounted monthly subscription. bindViews wires the buttons, strikes through
 * the normal price and starts loadSaleSku, which asks BillingManager for the sale SKU's details.
 * On an OK response with at least one result, it stores the first SkuDetails and shows the
 * introductory and original prices; otherwise it shows an error icon. The continue button repeats
 * the query until saleLoaded is true, then hands the stored SKU to the ContinueListener, or just
 * dismisses when no listener is set.
 */
package app.subscribe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.base2.SubscribeDialog;
import app.billing4.BillingManager;
import app.log.LogDispatcher;
import app.subscribe.util.SkuUtils;
import app.ui.base2.AppContext;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.Collections;

@SuppressLint("NonConstantResourceId")
public class CancelPaySaleDialog extends SubscribeDialog implements View.OnClickListener {

    /**
     * May stay null; onClick then dismisses the dialog instead of continuing.
     */
    public ContinueListener listener;
    public TextView tipsText;
    public TextView normalPriceText;
    public TextView halfPriceText;
    public ImageView errorIcon;

    public SkuDetails saleSku;
    /**
     * Reflects the outcome of the latest query, while saleSku is written only on success.
     */
    public boolean saleLoaded;

    public static CancelPaySaleDialog newInstance() {
        // The arguments bundle is empty; all state comes from the billing query and setListener.
        Bundle bundle = new Bundle();
        CancelPaySaleDialog dialog = new CancelPaySaleDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(ContinueListener listener) {
        this.listener = listener;
    }

    public void setOnSkuSelectedListener(ContinueListener listener) {
        // Alias for setListener; both replace the same single listener.
        setListener(listener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window is styled here because the dialog and its window exist only after creation;
        // if either is null, the rest is skipped.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is fixed at 280 dp, converted to pixels with the app context's density, and the
        // dialog is centred.
        lp.width = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 280.0F);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        // Outside taps do not dismiss, so the user must use close or continue.
        dialog.setCanceledOnTouchOutside(false);
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_cancel_pay_sale_close) {
            dismiss();
        } else if (id == R.id.tv_cancel_pay_sale_continue) {
            // Until a query has succeeded, continue acts as a retry rather than passing a SKU.
            if (!saleLoaded) {
                loadSaleSku();
            } else if (listener != null) {
                listener.onContinue(this, saleSku);
            } else {
                dismiss();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cancel_pay_sale, container, false);
        bindViews(view);
        return view;
    }

    public final void bindViews(View view) {
        view.findViewById(R.id.tv_cancel_pay_sale_continue).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel_pay_sale_close).setOnClickListener(this);
        this.errorIcon = view.findViewById(R.id.iv_cancel_pay_sale_err);
        this.errorIcon.setOnClickListener(this);
        this.halfPriceText = view.findViewById(R.id.tv_cancel_pay_sale_half);
        this.normalPriceText = view.findViewById(R.id.tv_cancel_pay_sale_normal);
        this.tipsText = view.findViewById(R.id.tv_cancel_pay_sale_tips);
        // ORs the strike-through flag into the existing paint flags, keeping the others, so the
        // original price reads as crossed out.
        this.normalPriceText.getPaint().setFlags(this.normalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The query starts as soon as the views are bound, before the user taps anything.
        loadSaleSku();
    }

    public final void loadSaleSku() {
        // The price views and error icon are hidden while a query is pending, so a retry clears
        // the previous result.
        this.errorIcon.setVisibility(View.GONE);
        this.halfPriceText.setVisibility(View.GONE);
        this.normalPriceText.setVisibility(View.GONE);
        // Requests details for the single sale monthly SKU only, as a subscription query.
        BillingManager.getInstance().querySubsSkuDetails(Collections.singletonList(SkuUtils.getSaleMonthSku()), (billingResult, skuDetailsList) -> {
            // The callback may arrive later; a null halfPriceText means the views were never
            // bound, so it returns.
            if (halfPriceText == null) {
                return;
            }
            int code = billingResult.getResponseCode();
            // Success requires both an OK response code and a non-empty list; only the first entry
            // is used.
            if (code == BillingClient.BillingResponseCode.OK && !CollectionUtils.isEmpty(skuDetailsList)) {
                LogDispatcher.warn("1718test", "loadSaleMonthSku: ");
                saleLoaded = true;
                errorIcon.setVisibility(View.GONE);
                halfPriceText.setVisibility(View.VISIBLE);
                normalPriceText.setVisibility(View.VISIBLE);
                saleSku = skuDetailsList.get(0);
                // One format string renders both the introductory and the original price; the tips
                // text also takes the original price.
                halfPriceText.setText(ResourceUtils.formatString(R.string.cancel_pay_sale_dialog_sale_price, saleSku.getIntroductoryPrice()));
                normalPriceText.setText(ResourceUtils.formatString(R.string.cancel_pay_sale_dialog_sale_price, saleSku.getOriginalPrice()));
                tipsText.setText(ResourceUtils.formatString(R.string.cancel_pay_sale_dialog_tips, saleSku.getOriginalPrice()));
            } else {
                LogDispatcher.warn("1718test", "err: ");
                saleLoaded = false;
                errorIcon.setVisibility(View.VISIBLE);
                halfPriceText.setVisibility(View.GONE);
                normalPriceText.setVisibility(View.GONE);
            }
        });
    }

    public interface ContinueListener {
        void onContinue(CancelPaySaleDialog dialog, SkuDetails saleSku);
    }
}
