/*
 * Confirmation dialog fragment whose preset texts depend on an integer type passed through
 * newInstance, with type 3 also offering a rewarded ad or a subscription. Callers create it with
 * newInstance and may set content text, ok text and a ChoiceListener before it is shown, because
 * initViews reads them only once, when the view is created. Ok and cancel taps report 1 or 0 to
 * the listener and then dismiss. The watch-video button shows a reward ad through AdManager, using
 * one lazily built callback that can open a RewardAdTipDialog or a SubscribeDialog. Clicks and
 * pop-ups are reported to LiteTrackManager and to the auto-track helper.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import ads.DefaultAdListener;

import app.ui.base2.BaseDialogFragment;

import app.profeature.ProFeatureManager;

import app.ad.dialog.RewardAdTipDialog;

import app.subscribe.SubscribeDialog;

import app.user.ResourceStateManager2;

import util.ScreenUtils;

import com.soldaza.R;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AlertDialog2 extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Dialog variant read from the arguments in initViews; 1 and 2 pick preset texts and 3 the ad
     * or subscription layout, while any other value keeps the layout's own texts unless they are
     * overridden.
     */
    public int type;
    public TextView contentView, okView, cancelView;
    public AppCompatTextView subContentView;
    public AppCompatButton watchVideoButton;
    public ConstraintLayout watchVideoLayout;
    /**
     * Optional overrides read in initViews; non-null values replace the type 1 and 2 presets,
     * though type 3 rewrites the ok text afterwards and, when a reward ad can be shown, the
     * content text too.
     */
    public String contentText;
    public String okText;
    /**
     * Applied last in initViews, so nothing else overwrites it.
     */
    public String cancelText;
    public Context context;
    /**
     * Stores the type in the fragment arguments so that it survives fragment re-creation;
     * initViews reads it back from there.
     */
    public static AlertDialog2 newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        AlertDialog2 fragment = new AlertDialog2();
        fragment.setArguments(args);
        return fragment;
    }

    public void setContentText(String content) {
        this.contentText = content;
    }

    /**
     * Receives 1 for the ok button and 0 for cancel.
     */
    public interface ChoiceListener {
        void onChoice(int type);
    }

    /**
     * Must be set before the user taps ok or cancel, since onClick calls it without a null check.
     */
    public ChoiceListener listener;

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog already exists when onCreateView runs, so its title bar is removed and the
        // masking color is set as the window background before the layout is inflated.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.color_masking_dialog));
            }
        }
        return inflater.inflate(R.layout.dialog_alert, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public final void initViews(View view) {
        contentView = view.findViewById(R.id.tv_dialog_content);
        okView = view.findViewById(R.id.tv_dialog_ok);
        cancelView = view.findViewById(R.id.tv_dialog_cancel);
        subContentView = view.findViewById(R.id.tv_dialog_sub_content);
        watchVideoLayout = view.findViewById(R.id.cl_watch_video);
        watchVideoButton = view.findViewById(R.id.btn_watch_video);
        watchVideoButton.setOnClickListener(this);
        // With newInstance the key is always present; the default 2 applies only if arguments were
        // set without it, and with no arguments type stays 0.
        if (getArguments() != null) {
            type = getArguments().getInt("type", 2);
        }
        this.context = getContext();
        // type 1: delete project, type 2: give up template, type 3: clip limit reached
        if (type == 1) {
            String content = context.getResources().getString(R.string.whether_to_delete_project_tip);
            contentView.setText(content);
            String ok = context.getResources().getString(R.string.menu_delete_tip);
            okView.setText(ok);
        } else if (type == 2) {
            String content = context.getResources().getString(R.string.tip_give_up_template);
            contentView.setText(content);
            String ok = context.getResources().getString(R.string.tip_give_up_ok);
            okView.setText(ok);
        }
        // These overrides run after the presets, so they win over them; for example, type 2 with
        // okText set shows okText on the ok button.
        if (okText != null) {
            okView.setText(okText);
        }
        if (contentText != null) {
            contentView.setText(contentText);
        }
        // Type 3 runs after the overrides and replaces the ok text, background and color, so
        // okText has no effect here. The branch depends on whether AdManager can show a reward ad
        // at this moment, and that flag is also tracked.
        if (type == 3) {
            boolean canShowWatchView = AdManager.getInstance().canShowRewardAd();
            if (canShowWatchView) {
                okView.setText(R.string.subscribe);
                okView.setBackground(getContext().getDrawable(R.drawable.bg_clip_limit_subscribe));
                okView.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_brand));
                watchVideoLayout.setVisibility(View.VISIBLE);
                subContentView.setVisibility(View.VISIBLE);
                subContentView.setText(R.string.clip_limit_watch_video);
                // The cast assumes the ok view's parent is a LinearLayout, otherwise a
                // ClassCastException is thrown; the 20 dp top margin is converted to pixels for
                // the current density.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) okView.getLayoutParams();
                layoutParams.topMargin = ScreenUtils.dpToPx(getContext().getApplicationContext(), 20);
                okView.setLayoutParams(layoutParams);
                contentView.setText(R.string.upper_limit_reached);
                LiteTrackManager.getInstance().trackClipLimitPopShow(true);
            } else {
                okView.setText(R.string.filemorago_pro);
                okView.setBackground(getContext().getDrawable(R.drawable.vector_bg_go_pro));
                okView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                watchVideoLayout.setVisibility(View.GONE);
                subContentView.setVisibility(View.VISIBLE);
                subContentView.setText(R.string.beome_menber);
                LiteTrackManager.getInstance().trackClipLimitPopShow(false);
            }
        }
        if (cancelText != null) {
            cancelView.setText(cancelText);
        }
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        watchVideoLayout.setOnClickListener(this);
    }

    public DefaultAdListener adCallback;

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The reward-ad callback is built on the first tap and reused afterwards, so the same
        // instance reaches AdManager both here and from the tip dialog's onWatch.
        if (view.getId() == R.id.btn_watch_video) {
            if (adCallback == null) {
                adCallback = new DefaultAdListener() {
                    @Override
                    public void onMuteChanged(boolean isMute) {
                        // When isMute is false and the ad can be reloaded, a tip dialog lets the
                        // user subscribe, watch again with the same callback or close; if it
                        // cannot be reloaded, this dialog is dismissed. When isMute is true, the
                        // free status is set to 2 and a track-limit feature is added before
                        // dismissing.
                        if (!isMute) {
                            boolean isCanReloadAd = AdManager.getInstance().canReloadAd();
                            if (isCanReloadAd) {
                                RewardAdTipDialog rewardAdTipDialog = new RewardAdTipDialog(AlertDialog2.this.getContext());
                                rewardAdTipDialog.setListener(new RewardAdTipDialog.RewardAdTipListener() {
                                    @Override
                                    public void onGoPro() {
                                        SubJumpBean subJumpBean = new SubJumpBean();
                                        subJumpBean.setTrackEventType("click_jlad_closepop_subscribe");
                                        SubscribeDialog subscribeDialog =
                                                SubscribeDialog.newInstance(subJumpBean);
                                        subscribeDialog.show(AlertDialog2.this.getFragmentManager(), null);
                                        AlertDialog2.this.dismiss();
                                    }

                                    @Override
                                    public void onWatch() {
                                        AdManager.getInstance().showRewardAd(getAdCallback(AlertDialog2.this));
                                    }

                                    @Override
                                    public void onDismiss() {
                                        AlertDialog2.this.dismiss();
                                    }
                                });
                                rewardAdTipDialog.show();
                                // Returning here skips the reward-ad result tracking below, so
                                // that event is sent only when no tip dialog is shown.
                                return;
                            } else {
                                AlertDialog2.this.dismiss();
                            }
                        } else {
                            ResourceStateManager2.getInstance().setFreeStatus(2);
                            ProFeatureManager.getInstance().addTrackLimitFeature();
                            AlertDialog2.this.dismiss();
                        }
                        LiteTrackManager.getInstance().trackRewardAdResult("click_project_tracklimitpop_watch",
                                isMute);
                    }

                    @Override
                    public void onAdComplete() {
                        // After the ad completes, a subscription dialog is shown and this dialog
                        // is dismissed.
                        SubJumpBean subJumpBean = new SubJumpBean();
                        subJumpBean.setTrackEventType("project_export_ad");
                        SubscribeDialog subscribeDialog =
                                SubscribeDialog.newInstance(subJumpBean);
                        subscribeDialog.show(AlertDialog2.this.getFragmentManager(), null);
                        AlertDialog2.this.dismiss();
                    }

                    @Override
                    public void onAdShow() {
                        LiteTrackManager.getInstance().trackRewardAdShow("click_project_tracklimitpop_watch");
                        LiteTrackManager.getInstance().trackEvent("ad_tracklimit_rv_show");
                    }
                };
            }
            // Runs on every tap, so repeated taps request the ad again with the same callback.
            AdManager.getInstance().showRewardAd(adCallback);
            LiteTrackManager.getInstance().trackClipLimitPopClick("jlad", true);
            LiteTrackManager.getInstance().trackEvent("tracklimitpop_watch_click");
        } else if (view.getId() == R.id.tv_dialog_cancel) {
            // The listener hears the choice before the dialog is dismissed.
            listener.onChoice(0);
            dismiss();
            if (type == 3) {
                // The flag sent with the event is read again at click time, so it can differ from
                // the one tracked when the view was built.
                if (AdManager.getInstance().canShowRewardAd()) {
                    LiteTrackManager.getInstance().trackClipLimitPopClick("close", true);
                } else {
                    LiteTrackManager.getInstance().trackClipLimitPopClick("close", false);
                }
            }
        } else if (view.getId() == R.id.tv_dialog_ok) {
            listener.onChoice(1);
            dismiss();
            if (type == 3) {
                if (AdManager.getInstance().canShowRewardAd()) {
                    LiteTrackManager.getInstance().trackClipLimitPopClick("subscribe", true);
                } else {
                    LiteTrackManager.getInstance().trackClipLimitPopClick("subscribe", false);
                }
            }
        }
        // Every click, whichever branch ran, is passed to the auto-track helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the anonymous callback, which itself holds this fragment.
        adCallback = null;
    }

    /**
     * Lets the tip dialog's onWatch, inside the anonymous callback, hand the same stored callback
     * back to AdManager.
     */
    public static DefaultAdListener getAdCallback(AlertDialog2 dialog) {
        return dialog.adCallback;
    }
}
