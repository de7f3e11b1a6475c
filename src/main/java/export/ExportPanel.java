/*
 * Drives the export screen of a FragmentActivity from an ExportViewModel. The constructor looks up
 * the player, watermark, music panel, photo-adjust layout, exporting ViewStub, save and back
 * views, and fails at once if any is absent. bindViewModel must come next, since the observer,
 * cancel and click paths all dereference viewModel through not-null checks. LiveData observers and
 * click listeners forward status, enablement and clicks to the view model. showCover inflates the
 * exporting stub, then on a posted runnable sizes and loads the cover, resets the progress label
 * and may show a banner ad; setExportProgress updates that cover and label afterwards.
 */
package export;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.soldaza.R;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.ui.edit.template.lanrovo.MvEditorPhotosLayout;
import com.soldaza.phone.ui.edit.template.lanrovo.LanrovoTemplateEditActivity;
import com.soldaza.phone.ui.guide.GuideManager;
import com.soldaza.phone.ui.view.ProgressImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydelor.storyart.app.mv.MusicPanal;
import com.cydelor.storyart.app.vm.Status;
import com.calnonex.player.component.PlayerView;

import ads.AdListenerAdapter;

import utils.PreferenceUtils;

import kotlin.jvm.internal.Intrinsics;

import ui.DensityUtils;

import app.util2.ClickUtil;

import app.check.EditionChecker;

import wk.ExportViewModel;

public final class ExportPanel {

    public final PlayerView playerView;

    public final ImageView watermarkView;

    public final MusicPanal musicPanel;

    public final MvEditorPhotosLayout photosLayout;

    public final ViewStub exportingStub;

    public final TextView saveButton;

    public final View backButton;

    /**
     * Written only by setClickableState and read back through isExportingState; the other
     * clickability paths leave it alone.
     */
    public boolean isExporting;

    /**
     * Null until bindViewModel; every handler and removeObservers calls Intrinsics.checkNotNull on
     * it, which throws if it is still null.
     */
    public ExportViewModel viewModel;

    public FragmentActivity activity;
    /**
     * progressText and coverImage stay null until showCover and its posted setup have run, so
     * setExportProgress does nothing before then; bannerView holds the view inflated from the
     * exporting stub.
     */
    public TextView progressText;
    public View bannerView;
    public ProgressImageView coverImage;

    /**
     * Built once by setupCoverView and reused for each banner shown; removeObservers clears it, so
     * the next cover setup creates a new one.
     */
    public AdListenerAdapter adCallback;

