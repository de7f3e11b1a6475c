/*
 * Export confirmation dialog fragment that lets the user pick resolution, frame rate, export mode,
 * watermark removal and track-limit removal before exporting. The fragment restores the last
 * stored quality and frame choices, then gates the high resolutions and the two removal switches
 * behind VIP and ResourceStateManager2 state. `initViews` picks `dialogMode` from the edition and
 * `fromSource` before building each section. Clicks then pass through `onClick` or
 * `onCheckedChanged` into handlers. A locked choice opens a subscription dialog in mode 1, is
 * applied with ProFeatureManager bookkeeping in mode 2, or starts a reward ad in mode 3, whose
 * outcome returns through `onExportDecided` using the shared `exportParams` and `eventType`
 * fields.
 */
package app.export2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.ad.dialog.RewardAdTipDialog;
import app.check.DeviceModels;
import app.check.EditionChecker;
import app.media3.EditorManager;
import app.profeature.ProFeatureManager;
import app.profeature.RemoteFlags;
import app.subscribe.SubscribeDialog;
import app.user.ResourceStateManager2;
import app.util2.ClickUtil;
import app.util2.DeviceInfo;
import app.util2.LocalProjectManager;

import ads.DefaultAdListener;

import app.ui.base2.BaseDialogFragment;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.export.ExportParams;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.soldaza.phone.ui.view.IgnoreSetCheckSwitchCompat;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.base2.AppContext;

import app.util6.ToastUtils;

import utils.PreferenceUtils;
import util.ScreenUtils;

/**
 * 导出弹窗
 */
