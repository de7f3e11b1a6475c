/*
 * Shows a dialog offering a free monthly trial, with a pulsing continue button, a close control
 * and terms and privacy links. Tapping continue asks BillingManager for the trial subscription's
 * details. When they arrive, the dialog registers itself as a purchase listener, launches the
 * billing flow on the host activity and tracks a payment-success event once purchases complete.
 * While its view exists it also observes the "vip_status_changed" bus event and stores a
 * preference flag when that event reports true. initContentView sets the view up from
 * onCreateView, and onDestroyView and onDestroy undo the animator, the bus observer and the
 * billing listener.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.utils.CollectionUtils;

import app.ui.base2.BaseDialogFragment;

import app.billing4.BillingManager;
import app.config.MonthlyProductIds;
import config.DebugConfig;
import utils.PreferenceUtils;
import util.ScreenUtils;
import app.util6.ToastUtils;

import java.util.Collections;
import java.util.List;

public class ExportRewardDialog extends BaseDialogFragment implements View.OnClickListener, Observer<Boolean>, BillingManager.PurchaseListener {
    /**
     * Runs the continue button's endless scale pulse; it is created in initContentView, then
     * cancelled and cleared in onDestroyView so it stops updating a button whose view is gone.
     */
    public ValueAnimator pulseAnimator;
    public Button continueButton;
    /**
     * Optional extra handler run on each continue tap after the SKU query has been started; when
     * it is null only the built-in behaviour runs.
     */
    public View.OnClickListener continueListener;

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public void setContinueListener(View.OnClickListener listener) {
        this.continueListener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is dereferenced without a check, so this relies on the fragment being shown
        // as a dialog by the time its activity is created.
        ScreenUtils.setupWindow(getDialog().getWindow());
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.btn_continue) {
            // The query is asynchronous and the billing flow starts later in onSkuDetailsResult,
            // so the external listener and tracking below run before any purchase screen appears.
            querySkuDetails();

            if (continueListener != null) {
                continueListener.onClick(view);
            }
            TrackEventUtils.trackEvent("page_flow",
                    "first_active",
                    "first_free_export_popup");

            TrackEventUtils.reportEvent("page_flow",
                    "first_active",
                    "first_free_export_popup");
            // The click event depends on the host: the home page activity logs it as a free-trial
            // tap, and any other host logs it as the export popup tap.
            if (getContext() instanceof HomePageActivityNewSinceV570) {
                TrackEventUtils.trackButtonClick("first_active_free_trial", "free_trial", "0");
            } else {
                TrackEventUtils.trackButtonClick("first_active_free_export_popup", "export_popup", "0");
            }

        } else if (view.getId() == R.id.tv_terms) {
            // Terms and privacy open the URLs from string resources in whatever app handles
            // ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_agreement_url))));
        } else if (view.getId() == R.id.tv_policy) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_privacy_url))));
        }
        // Reached for every click, including ids not handled above, so each tap is reported to the
        // analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window changes come before inflation, because a title feature must be requested before
        // content is added; the masking colour replaces the default dialog background.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.color_masking_dialog));
            }
        }
        View contentView = inflater.inflate(R.layout.dialog_export_reward, container, false);
        initContentView(contentView);
        return contentView;
    }

    private void scalePulse(ValueAnimator animation) {
        float factorScale = (Float) animation.getAnimatedValue();
        continueButton.setScaleX(factorScale);
        continueButton.setScaleY(factorScale);
    }

    public final void initContentView(View contentView) {
        contentView.findViewById(R.id.iv_close).setOnClickListener(this);
        continueButton = contentView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        contentView.findViewById(R.id.tv_terms).setOnClickListener(this);
        contentView.findViewById(R.id.tv_policy).setOnClickListener(this);

        // Keyframes 1, 0.85, 1.15, 1, 1 split each 1500 ms cycle into four segments: shrink, grow
        // past normal size, settle, then a flat segment that holds normal size; the overshoot
        // interpolator reshapes the timing across the whole cycle.
        pulseAnimator = ValueAnimator.ofFloat(1f, 0.85f, 1.15f, 1f, 1f);
        pulseAnimator.setInterpolator(new OvershootInterpolator());
        pulseAnimator.setDuration(1500);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.addUpdateListener(animation -> {
            scalePulse(animation);
        });
        pulseAnimator.start();
        // With this fragment as lifecycle owner, delivery follows its lifecycle; onDestroyView
        // also removes the observer explicitly.
        LiveEventBus.get("vip_status_changed", Boolean.class).observe(this, this);
    }

    /**
     * Query sku details.
     */
    public final void querySkuDetails() {
        // Only the monthly trial product is queried, so only the first returned SkuDetails is ever
        // used.
        List<String> ids = Collections.singletonList(MonthlyProductIds.getMonthlyTrialProductId());
        BillingManager.getInstance().querySubsSkuDetails(ids, (billingResult, list) -> onSkuDetailsResult(billingResult, list));
    }

    /**
     * On sku details result.
     *
     * @param billingResult the billing result
     * @param skuDetailsList the sku details list
     */
    private void onSkuDetailsResult(BillingResult billingResult, List skuDetailsList) {
        // The result arrives asynchronously, possibly after the dialog was detached or lost its
        // activity; the billing flow needs an activity, so the result is dropped in that case.
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // Failures show up only as toasts through showToast, which does nothing while
            // DebugConfig is off, and the method then returns without launching anything.
            showToast("获取SKU失败，错误码："+ billingResult.getResponseCode()+"（仅测试APP弹此提示）");
            return;
        }
        if (CollectionUtils.isEmpty(skuDetailsList)) {
            showToast("SKU列表为空（仅测试APP弹此提示）");
            return;
        }
        SkuDetails skuDetails = (SkuDetails) skuDetailsList.get(0);
        // The listener is registered just before launching so that purchase callbacks from this
        // flow reach onPurchasesCompleted; onDestroy unregisters it.
        BillingManager.getInstance().addListener(this);
        BillingManager.getInstance().launchBillingFlow2(skuDetails, getActivity());
    }

    @Override
    public void onDestroy() {
        // Unregisters from the BillingManager singleton so it no longer calls back into a
        // destroyed dialog.
        BillingManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the infinite repeat; otherwise the animator would keep scaling the
        // button after the view is destroyed.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        LiveEventBus.get("vip_status_changed", Boolean.class).removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onPurchasesCompleted(List<Purchase> purchases, int source) {
        // Only success is tracked; the failure and cancellation callbacks below are empty.
        TrackEventUtils.trackButtonClick("first_active_pay_suc", "pay_suc", "0");
    }

    @Override
    public void onPaymentFailed() {
    }

    @Override
    public void onPaymentCanceled(int source) {
    }

    public final void showToast(String text) {
        // Toasts appear only when DebugConfig is enabled, which matches the test-only wording of
        // the messages passed in.
        if(DebugConfig.isEnabled()){
            ToastUtils.show(getContext(), text);
        }
    }

    @Override
    public void onChanged(Boolean vipChanged) {
        // A true event sets the persistent "template_study_get_free" flag, while false leaves any
        // earlier value untouched.
        if (vipChanged) {
            PreferenceUtils.putBoolean("template_study_get_free", true);
        }
    }
}
