/*
 * Shows the detail dialog for an effect material pack. show() packs the fromMainPage flag and a
 * CommonParameterBean into arguments, and onViewCreated binds the views, reads the arguments back
 * and asks the presenter to reload the pack. The presenter, which also serves as the
 * EffectAdapter's item source, reports back through showProgress and showContent, which fill the
 * title, count, preview and use button and then refresh the list. Clicks are routed through
 * onClick to close, open the subscribe dialog or apply the material, and a granted permission
 * request re-enters applyEffect. Preview playback follows the fragment's start, stop and
 * destroy-view callbacks.
 */
package app.market.effectdetail;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.purchase.SubscribeDialogFactory;
import app.subscribe.SubscribeDialog;
import app.check.EditionChecker;
import app.market3.BaseMarketDialog;
import app.market3.MarketDetailPresenter2;
import app.market3.MarketDetailView;
import app.user.ResourceStateManager2;

import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudType;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.market.details.CommonParameterBean;
import com.soldaza.phone.ui.market.details.MarketDetailPreviewView;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.soldaza.phone.ui.view.MarkFreeTimeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import app.util6.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketEffectDetailDialog extends BaseMarketDialog implements MarketDetailView, View.OnClickListener, MarkFreeTimeView.FreeTimeEndListener {
    public EffectAdapter adapter;
    public AppCompatImageButton closeButton;
    public RecyclerView effectList;
    public ImageView proIcon;
    public ImageView proBadge;
    public MarketDetailPreviewView previewView;
    public TextView useButton;
    public TextView titleView;
    public TextView countView;
    public View loadingView;

    public boolean fromMainPage;
    /**
     * Created and bound to the lifecycle provider when the dialog object is constructed, so it
     * exists before any view callback; it is also passed to EffectAdapter as its
     * PackageItemSource.
     */
    public final MarketDetailPresenter2 viewModel = new MarketDetailPresenter2().bindLifecycle(getLifecycleProvider());
    /**
     * Set from the "BEAN" argument in onViewCreated; fillDefaults, applyEffect and onClick read it
     * without a null check, so they expect the arguments that show() provides.
     */
    public CommonParameterBean parameters;

    public static MarketEffectDetailDialog show(FragmentManager fragmentManager, boolean fromMainPage, CommonParameterBean parameters) {
        // With no parameters nothing is shown and null is returned, so callers must handle a null
        // dialog.
        if (parameters == null) return null;
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_MAIN_PAGE", fromMainPage);
        bundle.putParcelable("BEAN", parameters);
        MarketEffectDetailDialog dialog = new MarketEffectDetailDialog();
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, null);
        return dialog;
    }

    @Override
    public void requestPermissions2(String[] permissions) {
        // Request code 101 is not checked in onRequestPermissionsResult; any fully granted result
        // leads to applyEffect.
        requestPermissions(permissions, 101);
    }

    @Override
    public void onNetworkRestored() {
        // Drops the limited free-time state first so that updateButton draws from the presenter's
        // state without it.
        viewModel.clearLimitedFreeTime();
        updateButton();
    }

    @Override
    public void onFreeTimeEnd() {
        // When the free preview time runs out, the pack is reloaded with the same parameters so
        // the presenter fetches fresh state and showContent redraws.
        reportSelection();
    }

    /**
     * Subscribe callback: only if the user is now VIP is the button redrawn and the preview
     * stopped; the preview is resumed in every case.
     */
    public final void onSubscribed() {
        if (ResourceStateManager2.getInstance().isVip()) {
            updateButton();
            setPreviewPlaying(false);
        }
        previewView.resume();
    }

    public final void reportSelection() {
        CommonParameterBean bean = parameters;
        if (bean != null)
            viewModel.reload(bean.getType(), bean.getId(), bean.getPackageId(), bean.getCategoryId(), bean.isPreviewOnly());
    }

    public final void applyEffect() {
        // Reached from the use button and again after all requested permissions are granted.
        viewModel.useMaterialNoIndex(getActivity(), fromMainPage, parameters.getSource());
    }

    public final void fillDefaults() {
        // Missing values are taken from the presenter, falling back to "effect" when it has none
        // either, and written back into parameters. For example, an empty name with getName2()
        // returning "" becomes "effect", which trackClick then reports.
        if (TextUtils.isEmpty(parameters.getName())) {
            String name = viewModel.getName2();
            if (TextUtils.isEmpty(name)) {
                name = "effect";
            }
            parameters.setName(name);
        }
        if (TextUtils.isEmpty(parameters.getOnlyKey())) {
            String onlyKey = viewModel.getOnlyKey2();
            if (TextUtils.isEmpty(onlyKey)) {
                onlyKey = "effect";
            }
            parameters.setOnlyKey(onlyKey);
        }
    }

    public final void trackPreview() {
        JSONObject properties = new JSONObject();
        // Same fallback as fillDefaults but kept local; parameters is not changed here.
        String name = parameters.getName();
        if (TextUtils.isEmpty(name)) {
            name = viewModel.getName2();
        }
        String key = parameters.getOnlyKey();
        if (TextUtils.isEmpty(key)) {
            key = viewModel.getOnlyKey2();
        }

        try {
            properties.put("pack_id", parameters.getPackageId());
            properties.put("pack_name", name);
            properties.put("pack_type", "effect");
            // This key is filled from isProMaterial().
            properties.put("is_pro_material", viewModel.isProMaterial());
            properties.put("res_num", viewModel.getItemCount());
            properties.put("status", "status:preview");
            TrackEventUtils.trackEvent("materials_pack_interaction", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Position is sent one-based, so list position 0 is tracked as 1.
        LiteTrackManager.getInstance().trackMaterialPreview(MarkCloudType.intTypeToStringType(parameters.getType()), parameters.getPosition() + 1,
                parameters.getSessionId(), name, key);
    }

    public final void trackClick(String button) {
        // Guard needed because a click can arrive before onViewCreated has read the arguments.
        if (parameters == null) return;
        LiteTrackManager.getInstance().trackMaterialClick(MarkCloudType.intTypeToStringType(parameters.getType()), parameters.getPosition() + 1,
                parameters.getSessionId(), parameters.getName(), parameters.getOnlyKey(), button);
    }

    public final void updateButton() {
        boolean isVIP = ResourceStateManager2.getInstance().isVip();
        boolean proEffect = viewModel.isProMaterial();
        boolean isFree = viewModel.isFree();

        // The badge is sized to 28dp and chosen from the free and pro flags, independently of the
        // VIP branch below.
        ResourceStateManager2.getInstance().applySingleBadge(proBadge, isFree, proEffect, ScreenUtils.dp2px(requireContext(), 28));

        ViewGroup.LayoutParams layoutParams = useButton.getLayoutParams();
        // VIP users always get the wide use button without the pro icon; otherwise a pro material
        // shows the pro icon, a narrow button and the limited-time label.
        if (isVIP) {
            proIcon.setVisibility(View.GONE);
            useButton.setVisibility(View.VISIBLE);
            layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
            useButton.setLayoutParams(layoutParams);
            useButton.setText(R.string.common_use);
        } else if (proEffect) {
            proIcon.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.VISIBLE);
            layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
            useButton.setLayoutParams(layoutParams);
            useButton.setText(R.string.market_action_limited);
        } else {
            if (isFree) {
                proIcon.setVisibility(View.GONE);
                useButton.setVisibility(View.VISIBLE);
                layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
                useButton.setLayoutParams(layoutParams);
                useButton.setText(R.string.common_use);
            } else {
                proIcon.setVisibility(View.VISIBLE);
                useButton.setVisibility(View.VISIBLE);
                layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
                useButton.setLayoutParams(layoutParams);
                useButton.setText(R.string.common_use);
            }
        }
    }

    public final void setPreviewPlaying(boolean playing) {
        if (playing) {
            previewView.play();
        } else {
            previewView.stop();
        }
    }

    @Override
    public void showContent(boolean error) {
        // A null loadingView means onViewCreated has not bound the views yet, so a result arriving
        // then is ignored.
        if (loadingView == null) return;

        // Runs before the title and tracking so that both see a non-empty name and key.
        fillDefaults();

        titleView.setText(viewModel.getName2());
        countView.setText(viewModel.getDesc());

        updateButton();

        // Only pro material plays the preview, with the remaining free time passed to the preview
        // view.
        if (viewModel.isProMaterial()) {
            setPreviewPlaying(true);
            previewView.setFreeTime(viewModel.getRemainingFreeTime());
        } else {
            setPreviewPlaying(false);
        }

        String url = null;
        String title = null;
        String coverTitle = null;
        Object result;
        String limit;
        int count = viewModel.getItemDataCount();
        // Scans items in order and stops at the first non-empty preview URL, while coverTitle
        // keeps the last non-empty title seen so far. With items A(title "x", no URL) and B(title
        // "", URL "u"), url becomes "u" and title "", so the video gets "x".
        for (int i = 0; i < count; i++) {
            result = viewModel.getItemData(i);
            limit = viewModel.getPreviewUrl2(result);

            if (!TextUtils.isEmpty(viewModel.getItemTitle(result))) {
                coverTitle = viewModel.getItemTitle(result);
            }

            if (!TextUtils.isEmpty(limit)) {
                url = limit;
                title = viewModel.getItemTitle(result);
                break;
            }
        }

        //加载预览视频
        if (!TextUtils.isEmpty(url)) {
            previewView.showVideo(url, TextUtils.isEmpty(title) ? coverTitle : title);
        } else if (count <= 2 && !TextUtils.isEmpty(coverTitle)) {
            previewView.showCover(coverTitle);
        } else {
            previewView.showDefault();
        }
        trackPreview();
        // The list is refreshed last, after the presenter has loaded the data the adapter reads.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            ScreenUtils.setTransparentStatus(window);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_effect_close:
                dismiss();
                break;

            case R.id.iv_market_detail_effect_pro:
                trackClick("pro");
                // The lite edition, or an empty source, always reports the EFFECT event type;
                // otherwise the caller's source is kept.
                String source = EditionChecker.isLiteEdition() || TextUtils.isEmpty(parameters.getSource())
                        ? SubJumpBean.TrackEventType.EFFECT : parameters.getSource();
                SubJumpBean bean = new SubJumpBean();
                bean.setResourceTypeName("effect");
                bean.setResourceOnlyKey(parameters.getOnlyKey());
                bean.setTrackEventType(source);
                SubscribeDialog subscribeDialog = SubscribeDialogFactory.create(bean);
                // After a purchase, onSubscribed refreshes the button and preview state.
                subscribeDialog.setOnSubscribeCallback(this::onSubscribed);
                subscribeDialog.show(getChildFragmentManager(), null);
                break;

            case R.id.tv_market_detail_effect_use:
                trackClick("use");
                applyEffect();
                break;

            default:
                break;
        }
        // Runs after the switch for every clicked view, including those that matched no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MarketDetailStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses getDialog() directly, so it depends on the dialog having been created before the
        // view.
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        return inflater.inflate(R.layout.fragment_market_detail_effect, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the preview player with the view, since previewView is rebound on the next
        // onViewCreated.
        previewView.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getContext() == null) {
            return;
        }

        // An empty result array, as Android returns when the request is interrupted, is treated
        // like a denial.
        if (grantResults.length < 1) {
            ToastUtils.show(getContext(), R.string.require_permission_tips);
            return;
        }

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(getContext(), R.string.require_permission_tips);
                return;
            }
        }

        // Reached only when every result is granted; then the pending apply is retried.
        applyEffect();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes the preview each time the dialog becomes visible; onStop pauses it.
        previewView.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        previewView.pause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view is attached before reportSelection below, so the presenter's callbacks have a
        // target when the reload completes.
        attachView(this);

        previewView = view.findViewById(R.id.marketDetailPreviewView);
        closeButton = view.findViewById(R.id.btn_effect_close);
        effectList = view.findViewById(R.id.rv_effect);
        proIcon = view.findViewById(R.id.iv_market_detail_effect_pro);
        proBadge = view.findViewById(R.id.iv_effect_detail_pro);
        useButton = view.findViewById(R.id.tv_market_detail_effect_use);
        titleView = view.findViewById(R.id.tv_effect_detail_title);
        countView = view.findViewById(R.id.tv_effect_detail_count);
        loadingView = view.findViewById(R.id.v_effect_market_detail_loading);

        previewView.setOnFreeTimeEndListener(this);

        // The adapter is created before the arguments are read; its list stays empty until
        // showContent calls notifyDataSetChanged.
        adapter = new EffectAdapter(viewModel);
        effectList.setAdapter(adapter);
        if (getArguments() != null) {
            fromMainPage = getArguments().getBoolean("IS_FROM_MAIN_PAGE");
            parameters = getArguments().getParcelable("BEAN");
            // Shows the caller's name immediately; showContent later replaces it with the
            // presenter's name.
            if (!TextUtils.isEmpty(parameters.getName())) {
                titleView.setText(parameters.getName());
            }
            reportSelection();
        }

        closeButton.setOnClickListener(this);
        proIcon.setOnClickListener(this);
        useButton.setOnClickListener(this);
    }

    @Override
    public void showProgress(boolean loading) {
        // The use button is disabled while loading so applyEffect cannot run on half-loaded data.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        useButton.setEnabled(!loading);
    }
}