public class ExportConfirmDialog extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    //UI控件
    public TextView qualityTitle;
    /**
     * Shows the display value of the chosen frame rate; `frameNumberText` shows its key and, when
     * clicked, expands or collapses the radio list.
     */
    public TextView frameTitle;
    public TextView frameNumberText;
    public Button quality480Button;
    public Button quality720Button;
    public TextView quality1080Text;
    public TextView quality2kText;
    public TextView quality4kText;
    /**
     * The checked state is set from unlock state in `updateWatermarkLayout` and by the toggle
     * handlers, not only by the user.
     */
    public IgnoreSetCheckSwitchCompat watermarkSwitch;
    /**
     * Assigned only in `initTrackLimitSwitch` when `dialogMode` is not 1, so it stays null in mode
     * 1.
     */
    public IgnoreSetCheckSwitchCompat trackLimitSwitch;
    public ImageView pro2kBadge;
    public ImageView pro4kBadge;
    /**
     * Checked means "stable" export mode; it is read again on continue and written into
     * ExportManager.
     */
    public SwitchCompat modeSwitch;
    public ImageView pro1080Badge;
    public ImageView frameArrow;
    public RadioGroup frameGroup;
    public ImageView saveToDraftIcon;

    /**
     * Row holding the watermark switch; `refreshOptionVisibility` shows or hides it.
     */
    public ViewGroup watermarkLayout;
    /**
     * Row holding the track-limit switch; always hidden in mode 1.
     */
    public ViewGroup trackLimitLayout;

    /**
     * Toggled by the draft icon; forwarded to the listener only when `fromSource` is 2 or 4,
     * otherwise false is sent.
     */
    public boolean saveToDraftChecked = false;//保存到草稿
    /**
     * Read from the "key_from" argument with default 1; values 2 and 4 enable the draft option,
     * and 2 switches event names to their template_* forms.
     */
    public int fromSource = 1; //来源
    /**
     * Starts at 1 and `initViews` sets it to 2 for the lite edition opened from source 1. Branches
     * throughout also handle 3, which routes locked options to a reward ad.
     */
    public int dialogMode = 1; //dialog模式
    /**
     * True while the frame-rate radio group is hidden; flipped by `toggleFrameList`.
     */
    public boolean frameListCollapsed = true;//是否折叠视频帧选项

    /**
     * Receives continue and quality-selection callbacks; cleared in `onDestroy`.
     */
    public ExportConfirmListener listener;
    /**
     * Created lazily by `showAdThenExport` and reused for later ads and for the retry started from
     * the tip dialog.
     */
    public DefaultAdListener adListener;
    /**
     * Event name of the ad or subscription flow in progress; `onExportDecided` compares it with
     * `getWatermarkEventType()` to tell watermark flows from track-limit flows.
     */
    public String eventType;
    /**
     * Quality that a pending reward ad would unlock; null means the ad was started for watermark
     * or track-limit removal.
     */
    public ExportParams exportParams;
    /**
     * Resolution label sent with "export_popup_export_size" on continue; updated on restore, on
     * click and after an ad unlock.
     */
    public String sizeTrack;
    /**
     * Set from the stored choice in `initFrameViews` and on each frame radio click.
     */
    public String fpsTrack;//帧数的埋点

    /**
     * The source is kept in the fragment arguments under "key_from" and read back in `initViews`,
     * so it survives fragment recreation.
     */
    public static ExportConfirmDialog newInstance(int fromSource) {
        Bundle args = new Bundle();
        args.putInt("key_from", fromSource);
        ExportConfirmDialog fragment = new ExportConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ExportConfirmListener listener){
        this.listener=listener;
    }

    /**
     * A null event is ignored; true or false both trigger a full refresh because the gate checks
     * re-read ResourceStateManager2 rather than using the value.
     */
    private void onVipStatusChanged(Boolean isVip) {
        if (isVip == null) {
            return;
        }
        refreshOptionVisibility();
    }


    /**
     * Each row or badge is passed the negation of its "allowed" check, so it is shown only when
     * that check fails. Requires `initViews` to have assigned the views first; it runs on every
     * resume and on every VIP event.
     */
    public final void refreshOptionVisibility() {
        updateProBadges(!isQualityAllowed());
        updateWatermarkLayout(!isWatermarkAllowed());
        updateTrackLimitLayout(!isTrackLimitAllowed());
    }
    public final void observeVipStatus() {
        // Observed with this fragment as lifecycle owner, so events are delivered only while the
        // fragment is active.
        LiveEventBus.get("vip_status_changed", Boolean.class)
                .observe(this, this::onVipStatusChanged);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the dialog fragment attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.dialog_export_confirm, container, false);
        initViews(view);
        //监听是否vip
        observeVipStatus();
        // Both show events fire each time the view is created, including when it is recreated.
        TrackEventUtils.trackEvent("export_popup_show", "", "");
        LiteTrackManager.getInstance().trackExportPopupShow();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this fragment's references to the host listener and the ad listener once the
        // fragment is destroyed.
        this.setListener(null);
        this.adListener = null;
    }

    /**
     * Order matters: `fromSource` and `dialogMode` must be settled first, because the draft,
     * quality, track-limit and continue sections all branch on them.
     */
    public final void initViews(View view) {
        if (getArguments() != null) {
            fromSource = getArguments().getInt("key_from", 1);
        }
        //Go版本通过开关，显示模式2
        if (EditionChecker.isLiteEdition() && fromSource == 1) {
            // Only the lite edition opened from source 1 uses mode 2; every other combination
            // keeps the default 1.
            dialogMode = 2;
        }
        //保存到草稿
        initSaveToDraft(view);
        //质量点击事件
        initQualityViews(view);
//普通模式 稳定模式
        initModeSwitch(view);
        //去水印开关
        initWatermarkSwitch(view);
        //无限轨道
        initTrackLimitSwitch(view);
//帧率
        initFrameViews(view);
        initContinueButton(view);
        // Loaded ahead so that a reward ad can start quickly when a locked option is tapped.
        AdManager.getInstance().preloadRewardAd();
    }
    /**
     * 继续按钮显示判断
     */
    public final void initContinueButton(View view) {
        // Only mode 1 offers a continue button in this dialog; in other modes it is hidden and its
        // click listener is removed.
        View continueBtn = view.findViewById(R.id.tv_exportconfirm_continue);
        if (dialogMode == 1) {
            continueBtn.setVisibility(View.VISIBLE);
            continueBtn.setOnClickListener(this);
        } else {
            continueBtn.setVisibility(View.GONE);
            continueBtn.setOnClickListener(null);
        }
    }

    /**
     * 普通模式 稳定模式
     */
    public final void initModeSwitch(View view) {
        modeSwitch = (SwitchCompat) view.findViewById(R.id.switch_mode);
        TextView tvTitle2ExportMode = (TextView) view.findViewById(R.id.tv_title2_export_mode);
        // The initial state is set before the listener below is attached, so restoring the mode
        // does not call `onModeSwitchChanged` or record a click.
        modeSwitch.setChecked("stable".equals(ExportManager.getInstance().getExportMode()));
        tvTitle2ExportMode.setText("stable".equals(ExportManager.getInstance().getExportMode()) ? R.string.stable_export_mode : R.string.normal_export_mode);
        modeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onModeSwitchChanged(tvTitle2ExportMode, buttonView, isChecked));
    }

    @SensorsDataInstrumented
    public static void onModeSwitchChanged(TextView tvTitle2ExportMode, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            tvTitle2ExportMode.setText(R.string.stable_export_mode);
        } else {
            tvTitle2ExportMode.setText(R.string.normal_export_mode);
        }
        ExportManager.getInstance().setExportMode(isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    public final void initFrameViews(View view) {
        // The default key is FRAME_3 (30 fps) when nothing is stored.
        ExportParams exportParams = ExportParams.FRAME_3;
        String lastFrame = PreferenceUtils.getString("Frame_choice", exportParams.getKey());
        frameTitle = (TextView) view.findViewById(R.id.tv_exportsettings_frame);
        frameNumberText = (TextView) view.findViewById(R.id.tv_exportsettings_framenumber);
        RadioButton rbExportsettingsFrame24 = (RadioButton) view.findViewById(R.id.fl_exportsettings_frame24);
        RadioButton rbExportsettingsFrame25 = (RadioButton) view.findViewById(R.id.fl_exportsettings_frame25);
        RadioButton rbExportsettingsFrame30 = (RadioButton) view.findViewById(R.id.fl_exportsettings_frame30);
        RadioButton rbExportsettingsFrame50 = (RadioButton) view.findViewById(R.id.fl_exportsettings_frame50);
        RadioButton rbExportsettingsFrame60 = (RadioButton) view.findViewById(R.id.fl_exportsettings_frame60);
        frameArrow = (ImageView) view.findViewById(R.id.iv_down);
        frameGroup = (RadioGroup) view.findViewById(R.id.rg_frame);
        // The radios report through `onClick` rather than a group check listener, so the
        // `setChecked` calls below restore the selection without saving or re-tracking it.
        rbExportsettingsFrame24.setOnClickListener(this);
        rbExportsettingsFrame25.setOnClickListener(this);
        rbExportsettingsFrame30.setOnClickListener(this);
        rbExportsettingsFrame50.setOnClickListener(this);
        rbExportsettingsFrame60.setOnClickListener(this);
        frameNumberText.setOnClickListener(this);
        // For example, a stored FRAME_5 key checks the 60 radio, sets `fpsTrack` to "60" and shows
        // FRAME_5's value and key. A result outside FRAME_1..FRAME_5 leaves no radio checked and
        // `fpsTrack` unset.
        switch (ExportParams.getFrameWithKey(lastFrame)) {
            case FRAME_1:
                fpsTrack = "24";
                rbExportsettingsFrame24.setChecked(true);
                frameTitle.setText(ExportParams.FRAME_1.getValue());
                frameNumberText.setText(ExportParams.FRAME_1.getKey());
                break;
            case FRAME_2:
                fpsTrack = "25";
                rbExportsettingsFrame25.setChecked(true);
                frameTitle.setText(ExportParams.FRAME_2.getValue());
                frameNumberText.setText(ExportParams.FRAME_2.getKey());
                break;
            case FRAME_3:
                fpsTrack = "30";
                rbExportsettingsFrame30.setChecked(true);
                frameTitle.setText(ExportParams.FRAME_3.getValue());
                frameNumberText.setText(ExportParams.FRAME_3.getKey());
                break;
            case FRAME_4:
                fpsTrack = "50";
                rbExportsettingsFrame50.setChecked(true);
                frameTitle.setText(ExportParams.FRAME_4.getValue());
                frameNumberText.setText(ExportParams.FRAME_4.getKey());
                break;
            case FRAME_5:
                fpsTrack = "60";
                rbExportsettingsFrame60.setChecked(true);
                frameTitle.setText(ExportParams.FRAME_5.getValue());
                frameNumberText.setText(ExportParams.FRAME_5.getKey());
                break;
            default:
                break;
        }
    }

    public final void initQualityViews(View view) {
        // Quality defaults to the QUAL_2 (720) key when nothing is stored.
        ExportParams exportParams = ExportParams.QUAL_2;
        String lastQual = PreferenceUtils.getString("Qual_choice", exportParams.getKey());
        // A stored "360P" choice is replaced by the 720 key and written back, so the old value is
        // rewritten once and then never seen again.
        if (lastQual.equals("360P")) {
            lastQual = exportParams.getKey();
            PreferenceUtils.putString("Qual_choice", exportParams.getKey());
        }
        // Stored 1080/2K/4K choices are restored only if a resolution is unlocked or in mode 2.
        // Otherwise 720 is highlighted while the stored preference is left as it was.
        boolean isShowAd = (isResolutionUnlocked() || dialogMode == 2);
        qualityTitle = (TextView) view.findViewById(R.id.tv_exportsettings_qual);
        quality480Button = (Button) view.findViewById(R.id.fl_exportsettings_480);
        quality720Button = (Button) view.findViewById(R.id.fl_exportsettings_720);
        quality1080Text = (TextView) view.findViewById(R.id.rl_exportsettings_1080);
        quality2kText = (TextView) view.findViewById(R.id.rl_exportsettings_2K);
        quality4kText = (TextView) view.findViewById(R.id.rl_exportsettings_4K);
        pro1080Badge = (ImageView) view.findViewById(R.id.iv_pro_1080p);
        pro2kBadge = (ImageView) view.findViewById(R.id.iv_pro_2K);
        pro4kBadge = (ImageView) view.findViewById(R.id.iv_pro_4K);
        qualityTitle.setOnClickListener(this);
        quality480Button.setOnClickListener(this);
        quality720Button.setOnClickListener(this);
        quality1080Text.setOnClickListener(this);
        quality2kText.setOnClickListener(this);
        quality4kText.setOnClickListener(this);
        // For example, with a stored QUAL_4 key, no unlock and mode 1, the QUAL_4 case falls back:
        // 720 is highlighted and `sizeTrack` becomes "720", but "Qual_choice" still holds the 2K
        // key.
        switch (ExportParams.getQualWithKey(lastQual)) {
            case QUAL_1:
                sizeTrack = "480";
                highlightQualityOption(quality480Button, ExportParams.QUAL_1.getValue());
                break;
            case QUAL_2:
                sizeTrack = "720";
                highlightQualityOption(quality720Button, ExportParams.QUAL_2.getValue());
                break;
            case QUAL_3:
                if (isShowAd) {
                    sizeTrack = "1080";
                    highlightQualityOption(quality1080Text, ExportParams.QUAL_3.getValue());
                } else {
                    sizeTrack = "720";
                    highlightQualityOption(quality720Button, ExportParams.QUAL_2.getValue());
                }
                break;
            case QUAL_4:
                if (isShowAd) {
                    sizeTrack = "2K";
                    highlightQualityOption(quality2kText, ExportParams.QUAL_4.getValue());
                } else {
                    sizeTrack = "720";
                    highlightQualityOption(quality720Button, ExportParams.QUAL_2.getValue());
                }
                break;
            case QUAL_5:
                if (isShowAd) {
                    sizeTrack = "4K";
                    highlightQualityOption(quality4kText, ExportParams.QUAL_5.getValue());
                } else {
                    sizeTrack = "720";
                    highlightQualityOption(quality720Button, ExportParams.QUAL_2.getValue());
                }
                break;
            default:
                break;
        }
        // Runs after all quality views are found and wired; it hides the 2K/4K container views,
        // which have ids separate from the clickable rl_* views.
        updateResolutionVisibility(view);
    }

    public final void initWatermarkSwitch(View view) {
        watermarkLayout = (ViewGroup) view.findViewById(R.id.layout_remove_watermark);
        watermarkSwitch = (IgnoreSetCheckSwitchCompat) view.findViewById(R.id.switch_remove_watermark);
        // Only the listener is attached here; the checked state comes later from
        // `refreshOptionVisibility` in `onResume`.
        watermarkSwitch.setOnCheckedChangeListener(this);
    }

    public final void initSaveToDraft(View view) {
        saveToDraftIcon = (ImageView) view.findViewById(R.id.iv_save_to_draft);
        TextView saveToDraftTipsText = (TextView) view.findViewById(R.id.tv_save_to_draft_tips);
        // Sources 2 and 4 show the draft toggle. Elsewhere the icon gets no click listener, so
        // `saveToDraftChecked` cannot change.
        if (fromSource == 2 || fromSource == 4) {
            saveToDraftIcon.setVisibility(View.VISIBLE);
            saveToDraftTipsText.setVisibility(View.VISIBLE);
            saveToDraftIcon.setOnClickListener(this);
        } else {
            saveToDraftIcon.setVisibility(View.GONE);
            saveToDraftTipsText.setVisibility(View.GONE);
        }
    }

    public final void initTrackLimitSwitch(View view) {
        trackLimitLayout = (ViewGroup) view.findViewById(R.id.layout_remove_track_limit);
        // In mode 1 the row is hidden and `trackLimitSwitch` is never assigned, which is why every
        // read of it sits in mode 2 or 3 branches or flows.
        if (dialogMode == 1) {
            trackLimitLayout.setVisibility(View.GONE);
        } else {
            trackLimitLayout.setVisibility(View.VISIBLE);
            trackLimitSwitch = (IgnoreSetCheckSwitchCompat) view.findViewById(R.id.switch_remove_track_limit);
            trackLimitSwitch.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Used as `eventType` for track-limit ads and as the tracking type of the track-limit
     * subscription dialog.
     */
    public final String getTrackLimitEventType() {
        return "project_export_track_limit";
    }

    /**
     * Any one of VIP, the resource badge flag or an unlocked current project unlocks 1080p and
     * above.
     */
    public final boolean isResolutionUnlocked() {
        return isVip() || ResourceStateManager2.getInstance().isBadgeVisible() || isSubscribed();
    }

    /**
     * Reads the unlock flag of the project currently loaded, not an account-wide subscription.
     */
    public final boolean isSubscribed() {
        return LocalProjectManager.getInstance().isCurrentProjectUnlocked();
    }


    public final boolean isVip() {
        return ResourceStateManager2.getInstance().isVip();
    }

    /**
     * The "allowed" checks compare ResourceStateManager2 status codes with 1. They decide badge
     * and row visibility and whether the mode-2 ProFeatureManager rules apply, unlike the boolean
     * "unlocked" checks below.
     */
    public final boolean isQualityAllowed() {
        return isVip() || ResourceStateManager2.getInstance().getBadgeStatus() == 1;
    }

    public final boolean isWatermarkAllowed() {
        return isVip() || ResourceStateManager2.getInstance().getLimitedFreeStatus() == 1;
    }

    public final boolean isTrackLimitAllowed() {
        return isVip() || ResourceStateManager2.getInstance().getFreeStatus() == 1;
    }

    /**
     * Unlock checks decide whether toggling the switch turns the feature on directly; the current
     * project's unlock counts here too.
     */
    public final boolean isWatermarkUnlocked() {
        return isVip() || ResourceStateManager2.getInstance().isLimitedFreeState() || isSubscribed();
    }
    public final boolean isTrackLimitUnlocked() {
        return isVip() || ResourceStateManager2.getInstance().isFreeState() || isSubscribed();
    }
    /**
     * Reads the stored on/off flag for watermark removal that the mode 2 and 3 toggle handlers
     * write with `setFeatureEnabled`.
     */
    public final boolean hasWatermarkRemoved() {
        return ResourceStateManager2.getInstance().isFeatureEnabled();
    }
    /**
     * Reads the stored on/off flag for track-limit removal that the mode 2 and 3 toggle handlers
     * write with `setGateEnabled`.
     */
    public final boolean hasTrackLimitRemoved() {
        return ResourceStateManager2.getInstance().isGateEnabled();
    }

    public final void highlightQualityOption(TextView selectedTextView, String qualityValue){
        // Returns without changes when the fragment is detached, since colors are resolved from
        // the context's resources.
        if (getContext() == null) {
            return;
        }
        // Every option is first reset to the unselected background and white text, so exactly one
        // option ends up highlighted. All five views must already be assigned.
        quality480Button.setBackgroundResource(R.drawable.shape_button_bg);
        quality720Button.setBackgroundResource(R.drawable.shape_button_bg);
        quality1080Text.setBackgroundResource(R.drawable.shape_button_bg);
        quality2kText.setBackgroundResource(R.drawable.shape_button_bg);
        quality4kText.setBackgroundResource(R.drawable.shape_button_bg);
        quality480Button.setTextColor(this.getContext().getResources().getColor(R.color.public_color_white, null));
        quality720Button.setTextColor(this.getContext().getResources().getColor(R.color.public_color_white, null));
        quality1080Text.setTextColor(this.getContext().getResources().getColor(R.color.public_color_white, null));
        quality2kText.setTextColor(this.getContext().getResources().getColor(R.color.public_color_white, null));
        quality4kText.setTextColor(this.getContext().getResources().getColor(R.color.public_color_white, null));
        selectedTextView.setBackgroundResource(R.drawable.shape_align_bottom);
        selectedTextView.setTextColor(this.getContext().getResources().getColor(R.color.public_color_brand, null));
        // The collapsed title shows the selected quality's display value.
        this.qualityTitle.setText(qualityValue);
    }

    public final void updateProBadges(boolean isVisible){
        // All three badges share one visibility; `onExportDecided` later hides a single badge when
        // an ad unlocks that resolution.
        this.pro1080Badge.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.pro2kBadge.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.pro4kBadge.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public final void updateWatermarkLayout(boolean isAllowed){
        // Mode 1 checks the switch only from `isWatermarkUnlocked`. Mode 2 also counts a
        // previously enabled removal or an active trial feature. Other modes leave the row
        // untouched.
        if(dialogMode ==1) {
            watermarkLayout.setVisibility(isAllowed ? View.VISIBLE : View.GONE);
            // The switch is synced only when the row is actually visible after the line above.
            if(watermarkLayout.getVisibility()==View.VISIBLE){
                boolean isOpen= isWatermarkUnlocked();
                watermarkSwitch.setChecked(isOpen);
            }
        }else if(dialogMode ==2){
            watermarkLayout.setVisibility(isAllowed ? View.VISIBLE : View.GONE);
            if(watermarkLayout.getVisibility()==View.VISIBLE){
                boolean isOpen= isWatermarkUnlocked() ||hasWatermarkRemoved() ||ProFeatureManager.getInstance().hasWatermarkTrailFeature();
                watermarkSwitch.setChecked(isOpen);
            }
        }
    }

    public final void updateTrackLimitLayout(boolean isAllowed){
        // Mode 1 always hides the row no matter what it is passed; mode 3 leaves it as set by
        // `initTrackLimitSwitch`.
        if(dialogMode ==1) {
            trackLimitLayout.setVisibility(View.GONE);
        } else if (dialogMode == 2) {
            trackLimitLayout.setVisibility(isAllowed ? View.VISIBLE : View.GONE);
            if(trackLimitLayout.getVisibility()==View.VISIBLE){
                // Counts as on if unlocked, previously enabled, or registered as a trial feature.
                boolean isOpen= isTrackLimitUnlocked() ||hasTrackLimitRemoved() ||ProFeatureManager.getInstance().hasTrackLimitFeature();
                trackLimitSwitch.setChecked(isOpen);
            }
        }
    }

    public final String getWatermarkEventType() {
        // Template exports (source 2) use their own event name; this value also serves as the tag
        // that marks a watermark ad flow in `onExportDecided`.
        if (2 == fromSource) {
            return "template_export_remove_watermark";
        }
        return SubJumpBean.TrackEventType.PROJECT_EXPORT_REMOVE_WATERMARK;
    }

    //1080p功能，弹出订阅
    public final void showExport1080pDialog(String eventType) {
        // The same resource key is used for 1080p, 2K and 4K; only the passed event type tells
        // them apart.
        SubJumpBean subJumpBean = new SubJumpBean();
        subJumpBean.setResourceTypeName("function");
        subJumpBean.setResourceOnlyKey("export_1080p_a");
        subJumpBean.setTrackEventType(eventType);
        // Shown through the child fragment manager, so the subscription dialog belongs to this
        // dialog.
        SubscribeDialog.newInstance(subJumpBean).show(getChildFragmentManager(), null);
    }

    /**
     * Opens the subscription dialog for watermark removal, tagged with the source-dependent
     * watermark event type.
     */
    public final void showRemoveWatermarkDialog() {
        SubJumpBean subJumpBean = new SubJumpBean();
        subJumpBean.setResourceTypeName("function");
        subJumpBean.setResourceOnlyKey("remove_logo_roll");
        subJumpBean.setTrackEventType(getWatermarkEventType());
        SubscribeDialog.newInstance(subJumpBean).show(getChildFragmentManager(), null);
    }

    /**
     * Opens the subscription dialog for track-limit removal with the fixed track-limit event type.
     */
    public final void showRemoveTrackLimitDialog() {
        SubJumpBean subJumpBean = new SubJumpBean();
        subJumpBean.setResourceTypeName("function");
        subJumpBean.setResourceOnlyKey("remove_track_limit");
        subJumpBean.setTrackEventType(getTrackLimitEventType());
        SubscribeDialog.newInstance(subJumpBean).show(getChildFragmentManager(), null);
    }

    /**
     * Result handler for the reward-ad flow. Success with a quality unlocks that quality; success
     * without one enables watermark or track-limit removal, chosen by `eventType`. Failure opens
     * the matching subscription dialog instead.
     */
    public final void onExportDecided(boolean decided) {
        if (decided) {
            if (exportParams != null) {
                // Any non-null quality other than QUAL_3 or QUAL_4 is treated as 4K. For example,
                // a successful ad for 2K hides `pro2kBadge`, highlights 2K, sets `sizeTrack` to
                // "2k" and stores the QUAL_4 key.
                if (ExportParams.QUAL_3.equals(exportParams)) {
                    pro1080Badge.setVisibility(View.GONE);
                    highlightQualityOption(quality1080Text, ExportParams.QUAL_3.getValue());
                    sizeTrack = "1080";
                } else if (ExportParams.QUAL_4.equals(exportParams)) {
                    pro2kBadge.setVisibility(View.GONE);
                    highlightQualityOption(quality2kText, ExportParams.QUAL_4.getValue());
                    sizeTrack = "2k";
                } else {
                    pro4kBadge.setVisibility(View.GONE);
                    highlightQualityOption(quality4kText, ExportParams.QUAL_5.getValue());
                    sizeTrack = "4k";
                }
                PreferenceUtils.putString("Qual_choice", exportParams.getKey());
            } else {
                if (getWatermarkEventType().equals(eventType)) {
                    // The status code is changed before the toggle handler runs again, so the
                    // handler re-evaluates using the updated ResourceStateManager2 state.
                    ResourceStateManager2.getInstance().setLimitedFreeStatus(2);
                    onWatermarkToggled();
                } else {
                    // Any `eventType` that is not the watermark one is treated as a track-limit
                    // flow.
                    ResourceStateManager2.getInstance().setFreeStatus(2);
                    onTrackLimitToggled();
                }
            }
        } else {//弹订阅
            if (exportParams != null) {
                // Uses the stored `eventType`, which `onQualityClicked` derived from the clicked
                // resolution.
                showExport1080pDialog(eventType);
            } else {
                if (getWatermarkEventType().equals(eventType)) {
                    showRemoveWatermarkDialog();
                } else {
                    showRemoveTrackLimitDialog();
                }
            }
        }
    }

    /**
     * Starts a reward ad for a locked quality (`exportParams` non-null) or a removal switch
     * (`exportParams` null). The listener is built once and reads the fields rather than these
     * arguments, so each call must store them first.
     */
    public final void showAdThenExport(String eventName, ExportParams exportParams) {
        if (adListener == null) {
            adListener = new DefaultAdListener() {
                @Override
                public void onRewardResult(boolean isSuccess) {
                    // On failure with a retry available, a tip dialog offers "go pro" or dismiss,
                    // which both open the subscription dialog, or "watch", which replays the ad
                    // with the same listener. The early return skips result tracking for that
                    // attempt.
                    if (!isSuccess) {
                        if (AdManager.getInstance().canRetryRewardAd()) {
                            RewardAdTipDialog dialog = new RewardAdTipDialog(getContext());
                            dialog.setListener(new RewardAdTipDialog.RewardAdTipListener() {
                                @Override
                                public void onGoPro() {
                                    onExportDecided(false);
                                }

                                @Override
                                public void onWatch() {
                                    //激励广告重试
                                    AdManager.getInstance().showRewardAd(adListener);
                                }

                                @Override
                                public void onDismiss() {
                                    onExportDecided(false);
                                }
                            });
                            dialog.show();
                            return;
                        } else {
                            onExportDecided(false);
                        }
                    } else {
                        onExportDecided(true);
                    }
                    // Result tracking covers only quality ads; any non-null quality other than
                    // 1080p or 2K is tracked as 4K.
                    if (ExportConfirmDialog.this.exportParams != null) {
                        if (ExportParams.QUAL_3.equals(ExportConfirmDialog.this.exportParams)) {
                            LiteTrackManager.getInstance().trackRewardAdResult("click_project_export_setting_1080p", isSuccess);
                        } else if (ExportParams.QUAL_4.equals(ExportConfirmDialog.this.exportParams)) {
                            LiteTrackManager.getInstance().trackRewardAdResult("click_project_export_setting_2k", isSuccess);
                        } else {
                            LiteTrackManager.getInstance().trackRewardAdResult("click_project_export_setting_4k", isSuccess);
                        }
                    } else {
                        getWatermarkEventType().equals(eventType);
                    }
                }

                @Override
                public void onAdStarted(boolean isSuccess) {
                    //激励广告开始播放
                    if (!isSuccess) {
                        onExportDecided(false);
                    }
                }

                @Override
                public void onAdUnavailable() {
                    showExport1080pDialog(eventType);
                }

                @Override
                public void onAdClosed() {
                    onExportDecided(false);
                }

                @Override
                public void onAdShow() {
                    if (ExportParams.QUAL_3.equals(ExportConfirmDialog.this.exportParams)) {
                        LiteTrackManager.getInstance().trackRewardAdShow("click_project_export_setting_1080p");
                    } else if (ExportParams.QUAL_4.equals(ExportConfirmDialog.this.exportParams)) {
                        LiteTrackManager.getInstance().trackRewardAdShow("click_project_export_setting_2k");
                    } else if (ExportParams.QUAL_5.equals(ExportConfirmDialog.this.exportParams)) {
                        LiteTrackManager.getInstance().trackRewardAdShow("click_project_export_setting_4k");
                    } else {
                        LiteTrackManager.getInstance().trackRewardAdShow("click_project_export_setting_watermark");
                    }
                }
            };
        }
        // The fields are set before the ad is requested so that every callback sees this request's
        // values.
        eventType = eventName;
        this.exportParams = exportParams;
        AdManager.getInstance().showRewardAd(adListener);
    }


    /**
     * Flips the collapsed flag and swaps both the group's visibility and the arrow icon together,
     * keeping them in step.
     */
    public final void toggleFrameList() {
        if (frameListCollapsed) {
            frameListCollapsed = false;
            frameGroup.setVisibility(View.VISIBLE);
            frameArrow.setBackgroundResource(R.drawable.ic_exportconfirm_frame_up);
        } else {
            frameListCollapsed = true;
            frameGroup.setVisibility(View.GONE);
            frameArrow.setBackgroundResource(R.drawable.ic_exportconfirm_frame_down);
        }
    }



    public final void applyQualityAdRule(ExportParams exportParams) {
        // Applies only in mode 2 when quality is not allowed, where locked resolutions are
        // selected directly. Choosing 480 or 720 (compared by key) clears the 1080p feature; any
        // higher choice registers it.
        if (!isQualityAllowed() && dialogMode == 2) {
            if (exportParams.getKey().equals(ExportParams.QUAL_1.getKey()) || exportParams.getKey().equals(ExportParams.QUAL_2.getKey())) {
                ProFeatureManager.getInstance().removeExport1080pFeatures();
            } else {
                ProFeatureManager.getInstance().addExport1080pFeature();
            }
        }
    }


    public final void applyWatermarkAdRule() {
        // In mode 2 without watermark permission, the switch state is mirrored into the trial
        // feature: checked adds it, unchecked removes it.
        if (!isWatermarkAllowed() && dialogMode == 2) {
            if (watermarkSwitch.isChecked()) {
                ProFeatureManager.getInstance().addWatermarkTrailFeature();
            } else {
                ProFeatureManager.getInstance().removeWatermarkTrail();
            }
        }
    }

    public final void applyTrackLimitAdRule() {
        // Same mirroring for track-limit removal; reached only in mode 2, where `trackLimitSwitch`
        // has been assigned.
        if (!isTrackLimitAllowed() && dialogMode == 2) {
            if (trackLimitSwitch.isChecked()) {
                ProFeatureManager.getInstance().addTrackLimitFeature();
            } else {
                ProFeatureManager.getInstance().removeTrackLimitFeatures();
            }
        }
    }

    public final void onContinueClicked(View view) {
        // Continues only when `ClickUtil.isQuickClickForId` returns true for this view id;
        // otherwise the click is dropped.
        if (!ClickUtil.isQuickClickForId(view.getId())) {
            return;
        }
        if (listener != null) {
            boolean saveToDraft = false;
            if (fromSource == 2 || fromSource == 4) {
                saveToDraft = saveToDraftChecked;
            }
            // The mode is written before the listener runs, so the host reads the switch's current
            // mode.
            ExportManager.getInstance().setExportMode(modeSwitch.isChecked());
            listener.onContinue("continue", saveToDraft);
        }
        // The tracking events fire even when no listener is set, using the current `sizeTrack` and
        // `fpsTrack`.
        LiteTrackManager.getInstance().trackExportClick();
        TrackEventUtils.trackEvent("export_popup_export_click", "", "");
        TrackEventUtils.trackEvent("export_popup_export_size", "function", sizeTrack);
        TrackEventUtils.trackEvent("export_popup_export_fps", "function", fpsTrack);
        TrackEventUtils.trackEvent("export_popup_export_mode", "function", ExportManager.getInstance().getExportMode());
        TrackEventUtils.trackEvent("export_popup_export_function", "function", EditorManager.getEditManager().buildEditTypes());
    }

    /**
     * 切换清晰度
     */
    public final void onQualityClicked(View view) {
        if (!ClickUtil.isQuickClickForId(view.getId())) {
            return;
        }
        // Starts from the global unlock state; 480 and 720 are then forced valid, so only 1080p,
        // 2K and 4K can be blocked.
        boolean vaildToContinue = isResolutionUnlocked();
        ExportParams exportParams = resolveQualityFromId(view.getId());
        if (listener != null) {
            // The listener is told about every clicked quality before gating, including one that
            // ends in a subscription dialog or an ad.
            listener.onQualitySelected(exportParams);
        }
        switch (view.getId()) {
            case R.id.fl_exportsettings_480:
                vaildToContinue = true;
                sizeTrack = "480";
                break;
            case R.id.fl_exportsettings_720:
                vaildToContinue = true;
                sizeTrack = "720";
                break;
            case R.id.rl_exportsettings_1080:
                LiteTrackManager.getInstance().trackExportSetting("1080p", "on");
                sizeTrack = "1080";
                break;
            case R.id.rl_exportsettings_2K:
                LiteTrackManager.getInstance().trackExportSetting("2k", "on");
                sizeTrack = "2K";
                break;
            case R.id.rl_exportsettings_4K:
                LiteTrackManager.getInstance().trackExportSetting("4k", "on");
                sizeTrack = "4K";
                break;
            default:
                break;
        }
        // For example, a non-VIP user in mode 1 tapping 2K sends QUAL_4 to the listener, sets
        // `sizeTrack` to "2K" and opens the subscription dialog with the 2K event name. The
        // highlight and the stored choice stay unchanged.
        if (vaildToContinue) {
            // The cast holds because every quality option is a TextView or a Button, which extends
            // TextView.
            highlightQualityOption((TextView) view, exportParams.getValue());
            PreferenceUtils.putString("Qual_choice", exportParams.getKey());
            applyQualityAdRule(exportParams);

        } else {
            if (dialogMode == 1) {
                showExport1080pDialog(getExportEventName(exportParams));
            } else if (dialogMode == 2) {
                // Mode 2 selects the locked resolution directly and records it through
                // `applyQualityAdRule` instead of asking for payment here.
                highlightQualityOption((TextView) view, exportParams.getValue());
                PreferenceUtils.putString("Qual_choice", exportParams.getKey());
                applyQualityAdRule(exportParams);
            } else if (dialogMode == 3) {
                showAdThenExport(getExportEventName(exportParams), exportParams);
            }
        }
    }

    /**
     * Maps 4K and 2K to their event names and anything else to 1080p. For example, source 2 with
     * QUAL_4 gives "template_export_2k", and source 1 with QUAL_3 gives the project 1080p
     * constant.
     */
    public final String getExportEventName(ExportParams exportParams) {
        if (ExportParams.QUAL_5.equals(exportParams)) {
            return 2 == fromSource ? "template_export_4k" : SubJumpBean.TrackEventType.PROJECT_EXPORT_4K;
        } else if (ExportParams.QUAL_4.equals(exportParams)) {
            return 2 == fromSource ? "template_export_2k" : SubJumpBean.TrackEventType.PROJECT_EXPORT_2K;
        }
        return 2 == fromSource ? "template_export_1080p" : SubJumpBean.TrackEventType.PROJECT_EXPORT_1080P;
    }


    /**
     * The default branch covers the 1080 id, so that id and any unexpected id both resolve to
     * QUAL_3.
     */
    public final ExportParams resolveQualityFromId(int viewId) {
        switch (viewId) {
            case R.id.fl_exportsettings_480:
                return ExportParams.QUAL_1;
            case R.id.fl_exportsettings_720:
                return ExportParams.QUAL_2;
            case R.id.rl_exportsettings_2K:
                return ExportParams.QUAL_4;
            case R.id.rl_exportsettings_4K:
                return ExportParams.QUAL_5;
            default:
                return ExportParams.QUAL_3;
        }
    }

    /**
     * 水印切换
     */
    public final void onWatermarkToggled(){
        // Mode 1 keeps the switch on when unlocked and returns before the tracking call. Otherwise
        // it turns the switch off and opens the subscription dialog.
        if (dialogMode == 1) {
            if(isWatermarkUnlocked()){
                watermarkSwitch.setChecked(true);
                return;
            }else{
                watermarkSwitch.setChecked(false);
                showRemoveWatermarkDialog();
            }
        } else if (dialogMode == 2) {
            //Go版本，水印
            if (isWatermarkUnlocked()) {
                watermarkSwitch.setChecked(true);
                ResourceStateManager2.getInstance().setFeatureEnabled(true);
                ToastUtils.show(getActivity(), R.string.export_click_is_unlock);
            } else {
                boolean isChecked =watermarkSwitch.isChecked();
                ResourceStateManager2.getInstance().setFeatureEnabled(isChecked);
                applyWatermarkAdRule();
            }
        } else if (dialogMode == 3) {
            if (isWatermarkUnlocked()) {
                watermarkSwitch.setChecked(true);
                ResourceStateManager2.getInstance().setFeatureEnabled(true);
                ToastUtils.show(getActivity(), R.string.export_click_is_unlock);
            } else {
                // The switch is reset to off before the ad starts; a successful ad sets the status
                // and runs this handler again through `onExportDecided`.
                watermarkSwitch.setChecked(false);
                ResourceStateManager2.getInstance().setFeatureEnabled(false);
                showAdThenExport(getWatermarkEventType(), null);
            }
        }
        // Records the state the switch ends with after this method's changes.
        LiteTrackManager.getInstance().trackExportSetting("watermark", watermarkSwitch.isChecked() ? "on" : "off");
    }



    /**
     * 轨道上限切换
     */
    public final void onTrackLimitToggled() {
        // There is no mode 1 branch, because the row is hidden and the switch is not set up in
        // that mode.
        if (dialogMode == 2) {
            if (isTrackLimitUnlocked()) {
                trackLimitSwitch.setChecked(true);
                ResourceStateManager2.getInstance().setGateEnabled(true);
                ToastUtils.show(getActivity(), R.string.export_click_is_unlock);
            } else {
                boolean isChecked =trackLimitSwitch.isChecked();
                ResourceStateManager2.getInstance().setGateEnabled(isChecked);
                applyTrackLimitAdRule();
            }
        }else if (dialogMode == 3) {
            if (isTrackLimitUnlocked()) {
                trackLimitSwitch.setChecked(true);
                ResourceStateManager2.getInstance().setGateEnabled(true);
                ToastUtils.show(getActivity(), R.string.export_click_is_unlock);
            } else {
                // Turns removal off until the ad result decides; success re-enters this method
                // after the status change.
                trackLimitSwitch.setChecked(false);
                ResourceStateManager2.getInstance().setGateEnabled(false);
                showAdThenExport(getTrackLimitEventType(), null);
            }
        }
        // Tracking runs in every mode, reading the switch's final state.
        LiteTrackManager.getInstance().trackExportSetting("lift_tracklimit", trackLimitSwitch.isChecked() ? "on" : "off");
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two removal switches go through here; the mode switch has its own lambda.
        switch (buttonView.getId()) {
            case R.id.switch_remove_watermark:
                onWatermarkToggled();
                break;
            case R.id.switch_remove_track_limit:
                onTrackLimitToggled();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Without a context the click is only recorded, since several branches need resources.
        if (getContext() == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        switch (view.getId()) {
            case R.id.tv_exportsettings_framenumber:
                //Frame
                toggleFrameList();
                break;
            case R.id.iv_save_to_draft:
                //SaveToDraft
                saveToDraftChecked = !saveToDraftChecked;
                if (saveToDraftChecked) {
                    saveToDraftIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_radio_checked));
                } else {
                    saveToDraftIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_radio_normal));
                }
                break;
            case R.id.tv_exportconfirm_continue:
                onContinueClicked(view);
                break;
            case R.id.fl_exportsettings_480:
            case R.id.fl_exportsettings_720:
            case R.id.rl_exportsettings_1080:
            case R.id.rl_exportsettings_2K:
            case R.id.rl_exportsettings_4K:
                onQualityClicked(view);
                break;
            // Each frame radio stores its key under "Frame_choice", which `initFrameViews` reads
            // next time. For example, tapping the 50 radio sets `fpsTrack` to "50" and stores
            // FRAME_4's key.
            case R.id.fl_exportsettings_frame24:
                fpsTrack = "24";
                frameTitle.setText(ExportParams.FRAME_1.getValue());
                frameNumberText.setText(ExportParams.FRAME_1.getKey());
                PreferenceUtils.putString("Frame_choice", ExportParams.FRAME_1.getKey());
                break;
            case R.id.fl_exportsettings_frame25:
                fpsTrack = "25";
                frameTitle.setText(ExportParams.FRAME_2.getValue());
                frameNumberText.setText(ExportParams.FRAME_2.getKey());
                PreferenceUtils.putString("Frame_choice", ExportParams.FRAME_2.getKey());
                break;
            case R.id.fl_exportsettings_frame30:
                fpsTrack = "30";
                frameTitle.setText(ExportParams.FRAME_3.getValue());
                frameNumberText.setText(ExportParams.FRAME_3.getKey());
                PreferenceUtils.putString("Frame_choice", ExportParams.FRAME_3.getKey());
                break;
            case R.id.fl_exportsettings_frame50:
                fpsTrack = "50";
                frameTitle.setText(ExportParams.FRAME_4.getValue());
                frameNumberText.setText(ExportParams.FRAME_4.getKey());
                PreferenceUtils.putString("Frame_choice", ExportParams.FRAME_4.getKey());
                break;
            case R.id.fl_exportsettings_frame60:
                fpsTrack = "60";
                frameTitle.setText(ExportParams.FRAME_5.getValue());
                frameNumberText.setText(ExportParams.FRAME_5.getKey());
                PreferenceUtils.putString("Frame_choice", ExportParams.FRAME_5.getKey());
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // A fully transparent background so only the inflated layout's own shapes show.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        if (getContext() == null) {
            return;
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The window spans the full display width taken from the default display's metrics.
        params.width = dm.widthPixels;
        // Mode 1 sits at the bottom. Other modes sit at the top, offset 46 dp down. Both dim what
        // is behind them to 0.6.
        if (dialogMode == 1) {
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = 0.6f;
        } else {
            params.y = ScreenUtils.dp2px(getContext(), 46);
            params.gravity = Gravity.TOP;
            params.dimAmount = 0.6f;
        }
        window.setAttributes(params);
    }

    @Override
    public void onResume() {
        // Refreshing on resume picks up unlocks made while the dialog was covered, such as by the
        // subscription dialog or an ad.
        super.onResume();
        refreshOptionVisibility();
    }

    /**
     * 分辨率选项，显隐
     */
    public final void updateResolutionVisibility(View view) {
        // With the remote flag off, neither 2K nor 4K is offered. Otherwise device level 3 may
        // show both, level 2 may show only 2K, and any other level shows neither, subject to the
        // device-model checks.
        if (!RemoteFlags.isExport2K4KEnabled()) {
            view.findViewById(R.id.fl_exportsettings_4k).setVisibility(View.GONE);
            view.findViewById(R.id.fl_exportsettings_2k).setVisibility(View.GONE);
        } else {
            int deviceLevel = DeviceInfo.getDeviceLevel(AppContext.getInstance().getContext());
            if (3 == deviceLevel) {
                view.findViewById(R.id.fl_exportsettings_4k).setVisibility(DeviceModels.isExcludedDevice() ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.fl_exportsettings_2k).setVisibility(DeviceModels.isFeatureEnabled() ? View.GONE : View.VISIBLE);
            } else if (2 == deviceLevel) {
                view.findViewById(R.id.fl_exportsettings_4k).setVisibility(View.GONE);
                view.findViewById(R.id.fl_exportsettings_2k).setVisibility(DeviceModels.isFeatureEnabled() ? View.GONE : View.VISIBLE);
            } else {
                view.findViewById(R.id.fl_exportsettings_4k).setVisibility(View.GONE);
                view.findViewById(R.id.fl_exportsettings_2k).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Host callback: `onContinue` always receives "continue" with the draft flag, and
     * `onQualitySelected` receives every clicked quality, locked or not.
     */
    public interface ExportConfirmListener {
        void onContinue(String from, boolean isToDraft);
        void onQualitySelected(ExportParams params);
    }
}