    public ExportPanel(FragmentActivity activity) {
        // Every lookup goes through Intrinsics, so a layout lacking any of these ids throws here
        // with the quoted message rather than later.
        Intrinsics.checkNotNullParameter(activity, "owner");
        View findViewById = activity.findViewById(R.id.playerView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "owner.findViewById(R.id.playerView)");
        playerView = (PlayerView) findViewById;
        View findViewById2 = activity.findViewById(R.id.mv_watermark_editor_rl);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "owner.findViewById(R.id.mv_watermark_editor_rl)");
        watermarkView = (ImageView) findViewById2;
        View findViewById3 = activity.findViewById(R.id.music_panel_mg);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "owner.findViewById(R.id.music_panel_mg)");
        musicPanel = (MusicPanal) findViewById3;
        View findViewById4 = activity.findViewById(R.id.layout_image_adjust);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "owner.findViewById(R.id.layout_image_adjust)");
        photosLayout = (MvEditorPhotosLayout) findViewById4;
        View findViewById5 = activity.findViewById(R.id.vs_exporting);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "owner.findViewById(R.id.vs_exporting)");
        exportingStub = (ViewStub) findViewById5;
        View findViewById6;
        String message;
        // Full and lite editions place the save control under different ids; either one is cast to
        // TextView.
        if (EditionChecker.isFullEdition()) {
            findViewById6 = activity.findViewById(R.id.edit_save);
            message = "owner.findViewById(R.id.edit_save)";
        } else {
            findViewById6 = activity.findViewById(R.id.lite_edit_save);
            message = "owner.findViewById(R.id.lite_edit_save)";
        }
        Intrinsics.checkNotNullExpressionValue(findViewById6, message);
        saveButton = (TextView) findViewById6;
        View findViewById7 = activity.findViewById(R.id.edit_back);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "owner.findViewById(R.id.edit_back)");
        // backButton is kept as a plain View; only its clickability and click listener are used.
        backButton = findViewById7;
        this.activity = activity;
    }

    /**
     * Writes the count under a fixed preference key; showSaveGuide passes this as the guide's
     * callback.
     */
    public static final void saveTemplateEditCount(int count) {
        PreferenceUtils.putInt("sp_enter_template_edit_count", count);
    }

    /**
     * Static accessor for bannerView, used by the anonymous ad callback in setupCoverView.
     */
    public static final View getBannerView(ExportPanel exportPanel) {
        return exportPanel.bannerView;
    }

    /**
     * Swaps the content area for the image-adjust layout, skipping any view the activity lacks;
     * onCancelClick uses it to leave the exporting cover.
     */
    public final void showImageAdjust() {
        View findViewById = this.activity.findViewById(R.id.cl_content);
        if (findViewById != null) {
            findViewById.setVisibility(View.GONE);
        }
        View findViewById2 = this.activity.findViewById(R.id.layout_image_adjust);
        if (findViewById2 != null) {
            findViewById2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fires whatever listener the cancel button holds, which is onCancelClick once
     * setCancelEnabled has installed it.
     */
    public final void clickCancelButton() {
        View findViewById = this.activity.findViewById(R.id.bt_exporting_cancel);
        if (findViewById != null) {
            findViewById.performClick();
        }
    }

    /**
     * Counterpart of bindObservers: removes every observer the activity owns on the three
     * LiveData, then drops adCallback; throws if no view model was bound.
     */
    public final void removeObservers() {
        ExportViewModel exportViewModel = this.viewModel;
        Intrinsics.checkNotNull(exportViewModel);
        exportViewModel.getStatus().removeObservers(this.activity);
        ExportViewModel exportViewModel2 = this.viewModel;
        Intrinsics.checkNotNull(exportViewModel2);
        exportViewModel2.getExportCount().removeObservers(this.activity);
        ExportViewModel exportViewModel3 = this.viewModel;
        Intrinsics.checkNotNull(exportViewModel3);
        exportViewModel3.getExportEnabled().removeObservers(this.activity);
        this.adCallback = null;
    }

    public final void hideWatermark() {
        this.watermarkView.setVisibility(View.GONE);
    }

    /**
     * The cancel listener is attached only when the button has none, so repeated calls never
     * replace an existing one.
     */
    public final void setCancelEnabled(boolean enabled) {
        View findViewById = this.activity.findViewById(R.id.bt_exporting_cancel);
        if (findViewById != null) {
            findViewById.setEnabled(enabled);
            if (!findViewById.hasOnClickListeners()) {
                findViewById.setOnClickListener(view -> onCancelClick(this, view));
            }
        }
    }

    @SensorsDataInstrumented
    public static final void onCancelClick(ExportPanel exportPanel, View view) {
        Intrinsics.checkNotNullParameter(exportPanel, "this$0");
        exportPanel.showImageAdjust();
        ExportViewModel exportViewModel = exportPanel.getViewModel();
        Intrinsics.checkNotNull(exportViewModel);
        exportViewModel.cancelExport();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The cover gets the raw fraction while the label scales it by 100; for 0.42 the label is the
     * exporting string, then DensityUtils.format(42.0), then a percent sign.
     */
    public final void setExportProgress(float progress) {
        ProgressImageView progressImageView = this.coverImage;
        if (progressImageView != null) {
            progressImageView.setProgress(progress);
        }
        TextView textView = this.progressText;
        if (textView != null) {
            textView.setText(this.activity.getString(R.string.exporting_progress) + DensityUtils.format(progress * 100) + "%");
        }
    }

    /**
     * Locks or unlocks back, save, player and watermark together and records the flag;
     * onExportEnabledChanged, by contrast, leaves the watermark untouched.
     */
    public final void setClickableState(boolean exporting) {
        this.isExporting = exporting;
        if (exporting) {
            this.backButton.setClickable(false);
            this.saveButton.setClickable(false);
            this.playerView.setClickable(false);
            this.watermarkView.setClickable(false);
            return;
        }
        this.backButton.setClickable(true);
        this.saveButton.setClickable(true);
        this.playerView.setClickable(true);
        this.watermarkView.setClickable(true);
    }

    /**
     * Must run before any handler that reads viewModel; each call registers a fresh set of
     * observers and replaces the four click listeners.
     */
    public final void bindViewModel(ExportViewModel exportViewModel) {
        this.viewModel = exportViewModel;
        bindObservers();
    }

    public final void showPhotosLayout() {
        this.photosLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The count is stored only when GuideManager invokes the callback, not when the guide is
     * requested.
     */
    public final void showSaveGuide(int count) {
        GuideManager.getInstance().showGxTemplateExportGuide(this.saveButton, () -> saveTemplateEditCount(count));
    }

    public final void showCover(String coverPath, float ratio) {
        Intrinsics.checkNotNullParameter(coverPath, "coverPath");
        // ViewStub.inflate works only once because the stub leaves the hierarchy, so later calls
        // reuse bannerView.
        if (this.bannerView == null) {
            this.bannerView = this.exportingStub.inflate();
        }
        // After inflation, ViewStub.setVisibility applies to the inflated view, so the exporting
        // layout shows while the photo layout hides.
        this.exportingStub.setVisibility(View.VISIBLE);
        this.photosLayout.setVisibility(View.GONE);
        ProgressImageView progressImageView = (ProgressImageView) this.activity.findViewById(R.id.iv_project_cover);
        this.coverImage = progressImageView;
        Intrinsics.checkNotNull(progressImageView);
        // Sizing waits for a posted runnable so it runs after layout, when the cover's measured
        // width is available.
        progressImageView.post(() -> setupCoverView(this, ratio, coverPath));
    }

    /**
     * Full edition picks either the pro label with icon_pro and 4 px padding or the continue label
     * with no icons; lite edition defers to updateExportButtonByVersion. The button is made
     * visible in every case.
     */
    public final void updateExportButton(boolean showPro) {
        this.saveButton.setVisibility(View.VISIBLE);
        if (EditionChecker.isFullEdition()) {
            if (showPro) {
                this.saveButton.setText(R.string.export_pro);
                this.saveButton.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_radius_6_ff6654_gradient));
                this.saveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pro, 0, 0, 0);
                this.saveButton.setCompoundDrawablePadding(4);
                return;
            }
            this.saveButton.setText(R.string.export_confirm_continue);
            this.saveButton.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_radius_6_ff6654_gradient));
            this.saveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        updateExportButtonByVersion();
    }

    /**
     * The export type comes from the activity only when it is a LanrovoTemplateEditActivity; any
     * other activity leaves it null.
     */
    public final void updateExportButtonByVersion() {
        Integer num;
        LanrovoTemplateEditActivity lanrovoTemplateEditActivity;
        FragmentActivity fragmentActivity = this.activity;
        if (fragmentActivity instanceof LanrovoTemplateEditActivity) {
            lanrovoTemplateEditActivity = (LanrovoTemplateEditActivity) fragmentActivity;
        } else {
            lanrovoTemplateEditActivity = null;
        }
        if (lanrovoTemplateEditActivity == null) {
            num = null;
        } else {
            num = lanrovoTemplateEditActivity.getExportType();
        }
        LanrovoTemplateEditActivity.TemplateEditCompanion.VersionCodes versionCodes = LanrovoTemplateEditActivity.TemplateEditCompanion.VersionCodes;
        int normalType = versionCodes.getTypeNormal();
        // Checks the type against each known code in turn: normal and continue give the continue
        // label with no icon, free gives the free label with no icon, ad gives the free label with
        // the ad icon, and pro gives the pro label with the pro icon. A null or unmatched type
        // fails every test and ends at the continue label. All cases share one background.
        if (num == null || num.intValue() != normalType) {
            int freeType = versionCodes.getTypeFree();
            if (num == null || num.intValue() != freeType) {
                int adType = versionCodes.getTypeAd();
                if (num == null || num.intValue() != adType) {
                    int proType = versionCodes.getTypePro();
                    if (num == null || num.intValue() != proType) {
                        int continueType = versionCodes.getTypeContinue();
                        if (num == null || num.intValue() != continueType) {
                            this.saveButton.setText(R.string.export_confirm_continue);
                            this.saveButton.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_radius_6_ff6654_gradient));
                            this.saveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            return;
                        }
                        this.saveButton.setText(R.string.export_confirm_continue);
                        this.saveButton.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_radius_6_ff6654_gradient));
                        this.saveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        return;
                    }
                    this.saveButton.setText(R.string.export_pro);
                    this.saveButton.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_radius_6_ff6654_gradient));
                    // Only the pro and ad cases carry a left icon, each spaced 4 px from the text.
                    this.saveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vector_lite_export_pro, 0, 0, 0);
                    this.saveButton.setCompoundDrawablePadding(4);
                    return;
                }
                this.saveButton.setText(R.string.free_export);
                this.saveButton.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_radius_6_ff6654_gradient));
                this.saveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vector_lite_export_ad, 0, 0, 0);
                this.saveButton.setCompoundDrawablePadding(4);
                return;
            }
            this.saveButton.setText(R.string.free_export);
            this.saveButton.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_radius_6_ff6654_gradient));
            this.saveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        this.saveButton.setText(R.string.export_confirm_continue);
        this.saveButton.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.shape_radius_6_ff6654_gradient));
        this.saveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public final void showWatermark() {
        this.watermarkView.setVisibility(View.VISIBLE);
    }

    /**
     * Observers are bound to the activity's lifecycle, so LiveData delivers only while it is at
     * least started and drops them when it is destroyed. Clicks map back to onBackClick, save to
     * onSaveClick, player to onPlayerClick and watermark to onWatermarkClick.
     */
    public final void bindObservers() {
        ExportViewModel exportViewModel = this.viewModel;
        Intrinsics.checkNotNull(exportViewModel);
        exportViewModel.getStatus().observe(this.activity, status -> onStatusChanged(this, status));
        ExportViewModel exportViewModel2 = this.viewModel;
        Intrinsics.checkNotNull(exportViewModel2);
        exportViewModel2.getExportCount().observe(this.activity, count -> onExportCountChanged(count));
        ExportViewModel exportViewModel3 = this.viewModel;
        Intrinsics.checkNotNull(exportViewModel3);
        exportViewModel3.getExportEnabled().observe(this.activity, enabled -> onExportEnabledChanged(this, enabled));
        this.backButton.setOnClickListener(view -> onRetryClick(this, view));
        this.saveButton.setOnClickListener(view -> onSaveClick(this, view));
        this.playerView.setOnClickListener(view -> onProClick(this, view));
        this.watermarkView.setOnClickListener(view -> onAdClick(this, view));
    }

    public final MvEditorPhotosLayout getPhotosLayout() {
        return this.photosLayout;
    }

    public final MusicPanal getMusicPanel() {
        return this.musicPanel;
    }

    public final PlayerView getPlayerView() {
        return this.playerView;
    }

    public final ImageView getWatermarkView() {
        return this.watermarkView;
    }

    public final boolean isExportingState() {
        return this.isExporting;
    }

    public final ExportViewModel getViewModel() {
        return this.viewModel;
    }

    public static final void onStatusChanged(ExportPanel exportPanel, Status status) {
        Intrinsics.checkNotNullParameter(exportPanel, "this$0");
        // Only PAUSE maps to VISIBLE, so setPlaying receives true for every other status, null
        // included, and false only while paused.
        int visibility = status == Status.PAUSE ? View.VISIBLE : View.GONE;
        exportPanel.getPhotosLayout().setPlaying(visibility == View.GONE);
    }

    public static final void onExportCountChanged(Integer num) {
    }

    public static final void onExportEnabledChanged(ExportPanel exportPanel, Boolean bool) {
        // A null value throws at the expression check; otherwise save, back and player follow the
        // flag while the watermark keeps its state.
        Intrinsics.checkNotNullParameter(exportPanel, "this$0");
        Intrinsics.checkNotNullExpressionValue(bool, "it");
        exportPanel.saveButton.setClickable(bool.booleanValue());
        exportPanel.backButton.setClickable(bool.booleanValue());
        exportPanel.getPlayerView().setClickable(bool.booleanValue());
    }

    @SensorsDataInstrumented
    public static final void onRetryClick(ExportPanel exportPanel, View view) {
        Intrinsics.checkNotNullParameter(exportPanel, "this$0");
        ExportViewModel exportViewModel = exportPanel.getViewModel();
        Intrinsics.checkNotNull(exportViewModel);
        exportViewModel.onBackClick();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    public static final void onSaveClick(ExportPanel exportPanel, View view) {
        Intrinsics.checkNotNullParameter(exportPanel, "this$0");
        if (!ClickUtil.isFastClick()) {
            ExportViewModel exportViewModel = exportPanel.getViewModel();
            Intrinsics.checkNotNull(exportViewModel);
            exportViewModel.onSaveClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    public static final void onProClick(ExportPanel exportPanel, View view) {
        Intrinsics.checkNotNullParameter(exportPanel, "this$0");
        if (!ClickUtil.isFastClick()) {
            ExportViewModel exportViewModel = exportPanel.getViewModel();
            Intrinsics.checkNotNull(exportViewModel);
            exportViewModel.onPlayerClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    public static final void onAdClick(ExportPanel exportPanel, View view) {
        Intrinsics.checkNotNullParameter(exportPanel, "this$0");
        if (!ClickUtil.isFastClick()) {
            ExportViewModel exportViewModel = exportPanel.getViewModel();
            Intrinsics.checkNotNull(exportViewModel);
            exportViewModel.onWatermarkClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public static final void setupCoverView(ExportPanel exportPanel, float ratio, String coverPath) {
        Intrinsics.checkNotNullParameter(exportPanel, "this$0");
        Intrinsics.checkNotNullParameter(coverPath, "$coverPath");
        ImageView imageView = exportPanel.coverImage;
        Intrinsics.checkNotNull(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageView imageView2 = exportPanel.coverImage;
        Intrinsics.checkNotNull(imageView2);
        ViewGroup.LayoutParams layoutParams = imageView2.getLayoutParams();
        ImageView imageView3 = exportPanel.coverImage;
        Intrinsics.checkNotNull(imageView3);
        // Height is the measured width divided by the aspect ratio, truncated: 1080 wide at ratio
        // 1.5 gives 720. A ratio of 0 gives Infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        layoutParams.height = (int) (imageView3.getMeasuredWidth() / ratio);
        ImageView imageView4 = exportPanel.coverImage;
        Intrinsics.checkNotNull(imageView4);
        imageView4.setLayoutParams(layoutParams);
        // The progress label is looked up only now, after the stub inflated it, so the following
        // zero-progress call can set its text.
        exportPanel.progressText = (TextView) exportPanel.activity.findViewById(R.id.tv_exporting_progress);
        exportPanel.setExportProgress(0.0f);
        ProgressImageView progressImageView = exportPanel.coverImage;
        Intrinsics.checkNotNull(progressImageView);
        // The progress colour has zero alpha, and the cover colour is a half-transparent grey
        // overlay.
        progressImageView.setProgressColor(Color.parseColor("#00000000"));
        ProgressImageView progressImageView2 = exportPanel.coverImage;
        Intrinsics.checkNotNull(progressImageView2);
        progressImageView2.setCoverColor(Color.parseColor("#7f555555"));
        // Glide loads coverPath into the cover view, tied to the activity's lifecycle.
        RequestBuilder<Drawable> requestBuilder = Glide.with((Context) exportPanel.activity).load(coverPath);
        ProgressImageView progressImageView3 = exportPanel.coverImage;
        Intrinsics.checkNotNull(progressImageView3);
        requestBuilder.into(progressImageView3);
        // onAdShow forwards to the view model, and onAdComplete hides the banner container inside
        // bannerView if it is a ViewGroup.
        if (exportPanel.adCallback == null) {
            exportPanel.adCallback = new AdListenerAdapter() {

                @Override
                public void onAdShow() {
                    ExportViewModel viewModel = exportPanel.getViewModel();
                    Intrinsics.checkNotNull(viewModel);
                    viewModel.onAdShow();
                }

                @Override
                public void onAdComplete() {
                    View exportingView = ExportPanel.getBannerView(exportPanel);
                    View findViewById = (exportingView == null ? null : exportingView.findViewById(R.id.banner_container));
                    if (!(findViewById instanceof ViewGroup)) {
                        findViewById = null;
                    }
                    if (findViewById != null) {
                        findViewById.setVisibility(View.GONE);
                    }
                }
            };
        }
        AdManager.Companion companion = AdManager.Companion;
        // The container is made visible again before each banner because an earlier onAdComplete
        // may have hidden it; with no bannerView, showBanner receives a null container.
        if (companion.getInstance().isBannerEnabled()) {
            View bannerContainer = (exportPanel.bannerView == null ? null : exportPanel.bannerView.findViewById(R.id.banner_container));
            if (!(bannerContainer instanceof ViewGroup)) {
                bannerContainer = null;
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.VISIBLE);
            }
            AdManager adManager = companion.getInstance();
            adManager.showBanner(exportPanel.bannerView != null ? (ViewGroup) exportPanel.bannerView.findViewById(R.id.banner_container) : null, exportPanel.adCallback);
        }
    }
}
