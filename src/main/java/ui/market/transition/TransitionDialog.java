/*
 * Shows the details of one transition material pack in a dialog fragment and lets the user apply
 * it or open the subscription screen. newInstance puts a CommonParameterBean and a main-page flag
 * into the arguments and shows the dialog; onViewCreated binds the views, uses the presenter as
 * the list adapter's data source and asks the presenter to load. The MarketDetailView callbacks
 * showProgress and showContent toggle the loading state and then fill in the title, buttons,
 * preview and list from the presenter. Membership and network changes re-run updateButtons, and
 * the end of the preview's free time reloads the detail.
 */
package ui.market.transition;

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

import util.ScreenUtils;

import app.sticker3.ResourceUtils;

import app.util6.ToastUtils;

import app.market3.BaseMarketDialog;

import app.market3.MarketDetailView;

import app.market3.MarketDetailPresenter2;

import app.check.EditionChecker;

import app.user.ResourceStateManager2;

import org.json.JSONException;
import org.json.JSONObject;

public class TransitionDialog extends BaseMarketDialog implements MarketDetailView, View.OnClickListener, MarkFreeTimeView.FreeTimeEndListener {

  /**
   * Bound to the lifecycle provider when the dialog is constructed, so it exists before any view.
   * The same instance is the adapter's data source and supplies every title, badge and tracking
   * value.
   */
  public final MarketDetailPresenter2 presenter =
      new MarketDetailPresenter2().bindLifecycle(getLifecycleProvider());
  /**
   * fromMainPage and bean keep their defaults until onViewCreated reads them from the arguments.
   */
  public boolean fromMainPage;
  public TransitionAdapter adapter;
  public CommonParameterBean bean;

  public View loadingView;
  public MarketDetailPreviewView previewView;
  public AppCompatImageButton closeButton;
  public RecyclerView transitionList;
  public ImageView proButton;
  public ImageView detailProIcon;
  public TextView useButton;
  public TextView titleView;
  public TextView countView;

  /**
   * 展示弹窗
   */
  public static TransitionDialog newInstance(FragmentManager fragmentManager,
      boolean fromMainPage, CommonParameterBean bean) {
    // With a null bean, nothing is shown and null is returned. Otherwise the dialog is shown at
    // once and the caller gets the instance that is already showing.
    if (bean == null) {
      return null;
    }
    // These keys must match the ones read back in onViewCreated.
    Bundle args = new Bundle();
    args.putBoolean("IS_FROM_MAIN_PAGE", fromMainPage);
    args.putParcelable("BEAN", bean);

    TransitionDialog dialog = new TransitionDialog();
    dialog.setArguments(args);
    dialog.show(fragmentManager, null);
    return dialog;
  }

  @Override
  public void requestPermissions2(String[] permission) {
    // onRequestPermissionsResult does not check request code 101, so any result is handled the
    // same way.
    requestPermissions(permission, 101);
  }

  @Override
  public void onNetworkRestored() {
    // Clearing runs first so that updateButtons reads the presenter after the change.
    presenter.clearLimitedFreeTime();
    updateButtons();
  }

  @Override
  public void onFreeTimeEnd() {
    // Reloads the whole detail instead of changing the buttons here, so the new state comes from
    // the presenter's reload.
    loadDetail();
  }

  /**
   * Used as the subscription dialog's dismiss listener. It does nothing unless the user is VIP by
   * then; if so, it switches to the VIP button layout and pauses the preview.
   */
  public final void refreshMembership() {
    if (ResourceStateManager2.getInstance().isVip()) {
      updateButtons();
      setPreviewPlaying(false);
    }
  }

  public final void loadDetail() {
    // Does nothing when no bean was passed in.
    if (bean != null) {
      presenter.reload(bean.getType(), bean.getId(), bean.getPackId(),
          bean.getCategoryId(), bean.getSourceType());
    }
  }

  public final void useTransition() {
    // Needs bean to be set. It also runs again from onRequestPermissionsResult once every
    // requested permission is granted.
    presenter.useMaterialNoIndex(getActivity(), fromMainPage, bean.getTrackEventType());
  }

  /**
   * Writes fallbacks into the bean itself: an empty name or key takes the presenter's value, or
   * "transition" when that is empty too. Later tracking that reads the bean then gets non-empty
   * values.
   */
  public final void fillDefaults() {
    if (TextUtils.isEmpty(bean.getName())) {
      String presenterName = presenter.getName2();
      if (TextUtils.isEmpty(presenterName)) {
        presenterName = "transition";
      }
      bean.setName(presenterName);
    }

    if (TextUtils.isEmpty(bean.getOnlyKey())) {
      String presenterKey = presenter.getOnlyKey2();
      if (TextUtils.isEmpty(presenterKey)) {
        presenterKey = "transition";
      }
      bean.setOnlyKey(presenterKey);
    }
  }

