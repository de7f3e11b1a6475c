/*
 * Shows a detail dialog for one filter pack, with a large preview, a list of the pack's filters, a
 * title, an item count, a free-time countdown and use and pro buttons. The presenter built in the
 * constructor also serves as the list adapter's data source, so the dialog and the list read the
 * same loaded pack. onViewCreated reads the arguments set by newInstance and asks the presenter to
 * reload. The MarketDetailView callbacks showProgress and showContent then update the screen:
 * showContent fills the texts, buttons, countdown and preview and refreshes the list. Tapping a
 * row swaps the preview, the use button applies the filter at the adapter's selected index, and
 * the pro button opens a subscribe dialog whose dismissal rechecks VIP state.
 */
package marketfilter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.dialog.BaseDialog;

import app.subscribe.SubscribeDialog;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudType;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.market.details.CommonParameterBean;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.soldaza.phone.ui.view.MarkFreeTimeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.sticker3.ResourceUtils;

import util.ScreenUtils;

import app.util6.ToastUtils;

import app.market3.BaseMarketDialog;
import app.market3.MarketDetailPresenter2;
import app.market3.MarketDetailView;

import app.user.ResourceStateManager2;

import app.check.EditionChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滤镜详情弹窗
 */
public class MarketFilterDialog extends BaseMarketDialog implements MarketDetailView, View.OnClickListener, MarkFreeTimeView.OnFreeTimeEndListener, MarketFilterAdapter.OnFilterSelectedListener {
    /**
     * Created once per instance and given to the adapter as its PackageItemSource, so both read
     * the same data after each reload.
     */
    public final MarketDetailPresenter2 viewModel;
    public ImageView previewImage;
    public ImageView proButton;
    public ImageView proBadge;
    public RecyclerView filterList;
    public boolean fromMainPage;
    /**
     * Filled from the "BEAN" argument in onViewCreated. fillDefaults, trackPreview and the pro and
     * use clicks read it without a null check, so they rely on the dialog being opened through
     * newInstance.
     */
    public CommonParameterBean parameters;
    public View loadingView;
    public TextView useButton;
    public TextView titleText;
    public TextView countText;
    public AppCompatImageButton closeButton;
    public MarkFreeTimeView freeTimeView;
    public MarketFilterAdapter adapter;

    public MarketFilterDialog() {
        // Binding in the constructor ties the presenter to this fragment's lifecycle provider
        // before any view exists.
        viewModel = new MarketDetailPresenter2().bindLifecycle(getLifecycleProvider());
    }

