/*
 * Shows a function resource as a dialog. The argument bundle supplies a parameter bean that drives
 * a presenter reload, and the presenter calls back through showContent, showProgress and close.
 * The same presenter is the adapter's item source, so the list rebinds from presenter data after
 * each showContent. The use button, pro badge and free-time countdown are recomputed from VIP
 * state and the presenter's pro and free flags. Views are bound in onViewCreated, and freeTimeView
 * is nulled in onDestroyView, which the callbacks check before touching views.
 */
package app.market.detail;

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

import app.market3.BaseMarketDialog;
import app.market3.MarketDetailPresenter2;
import app.market3.MarketDetailView;
import app.subscribe.SubscribeDialog;
import app.user.ResourceStateManager2;

import com.soldaza.R;
import com.soldaza.phone.ui.market.details.CommonParameterBean;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.soldaza.phone.ui.view.MarkFreeTimeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import app.util6.ToastUtils;

public class FunctionDetailFragment extends BaseMarketDialog implements MarketDetailView, View.OnClickListener, MarkFreeTimeView.OnFreeTimeEndListener {

    public RecyclerView recyclerView;
    public ImageView proIcon;
    public ImageView proDetailIcon;
    public TextView useButton;
    public TextView titleView;
    public FunctionAdapter adapter;
    public AppCompatImageButton closeButton;

    public boolean fromMainPage;
    /**
     * This is read from the arguments in onViewCreated. loadResource skips work while it is null,
     * but useFunction and the pro-icon click need it set.
     */
    public CommonParameterBean parameterBean;

    public final MarketDetailPresenter2 presenter;

    public MarkFreeTimeView freeTimeView;
    public View loadingView;

    public FunctionDetailFragment() {
        presenter = new MarketDetailPresenter2().attachView(getDetailView());
    }