  /**
   * Sends two events: a JSON materials_pack_interaction event and a LiteTrackManager pack preview.
   * When it runs after fillDefaults, as in showContent, the bean's name and key are already
   * non-empty and the presenter fallbacks are not used.
   */
  public final void trackPreview() {
    JSONObject jsonObject = new JSONObject();
    String packName = bean.getName();
    if (TextUtils.isEmpty(packName)) {
      packName = presenter.getName2();
    }
    String packKey = bean.getOnlyKey();
    if (TextUtils.isEmpty(packKey)) {
      packKey = presenter.getOnlyKey2();
    }
    try {
      jsonObject.put("pack_id", bean.getPackId());
      jsonObject.put("pack_name", packName);
      jsonObject.put("pack_type", "transition");
      // The is_pro_material key carries presenter.isProMaterial().
      jsonObject.put("is_pro_material", presenter.isProMaterial());
      jsonObject.put("res_num", presenter.getItemCount());
      jsonObject.put("status", "status:preview");
      TrackEventUtils.trackEvent("materials_pack_interaction",
          jsonObject);
    } catch (JSONException jsonException) {
      // A JSON failure skips only the first event; the LiteTrackManager call below still runs.
      jsonException.printStackTrace();
    }
    // The position is reported one-based, so a bean position of 0 is sent as 1.
    LiteTrackManager
        .getInstance()
        .trackPackPreview(
            MarkCloudType.intTypeToStringType(bean.getType()),
            bean.getPosition() + 1,
            bean.getCategoryName(),
            packName,
            packKey
        );
  }

  public final void trackClick(String status) {
    // Skips tracking when no bean was passed in.
    if (bean == null) {
      return;
    }
    LiteTrackManager
        .getInstance()
        .trackPackClick(
            MarkCloudType.intTypeToStringType(bean.getType()),
            bean.getPosition() + 1,
            bean.getCategoryName(),
            bean.getName(),
            bean.getOnlyKey(),
            status
        );
  }

