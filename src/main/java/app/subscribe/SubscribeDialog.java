/*
 * Shows the subscription purchase page as a dialog fragment and switches it between a product
 * list, an upgrade offer, a VIP panel, an expired panel, a store-unreachable panel and a
 * network-error panel. onViewCreated reads the SubJumpBean, chooses between the video/ad layout
 * and the scrolling feature list, and calls loadVipState, which shows loading until a PurchaseView
 * callback such as showRestoreResult or showPayResult hides it and calls refreshState. Pay,
 * upgrade and redeem clicks start BillingManager flows, and the results come back through
 * onPurchasesCompleted, onPaymentCanceled and onPaymentFailed while the fragment is between
 * onStart and onStop. Completed purchases set the VIP flags, acknowledge or consume each
 * unacknowledged purchase, and send tracking events. The fields restoreRequested, isRedeeming,
 * redeemCode and payChannelType carry state from the click handlers to those later billing
 * callbacks.
 */
package app.subscribe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.soldaza.R;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.soldaza.phone.business.promotion.promotion.PromotionActivity;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.soldaza.phone.ui.view.ScrollLinearLayoutManager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;

import app.util2.ClickUtil;
import app.util2.TimeFormat;

import app.ui.base2.BaseDialogFragment;

import app.billing4.BillingManager;
import app.billing4.PayViewModel;
import app.billing4.VipManager;

import app.check.EditionChecker;

import app.config.LifetimeAnnualProductIds;
import app.config.MonthlyProductIds;

import app.dialog.SpacingItemDecoration;

