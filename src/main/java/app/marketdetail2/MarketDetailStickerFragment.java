/*
 * Shows a sticker pack's detail as a dialog: a preview area, a title and count, a list of item
 * covers, and buttons to use the pack or subscribe. newInstance stores the arguments and shows the
 * dialog. onViewCreated binds the views and asks the presenter to reload the pack, showing the
 * argument name and cover until the presenter calls showContent. showContent fills defaults, sets
 * the texts, buttons and preview, and gives the presenter to the adapter as its data source. The
 * parameters bean is filled by fillDefaults and read by the tracking calls, and updateButtons runs
 * again after free time ends and after a subscription leaves the user VIP.
 */
package app.marketdetail2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.subscribe.SubscribeDialog;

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

import ui.dialog.BaseDialog;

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

public class MarketDetailStickerFragment extends BaseMarketDialog implements MarketDetailView, View.OnClickListener, MarkFreeTimeView.OnFreeTimeEndListener {
    public MarketDetailAdapter adapter;
    public boolean fromMainPage;
    public View loadingView;
    public CommonParameterBean parameters;
    public MarketDetailPreviewView previewView;
    public AppCompatImageButton closeButton = null;
    public ImageView proIcon = null;
    public ImageView proButton = null;
    public RecyclerView previewList = null;
    public TextView useButton = null;
    public TextView titleText = null;
    public TextView countText = null;
    /**
     * Created together with the fragment instance, so it exists before any lifecycle callback and
     * is bound to the lifecycle provider at that point.
     */
    public final MarketDetailPresenter2 presenter = new MarketDetailPresenter2().bindLifecycle(getLifecycleProvider());

