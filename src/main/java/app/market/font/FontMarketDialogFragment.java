/*
 * Shows a font (subtitle) material pack as a dialog: onViewCreated reads the pack parameters and
 * entry flag from the arguments, binds the views, and asks the presenter to reload the pack. As a
 * MarketDetailView, showProgress toggles the loading view and showContent fills the title, count,
 * button state and preview, then refreshes the list adapter, which reads its rows from the same
 * presenter. The use button applies the material through the presenter, and permission results
 * retry that step. The pro icon opens a subscription dialog whose callback redraws the buttons for
 * VIP users. The end of a limited free period also redraws the buttons.
 */
package app.market.font;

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

import app.ui.base2.BaseDialogFragment;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import app.util6.ToastUtils;

import app.check.EditionChecker;
import app.market3.BaseMarketDialog;
import app.market3.MarketDetailPresenter2;
import app.market3.MarketDetailView;
import app.user.ResourceStateManager2;

import org.json.JSONException;
import org.json.JSONObject;

public class FontMarketDialogFragment extends BaseMarketDialog implements MarketDetailView, View.OnClickListener, MarkFreeTimeView.OnFreeTimeEndListener {

    public AppCompatImageButton closeButton;
    public RecyclerView fontList;
    public ImageView proIcon, proDetailIcon;
    public TextView useButton, titleView, countView;
    public View loadingView;

    public MarketDetailPreviewView previewView;
    /**
     * Built at field initialisation and shared with the adapter as its data source, so pack data
     * and list rows always come from one object.
     */
    public final MarketDetailPresenter2 presenter = new MarketDetailPresenter2().attachOwner(getPresenterOwner());

    public FontMarketAdapter adapter;
    public boolean fromMainPage;
    public CommonParameterBean params;

    /**
     * Returns null and shows nothing when the bean is null. Otherwise the dialog is shown at once,
     * and the argument keys stored here must match the ones read in onViewCreated.
     */
    public static FontMarketDialogFragment newInstance(FragmentManager fragmentManager, boolean fromMainPage, CommonParameterBean bean) {
        if (bean == null) {
            return null;
        }
        Bundle args = new Bundle();
        args.putBoolean("IS_FROM_MAIN_PAGE", fromMainPage);
        args.putParcelable("BEAN", bean);
        FontMarketDialogFragment fragment = new FontMarketDialogFragment();
        fragment.setArguments(args);
        fragment.show(fragmentManager, null);
        return fragment;
    }

    @Override
    public void requestPermissions2(String[] permissions) {
        // Request code 101; onRequestPermissionsResult does not check the code and retries
        // applying the material on any full grant.
        requestPermissions(permissions, 101);
    }

    @Override
    public void onFreeTimeEnd() {
        // The free time is cleared before the redraw so the buttons no longer count the expired
        // period.
        presenter.clearLimitedFreeTime();
        updateButtonState();
    }

    @Override
    public void onNetworkRestored() {
        loadPackInfo();
    }

    /**
     * Only a user who is now VIP gets a redraw; if the subscription callback fires for a non-VIP
     * user, the screen is left unchanged.
     */
    public final void refreshOnVipChange() {
        if (ResourceStateManager2.getInstance().isVip()) {
            updateButtonState();
            setPreviewLoading(false);
        }
    }

    /**
     * Does nothing when there were no arguments, because the reload needs the type and ids from
     * params.
     */
    public final void loadPackInfo() {
        if (params != null) {
            presenter.reload(params.getType(), params.getId(), params.getPackId(), params.getCategoryId(), params.getSourceType());
        }
    }

    /**
     * Requires params to be set, since it reads the track event type from it.
     */
    public final void applyFont() {
        presenter.useMaterialNoIndex(getActivity(), fromMainPage, params.getTrackEventType());
    }

    /**
     * Fills an empty pack name or key with the presenter's value, or "subtitle" if that is empty
     * too, so later click tracking has both values. showContent calls this first for that reason.
     */
    public final void fillDefaultNames() {
        if (TextUtils.isEmpty(params.getPackName())) {
            String name = presenter.getName2();
            name = TextUtils.isEmpty(name) ? "subtitle" : name;
            params.setPackName(name);
        }
        if (TextUtils.isEmpty(params.getOnlyKey())) {
            String onlyKey = presenter.getOnlyKey2();
            onlyKey = !TextUtils.isEmpty(onlyKey) ? onlyKey : "subtitle";
            params.setOnlyKey(onlyKey);
        }
    }