  /**
   * VIP is checked first, so a VIP user on pro material still gets a single wide use button.
   * Non-VIP users on free, non-pro material get the same layout. Non-VIP users on pro material get
   * the pro button and a narrow use button with the limited label. Any other non-VIP material gets
   * the pro button and a narrow use button with the use label. The 28 dp badge is applied in every
   * case.
   */
  public final void updateButtons() {
    boolean isVip = ResourceStateManager2.getInstance().isVip();
    // The same LayoutParams object is changed in place and set back on the view so the new width
    // takes effect.
    ViewGroup.LayoutParams layoutParams = useButton.getLayoutParams();

    boolean isProMaterial = presenter.isProMaterial();
    boolean isFree = presenter.isFree();
    ResourceStateManager2.getInstance()
        .applySingleBadge(detailProIcon, isFree, isProMaterial, ScreenUtils.dp2px(requireContext(), 28));
    if (isVip) {
      proButton.setVisibility(View.GONE);
      useButton.setVisibility(View.VISIBLE);
      layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
      useButton.setLayoutParams(layoutParams);
      useButton.setText(R.string.common_use);
    } else {
      if (isProMaterial) {
        proButton.setVisibility(View.VISIBLE);
        useButton.setVisibility(View.VISIBLE);
        layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
        useButton.setLayoutParams(layoutParams);
        useButton.setText(R.string.market_action_limited);
      } else {
        if (isFree) {
          proButton.setVisibility(View.GONE);
          useButton.setVisibility(View.VISIBLE);
          layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_large);
          useButton.setLayoutParams(layoutParams);
          useButton.setText(R.string.common_use);
        } else {
          proButton.setVisibility(View.VISIBLE);
          useButton.setVisibility(View.VISIBLE);
          layoutParams.width = (int) ResourceUtils.getDimension(R.dimen.market_detail_button_width_small);
          useButton.setLayoutParams(layoutParams);
          useButton.setText(R.string.common_use);
        }
      }
    }
  }

  public final void setPreviewPlaying(boolean playing) {
    if (playing) {
      previewView.play();
    } else {
      previewView.pause();
    }
  }

  @Override
  public void showContent(boolean isInitialReload) {
    // loadingView is only set in onViewCreated, so a null value means the views are not bound yet
    // and nothing is shown.
    if (loadingView == null) {
      return;
    }

    // Runs first so the bean has a name and key before trackPreview and any later click tracking
    // read them.
    fillDefaults();

    titleView.setText(presenter.getName2());
    countView.setText(presenter.getDesc());

    updateButtons();
    boolean isProMaterial = presenter.isProMaterial();
    // Pro material plays the preview and passes it the presenter's remaining free time; the
    // preview reports the end of that time through onFreeTimeEnd.
    if (isProMaterial) {
      setPreviewPlaying(true);
      previewView.setFreeTime(presenter.getRemainingFreeTime());
    } else {
      setPreviewPlaying(false);
    }

    // Find the first item with a preview, remembering the last non-empty title on the way
    int count = presenter.getSelectedPosition();
    String preview = null, name = null, finalName = null;
    // Indices run from 0 up to, but not including, presenter.getSelectedPosition(). Example: item
    // 0 has title A and no preview, and item 1 has preview p and an empty title. The result is
    // preview p shown with title A, because the found item's empty title falls back to the last
    // title seen.
    for (int i = 0; i < count; i++) {
      Object data = presenter.getItemData(i);
      String previewUrl2 = presenter.getPreviewUrl2(data);
      if (!TextUtils.isEmpty(presenter.getItemTitle(data))) {
        name = presenter.getItemTitle(data);
      }
      if (!TextUtils.isEmpty(previewUrl2)) {
        preview = previewUrl2;
        finalName = presenter.getItemTitle(data);
        break;
      }
    }

    // With no preview, a title alone is shown only when at most two indices were scanned;
    // otherwise the empty state is shown.
    if (!TextUtils.isEmpty(preview)) {
      previewView.showPreview(preview, TextUtils.isEmpty(finalName) ? name :
          finalName);
    } else if (count <= 2 && !TextUtils.isEmpty(name)) {
      previewView.showTitle(name);
    } else {
      previewView.showEmpty();
    }

    trackPreview();
    // The list is refreshed last because the adapter reads the presenter's items at bind time.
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
      ScreenUtils.setupDialogWindow(getDialog().getWindow());
    }
  }

  @Override
  @SensorsDataInstrumented
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_transition_close:
        dismiss();
        break;
      case R.id.tv_market_detail_transition_use:
        trackClick("use");
        useTransition();
        break;
      case R.id.iv_market_detail_transition_pro:
        trackClick("pro");
        String type;
        // The Lite edition always uses the transition event type. Otherwise the bean's type is
        // used unless it is empty.
        if (EditionChecker.isLiteEdition() || TextUtils.isEmpty(bean.getTrackEventType())) {
          type = SubJumpBean.TrackEventType.TRANSITION;
        } else {
          type = bean.getTrackEventType();
        }
        SubJumpBean jumpBean = new SubJumpBean();
        jumpBean.setResourceTypeName("transition");
        jumpBean.setResourceOnlyKey(bean.getOnlyKey());
        jumpBean.setTrackEventType(type);
        app.ui.base2.SubscribeDialog subscribeDialog = SubscribeDialog.newInstance(jumpBean);
        // Membership is checked again through refreshMembership when the subscription dialog
        // closes.
        subscribeDialog.setDismissListener(this::refreshMembership);
        subscribeDialog.show(getChildFragmentManager(), null);
        break;
      default:
        break;
    }
    // Runs after every branch, unknown ids included, so each click is reported to the analytics
    // helper.
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.MarketDetailStyle);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Sets the window animation before the layout is inflated.
    Window window = getDialog().getWindow();
    window.setWindowAnimations(R.style.animate_dialog);
    return inflater.inflate(R.layout.fragment_market_detail_transition, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the preview's resources along with the view.
    previewView.release();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (getContext() == null) {
      return;
    }
    // An empty result array counts as a denial. A single denied permission also shows the tip and
    // stops, so the transition is applied only when every permission is granted.
    if (grantResults.length < 1) {
      ToastUtils.showToast(getContext(), R.string.require_permission_tips);
      return;
    }
    for (int grantResult : grantResults) {
      if (grantResult != PackageManager.PERMISSION_GRANTED) {
        ToastUtils.showToast(getContext(), R.string.require_permission_tips);
        return;
      }
    }
    useTransition();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Forwards the host's start and stop to the preview so its playback follows the dialog's
    // visibility.
    previewView.onHostStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    previewView.onHostStop();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    attachView(this);

    previewView = view.findViewById(R.id.marketDetailPreviewView);
    closeButton = view.findViewById(R.id.btn_transition_close);
    transitionList = view.findViewById(R.id.rv_transition);
    proButton = view.findViewById(R.id.iv_market_detail_transition_pro);
    detailProIcon = view.findViewById(R.id.iv_transition_detail_pro);
    useButton = view.findViewById(R.id.tv_market_detail_transition_use);
    titleView = view.findViewById(R.id.tv_transition_detail_title);
    countView = view.findViewById(R.id.tv_transition_detail_count);
    loadingView = view.findViewById(R.id.v_transition_market_detail_loading);

    previewView.setOnFreeTimeEndListener(this);
    // The presenter itself is the adapter's PackageItemSource, so the list shows whatever the
    // presenter holds at bind time.
    adapter = new TransitionAdapter(presenter);
    transitionList.setAdapter(adapter);

    // Without arguments, bean stays null: nothing is loaded and the title stays as inflated.
    if (getArguments() != null) {
      fromMainPage = getArguments().getBoolean("IS_FROM_MAIN_PAGE");
      bean = getArguments().getParcelable("BEAN");
      // The passed name is shown before loading finishes; showContent later replaces it with the
      // presenter's name.
      if (!TextUtils.isEmpty(bean.getName())) {
        titleView.setText(bean.getName());
      }

      loadDetail();
    }

    closeButton.setOnClickListener(this);
    proButton.setOnClickListener(this);
    useButton.setOnClickListener(this);
  }

  @Override
  public void showProgress(boolean visible) {
    // The use button is disabled while loading so a tap cannot start useTransition before the
    // detail has arrived.
    loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    useButton.setEnabled(!visible);
  }
}