    public static MarketDetailStickerFragment newInstance(FragmentManager fm, boolean fromMainPage, CommonParameterBean bean) {
        // Without a bean nothing is created or shown, and the caller gets null.
        if (bean == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_MAIN_PAGE", fromMainPage);
        bundle.putParcelable("BEAN", bean);
        MarketDetailStickerFragment fragment = new MarketDetailStickerFragment();
        fragment.setArguments(bundle);
        // The dialog is shown here, with no tag, before this method returns; the arguments that
        // onViewCreated reads are already attached.
        fragment.show(fm, (String) null);
        return fragment;
    }

    @Override
    public void requestPermissions2(String[] permissions) {
        // The outcome arrives in onRequestPermissionsResult, which calls useSticker only when
        // every permission is granted.
        requestPermissions(permissions, 101);
    }

    @Override // com.soldaza.phone.ui.view.MarkFreeTimeView.OnFreeTimeEndListener
    public void onFreeTimeEnd() {
        // The presenter's limited free time is cleared before the buttons are recomputed from its
        // flags.
        this.presenter.clearLimitedFreeTime();
        updateButtons();
    }

    @Override
    public void onNetworkRestored() {
        // Requests the pack again after connectivity returns, through the same reload path used at
        // startup.
        trackExposure();
    }

    @SuppressLint("WrongConstant")
    public final void trackExposure() {
        // This only asks the presenter to reload the pack from the bean's identifiers. While
        // parameters is still null, which is the case until onViewCreated reads the arguments, it
        // does nothing.
        CommonParameterBean commonParameterBean = this.parameters;
        if (commonParameterBean != null) {
            this.presenter.reload(commonParameterBean.getType(), this.parameters.getId(), this.parameters.getPackId(), this.parameters.getCategoryId(), this.parameters.getExtra());
        }
    }

    @Override
    public void showContent(boolean isFree) {
        // loadingView is set in onViewCreated, so a presenter callback that arrives before the
        // view exists is ignored.
        if (this.loadingView == null) {
            return;
        }
        // Runs first, so the name and key read by trackPreview and by later clicks are filled in.
        fillDefaults();
        this.titleText.setText(this.presenter.getName2());
        this.countText.setText(this.presenter.getDesc());
        updateButtons();
        // Pro material shows the preview's free-time display with the remaining time; any other
        // pack hides it.
        if (this.presenter.isProMaterial()) {
            setPreviewLoading(true);
            this.previewView.setFreeTime(this.presenter.getRemainingFreeTime());
        } else {
            setPreviewLoading(false);
        }
        int selectedPosition = this.presenter.getSelectedPosition();
        String coverUrl = this.presenter.getPicture();
        String previewUrl = null;
        String previewName = null;
        // Scans the items before the selected position and stops at the first one with a non-empty
        // preview URL, taking its title as well. With selected position 0 no item is checked, so
        // the pack picture path is used.
        for (int index = 0; index < selectedPosition; index++) {
            Object item = this.presenter.getItemData(index);
            previewUrl = this.presenter.getPreviewUrl2(item);
            if (!TextUtils.isEmpty(previewUrl)) {
                previewName = this.presenter.getItemTitle(item);
                break;
            }
        }
        // The order of choice is a found video preview, then the pack picture as an image, then
        // the empty state. When a title was found, it replaces the picture URL as the video's
        // second argument.
        if (!TextUtils.isEmpty(previewUrl)) {
            if (!TextUtils.isEmpty(previewName)) {
                coverUrl = previewName;
            }
            this.previewView.showVideo(previewUrl, coverUrl);
        } else if (!TextUtils.isEmpty(coverUrl)) {
            this.previewView.showImage(coverUrl);
        } else {
            this.previewView.showEmpty();
        }
        // The presenter itself is the list's data source, and each call sets a new adapter on the
        // list.
        this.adapter = new MarketDetailAdapter(this.presenter);
        this.previewList.setAdapter(this.adapter);
        trackPreview();
    }

    @Override
    public void showProgress(boolean show) {
        // While loading is shown, the use button is disabled, so useSticker cannot be started from
        // it.
        this.loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        this.useButton.setEnabled(!show);
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Skipped when the fragment has no dialog.
            ScreenUtils.setupWindow(dialog.getWindow());
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built: no title bar, with the market detail theme.
        setStyle(STYLE_NO_TITLE, R.style.MarketDetailStyle);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is expected to be non-null here, which holds when the fragment is shown as a
        // dialog the way newInstance does.
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        return inflater.inflate(R.layout.fragment_market_detail_sticker, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the preview together with the view; the preview must not be used after this.
        this.previewView.release();
    }

    @Override // androidx.fragment.app.Fragment
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A fragment with no context ignores the result.
        if (getContext() == null) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as a denial.
        if (grantResults.length < 1) {
            ToastUtils.show(getContext(), R.string.require_permission_tips);
            return;
        }
        for (int result : grantResults) {
            // Any value other than PERMISSION_GRANTED counts as denied and blocks use.
            if (result != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(getContext(), R.string.require_permission_tips);
                return;
            }
        }
        // Reached only when every entry was granted.
        useSticker();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        // Preview playback follows visibility: it plays on start and pauses on stop.
        this.previewView.play();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        super.onStop();
        this.previewView.pause();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // attachView is called with this fragment before the arguments trigger any reload.
        attachView(this);
        this.previewView = (MarketDetailPreviewView) view.findViewById(R.id.marketDetailPreviewView);
        this.closeButton = (AppCompatImageButton) view.findViewById(R.id.btn_sticker_close);
        this.proIcon = (ImageView) view.findViewById(R.id.iv_market_detail_sticker_pro_icon);
        this.proButton = (ImageView) view.findViewById(R.id.iv_market_detail_sticker_pro);
        this.previewList = (RecyclerView) view.findViewById(R.id.rv_market_detail_sticker_preview);
        this.useButton = (TextView) view.findViewById(R.id.tv_market_detail_sticker_use);
        this.titleText = (TextView) view.findViewById(R.id.tv_sticker_detail_title);
        this.countText = (TextView) view.findViewById(R.id.tv_sticker_detail_count);
        this.loadingView = view.findViewById(R.id.v_sticker_market_detail_loading);
        this.previewView.setOnFreeTimeEndListener(this);
        if (getArguments() != null) {
            this.fromMainPage = getArguments().getBoolean("IS_FROM_MAIN_PAGE");
            // Once arguments exist, parameters is taken to be non-null, because newInstance always
            // stores a bean. Its name and cover stay on screen until showContent replaces them.
            this.parameters = (CommonParameterBean) getArguments().getParcelable("BEAN");
            trackExposure();
            if (!TextUtils.isEmpty(this.parameters.getName())) {
                this.titleText.setText(this.parameters.getName());
            }
            if (!TextUtils.isEmpty(this.parameters.getCoverUrl())) {
                this.previewView.showImage(this.parameters.getCoverUrl());
            }
        }
        // One listener handles the close, pro and use buttons, and onClick tells them apart by
        // view id.
        this.closeButton.setOnClickListener(this);
        this.proButton.setOnClickListener(this);
        this.useButton.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    @SuppressLint({"WrongConstant"})
    @SensorsDataInstrumented
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_sticker_close) {
            dismiss();
        } else if (viewId == R.id.iv_market_detail_sticker_pro) {
            // Playback is paused while the subscription dialog is open and is resumed in
            // onPurchased.
            trackClick("pro");
            this.previewView.pause();
            // A lite edition always reports the sticker event type; other editions use the bean's
            // type unless it is empty.
            String trackEventType = (EditionChecker.isLiteEdition() || TextUtils.isEmpty(this.parameters.getTrackEventType())) ? SubJumpBean.TrackEventType.STICKER : this.parameters.getTrackEventType();
            SubJumpBean subJumpBean = new SubJumpBean();
            subJumpBean.setResourceTypeName("sticker");
            subJumpBean.setResourceOnlyKey(this.parameters.getOnlyKey());
            subJumpBean.setTrackEventType(trackEventType);
            SubscribeDialog subscribeDialog = SubscribeDialog.newInstance(subJumpBean);
            // The callback runs onPurchased, which refreshes the buttons only if the user is now
            // VIP.
            subscribeDialog.setOnSubscribeCallback(() -> onPurchased());
            subscribeDialog.show(getChildFragmentManager(), (String) null);
        } else if (viewId == R.id.tv_market_detail_sticker_use) {
            trackClick("use");
            useSticker();
        }
        // Reached for every id, including the close button, so analytics records each click.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public final void onPurchased() {
        // The buttons and the free-time display are refreshed only for VIP users, but playback
        // resumes either way, undoing the pause made before the subscription dialog opened.
        if (ResourceStateManager2.getInstance().isVip()) {
            updateButtons();
            setPreviewLoading(false);
        }
        this.previewView.play();
    }