import app.activity.ActivityStackManager;
import app.ui.base2.AppContext;
import app.log.LogDispatcher;
import app.promotion.PromotionManager;
import app.rating.RatingManager;
import app.profeature.RemoteFlags;
import app.subscribe.util.SkuUtils;
import app.util6.ToastUtils;
import app.user.ResourceStateManager2;
import config.DebugConfig;
import utils.PreferenceUtils;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;
import app.network.NetworkUtils;
import ads.AdListenerAdapter;
import player.PlayerFactory;
import player.TextureViewHelper;
import player.VideoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeDialog extends BaseDialogFragment implements PurchaseView, FeatureActionListener,
        View.OnClickListener, BillingManager.PurchaseListener, AcknowledgePurchaseResponseListener, ConsumeResponseListener {

    public static final String TAG = SubscribeDialog.class.getSimpleName();
    /**
     * Set once when the class loads, from EditionChecker.isLiteEdition(); when true, initViews
     * forces layoutType to 0 and restyles the first check row, and showBuyVip reports the loaded
     * product id list.
     */
    public static final boolean isDebug = EditionChecker.isLiteEdition();
    /**
     * Set only by onRestoreClick and cleared by every purchase launch (pay click, upgrade click
     * and redeem pay), so only acknowledge or consume results that follow a restore show the
     * success toast.
     */
    public boolean restoreRequested = false;
    /**
     * Views for a user who already has VIP; onDestroyView nulls this, and onPurchaseUpdated checks
     * for null before it shows the VIP panel.
     */
    public Group successGroup;
    /**
     * The product list block; only showBuyVip makes it visible, and each of the other show methods
     * hides it.
     */
    public Group skuGroup;
    public RecyclerView subscribeTypeList;
    public TextView restoreText;
    public TextView restorePayingText;
    public ConstraintLayout upgradeLayout;
    public TextView upgradeSkuText;
    public TextView expiredTimeText;
    public Button upgradeButton;
    public ConstraintLayout threeDayFreeLayout;
    public TextView thenPriceText;
    /**
     * One panel serves both the no-network state (loadVipState) and the store-unreachable state
     * (showSkuFail); the text put into connectFailedTip later decides what a click on
     * connectFailedJump does.
     */
    public View connectFailedView;
    public View googlePayView;
    public AppCompatTextView connectFailedTip;
    public AppCompatTextView connectFailedJump;
    public TextView upgradeThenPriceText;
    /**
     * Obtained from the activity's ViewModelProvider, so other fragments in the same activity that
     * ask for PayViewModel get this instance and see the paying-dialog VIP value written here.
     */
    public PayViewModel vipViewModel;
    public TextView continueText;
    public TextView continueTipsText;
    /**
     * Receives the first product id after a completed, non-promotion purchase; onDismiss sets it
     * back to null.
     */
    public PurchaseListener purchaseListener;

    /**
     * Read once in onViewCreated, before initViews; in layout 0 it selects the ad layout over the
     * banner video, and it decides whether the continue-with-ad button is shown.
     */
    public boolean hasAd;
    public View loadingView;
    public View errorView;
    public TextView titleText;
    public RelativeLayout adContainer;
    public Button continueAdButton;

    /**
     * Created in initFeatureList and drives scrollRunnable; onDestroyView clears its messages and
     * sets it to null, which the scroll listener checks.
     */
    public Handler autoScrollHandler;
    /**
     * True when the activity's status bar was hidden at attach time; onAttach then shows it, and
     * onDismiss hides it again.
     */
    public boolean statusBarAdjusted = false;

    public VideoPlayer bannerPlayer;
    public TextureView videoBannerView;

    public RecyclerView featureList;
    public SubscribeFeatureAdapter featureAdapter;

    /**
     * Set by showUpgradeVip together with upgradeSku; the upgrade click needs both to be non-null
     * and passes this purchase's product id and token to the subscription update.
     */
    public PurchaseRecord currentPurchase;
    public SkuDetails upgradeSku;
    /**
     * Offer dialog opened by showPayResultOrHint after a canceled purchase; it is closed and set
     * to null on a type 2 completion or on a payment failure.
     */
    public CancelPaySaleDialog payingDialog;
    /**
     * The redeem price dialog; closed on purchase completion, and its dismiss listener clears
     * redeemCode.
     */
    public AlertDialog skuDialog;
    public OldUserDialog upgradeDialog;

    /**
     * Main-looper handler that times the 2-second hold on the video banner; up, cancel and
     * onDestroy remove its pending message.
     */
    public Handler touchHandler;

    /**
     * Built on the first showAd2 run and reused on later runs; onDestroy drops it.
     */
    public AdListenerAdapter adCallback;

    /**
     * Never null once parseArguments has run, because both the missing-arguments and the
     * missing-parcelable cases fall back to a new SubJumpBean.
     */
    public SubJumpBean jumpBean;

    /**
     * SKU 页面类型：0-视频页面；1-文字介绍页面
     */
    public int layoutType = 1;

    /**
     * Last code typed into the redeem dialog; it is sent with the redeem events and with the
     * purchase success event, and set to "" when the price dialog closes.
     */
    public String redeemCode;
    /**
     * 0 after a normal pay click and 1 after an upgrade click; onPurchasesCompleted reports it as
     * "pro" or "upgrade_pro".
     */
    public int payChannelType = 0;
    /**
     * Set when paying from the redeem price dialog and cleared on cancel, failure and view
     * destruction; while set, a successful purchase rewrites jumpBean's track event type to
     * "redeem_code".
     */
    public boolean isRedeeming;
    /**
     * Result of syncProProperties in loadVipState; when true, refreshState shows the upgrade panel
     * before it checks the plain VIP flag.
     */
    public boolean hasSubscription;
    /**
     * A field initializer, so this runs while the fragment is being constructed; it holds the
     * product list, the selection and the upgrade lookup that the show methods read.
     */
    public final EffectItemAdapter subscribeViewModel = (EffectItemAdapter) new EffectItemAdapter().bindOwner(getLiveData());
    /**
     * Built at construction with this fragment and the same view model; showBuyVip attaches it to
     * the product list, and onAction refreshes it.
     */
    public final SubscribeSkuAdapter skuAdapter = new SubscribeSkuAdapter(this, subscribeViewModel);

    /**
     * Stores the bean under "from_bean", the key that parseArguments reads back.
     */
    public static SubscribeDialog newInstance(SubJumpBean bean) {
        SubscribeDialog fragment = new SubscribeDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("from_bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    /**
     * The type parameter lets callers assign the result straight to a View subtype; the cast is
     * not checked until that assignment, so a wrong type fails at the call site.
     */
    public final <V extends View> V findView(int id) {
        return findViewOrThrow(id);
    }

    /** Runs when the page closes, bought or not (the detail dialogs recheck VIP and resume their preview). */
    public void setOnSubscribeCallback(Runnable callback) {
        setDismissListener(callback::run);
    }

    /**
     * Every purchase error, whatever its code or message, ends on the store-unreachable panel via
     * showSkuFail.
     */
    @Override
    public void showPurchaseError(int code, String msg) {
        BillingManager.getInstance().isClientReady();
        showSkuFail();
    }

    /**
     * Only hides the loading view and leaves the other panels as they were, so refreshState is no
     * longer blocked by loading afterwards.
     */
    @Override
    public void onPurchaseDone() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Must run before initViews and loadVipState, which read jumpBean without a null check in
     * several places.
     */
    public final void parseArguments() {
        Bundle arg = getArguments();
        if (arg == null) {
            jumpBean = new SubJumpBean();
            return;
        }
        jumpBean = arg.getParcelable("from_bean");
        if (jumpBean == null) {
            jumpBean = new SubJumpBean();
        } else {
            // A bean without a track event type is kept, but no channel events are sent for it.
            if (TextUtils.isEmpty(jumpBean.getTrackEventType())) return;
            TrackEventUtils.trackEvent("ProPage_Data", "ProPage_Channel_new", JsonUtils.toJsonString(jumpBean));
            JSONObject obj = new JSONObject();
            try {
                obj.put("channel", jumpBean.getTrackEventType());
                obj.put("unique_id", jumpBean.getResourceOnlyKey());
                obj.put("material_name", jumpBean.getResourceTypeName());
                obj.put("is_pro_material", jumpBean.getResourceIsPro());
                TrackEventUtils.trackJsonEvent("propage_channel_new", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Plays the bundled pro.mp4 asset in a loop on the banner TextureView; playback starts in
     * onMediaPrepared, not here. An exception from opening the asset is ignored, and setup
     * continues.
     */
    public final void playBannerVideo2() {
        bannerPlayer = PlayerFactory.createProgressListener();
        bannerPlayer.setSurface(videoBannerView);
        try {
            bannerPlayer.setDataSource(getContext().getAssets().openFd("pro.mp4"));
        } catch (Exception e) {
        }
        bannerPlayer.setLooping(true);
        bannerPlayer.setPlayerListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onMediaPrepared() {
                LogDispatcher.debug(TAG, "onMediaPrepared()");
                // onDestroyView releases the player and nulls the field, so a prepare callback
                // that arrives after that only logs.
                if (bannerPlayer != null) {
                    bannerPlayer.play();
                } else {
                    LogDispatcher.error(TAG, "playBannerVideo(), mPlayer is null");
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                // Passes the video's size to TextureViewHelper each time it changes, so the banner
                // surface follows the stream's dimensions.
                TextureViewHelper.setSurfaceSize(videoBannerView, width, height);
            }
        });
    }

    /**
     * Shows loading and asks the view model to refresh products; the answer arrives through the
     * PurchaseView callbacks such as showRestoreResult and showPurchasedList.
     */
    public final void onRestoreClick() {
        // This flag makes the acknowledge and consume callbacks show the restore-success toast,
        // until a purchase starts.
        restoreRequested = true;
        // While loading is visible, refreshState returns early, so the VIP observers cannot redraw
        // the page until a result callback hides it.
        loadingView.setVisibility(View.VISIBLE);
        subscribeViewModel.refreshProducts();
    }

    @Override
    public void showRestoreResult(boolean success, String msg) {
        // showErrorState already shows errorView on failure; on success, the VIP flag decides
        // between the VIP panel with its expiry date and a full refreshState.
        showErrorState(success);

        if (!success) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            if (ResourceStateManager2.getInstance().isVip()) {
                showFirstVip(true);
            } else {
                refreshState();
            }
        }
    }

    @Override
    public void showPayResult(boolean success, String msg) {
        // Passing true clears loading first; without that, the refreshState below would return
        // early at its loading check.
        showErrorState(true);
        // The upgrade query hands its failed flag in here (EffectItemAdapter.onUpgradeInfoResult),
        // so the test toast shows when the upgrade product could not be had.
        if (success && DebugConfig.isDebugEnabled()) {
            ToastUtils.showToastText(requireActivity(), "获取升级sku信息失败(测试弹出)");
        }
        refreshState();
    }

    /**
     * The ad request is deferred with post, so videoBannerView's width and height are read later
     * on the UI thread rather than during initViews, when the view may not be measured yet.
     */
    public final void showAd2() {
        LogDispatcher.debug(TAG, "showAd()");
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                // Built once and reused; both onAdFailed and onAdComplete fall back to the banner
                // video layout, and onAdShow only sends tracking events.
                if (adCallback == null) {
                    adCallback = new AdListenerAdapter() {
                        @Override
                        public void onAdFailed() {
                            LogDispatcher.debug(TAG, "onAdNotReady()");
                            initPlayBannerVideoView2();
                        }

                        @Override
                        public void onAdComplete() {
                            LogDispatcher.debug(TAG, "onAdFailedToShow()");
                            initPlayBannerVideoView2();
                        }

                        @Override
                        public void onAdShow() {

                            LiteTrackManager.getInstance().trackPurchasePage("pro_pay");
                            LiteTrackManager.getInstance().trackAdPage("ad_promrec_show");
                        }
                    };
                }
                AdManager.getInstance().showBanner(adContainer, videoBannerView.getWidth(), videoBannerView.getHeight(), adCallback, true);
            }
        });
    }

    /**
     * Returns early when the fragment has no context or view, because the delayed long press can
     * fire after detaching.
     */
    public final void showRedeemDialog() {
        if (getContext() == null || getView() == null)
            return;
        // The parent is passed only for layout parameters; attachToRoot is false, and the
        // AlertDialog becomes the view's real parent.
        View content = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_redeem_input, (ViewGroup) getView(), false);
        EditText edit = content.findViewById(R.id.edit);
        Button btnRedeem = content.findViewById(R.id.btn_redeem);
        Group group = content.findViewById(R.id.group);
        View loadingView = content.findViewById(R.id.loadingView);
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(content).show();

        Window window = dialog.getWindow();
        if (window != null) {
            // A null background removes the default dialog frame so the inflated layout draws its
            // own, and the width is fixed at 310 dp.
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.dpToPx(requireContext(), 310);
            window.setAttributes(params);
        }
        dialog.setCanceledOnTouchOutside(false);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText inside afterTextChanged fires the watcher again; the second pass finds
                // the text equal to its trim and stops. For example, " ab " becomes "ab" with the
                // cursor at 2.
                String text = s.toString();
                String trim = text.trim();
                if (!TextUtils.equals(text, trim)) {
                    edit.setText(trim);
                    edit.setSelection(trim.length());
                }
                // Read after the trim, so a field holding only spaces leaves the redeem button
                // disabled.
                btnRedeem.setEnabled(!TextUtils.isEmpty(edit.getText()));
            }
        });

        // The close and redeem buttons share this listener, and onRedeemDialogClick branches on
        // the view id.
        View.OnClickListener listener = v -> onRedeemDialogClick(dialog, edit, loadingView, group, v);

        content.findViewById(R.id.ib_close).setOnClickListener(listener);
        btnRedeem.setOnClickListener(listener);
    }

    /**
     * A null product means the user turned down the offer; otherwise billing starts with type 2,
     * which onPurchasesCompleted uses to close this dialog.
     */
    private void onSkuSelected(CancelPaySaleDialog dialog, SkuDetails skuDetails) {
        if (skuDetails == null) {
            dialog.dismiss();
        } else {
            BillingManager.getInstance().launchBillingFlowWithType(skuDetails, getActivity(), 2);
        }
    }

    /**
     * Detects a hold: ACTION_DOWN schedules onLongPressRedeem for 2000 ms later, and up or cancel
     * before then removes every pending message, so releasing at 1.5 s opens nothing. Returning
     * true for every event keeps the rest of the gesture coming to this view.
     */
    private boolean onTouchVideo(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (touchHandler == null) {
                touchHandler = new Handler(Looper.getMainLooper());
            }
            touchHandler.postDelayed(this::onLongPressRedeem, 2000);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (touchHandler != null) {
                touchHandler.removeCallbacksAndMessages(null);
            }
        }
        return true;
    }

    /**
     * Runs 2 seconds after the touch, so it first checks that the fragment still has a context;
     * VIP users get a toast instead of the redeem dialog.
     */
    private void onLongPressRedeem() {
        if (getContext() == null)
            return;
        if (!ResourceStateManager2.getInstance().isVip()) {
            showRedeemDialog();
        } else {
            ToastUtils.showToast(requireContext(), R.string.vip_can_not_redeem);
        }
    }

    /**
     * Asks the list to scroll toward position Integer.MAX_VALUE; initFeatureList reposts it each
     * time scrolling goes idle, so the feature list keeps moving on its own.
     */
    public Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            featureList.smoothScrollToPosition(Integer.MAX_VALUE);
        }
    };

    /**
     * Sets up a horizontal list with 16 dp between items and 24 dp at both edges, then starts the
     * auto-scroll loop: the first scroll runs 500 ms later, and every idle state posts another
     * one.
     */
    public final void initFeatureList() {
        featureAdapter = new SubscribeFeatureAdapter();
        featureList.setAdapter(featureAdapter);
        LinearLayoutManager manager = new ScrollLinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        featureList.setLayoutManager(manager);

        int edgeMargin = ScreenUtils.dpToPx(AppContext.getInstance().getAppContext(), 24);
        int spacing = ScreenUtils.dpToPx(AppContext.getInstance().getAppContext(), 16);
        SpacingItemDecoration decoration = new SpacingItemDecoration(spacing, edgeMargin, edgeMargin);
        featureList.addItemDecoration(decoration);

        if (autoScrollHandler == null) {
            // new Handler() binds to the calling thread's looper; here that is the main thread,
            // because initViews runs from onViewCreated.
            autoScrollHandler = new Handler();
        }
        autoScrollHandler.postDelayed(scrollRunnable, 500);
        featureList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // onDestroyView sets the handler to null while the listener may still receive
                // state changes, so the loop stops at that point.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && autoScrollHandler != null) {
                    autoScrollHandler.post(scrollRunnable);
                }
            }
        });
    }

    /**
     * vipViewModel is assigned before the two observers are registered, because onVipStatusChanged
     * writes to it; the observers are tied to this fragment's lifecycle.
     */
    public final void initListeners() {
        findView(R.id.btn_subscribe_close).setOnClickListener(this);
        findView(R.id.btn_subscribe_link_terms).setOnClickListener(this);
        findView(R.id.btn_subscribe_link_privacy).setOnClickListener(this);
        googlePayView.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        restoreText.setOnClickListener(this);
        restorePayingText.setOnClickListener(this);
        connectFailedJump.setOnClickListener(this);
        vipViewModel = new ViewModelProvider(requireActivity()).get(PayViewModel.class);
        LiveEventBus.get("vip_status_changed", Boolean.class)
                .observe(this, this::onVipStatusChanged);

        LiveEventBus.get("vip_expiry_time_notify", Long.class)
                .observe(this, this::onExpiryTimeNotify);
    }

    /**
     * A null value is ignored; otherwise the value is copied to the paying-dialog data, a VIP
     * gained from the template-study entry sets a preference, and the page is redrawn.
     */
    private void onVipStatusChanged(Boolean isVip) {
        if (isVip == null)
            return;
        vipViewModel.payingDialogVipData().setValue(isVip);
        if (jumpBean != null && isVip) {
            if ("from_template_study".equals(jumpBean.getFromType())) {
                PreferenceUtils.putBoolean("template_study_get_free", true);
            }
        }
        refreshState();
    }

    /**
     * The expiry time is only logged; the displayed date is read again from preferences in
     * showExpiredTime through refreshState.
     */
    private void onExpiryTimeNotify(Long expiryTime) {
        if (expiryTime == null)
            return;
        LogDispatcher.debug(TAG, "接收到的会员到期时间为: " + TimeFormat.formatDateTime(expiryTime));
        refreshState();
    }

    /**
     * Panel used when isVipExpired is true: the success group without upgrade offer or date, with
     * the loading, error and connection panels hidden.
     */
    public final void showPerVip() {
        LogDispatcher.warn("1718test", "showPerVip: ");
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        connectFailedView.setVisibility(View.GONE);
        skuGroup.setVisibility(View.GONE);
        successGroup.setVisibility(View.VISIBLE);
        upgradeLayout.setVisibility(View.GONE);
        expiredTimeText.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.GONE);
    }

    /**
     * true shows the plain expiry date through showExpiredTime(0); false hides the date, as
     * onPurchaseUpdated does right after a purchase.
     */
    public final void showFirstVip(boolean checkAgainState) {
        LogDispatcher.warn("1718test", "showFirstVip: ");
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        skuGroup.setVisibility(View.GONE);
        successGroup.setVisibility(View.VISIBLE);
        upgradeLayout.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.GONE);

        if (checkAgainState) {
            expiredTimeText.setVisibility(View.VISIBLE);
            showExpiredTime(0);
        } else {
            expiredTimeText.setVisibility(View.GONE);
        }

    }

    /**
     * Hides every other panel including the pay button, and sets the tip and link texts that
     * onClick compares to send the user to the store app instead of the network settings.
     */
    public final void showSkuFail() {
        LogDispatcher.warn("1718test", "showSkuFail: ");
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        successGroup.setVisibility(View.GONE);
        skuGroup.setVisibility(View.GONE);
        upgradeLayout.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.GONE);
        expiredTimeText.setVisibility(View.GONE);
        googlePayView.setVisibility(View.GONE);
        connectFailedTip.setText(R.string.subscribe_store_unreachable);
        connectFailedJump.setText(R.string.subscribe_open_store);
        connectFailedView.setVisibility(View.VISIBLE);
    }

    /**
     * Falls back to the plain VIP panel when the view model finds no upgrade product for the
     * current valid subscription; otherwise it fills in the upgrade price line by product kind.
     */
    public final void showUpgradeVip() {
        LogDispatcher.warn("1718test", "showUpdateVip: ");
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        successGroup.setVisibility(View.VISIBLE);
        skuGroup.setVisibility(View.GONE);

        currentPurchase = VipManager.getValidSubsPurchase();
        LogDispatcher.warn("1718test", "showSuccessView: cur == " + (currentPurchase == null ? "null" : currentPurchase.getSku()));
        upgradeSku = subscribeViewModel.findUpgradeSku(currentPurchase);
        LogDispatcher.warn("1718test", "showSuccessView: update == " + (upgradeSku == null ? "null" : upgradeSku.getSku()));
        if (upgradeSku == null) {
            showFirstVip(true);
            return;
        }
        upgradeLayout.setVisibility(View.VISIBLE);
        upgradeButton.setVisibility(View.VISIBLE);
        expiredTimeText.setVisibility(View.GONE);
        // A monthly upgrade with an introductory offer shows "first month : intro price" plus a
        // then-price line; without one it shows "1 month : price" and hides the then-price line.
        if (SkuUtils.isMonthly(upgradeSku.getSku())) {
            //月订阅，如果是首月折扣，尝试显示试用价
            if (SkuUtils.isIntroductoryOffer(upgradeSku.getSku(), upgradeSku.getPriceCurrencyCode())) {
                String thenPriceStr = ResourceUtils.getStringWithArg(R.string.pro_then_price, upgradeSku.getOriginalPrice());
                upgradeThenPriceText.setText(thenPriceStr);
                upgradeThenPriceText.setVisibility(View.VISIBLE);
                upgradeSkuText.setText(ResourceUtils.getStringById(R.string.pro_first_month).toLowerCase() + " : " + upgradeSku.getIntroductoryPrice());
            } else {
                upgradeSkuText.setText("1 " + ResourceUtils.getStringById(R.string.unit_month) + " : " + upgradeSku.getPrice());
                upgradeThenPriceText.setVisibility(View.GONE);
            }
        }
        // These checks are separate ifs, so when more than one SkuUtils test matches the same id,
        // the last matching branch decides the text.
        if (SkuUtils.isYearly(upgradeSku.getSku())) {
            //年订阅，显示年单位价格
            upgradeSkuText.setText("1 " + ResourceUtils.getStringById(R.string.unit_year) + " : " + upgradeSku.getPrice());
        }
        if (SkuUtils.isOneTime(upgradeSku.getSku())) {
            //永久订阅，显示总价
            upgradeSkuText.setText(ResourceUtils.getStringById(R.string.market_subs_onetime) + " : " + upgradeSku.getPrice());
        }
        // Type 1 selects the upgrade wording for the same date.
        showExpiredTime(1);
        LogDispatcher.debug(TAG, "upgradeSkuDetails = " + JsonUtils.toJson(upgradeSku));
    }

    /**
     * Uses the later of the two stored expiry times; for example, values of 1000 and 2000 give
     * 2000. If both are missing, 0 is not after now and the text becomes INVISIBLE, which keeps
     * its space in the layout.
     */
    public final void showExpiredTime(int type) {
        boolean vipExpired = isVipExpired();
        long expiredTime = Math.max(PreferenceUtils.getLong("pro_vip_expire_time", 0),
                PreferenceUtils.getLong("user_id_vip_expire_time", 0));

        LogDispatcher.warn("1718test", "showExpiredTimeView: vipExpiredTime == " + TimeFormat.formatDateTime(expiredTime));
        if (vipExpired || expiredTime <= System.currentTimeMillis()) {
            expiredTimeText.setVisibility(View.INVISIBLE);
        } else {
            String timeStr;
            // type 0 shows the plain expiry date; any other value the same date as the plan's end
            // beside the upgrade offer.
            if (type == 0) timeStr = ResourceUtils.getStringWithArg(R.string.subscribe_expired_date, TimeFormat.formatDateWithPattern(expiredTime, "yyyy.MM.dd"));
            else timeStr = ResourceUtils.getStringWithArg(R.string.upgrade_expired_date, TimeFormat.formatDateWithPattern(expiredTime, "yyyy.MM.dd"));
            expiredTimeText.setText(timeStr);
            expiredTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Product list panel for users without VIP; refreshState can call it many times, so each step
     * sets visibility directly instead of toggling it.
     */
    public final void showBuyVip() {

        LogDispatcher.warn("1718test", "showBuyVip: ");
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        successGroup.setVisibility(View.GONE);
        upgradeLayout.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.GONE);
        expiredTimeText.setVisibility(View.GONE);
        skuGroup.setVisibility(View.VISIBLE);
        // The group has just shown Restore: it follows the close, which showAdLayout hides with it.
        restoreText.setVisibility(findView(R.id.btn_subscribe_close).getVisibility());
        if (hasAd) {
            continueAdButton.setVisibility(View.VISIBLE);
        } else {
            continueAdButton.setVisibility(View.GONE);
        }

        googlePayView.setVisibility(View.VISIBLE);
        // Template-study entries show the trial layout priced from the first item in place of the
        // list.
        if ("from_template_study".equals(jumpBean.getFromType())) {
            //显示试用跳转到订阅页的试用页面
            Object item = subscribeViewModel.getItem(0);
            String thenPrice = item == null ? null : subscribeViewModel.getPriceText(item);
            // When the first item has no price text, neither layout's visibility is changed here.
            if (thenPrice != null) {
                threeDayFreeLayout.setVisibility(View.VISIBLE);
                subscribeTypeList.setVisibility(View.INVISIBLE);
                thenPriceText.setText(ResourceUtils.getStringWithArg(R.string.pro_then_price, subscribeViewModel.getPriceText(item)));
            }
        } else {
            threeDayFreeLayout.setVisibility(View.INVISIBLE);
            subscribeTypeList.setVisibility(View.VISIBLE);
            // A new layout manager is set on each call, but the decoration is added only when the
            // list has none.
            LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
            subscribeTypeList.setLayoutManager(layoutManager);
            // refreshState can call this repeatedly; the list keeps its one divider decoration.
            if (subscribeTypeList.getItemDecorationCount() == 0)
                subscribeTypeList.addItemDecoration(new SubscribeDividerDecoration(requireContext(), layoutManager.getOrientation()));
            subscribeTypeList.setAdapter(skuAdapter);
            skuAdapter.notifyDataSetChanged();
            // Updates the trial tip for the currently selected product after the list is rebound.
            updateTrialText(subscribeViewModel.getSkuLiveData().getValue());
        }

        if (isDebug) {
            List<SkuDetails> skus = subscribeViewModel.getSkuList();
            // An empty list ends the method here; nothing else follows, so only the id tracking is
            // skipped.
            if (CollectionUtils.isEmpty(skus))
                return;
            ArrayList<String> skuIds = new ArrayList<>(skus.size());
            for (SkuDetails sku : skus) {
                skuIds.add(sku.getSku());
            }
            LiteTrackManager.getInstance().trackSkuList(jumpBean.getTrackEventType(), skuIds, jumpBean.getCategoryName(), jumpBean.getResInDex());
        }

    }

    /**
     * Opens the offer dialog only when all four hold: the currency is not INR, the cancel type is
     * 0, the selected id is the standard monthly id, and there is no subscription history. A USD
     * monthly cancel by a new user shows it; the same cancel in INR does not.
     */
    public final void showPayResultOrHint(int type) {
        SkuDetails skuDetails = subscribeViewModel.getSkuLiveData().getValue();
        if (skuDetails == null)
            return;
        if (!"INR".equalsIgnoreCase(skuDetails.getPriceCurrencyCode()) && type == 0
                && MonthlyProductIds.getMonthlyProductId().equals(skuDetails.getSku())
                && BillingManager.getInstance().hasNoSubscriptionHistory()) {
            payingDialog = CancelPaySaleDialog.newInstance();
            payingDialog.setOnSkuSelectedListener(this::onSkuSelected);
            payingDialog.show(getChildFragmentManager(), null);
        }
    }

    /**
     * Sends one Store_Pro event for the first kind that matches, checked in the order weekly,
     * monthly, yearly, one-time; a first-month id also records whether the subscription history is
     * empty. A null product sends nothing.
     */
    public final void trackPurchaseType(SkuDetails skuDetails) {
        if (skuDetails == null)
            return;
        String skuId = skuDetails.getSku();
        if (SkuUtils.isWeekly(skuId)) {
            TrackEventUtils.trackEvent("Store_Data", "Store_Pro", "$XX/week");
        } else if (SkuUtils.isMonthly(skuId)) {
            TrackEventUtils.trackEvent("Store_Data", "Store_Pro", "$XX/Month");
            //用户点击购买月订阅
            if (SkuUtils.isFirstMonthSku(skuId)) {
                if (BillingManager.getInstance().hasNoSubscriptionHistory()) {
                    //后台没有订阅记录
                    TrackEventUtils.trackEvent("ProPage_Data", "payment_channal_monthly", "first_month");
                } else {
                    //后台有订阅记录，此月订阅不是首月
                    TrackEventUtils.trackEvent("ProPage_Data", "payment_channal_monthly", "not_first_month");
                }
            }
        } else if (SkuUtils.isYearly(skuId)) {
            TrackEventUtils.trackEvent("Store_Data", "Store_Pro", "$XX/Year");
        } else if (SkuUtils.isOneTime(skuId)) {
            TrackEventUtils.trackEvent("Store_Data", "Store_Pro", "$XX/time-purchase");
        }
    }

    /**
     * 显示购买或未购买状态
     */
    public final void refreshState() {
        // The expired check comes before the loading check, so the expired panel replaces the page
        // even while loading is shown.
        if (isVipExpired()) {
            showPerVip();
            return;
        }

        if (loadingView.getVisibility() == View.VISIBLE) {
            //如果正在显示loading状态，则不刷新
            return;
        }

        // Priority after loading: upgrade panel when a subscription was synced, then the VIP
        // panel, then the product list.
        if (hasSubscription) {
            showUpgradeVip();
            return;
        }

        if (ResourceStateManager2.getInstance().isVip()) {
            showFirstVip(true);
            return;
        }

        showBuyVip();
    }

    @Override
    public void onPaymentCanceled(int type) {
        LogDispatcher.debug(TAG, "onPayCancel!!");
        isRedeeming = false;
        // Cancels from the offer dialog's own flow (type 2) fail the type check there, so the
        // offer does not reopen itself.
        showPayResultOrHint(type);
    }

    /**
     * True only when the VIP flag is set and one of the stored times is negative. A time of -1
     * counts as expired, while a missing key reads as 0 and does not.
     */
    public final boolean isVipExpired() {
        boolean isVip = VipManager.getInstance().isVip();
        long proVipExpireTime = PreferenceUtils.getLong("pro_vip_expire_time", 0);
        long userIdVipExpireTime = PreferenceUtils.getLong("user_id_vip_expire_time", 0);
        return isVip && (proVipExpireTime < 0 || userIdVipExpireTime < 0);
    }

    @Override
    public void showPurchasedList(boolean success, List<Purchase> purchaseList) {
        // Loading is hidden 500 ms later; hideLoading checks for null because onDestroyView may
        // have cleared loadingView by then.
        loadingView.postDelayed(this::hideLoading, 500);
        if (success) {
            ToastUtils.showToastWithDuration(AppContext.getInstance().getAppContext(), R.string.market_restore_success, Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToastWithDuration(AppContext.getInstance().getAppContext(), R.string.market_restore_failed, Toast.LENGTH_SHORT);
        }
        // A null list ends the method after the toast; otherwise each purchase is consumed when
        // its first product is one-time and acknowledged otherwise, with the answers coming back
        // to this fragment's callbacks.
        if (purchaseList == null) {
            return;
        }
        for (Purchase purchase : purchaseList) {
            if (SkuUtils.isOneTime(purchase.getProducts().get(0))) {
                BillingManager.getInstance().consumePurchase(purchase, this);
            } else {
                BillingManager.getInstance().acknowledgePurchase2(purchase, this);
            }
        }
    }

    @Override
    public void dismissLoading() {
        // Opens the upgrade offer dialog only when the view model's upgrade item is a SkuDetails;
        // a null item or any other type shows nothing.
        Object item = subscribeViewModel.findUpgradeSkuItem();
        if (item != null && item instanceof SkuDetails) {
            upgradeDialog = new OldUserDialog(getActivity());
            upgradeDialog.updateTexts(1);
            upgradeDialog.setSkuDetails((SkuDetails) item);
            upgradeDialog.show();
        }
    }

    @Override
    public void onViewHolderBound(RecyclerView.ViewHolder holder) {
        // Each bind of a product row passes its item to selectItem and rewrites the trial tip, so
        // the tip follows the most recently bound row.
        if (holder instanceof SubscribeTypeViewHolder) {
            Object data = ((SubscribeTypeViewHolder) holder).getItem();
            subscribeViewModel.selectItem(data);
            updateTrialText(data);
        }
    }

    public final void updateTrialText(Object data) {
        // The tip reads "free trial, then price", with the monthly wording for monthly ids and the
        // yearly wording for every other id; items without a trial hide the tip.
        if (subscribeViewModel.hasTrialOffer(data)) {
            String skuId = subscribeViewModel.getSkuId(data);
            String thenPrice;
            if (SkuUtils.isMonthly(skuId)) {
                thenPrice = ResourceUtils.getStringWithArg(R.string.pro_then_price, subscribeViewModel.getPriceText(data));
            } else {
                thenPrice = ResourceUtils.getStringWithArg(R.string.pro_then_price_year, subscribeViewModel.getPriceText(data));
            }
            continueTipsText.setText(ResourceUtils.getStringById(R.string.feature_3day_free_trial) + ", " + thenPrice);
            continueTipsText.setVisibility(View.VISIBLE);
        } else {
            continueTipsText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the redeem price dialog: the new price with its unit, and the list row's label for
     * the same plan kind shown struck through as the old price.
     */
    public final void showSkuDialog(SkuDetails skuDetails, boolean monthly) {
        View content = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_redeem_sku, (ViewGroup) getView(), false);
        Button btnRedeem = content.findViewById(R.id.btn_pay);
        TextView tvCurrentPrice = content.findViewById(R.id.tv_current_price);
        TextView tvOriginalPrice = content.findViewById(R.id.tv_original_price);
        String oldPrice = "";
        try {
            for (int i = 0; i < subscribeViewModel.getItemCount(); i++) {
                String skuId = subscribeViewModel.getSkuId(subscribeViewModel.getItem(i));
                // monthly matches monthly rows, otherwise yearly rows; when several rows match,
                // the last one's label is kept.
                if ((monthly && SkuUtils.isMonthly(skuId)) || !monthly && SkuUtils.isYearly(skuId)) {
                    RecyclerView.ViewHolder holder = subscribeTypeList.findViewHolderForAdapterPosition(i);
                    // A row without a bound holder throws inside the try, which ends the loop and
                    // keeps the old price found so far, or "" if none was found.
                    oldPrice = ((LabelProvider) holder).getLabel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String originPriceValue;
        if (monthly) {
            originPriceValue = ResourceUtils.getStringById(R.string.unit_month);
        } else {
            originPriceValue = ResourceUtils.getStringById(R.string.unit_year);
        }
        // For example, a price of "$4.99" with monthly true becomes "$4.99/" followed by the month
        // unit string.
        tvCurrentPrice.setText(skuDetails.getPrice() + "/" + originPriceValue);
        tvOriginalPrice.setText(oldPrice);
        // OR keeps the existing paint flags and adds strike-through.
        tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        skuDialog = new AlertDialog.Builder(requireContext()).setView(content).show();
        Window window = skuDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.dpToPx(requireContext(), 310);
            window.setAttributes(params);
        }
        skuDialog.setCanceledOnTouchOutside(false);

        View.OnClickListener listener = v -> onSkuDialogClick(skuDetails, v);

        // Clearing redeemCode on dismiss keeps later, unrelated purchases from being reported with
        // the code.
        skuDialog.setOnDismissListener(this::onSkuDialogDismiss);
        content.findViewById(R.id.ib_close).setOnClickListener(listener);
        btnRedeem.setOnClickListener(listener);
    }

    /**
     * The long-press redeem is attached only in layout 1; layout 0 never calls this.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initTouchListener() {
        //一键Redeem
        videoBannerView.setOnTouchListener((v, event) -> onTouchVideo(v, event));
    }

    /**
     * Binds every view, sets the first upgrade visibility from syncProProperties before any state
     * load, and then builds the chosen top layout. isDebug overrides the remote layoutType with 0.
     */
    public final void initViews() {
        featureList = (RecyclerView) findView(R.id.rv_feature_list);
        videoBannerView = (TextureView) findView(R.id.video_banner);
        successGroup = (Group) findView(R.id.group_subscribe_buy_suc);
        skuGroup = (Group) findView(R.id.group_subscribe_buy_sku);
        loadingView = (View) findView(R.id.lyt_subscribe_loading);
        errorView = (View) findView(R.id.lyt_subscribe_error);
        subscribeTypeList = (RecyclerView) findView(R.id.rv_subscribe_type);
        restoreText = (TextView) findView(R.id.btn_subscribe_restore);
        restorePayingText = (TextView) findView(R.id.btn_subscribe_restore_paying_user);
        upgradeLayout = (ConstraintLayout) findView(R.id.cl_subscribe_vip_upgrade);
        upgradeSkuText = (TextView) findView(R.id.tv_upgrade_sku);
        expiredTimeText = (TextView) findView(R.id.tv_subscribe_vip_expired_time);
        upgradeButton = (Button) findView(R.id.btn_subscribe_vip_upgrade);
        threeDayFreeLayout = (ConstraintLayout) findView(R.id.rl_three_day_free);
        thenPriceText = (TextView) findView(R.id.tv_then_price);
        connectFailedView = (View) findView(R.id.ll_connect_failed);
        connectFailedTip = (AppCompatTextView) findView(R.id.tv_connect_failed_tip);
        connectFailedJump = (AppCompatTextView) findView(R.id.tv_connect_failed_jump);
        // setFlags replaces all paint flags with underline only, unlike the OR used for the
        // strike-through price.
        connectFailedJump.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        googlePayView = (View) findView(R.id.btn_subscribe_google);
        continueText = (TextView) findView(R.id.tv_subscribe_continue);
        continueAdButton = (Button) findView(R.id.btn_continue_ad);
        continueAdButton.setOnClickListener(this);
        upgradeThenPriceText = (TextView) findView(R.id.tv_upgrade_then_price);
        boolean syncStatus = VipManager.getInstance().syncProProperties();
        upgradeLayout.setVisibility(syncStatus ? View.VISIBLE : View.GONE);
        upgradeButton.setVisibility(syncStatus ? View.VISIBLE : View.GONE);
        continueTipsText = (TextView) findView(R.id.tv_subscribe_continue_tips);
        adContainer = (RelativeLayout) findView(R.id.rl_ad);
        titleText = (TextView) findView(R.id.tv_title);

        if (isDebug) {
            layoutType = 0;
            View noAdImg0 = findView(R.id.im_check0);
            noAdImg0.setBackground(getResources().getDrawable(R.drawable.icon_check_ad_2));
            TextView text0 = (TextView) findView(R.id.tv_t0);
            text0.setTextColor(ResourceUtils.getColorById(R.color.sub_no_ad_text_color_2));
        }

        Group topGroup1 = (Group) findView(R.id.group_top_layout_1);
        Group topGroup2 = (Group) findView(R.id.group_top_layout_2);

        // Layout 0 uses top group 1 with an ad or the banner video; any other value uses top group
        // 2 with the long-press redeem and the auto-scrolling feature list.
        if (layoutType == 0) {
            topGroup1.setVisibility(View.VISIBLE);
            topGroup2.setVisibility(View.GONE);
            if (hasAd) {
                showAdLayout();
            } else {
                initPlayBannerVideoView2();
            }
        } else {
            topGroup1.setVisibility(View.GONE);
            topGroup2.setVisibility(View.VISIBLE);
            initTouchListener();
            initFeatureList();
        }
    }

    /**
     * Expired VIP wins first; offline shows the network variant of the connection panel; online
     * loads products or the upgrade list depending on syncProProperties. Both loads leave loading
     * visible, which blocks refreshState until a callback hides it.
     */
    public final void loadVipState() {
        if (isVipExpired()) {
            showPerVip();
            return;
        }

        //是否有网络
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            successGroup.setVisibility(View.GONE);
            connectFailedTip.setText(R.string.network_error);
            connectFailedJump.setText(R.string.network_error_try_again);
            connectFailedView.setVisibility(View.VISIBLE);
            googlePayView.setVisibility(View.GONE);
            continueAdButton.setVisibility(hasAd ? View.VISIBLE : View.GONE);
        } else {
            // Stored so that later refreshState calls choose the upgrade panel.
            hasSubscription = VipManager.getInstance().syncProProperties();
            if (hasSubscription) {
                loadProducts();
            } else {
                loadUpgradeSku();
            }
        }
    }

    public final void loadUpgradeSku() {
        successGroup.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Without a bean the view model receives a null source type.
        subscribeViewModel.loadSkuListByType(jumpBean == null ? null : jumpBean.getFromType());
    }

    public final void loadProducts() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        subscribeViewModel.refreshPricing();
    }

    /**
     * Guards against the delayed call from showPurchasedList arriving after onDestroyView.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Always hides loading and the connection panel, and shows the error view only on failure.
     */
    public final void showErrorState(boolean success) {
        loadingView.setVisibility(View.GONE);
        connectFailedView.setVisibility(View.GONE);
        errorView.setVisibility(success ? View.GONE : View.VISIBLE);
    }

    /**
     * The ad layout hides restore, title and close, and relabels the continue button; showBuyVip
     * makes restore follow the close button, so it stays hidden too.
     */
    public final void showAdLayout() {
        restoreText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        continueText.setText(getString(R.string.subscribe));
        findView(R.id.btn_subscribe_close).setVisibility(View.GONE);
        findView(R.id.ad_bg).setVisibility(View.VISIBLE);
        showAd2();
    }

    /**
     * Undoes everything showAdLayout changed, then starts the banner video; the ad callback calls
     * it when the ad fails or completes.
     */
    public final void initPlayBannerVideoView2() {
        LogDispatcher.debug(TAG, "initPlayBannerVideoView()");
        restoreText.setVisibility(View.VISIBLE);
        continueText.setText(getString(R.string.tv_subscribe_continue));
        findView(R.id.btn_subscribe_close).setVisibility(View.VISIBLE);
        findView(R.id.ad_bg).setVisibility(View.GONE);
        findView(R.id.group_top_layout_1).setVisibility(View.VISIBLE);
        playBannerVideo2();
    }

    /**
     * Starts the store app through its launch intent from the current activity; any exception
     * raised on the way shows the connection-error toast.
     */
    public final void openGooglePlay() {
        try {
            Activity activity = AppContext.getInstance().getCurrentActivity();
            PackageManager packageManager = activity.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(getContext(), R.string.connection_error);
        }
    }

    /**
     * Offline sends the user to Wi-Fi settings; online retries the whole loadVipState.
     */
    public final void checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else {
            loadVipState();
        }
    }

    /**
     * A failure to parse or start the view intent is only printed.
     */
    public final void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // "noselect" stands in for the product id in the tracking events when nothing is selected.
        SkuDetails skuDetails = subscribeViewModel.getSkuLiveData().getValue();
        String skuId = skuDetails != null ? skuDetails.getSku() : "noselect";
        if (v.getId() == R.id.btn_subscribe_close) {
            LiteTrackManager.getInstance().trackSubscribeAction("close", jumpBean.getTrackEventType(), skuId);
            requireDialog().dismiss();
        } else if (v.getId() == R.id.btn_subscribe_google) {
            // The early return still calls trackViewOnClick, so the click instrumentation sees
            // every click, as it does at the end of the method.
            if (ClickUtil.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            LiteTrackManager.getInstance().trackSubscribeAction("pay", jumpBean.getTrackEventType(), skuId);

            payChannelType = 0;
            if (jumpBean != null && jumpBean.isFirstActive()) {
                TrackEventUtils.trackEvent("page_flow", "first_active", "first_pay_click");
                TrackEventUtils.trackOnceEvent("page_flow", "first_active", "first_pay_click");
            }

            // Clearing restoreRequested here keeps this purchase's acknowledge or consume result
            // from showing the restore toast.
            restoreRequested = false;
            BillingManager.getInstance().launchBillingFlow2(skuDetails, getActivity());
            trackPurchaseType(skuDetails);
            if (jumpBean != null) {
                TrackEventUtils.trackEvent("ProPage_Data",
                        "payment_channel", JsonUtils.toJsonString(jumpBean));
                JSONObject obj = new JSONObject();
                try {
                    obj.put("channel", jumpBean.getTrackEventType());
                    obj.put("unique_id", jumpBean.getResourceOnlyKey());
                    obj.put("material_name", jumpBean.getResourceTypeName());
                    obj.put("is_pro_material", jumpBean.getResourceIsPro());
                    TrackEventUtils.trackJsonEvent("payment_channel", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            TrackEventUtils.trackEventWithSource("pro_pay",
                    "pay", "0");
            TrackEventUtils.trackEvent("ProPage_Data", "payment_pro_type", "pro");

        } else if (v.getId() == R.id.btn_subscribe_restore || v.getId() == R.id.btn_subscribe_restore_paying_user) {
            onRestoreClick();
        } else if (v.getId() == R.id.btn_subscribe_link_terms) {
            openUrl(getString(R.string.settings_agreement_url));
        } else if (v.getId() == R.id.btn_subscribe_link_privacy) {
            openUrl(getString(R.string.settings_privacy_url));
        } else if (v.getId() == R.id.btn_continue_ad) {
            LiteTrackManager.getInstance().trackSubscribeAction("continue_with_ad", jumpBean.getTrackEventType(), skuId);
            requireDialog().dismiss();
        } else if (v.getId() == R.id.btn_subscribe_vip_upgrade) {
            // A fast repeat or a missing upgrade pair ignores the click; both fields come only
            // from showUpgradeVip.
            if (ClickUtil.isFastClick() || upgradeSku == null || currentPurchase == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            payChannelType = 1;
            restoreRequested = false;
            LogDispatcher.debug(TAG, "currentValidSubs sku=" + currentPurchase.getSku() + "  currentValidSubs token=" + currentPurchase.getPurchaseToken());
            LogDispatcher.debug(TAG, "upgradeSkuDetails sku=" + upgradeSku.getSku());
            TrackEventUtils.trackEvent("ProPage_Data", "payment_pro_type", "upgrade_pro");

            // A one-time upgrade is bought as a new purchase; a subscription upgrade replaces the
            // current one using its product id and token.
            if (upgradeSku.getSku() != null && SkuUtils.isOneTime(upgradeSku.getSku())) {
                //一次性订阅，调用订阅接口
                BillingManager.getInstance().launchBillingFlow2(upgradeSku, requireActivity());
            } else {
                //非一次性订阅，调用更新接口
                BillingManager.getInstance().launchSubscriptionUpdate(requireActivity(),
                        currentPurchase.getSku(),
                        currentPurchase.getPurchaseToken(),
                        upgradeSku);
            }
        } else if (v.getId() == R.id.lyt_subscribe_error) {
            loadUpgradeSku();
        } else if (v.getId() == R.id.tv_connect_failed_jump) {
            // The tip text tells which panel is shown: the network text leads to checkNetwork, and
            // any other text leads to the store app.
            if (connectFailedTip.getText().equals(getResources().getString(R.string.network_error))) {
                checkNetwork();
            } else {
                openGooglePlay();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onAction() {
        if (skuAdapter != null) {
            skuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onDestroyView removes it as well.
        BillingManager.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BillingManager.getInstance().removeListener(this);
    }

    /**
     * Answers from the SKU query are dropped once the activity is gone, the input dialog is
     * closed, or the fragment is detached; an empty result shows the error group, otherwise the
     * first product opens the price dialog.
     */
    private void onRedeemSkuQueried(AlertDialog dialog, View loadingView, Group group, boolean monthly, BillingResult billingResult, List<SkuDetails> skuDetails) {
        if (getActivity() == null || !dialog.isShowing() || isDetached())
            return;
        loadingView.setVisibility(View.GONE);
        if (CollectionUtils.isEmpty(skuDetails)) {
            //查询失败，显示错误
            group.setVisibility(View.VISIBLE);
        } else {
            dialog.dismiss();
            showSkuDialog(skuDetails.get(0), monthly);
        }
    }

    /**
     * A valid code is one of two fixed prefixes followed by at least two characters that parse to
     * an integer from 1 to 100. For example, the prefix plus "07" gives 7 and is accepted, the
     * prefix plus "7" is too short, and the prefix plus "150" is out of range.
     */
    @SensorsDataInstrumented
    private void onRedeemDialogClick(AlertDialog dialog, EditText edit, View loadingView, Group group, View v) {
        if (v.getId() == R.id.ib_close) {
            dialog.dismiss();
            TrackEventUtils.trackEvent("redeem_code_data", "redeem_click", "delete");

            JSONObject json = new JSONObject();
            try {
                json.put("rc_button", "delete");
                json.put("rc_code", redeemCode);
                TrackEventUtils.trackJsonEvent("redeem_code", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.btn_redeem) {
            boolean monthly = false;
            redeemCode = edit.getText().toString();
            String sku = null;
            if (redeemCode.startsWith("FilmoraGo60off")) {
                // replace removes every occurrence of the prefix from the code, not only the
                // leading one.
                String numStr = redeemCode.replace("FilmoraGo60off", "");
                if (numStr.length() >= 2) {
                    try {
                        int num = Integer.parseInt(numStr);
                        if (num >= 1 && num <= 100) {
                            sku = LifetimeAnnualProductIds.getLifetime25OffId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (redeemCode.startsWith("SoldaZaMPro")) {
                // monthly is set for the second prefix even when the number later fails, but sku
                // stays null and the invalid-code toast shows.
                monthly = true;
                String numStr = redeemCode.replace("SoldaZaMPro", "");
                if (numStr.length() >= 2) {
                    try {
                        int num = Integer.parseInt(numStr);
                        if (num >= 1 && num <= 100) {
                            sku = MonthlyProductIds.getMonthly60OffProductId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (sku != null) {
                loadingView.setVisibility(View.VISIBLE);
                group.setVisibility(View.GONE);
                // The copy exists because the lambda can only capture an effectively final local.
                boolean finalMonthly = monthly;
                BillingManager.getInstance().querySubsSkuDetails(Collections.singletonList(sku),
                        (r, l) -> onRedeemSkuQueried(dialog, loadingView, group, finalMonthly, r, l));
            } else {
                ToastUtils.showToast(AppContext.getInstance().getAppContext(), R.string.invalid_redeem_code);
            }

            // These events are sent for every redeem click, whether the code was valid or not.
            TrackEventUtils.trackEvent("redeem_code_data", "redeem_code", redeemCode);
            TrackEventUtils.trackEvent("redeem_code_data", "redeem_click", "ok");

            JSONObject json = new JSONObject();
            try {
                json.put("rc_button", "ok");
                json.put("rc_code", redeemCode);
                TrackEventUtils.trackJsonEvent("redeem_code", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_subscribe, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            // Runs after the dialog exists, so its window can be made transparent.
            ScreenUtils.setTransparentWindow(getDialog().getWindow());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments and ad availability are read first because initViews branches on hasAd;
        // observers and listeners are in place before loadVipState starts the first load.
        parseArguments();
        hasAd = AdManager.getInstance().isAdAvailable();
        initViews();
        setData(this);
        initListeners();
        loadVipState();
        if (PromotionManager.getInstance().tryShowPop(2)) {
            PromotionManager.getInstance().showPop(getActivity(), 2);
        }
        TrackEventUtils.trackOnceEvent("expose_data", "expose_page", "pro_page");
    }

    @SensorsDataInstrumented
    private void onSkuDialogClick(SkuDetails skuDetails, View view) {
        if (view.getId() == R.id.ib_close) {
            skuDialog.dismiss();
        } else if (view.getId() == R.id.btn_pay) {
            // Marks the purchase as a redeem, so onPurchasesCompleted reports it under
            // "redeem_code".
            isRedeeming = true;
            restoreRequested = false;
            BillingManager.getInstance().launchBillingFlow2(skuDetails, requireActivity());
            TrackEventUtils.trackEvent("redeem_code_data", "redeem_click", "continue");
            JSONObject json = new JSONObject();
            try {
                json.put("rc_button", "continue");
                json.put("rc_code", redeemCode);
                TrackEventUtils.trackJsonEvent("redeem_code", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onSkuDialogDismiss(DialogInterface dialog) {
        this.redeemCode = "";
    }

    /**
     * Saves the first purchase as JSON, shows the VIP panel without a date if the view still
     * exists, and for each purchased item sets the VIP flags and posts "vip_status_changed", which
     * observers such as onVipStatusChanged here receive.
     */
    public void onPurchaseUpdated(List<Purchase> purchases, boolean fromPromotionDialog) {
        if (!CollectionUtils.isEmpty(purchases)) {
            PurchaseRecord record = PurchaseRecord.valueOf(purchases.get(0));
            PreferenceUtils.putString("pro_vip_valid_subs_sku", JsonUtils.toJson(record));
        }
        if (successGroup != null) {
            showFirstVip(false);
        }
        if (jumpBean != null && jumpBean.isFirstActive()) {
            TrackEventUtils.trackEvent("page_flow", "first_active", "first_pay_suc");
            TrackEventUtils.trackOnceEvent("page_flow", "first_active", "first_pay_suc");
        }

        if (CollectionUtils.isEmpty(purchases)) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                vipViewModel.payingDialogVipData().setValue(true);
                VipManager.getInstance().setVip(true);
                LiveEventBus.get("vip_status_changed").post(true);

                if (!fromPromotionDialog && SkuUtils.isMonthly(purchase.getProducts().get(0))) {
                    if (BillingManager.getInstance().hasNoSubscriptionHistory()) {
                        //无订阅历史，则为新的月订阅
                        TrackEventUtils.trackEvent("Store_Data", "payment_success", "pro_monthly_new");
                    } else {
                        //有订阅历史，则为老的月订阅
                        TrackEventUtils.trackEvent("Store_Data", "payment_success", "pro_monthly_new_old");
                    }
                }
            }
            // Every unacknowledged purchase, whatever its state, is consumed when its first
            // product is one-time and acknowledged otherwise.
            if (!purchase.isAcknowledged()) {
                if (SkuUtils.isOneTime(purchase.getProducts().get(0))) {
                    BillingManager.getInstance().consumePurchase(purchase, this);
                } else {
                    BillingManager.getInstance().acknowledgePurchase2(purchase, this);
                }
            }
        }
    }

    @Override
    public void onPurchasesCompleted(List<Purchase> purchases, int type) {
        // Type 2 marks a purchase started from the offer dialog in onSkuSelected, so that dialog
        // is closed here.
        if (type == 2) {
            if (payingDialog != null) {
                payingDialog.dismiss();
                payingDialog = null;
            }
        }
        // Read before the dialogs close; a purchase made while PromotionActivity is on top skips
        // the rating prompt and all success tracking below.
        boolean fromPromotion = ActivityStackManager.getInstance().getTopActivity() instanceof PromotionActivity;
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        if (!TextUtils.isEmpty(redeemCode)) {
            TrackEventUtils.trackEvent("redeem_code_data", "redeem_pay_suc", redeemCode);
            TrackEventUtils.trackOnceEvent("redeem_code_suc", "rcs_code", redeemCode);
        }
        if (skuDialog != null && skuDialog.isShowing()) {
            skuDialog.dismiss();
        }
        onPurchaseUpdated(purchases, fromPromotion);
        if (fromPromotion) {
            return;
        }
        if (RatingManager.showRatingFromBuyPro(getActivity(), false, null)) {
            TrackEventUtils.trackEvent("Rating_UI", "Rating_expose", "Rating_pro");
        }
        TrackEventUtils.trackEvent("ProPage_Data", "payment_suc_pro_type", payChannelType == 0 ? "pro" : "upgrade_pro");
        TrackEventUtils.trackEventWithSource("pro_pay_suc", "pay_suc", "0");
        JSONObject json = new JSONObject();
        try {
            json.put("pro_pay_channel_suc_name", jumpBean == null ? "unknow" : jumpBean.getTrackEventType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!CollectionUtils.isEmpty(purchases)) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                try {
                    if (jumpBean != null) {
                        if (isRedeeming) {
                            // Rewrites the bean itself, so any later event from this page also
                            // carries "redeem_code".
                            jumpBean.setTrackEventType("redeem_code");
                        }
                        String trackEventType = jumpBean.getTrackEventType();
                        String sku = purchase.getProducts().get(0);
                        TrackEventUtils.trackEvent("ProPage_Data", "payment_channel_suc", JsonUtils.toJsonString(jumpBean));
                        TrackEventUtils.trackEvent("ProPage_Data", "payment_channel_suc_sku",
                                "{\"" + trackEventType + "\":\"" + sku + "\"}");
                        JSONObject channelJson = new JSONObject();
                        try {
                            channelJson.put("channel", jumpBean.getTrackEventType());
                            channelJson.put("unique_id", jumpBean.getResourceOnlyKey());
                            channelJson.put("material_name", jumpBean.getResourceTypeName());
                            channelJson.put("is_pro_material", jumpBean.getResourceIsPro());
                            TrackEventUtils.trackJsonEvent("payment_channel_suc", channelJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject skuJson = new JSONObject();
                        try {
                            skuJson.put("channel", jumpBean.getTrackEventType());
                            skuJson.put("unique_id", jumpBean.getResourceOnlyKey());
                            skuJson.put("material_name", jumpBean.getResourceTypeName());
                            skuJson.put("sku_name", purchase.getProducts().get(0));
                            TrackEventUtils.trackJsonEvent("payment_channel_suc_sku", skuJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    json.put("pro_pay_channel_suc_sku_name", purchase.getProducts().get(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!CollectionUtils.isEmpty(purchases)) {
            // Only the first purchase's first product is sent to the listener and to the
            // pay-success event.
            LiteTrackManager.getInstance().trackPaySuccess(jumpBean.getTrackEventType(), purchases.get(0).getProducts().get(0));
            if (purchaseListener != null) {
                purchaseListener.onPurchased(purchases.get(0).getProducts().get(0), this);
            }
        }
    }

    @Override
    public void onPaymentFailed() {
        LogDispatcher.debug(TAG, "onPayFailed!!");
        isRedeeming = false;
        // A failure also closes the offer dialog, so it does not stay open after the flow it
        // started fails.
        if (payingDialog != null) {
            payingDialog.dismiss();
            payingDialog = null;
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        // The toast depends on restoreRequested, so acknowledgements that follow a normal purchase
        // stay silent.
        if (result.getResponseCode() == BillingResponseCode.OK && restoreRequested) {
            ToastUtils.showToastWithDuration(AppContext.getInstance().getAppContext(), R.string.market_restore_success, Toast.LENGTH_SHORT);
        }
        result.getResponseCode();
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String token) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK && restoreRequested) {
            ToastUtils.showToastWithDuration(AppContext.getInstance().getAppContext(), R.string.market_restore_success, Toast.LENGTH_SHORT);
        }
        billingResult.getResponseCode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Remembers whether the activity hid its status bar, then shows it while the dialog is
        // open.
        statusBarAdjusted = ScreenUtils.isStatusBarHidden(requireActivity());
        if (statusBarAdjusted)
            ScreenUtils.setStatusBarHidden(requireActivity(), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MarketDetailStyle);
        // The remote flag value is cast to int and replaces the default of 1; initViews may still
        // force 0 when isDebug is true.
        layoutType = (int) RemoteFlags.getProSubscribePageUi();
        LogDispatcher.debug("----------LXD", "type:" + layoutType);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Ad resources are released and paused on every dismiss, bought or not, and the status bar
        // is hidden again only if onAttach had shown it.
        AdManager.getInstance().release();
        AdManager.getInstance().pauseAd();
        if (statusBarAdjusted && getActivity() != null) {
            ScreenUtils.setStatusBarHidden(getActivity(), true);
        }
        purchaseListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isRedeeming = false;
        // Views are set to null here; hideLoading and onPurchaseUpdated check for this, but most
        // show methods do not, so they must not run after this point.
        loadingView = null;
        errorView = null;
        successGroup = null;
        // Clearing the handler stops the auto-scroll loop, and the player is released so its
        // callbacks find null.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler = null;
            scrollRunnable = null;
        }
        if (bannerPlayer != null) {
            bannerPlayer.release();
            bannerPlayer = null;
        }
        BillingManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending long press so onLongPressRedeem cannot run after the fragment is
        // destroyed.
        if (touchHandler != null) {
            touchHandler.removeCallbacksAndMessages(null);
        }
        adCallback = null;
    }

    /**
     * Receives the first purchased product id and this dialog after a completed, non-promotion
     * purchase.
     */
    public interface PurchaseListener {
        void onPurchased(String sku, SubscribeDialog dialog);
    }
}