    public static MarketFilterDialog newInstance(FragmentManager fragmentManager, boolean fromMainPage, CommonParameterBean bean) {
        // A null bean shows nothing and returns null, so callers must expect a null dialog.
        if (bean == null) return null;
        Bundle args = new Bundle();
        args.putBoolean("IS_FROM_MAIN_PAGE", fromMainPage);
        args.putParcelable("BEAN", bean);
        MarketFilterDialog fragment = new MarketFilterDialog();
        fragment.setArguments(args);
        // The dialog is shown immediately with no tag, so callers need not call show themselves.
        fragment.show(fragmentManager, null);
        return fragment;
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void showContent(boolean isFromCache) {
        // loadingView is assigned in onViewCreated, so a call that arrives before the views exist
        // returns without touching them.
        if (loadingView == null) return;
        // Defaults go in first because trackPreview at the end of this method, and later the
        // subscribe jump and click tracking, read the pack name and key from parameters.
        fillDefaults();
        titleText.setText(viewModel.getPackName());
        countText.setText(viewModel.getCountText());
        updateButtons();
        if (viewModel.isLimitedFree()) {//免费倒计时
            showFreeTime(true);
            // The countdown runs for the presenter's free time. When it ends, onFreeTimeEnd hides
            // the view and refreshes the buttons.
            freeTimeView.startCountDown(viewModel.getFreeTime());
        } else {
            showFreeTime(false);
        }
        adapter.setLocked(!viewModel.isProMaterial());
        adapter.notifyDataSetChanged();
        // The first item's image is shown only when the pack has at least one item. This matches
        // the adapter, which starts with index 0 selected.
        if (viewModel.getDataSize() > 0) {
            Glide.with(previewImage.getContext())
                    .asBitmap()
                    .centerCrop()
                    .load(viewModel.getItemTitle(viewModel.getItemData(0)))
                    .into(previewImage);
        }
        this.trackPreview();
    }

    public final void fillDefaults() {
        // A blank pack name or key in the arguments is replaced by the presenter's value, and by
        // the literal "filter" if that is blank too, so later tracking never sends an empty name
        // or key.
        if (TextUtils.isEmpty(parameters.getPackName())) {
            String title = viewModel.getPackName();
            if (TextUtils.isEmpty(title)) title = "filter";
            parameters.setPackName(title);
        }
        if (TextUtils.isEmpty(parameters.getOnlyKey())) {
            String id = viewModel.getOnlyKey();
            if (TextUtils.isEmpty(id)) id = "filter";
            parameters.setOnlyKey(id);
        }
    }

    @Override
    public void requestPermissions2(String[] permissions) {
        // Uses request code 101. onRequestPermissionsResult does not check the code and treats any
        // result as a request to apply the filter.
        requestPermissions(permissions, 101);
    }

    @Override
    public void showProgress(boolean isFromCache) {
        // One flag drives both views: true shows the loading view and disables the use button, and
        // false hides the loading view and enables the button, so the filter cannot be used while
        // loading.
        loadingView.setVisibility(isFromCache ? View.VISIBLE : View.GONE);
        useButton.setEnabled(!isFromCache);
    }

    @Override
    public void loadPreview(String url) {
        Glide.with(previewImage.getContext()).asBitmap().centerCrop().load(url).into(previewImage);
    }

    @Override
    public void onFreeTimeEnd() {
        // Stops and hides the countdown and tells the presenter the free period is over. The
        // buttons are refreshed in every case so they reflect the presenter's new state.
        if (freeTimeView != null) {
            freeTimeView.cancelCountDown();
            freeTimeView.setVisibility(View.GONE);
            viewModel.onFreeTimeEnd();
        }
        updateButtons();
    }

    @Override
    public void onNetworkRestored() {
        // Repeats the same reload request that onViewCreated makes, using the stored parameters.
        reportExposure();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() == null) return;
        // Runs after the dialog exists, so its window can be configured. It is skipped when the
        // fragment has no dialog.
        ScreenUtils.configureWindow(getDialog().getWindow());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because DialogFragment applies it when it builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MarketDetailStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        return inflater.inflate(R.layout.fragment_market_detail_filter, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (freeTimeView != null) {
            // Cancelling here ends the countdown together with the view that displays it.
            freeTimeView.cancelCountDown();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.attachView(this);
        closeButton = view.findViewById(R.id.btn_filter_close);
        previewImage = view.findViewById(R.id.iv_preview);
        ImageView playButton = view.findViewById(R.id.iv_filter_detail_ad_play);
        filterList = view.findViewById(R.id.rv_filter);
        proButton = view.findViewById(R.id.iv_market_detail_filter_pro);
        proBadge = view.findViewById(R.id.iv_filter_detail_pro);
        useButton = view.findViewById(R.id.tv_market_detail_filter_use);
        titleText = view.findViewById(R.id.tv_filter_detail_title);
        countText = view.findViewById(R.id.tv_filter_detail_count);
        freeTimeView = view.findViewById(R.id.filter_mark_detail_free);
        loadingView = view.findViewById(R.id.v_filter_market_detail_loading);
        freeTimeView.setOnFreeTimeEndListener(this);
        // The adapter is attached before reload is requested, so showContent always finds it and
        // can call setLocked and notifyDataSetChanged.
        adapter = new MarketFilterAdapter(viewModel);
        adapter.setListener(this);
        filterList.setAdapter(adapter);
        // Without arguments, fromMainPage stays false, parameters stays null and no reload is
        // requested.
        if (getArguments() != null) {
            fromMainPage = getArguments().getBoolean("IS_FROM_MAIN_PAGE");
            parameters = this.getArguments().getParcelable("BEAN");
            // Shows the passed pack name at once. showContent later replaces it with the
            // presenter's name.
            if (!TextUtils.isEmpty(parameters.getPackName())) {
                titleText.setText(parameters.getPackName());
            }
            reportExposure();
        }
        closeButton.setOnClickListener(this);
        proButton.setOnClickListener(this);
        useButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_filter_close) {
            close();
        } else if (viewId == R.id.iv_market_detail_filter_pro) {
            trackClick("pro");//统计
            // The lite edition always uses FILTER. Otherwise the passed event type is used,
            // falling back to FILTER when it is blank.
            String trackEventType = EditionChecker.isLiteEdition() ? SubJumpBean.TrackEventType.FILTER :
                    (TextUtils.isEmpty(parameters.getTrackEventType()) ?
                            SubJumpBean.TrackEventType.FILTER :
                            parameters.getTrackEventType());
            SubJumpBean bean = new SubJumpBean();
            bean.setResourceTypeName("filter");
            bean.setResourceOnlyKey(parameters.getOnlyKey());
            bean.setTrackEventType(trackEventType);
            app.ui.base2.SubscribeDialog subscribeDialog = SubscribeDialog.newInstance(bean);
            // When the subscribe dialog closes, refreshProState rechecks VIP, so a fresh
            // subscription updates the buttons without reopening this dialog.
            subscribeDialog.setDismissListener(this::refreshProState);
            subscribeDialog.show(getChildFragmentManager(), null);
        } else if (viewId == R.id.tv_market_detail_filter_use) {
            trackClick("use");//统计
            applyFilter();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void applyFilter() {
        // Applies the adapter's selected index, which is 0 if the user never tapped a row. It also
        // forwards where the dialog was opened from and the passed event type.
        viewModel.useMaterial(getActivity(), fromMainPage, adapter.getPosition(), parameters.getTrackEventType());
    }

    public final void refreshProState() {
        // Only a VIP result changes anything. A user who is still not VIP keeps the current
        // buttons and countdown.
        boolean proState = ResourceStateManager2.getInstance().isVip();
        if (proState) {
            updateButtons();
            showFreeTime(false);
        }
    }

    public final void reportExposure() {
        // With no parameters there is nothing to request, so the call does nothing. Otherwise all
        // five identifiers from the arguments go to the presenter.
        if (parameters != null) {
            viewModel.reload(
                    parameters.getType(),
                    parameters.getId(),
                    parameters.getPackId(),
                    parameters.getCategoryId(),
                    parameters.getSourceType()
            );
        }
    }

    public final void trackPreview() {
        JSONObject object = new JSONObject();
        String packageName = parameters.getPackName();
        String packageId = parameters.getOnlyKey();
        // Blank name or key in the arguments fall back to the presenter's values. After
        // fillDefaults they are normally already set.
        if (TextUtils.isEmpty(packageName)) {
            packageName = viewModel.getPackName();
        }
        if (TextUtils.isEmpty(packageId)) {
            packageId = viewModel.getOnlyKey();
        }
        try {
            object.put("pack_id", parameters.getPackId());
            object.put("pack_name", packageName);
            object.put("pack_type", "filter");
            object.put("is_pro_material", viewModel.isProMaterial());
            object.put("res_num", viewModel.getItemCount());
            object.put("status", "status:preview");
            TrackEventUtils.trackEvent("materials_pack_interaction", object);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        // Positions are sent 1-based: a pack at index 0 is reported as position 1.
        LiteTrackManager.getInstance()
                .trackPackExpose(
                        MarkCloudType.intTypeToStringType(parameters.getType()),
                        parameters.getPosition() + 1,
                        parameters.getCategoryName(),
                        packageName,
                        packageId);
    }

    public final void trackClick(String action) {
        // Returns early when parameters is null, so a click before the arguments are read sends no
        // event.
        if (parameters == null) return;
        LiteTrackManager.getInstance()
                .trackPackClick(
                        MarkCloudType.intTypeToStringType(parameters.getType()),
                        parameters.getPosition() + 1,
                        parameters.getCategoryName(),
                        parameters.getPackName(),
                        parameters.getOnlyKey(),
                        action
                );
    }

    public final void updateButtons() {
        ViewGroup.LayoutParams layoutParams = useButton.getLayoutParams();
        // The branches below run in priority order: VIP, then limited free, then pro material,
        // then the default. A VIP user viewing a limited-free pack gets the large use button and
        // no pro button, because the VIP branch returns before needLogin is checked.
        boolean needLogin = viewModel.isLimitedFree();
        boolean needPro = viewModel.isProMaterial();
        int inset = ScreenUtils.dp2px(requireContext(), 28);
        // The badge is set from both flags before any branch returns, so every path below updates
        // it.
        ResourceStateManager2.getInstance().applySingleBadge(proBadge, needPro, needLogin, inset);
        if (ResourceStateManager2.getInstance().isVip()) {
            proButton.setVisibility(View.GONE);
            useButton.setVisibility(View.VISIBLE);
            layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
            useButton.setLayoutParams(layoutParams);
            useButton.setText(R.string.common_use);
            return;
        }
        // Limited free with no VIP shows both buttons, with a narrow use button carrying the
        // limited-action text.
        if (needLogin) {
            proButton.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.VISIBLE);
            layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
            useButton.setLayoutParams(layoutParams);
            useButton.setText(R.string.market_action_limited);
            return;
        }
        // Pro material for a non-VIP user hides the pro button and widens the use button.
        if (needPro) {
            proButton.setVisibility(View.GONE);
            useButton.setVisibility(View.VISIBLE);
            layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
            useButton.setLayoutParams(layoutParams);
            useButton.setText(R.string.common_use);
            return;
        }
        // The default case shows both buttons, with a narrow use button.
        proButton.setVisibility(View.VISIBLE);
        useButton.setVisibility(View.VISIBLE);
        layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
        useButton.setLayoutParams(layoutParams);
        useButton.setText(R.string.common_use);//FREE
    }

    public final void showFreeTime(boolean show) {
        // Called from showContent, onFreeTimeEnd's path and refreshProState; it returns quietly
        // when the view is not inflated.
        if (freeTimeView == null) return;
        freeTimeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getContext() == null) return;
        // An empty result array is treated as a denial and shows the same tip.
        if (grantResults.length < 1) {
            ToastUtils.show(getContext(), R.string.require_permission_tips);
            return;
        }
        // A single denied permission stops here. The filter is applied only when every requested
        // permission was granted.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(getContext(), R.string.require_permission_tips);
                return;
            }
        }
        applyFilter();
    }
}