    public final void useSticker() {
        // Uses the whole pack without an item index, passing the bean's event type as it is rather
        // than the fallback used for subscriptions.
        presenter.useMaterialNoIndex(getActivity(), this.fromMainPage, this.parameters.getTrackEventType());
    }

    public final void fillDefaults() {
        // An empty name falls back to the presenter's name, then to the literal sticker, and the
        // key does the same with the presenter's key. A value that is already set is left
        // unchanged.
        if (TextUtils.isEmpty(this.parameters.getName())) {
            String name = this.presenter.getName2();
            if (TextUtils.isEmpty(name)) {
                name = "sticker";
            }
            this.parameters.setName(name);
        }
        if (!TextUtils.isEmpty(this.parameters.getOnlyKey())) {
            return;
        }
        String onlyKey = this.presenter.getOnlyKey2();
        if (TextUtils.isEmpty(onlyKey)) {
            onlyKey = "sticker";
        }
        this.parameters.setOnlyKey(onlyKey);
    }

    public final void trackPreview() {
        JSONObject json = new JSONObject();
        String name = this.parameters.getName();
        String onlyKey = this.parameters.getOnlyKey();
        // Uses the same fallbacks as fillDefaults, but only in local variables and without the
        // literal default. The name is reported as pack_name and as the fourth preview argument,
        // and the key as the fifth.
        if (TextUtils.isEmpty(name)) {
            name = this.presenter.getName2();
        }
        String targetOnlyKey = name;
        if (TextUtils.isEmpty(onlyKey)) {
            onlyKey = this.presenter.getOnlyKey2();
        }
        try {
            json.put("pack_id", this.parameters.getPackId());
            json.put("pack_name", targetOnlyKey);
            json.put("pack_type", "sticker");
            // is_pro_material carries the presenter's isProMaterial value.
            json.put("is_pro_material", this.presenter.isProMaterial());
            json.put("res_num", this.presenter.getItemCount());
            json.put("status", "status:preview");
            TrackEventUtils.trackEvent("materials_pack_interaction", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Position is sent one-based, so bean position 0 is reported as 1.
        LiteTrackManager.getInstance().trackMaterialPreview(MarkCloudType.intTypeToStringType(this.parameters.getType()), this.parameters.getPosition() + 1, this.parameters.getSource(), targetOnlyKey, onlyKey);
    }

    public final void trackClick(String itemName) {
        // Clicks made before the arguments are read are not tracked.
        if (this.parameters == null) {
            return;
        }
        LiteTrackManager.getInstance().trackMaterialClick(MarkCloudType.intTypeToStringType(this.parameters.getType()), this.parameters.getPosition() + 1, this.parameters.getSource(), this.parameters.getName(), this.parameters.getOnlyKey(), itemName);
    }

    public final void updateButtons() {
        ViewGroup.LayoutParams layoutParams = this.useButton.getLayoutParams();
        // VIP takes precedence, then pro material, then free. The badge is applied first in every
        // case, and only the free branch also hides the pro icon.
        boolean isProMaterial = this.presenter.isProMaterial();
        boolean isFree = this.presenter.isFree();
        ResourceStateManager2.getInstance().applySingleBadge(this.proIcon, isFree, isProMaterial, ScreenUtils.dp2px(requireContext(), 28));
        if (ResourceStateManager2.getInstance().isVip()) {
            this.proButton.setVisibility(View.GONE);
            this.useButton.setVisibility(View.VISIBLE);
            // For VIP users, only a wide use button is shown.
            layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
            this.useButton.setLayoutParams(layoutParams);
            this.useButton.setText(R.string.common_use);
        } else if (isProMaterial) {
            this.proButton.setVisibility(View.VISIBLE);
            this.useButton.setVisibility(View.VISIBLE);
            // Pro material for a non-VIP user shows the pro button beside a narrow use button with
            // the limited label.
            layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
            this.useButton.setLayoutParams(layoutParams);
            this.useButton.setText(R.string.market_action_limited);
        } else if (isFree) {
            this.proIcon.setVisibility(View.GONE);
            this.proButton.setVisibility(View.GONE);
            this.useButton.setVisibility(View.VISIBLE);
            layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
            this.useButton.setLayoutParams(layoutParams);
            this.useButton.setText(R.string.common_use);
        } else {
            // A pack that is neither pro nor free shows the pro button beside a narrow use button
            // with the normal label.
            this.proButton.setVisibility(View.VISIBLE);
            this.useButton.setVisibility(View.VISIBLE);
            layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
            this.useButton.setLayoutParams(layoutParams);
            this.useButton.setText(R.string.common_use);
        }
    }

    public final void setPreviewLoading(boolean isLoading) {
        if (isLoading) {
            // true shows the preview's free-time display and false hides it; nothing else changes.
            this.previewView.showFreeTime();
        } else {
            this.previewView.hideFreeTime();
        }
    }
}