    /**
     * Repeats the name and key fallback locally, without the "subtitle" default, so the event
     * still has values if params were left empty. A JSON failure only prints the stack trace, and
     * the expose event below is still sent. Position is sent one-based, so position 0 is reported
     * as 1.
     */
    public final void trackPreviewEvent() {
        JSONObject data = new JSONObject();
        String packName = params.getPackName();
        packName = TextUtils.isEmpty(packName) ? presenter.getName2() : packName;
        String onlyKey = params.getOnlyKey();
        onlyKey = TextUtils.isEmpty(onlyKey) ? presenter.getOnlyKey2() : onlyKey;
        try {
            data.put("pack_id", params.getPackId());
            data.put("pack_name", packName);
            data.put("pack_type", "subtitle");
            data.put("is_pro_material", presenter.isProMaterial());
            data.put("res_num", presenter.getItemCount());
            data.put("status", "status:preview");
            TrackEventUtils.trackEvent("materials_pack_interaction", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LiteTrackManager.getInstance().trackPackExpose(MarkCloudType.intTypeToStringType(params.getType()),
                params.getPosition() + 1,
                params.getFromPage(),
                packName,
                onlyKey);
    }

    /**
     * Sends the raw params values, which stay empty until showContent has filled the defaults.
     */
    public final void trackClickEvent(String status) {
        if (params == null) return;
        LiteTrackManager.getInstance().trackPackClick(MarkCloudType.intTypeToStringType(params.getType()),
                params.getPosition() + 1,
                params.getFromPage(),
                params.getPackName(),
                params.getOnlyKey(),
                status);
    }

    /**
     * Chooses the pro icon, button width and text from three flags. VIP gives a large "use" button
     * and hides the icon. For a non-VIP user, a pro material gives a small "limited" button with
     * the icon. A free material gives a large "use" button without it. Any other case gives a
     * small "use" button with the icon. The detail badge is applied in every case at 28 dp.
     */
    public final void updateButtonState() {
        boolean isVip = ResourceStateManager2.getInstance().isVip();

        ViewGroup.LayoutParams params2 = useButton.getLayoutParams();

        boolean developing = presenter.isProMaterial();
        boolean locked = presenter.isFree();

        ResourceStateManager2.getInstance().applySingleBadge(proDetailIcon,locked,developing,ScreenUtils.dp2px(requireContext(),28));

        if (isVip) {
            proIcon.setVisibility(View.GONE);
            useButton.setVisibility(View.VISIBLE);
            params2.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
            useButton.setLayoutParams(params2);
            useButton.setText(R.string.common_use);
        } else {
            if (developing) {
                proIcon.setVisibility(View.VISIBLE);
                useButton.setVisibility(View.VISIBLE);
                params2.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
                useButton.setLayoutParams(params2);
                useButton.setText(R.string.market_action_limited);
            } else {
                if (locked) {
                    proIcon.setVisibility(View.GONE);
                    useButton.setVisibility(View.VISIBLE);
                    params2.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
                    useButton.setLayoutParams(params2);
                    useButton.setText(R.string.common_use);
                } else {
                    proIcon.setVisibility(View.VISIBLE);
                    useButton.setVisibility(View.VISIBLE);
                    params2.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
                    useButton.setLayoutParams(params2);
                    useButton.setText(R.string.common_use);
                }
            }
        }
    }

    /**
     * The flag only shows or hides the preview's free-time view; no loading indicator is involved.
     */
    public final void setPreviewLoading(boolean loading) {
        if (loading) {
            previewView.showFreeTimeView();
        } else {
            previewView.hideFreeTimeView();
        }
    }

    @Override
    public void showContent(boolean state) {
        // loadingView is bound in onViewCreated, so a null value means the views are not yet bound
        // and there is nothing to fill.
        if (loadingView == null) return;
        fillDefaultNames();
        titleView.setText(presenter.getName2());
        countView.setText(presenter.getDesc());
        updateButtonState();
        boolean isProMaterial = presenter.isProMaterial();
        if (isProMaterial) {
            setPreviewLoading(true);
            previewView.setRemainingFreeTime(presenter.getRemainingFreeTime());
        } else {
            setPreviewLoading(false);
        }
        // 查找可以预览的材料
        int max = presenter.getItemCount();
        String playUrl = null;
        String previewSubtitle = null;
        String name = null;
        for (int i = 0; i < max; i++) {
            Object item = presenter.getItemData(i);
            String url = presenter.getPreviewUrl2(item);
            if (!TextUtils.isEmpty(presenter.getItemTitle(item))) {
                name = presenter.getItemTitle(item);
            }
            if (!TextUtils.isEmpty(url)) {
                playUrl = url;
                previewSubtitle = presenter.getItemTitle(item);
                break;
            }
        }
        if (!TextUtils.isEmpty(playUrl)) {
            previewView.playPreview(playUrl, TextUtils.isEmpty(previewSubtitle) ? name : previewSubtitle);
        } else if (max <= 2 && !TextUtils.isEmpty(name)) {
            previewView.showPreviewText(name);
        } else {
            previewView.showDefault();
        }
        // A full refresh is needed because the adapter reads rows straight from the presenter and
        // is not told which rows changed.
        adapter.notifyDataSetChanged();
        trackPreviewEvent();
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Window setup runs only when the fragment is actually hosted in a dialog.
        if (getDialog() != null) {
            ScreenUtils.setupDialogWindow(getDialog().getWindow());
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_font_close) {
            dismiss();
        } else if (id == R.id.iv_market_detail_font_pro) {
            trackClickEvent("pro");
            // The lite edition, or a missing track type, always uses the SUBTITLE event type.
            String event = EditionChecker.isLiteEdition() || TextUtils.isEmpty(params.getTrackEventType()) ? SubJumpBean.TrackEventType.SUBTITLE : params.getTrackEventType();
            SubJumpBean bean = new SubJumpBean();
            bean.setResourceTypeName("subtitle");
            bean.setResourceOnlyKey(params.getOnlyKey());
            bean.setTrackEventType(event);
            SubscribeDialog dialog = SubscribeDialog.newInstance(bean);
            // Subscribing redraws the buttons without reloading the pack.
            dialog.setOnSubscribeCallback(FontMarketDialogFragment.this::refreshOnVipChange);
            dialog.show(getChildFragmentManager(), null);
        } else if (id == R.id.tv_market_detail_font_use) {
            trackClickEvent("use");
            applyFont();
        }
        // Runs after every branch, so the close button and unknown ids are tracked as well.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style2 = DialogFragment.STYLE_NO_TITLE;
        setStyle(style2, R.style.MarketDetailStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        return inflater.inflate(R.layout.fragment_market_detail_font, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The preview's resources are released with the view, since a recreated view binds a new
        // preview.
        previewView.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A detached fragment has no context for the toast, so the result is dropped.
        if (getContext() == null) {
            return;
        }
        // An empty result, as Android gives when the request is interrupted, counts as a denial.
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
        // Reached only when every requested permission was granted.
        applyFont();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The preview plays only while the dialog is started, and onStop pauses it again.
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
        attachView(this);
        previewView = view.findViewById(R.id.marketDetailPreviewView);
        closeButton = view.findViewById(R.id.btn_font_close);
        fontList = view.findViewById(R.id.rv_font);
        proIcon = view.findViewById(R.id.iv_market_detail_font_pro);
        proDetailIcon = view.findViewById(R.id.iv_font_detail_pro);
        useButton = view.findViewById(R.id.tv_market_detail_font_use);
        titleView = view.findViewById(R.id.tv_market_detail_font_title);
        countView = view.findViewById(R.id.tv_market_detail_font_count);
        loadingView = view.findViewById(R.id.v_font_market_detail_loading);
        previewView.setOnFreeTimeEndListener(this);
        // The adapter shares the presenter as its source, so its rows fill in after the reload
        // finishes and showContent refreshes the list.
        adapter = new FontMarketAdapter(presenter);
        fontList.setAdapter(adapter);
        if (getArguments() != null) {
            fromMainPage = getArguments().getBoolean("IS_FROM_MAIN_PAGE");
            params = getArguments().getParcelable("BEAN");
            // Shows the passed pack name at once, before the load finishes; showContent later
            // replaces it with the presenter's name.
            if (!TextUtils.isEmpty(params.getPackName())) {
                titleView.setText(params.getPackName());
            }
            loadPackInfo();
        }
        closeButton.setOnClickListener(this);
        proIcon.setOnClickListener(this);
        useButton.setOnClickListener(this);
    }

    @Override
    public void showProgress(boolean state) {
        // The use button stays disabled while loading, so the material cannot be applied before
        // pack data arrives.
        loadingView.setVisibility(state ? View.VISIBLE : View.GONE);
        useButton.setEnabled(!state);
    }

}