    /**
     * Returns null and shows nothing when bean is null. Otherwise it stores the flag and bean
     * under the keys onViewCreated reads back, shows the dialog on fm and returns it.
     */
    public static FunctionDetailFragment newInstance(FragmentManager fm, boolean fromMainPage, CommonParameterBean bean) {
        if (bean == null) {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_MAIN_PAGE", fromMainPage);
        bundle.putParcelable("BEAN", bean);

        FunctionDetailFragment fragment = new FunctionDetailFragment();
        fragment.setArguments(bundle);
        fragment.show(fm, null);
        return fragment;
    }

    @Override
    public void requestPermissions2(String[] permissions) {
        requestPermissions(permissions, 101);
    }

    @Override
    public void onFreeTimeEnd() {
        if (freeTimeView != null) {
            freeTimeView.stopCountdown();
            freeTimeView.setVisibility(View.GONE);
            // The presenter's free-time state is cleared here so that the updateButtons call below
            // sees it.
            presenter.clearFreeTime();
        }
        updateButtons();
    }

    @Override
    public void onNetworkRestored() {
        loadResource();
    }

    public final void refreshVipState() {
        // Only a VIP result changes the views: the button switches to the VIP layout and the
        // countdown hides. A non-VIP state leaves everything unchanged.
        if (ResourceStateManager2.getInstance().isVip()) {
            updateButtons();
            setFreeTimeVisible(false);
        }
    }

    public final void loadResource() {
        if (parameterBean != null) {
            presenter.reload(parameterBean.getType(), parameterBean.getId(), parameterBean.getPackageId(), parameterBean.getCategoryId(), parameterBean.isFromCache());
        }
    }

    public final void useFunction() {
        presenter.useMaterialNoIndex(getActivity(), fromMainPage, parameterBean.getName());
    }

    /**
     * Branches run in priority order: VIP, then locked, then free, then everything else. For
     * example, a non-VIP user on a pro item that the presenter also reports as free lands in the
     * locked branch, with the small width and the limited label. VIP and free share the large
     * width and the use label with the pro icon hidden. The last branch keeps the pro icon and the
     * small width but shows the use label.
     */
    public final void updateButtons() {
        // check vip and update view
        boolean isVip = ResourceStateManager2.getInstance().isVip();
        ViewGroup.LayoutParams params = useButton.getLayoutParams();
        boolean isLocked = presenter.isProMaterial();

        boolean isFree = presenter.isFree();

        // The badge is set at 28dp from the free and locked flags alone, before the VIP check, so
        // it is set the same way for VIP users.
        ResourceStateManager2.getInstance().applySingleBadge(proDetailIcon, isFree, isLocked, ScreenUtils.dp2px(requireContext(), 28));

        if (isVip) {
            proIcon.setVisibility(View.GONE);
            useButton.setVisibility(View.VISIBLE);
            params.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
            useButton.setLayoutParams(params);
            useButton.setText(R.string.common_use);
        } else if (isLocked) {
            proIcon.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.VISIBLE);
            params.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
            useButton.setLayoutParams(params);
            useButton.setText(R.string.market_action_limited);
        } else if (isFree) {
            proIcon.setVisibility(View.GONE);
            useButton.setVisibility(View.VISIBLE);
            params.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
            useButton.setLayoutParams(params);
            useButton.setText(R.string.common_use);
        } else {
            proIcon.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.VISIBLE);
            params.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
            useButton.setLayoutParams(params);
            useButton.setText(R.string.common_use);
        }
    }

    public final void setFreeTimeVisible(boolean isVisible) {
        if (freeTimeView == null) {
            return;
        }
        freeTimeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showContent(boolean isReload) {
        // Both views are null before onViewCreated binds them, and freeTimeView is nulled in
        // onDestroyView, so a late presenter callback returns here without touching views.
        if (loadingView == null || freeTimeView == null) {
            return;
        }

        titleView.setText(presenter.getName2());
        updateButtons();

        // The countdown runs only for pro material, starting from the presenter's free time. When
        // it ends, onFreeTimeEnd hides it and resets the buttons.
        if (presenter.isProMaterial()) {
            setFreeTimeVisible(true);
            freeTimeView.startCountdown(presenter.getFreeTime());
        } else {
            setFreeTimeVisible(false);
        }

        // The adapter reads its rows directly from the presenter, so it must be told to rebind
        // after each load.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            ScreenUtils.adjustWindow(getDialog().getWindow());
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_function_close) {
            dismiss();
        } else if (id == R.id.iv_market_detail_function_pro) {
            SubJumpBean bean = new SubJumpBean();
            bean.setResourceOnlyKey(parameterBean.getResourceKey());
            bean.setResourceTypeName("function");
            // The resource key picks the tracking type: remove_logo_roll maps to the watermark
            // event, and any other key maps to the 1080P event.
            if ("remove_logo_roll".equals(parameterBean.getResourceKey())) {
                bean.setTrackEventType(SubJumpBean.TrackEventType.STORE_DETAIL_RM_WATERMARK);
            } else {
                bean.setTrackEventType(SubJumpBean.TrackEventType.STORE_DETAIL_1080P);
            }

            SubscribeDialog dialog = SubscribeDialog.newInstance(bean);
            // After a successful subscription, the buttons are refreshed if the user is now VIP.
            dialog.setOnSubscribeCallback(() -> refreshVipState());
            dialog.show(getChildFragmentManager(), null);
        } else if (id == R.id.tv_market_detail_function_use) {
            useFunction();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created, for the style to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MarketDetailStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        return inflater.inflate(R.layout.fragment_market_detail_function, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (freeTimeView != null) {
            // Stopping the countdown and nulling the field ends timer callbacks, and makes
            // showContent and setFreeTimeVisible return early once the view is gone.
            freeTimeView.stopCountdown();
        }
        freeTimeView = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (getContext() == null) {
            return;
        }

        // An empty result array, as when the request is interrupted, is treated the same as a
        // denial.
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

        // Every permission was granted, so the use action runs again.
        useFunction();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        attachPresenter(this);

        closeButton = view.findViewById(R.id.btn_function_close);
        recyclerView = view.findViewById(R.id.rv_function);
        proIcon = view.findViewById(R.id.iv_market_detail_function_pro);
        proDetailIcon = view.findViewById(R.id.iv_function_detail_pro);
        useButton = view.findViewById(R.id.tv_market_detail_function_use);
        titleView = view.findViewById(R.id.tv_function_detail_title);
        freeTimeView = view.findViewById(R.id.function_mark_detail_free);
        loadingView = view.findViewById(R.id.v_function_market_detail_loading);

        freeTimeView.setOnFreeTimeEndListener(this);

        // The presenter is passed as the item source, so rows come from whatever it holds and
        // refresh when showContent notifies the adapter.
        adapter = new FunctionAdapter(presenter);
        recyclerView.setAdapter(adapter);

        if (getArguments() != null) {
            fromMainPage = getArguments().getBoolean("IS_FROM_MAIN_PAGE");
            // When arguments exist, the bean under BEAN is used immediately, so the bundle must
            // have newInstance's shape. A title from the bean is shown while loading.
            parameterBean = getArguments().getParcelable("BEAN");
            if (!TextUtils.isEmpty(parameterBean.getTitle())) {
                titleView.setText(parameterBean.getTitle());
            }

            loadResource();
        }

        closeButton.setOnClickListener(this);
        proIcon.setOnClickListener(this);
        useButton.setOnClickListener(this);
    }

    @Override
    public void showProgress(boolean isShow) {
        // The use button stays disabled while loading, so it cannot be pressed until loading ends.
        loadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        useButton.setEnabled(!isShow);
    }
}
