/*
 * Builds and drives the editor home page: a header with shortcuts and a featured carousel sits on
 * a RecyclerView of material sections, and a floating new-project button and a sticky header
 * follow the scroll position. loadPromotionBanners starts banner, recommendation and per-type
 * section loads. Their callbacks merge items into the carousel through addFeaturedItems or place
 * sections in the adapter by the rank in sectionOrder. Start-up dialogs run through a queue in
 * GuideDisplayGate: onStart, onResume, handleIntent and event handlers add types, showNextDialog
 * polls them one at a time, and a "dialog_manager" event posted on dismissal polls the next one.
 * User actions that need permissions go presenter.requestPermissions → checkPermissions →
 * handlePermissionAction with a shared integer action code, and launch intents, share intents and
 * push extras are routed through parseLaunchLink and handlePushMessage.
 */
package app.market2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base2.BaseDialogFragment;
import app.billing4.BillingManager;
import app.billing4.VipManager;
import config.DebugConfig;
import app.core.PackageChecker;
import app.core.PackageUtils;
import app.core.PermissionUtils;
import utils.PreferenceUtils;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;
import app.core.StorageManagerLauncher;
import app.dialog.LoadingDialog;
import app.dialog.ProPurchasedDialog;
import app.dialog.SubCancelSaleDialog;
import app.ui.base2.AppContext;
import app.link.DeepLinkHelper;
import app.log.LogDispatcher;
import app.market3.MarketFragmentFactory;
import app.market4.FeaturedLoadTask;
import app.market4.MarketFeatureHomeViewInfo;
import app.media4.MediaImporter;
import app.network.NetworkUtils;
import app.param.ParamParser;
import app.profeature.RemoteFlags;
import app.project3.ImportPresenter;
import app.project3.ProjectListViewModel;
import app.promotion.PromotionJob;
import app.promotion.PromotionManager;
import app.rating.RatingManager;
import app.subscribe.SubscribeDialog;
import app.subscribe.util.SkuUtils;
import app.util6.ToastUtils;
import app.synorel.SynoRelLogger;
import app.ui2.PushMessageDialog;
import app.ui2.RecommendationLoader;
import app.ui2.SocialPopup;
import app.user.ResourceStateManager2;
import app.user.UserStateManager;
import app.util2.ClickUtil;
import app.util2.DeviceInfo;
import app.util2.DiskUtils;
import app.util2.GuideDisplayGate;
import app.util2.LocalProjectManager;
import app.util2.MediaUriUtil;
import app.util2.TimeFormat;
import dialog.CommonDialog;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudRecommendationBean;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.soldaza.phone.business.market.bean.MarketBannerBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;
import com.soldaza.phone.business.track.RecyclerExposeTracker;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.user.LoginActivity;
import com.soldaza.phone.ui.WebViewActivity;
import com.soldaza.phone.ui.camera.CameraActivity;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicActivity;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.soldaza.phone.ui.homepage.MyProjectListActivity;
import com.soldaza.phone.ui.homepage.onlineproject.OnlineProjectHelper;
import com.soldaza.phone.ui.homepage.recommend.HomeTemplateScrollToMoreView;
import com.soldaza.phone.ui.market.details.CommonParameterBean;
import com.soldaza.phone.ui.market.featured.MarketFeaturedDataItem;
import com.soldaza.phone.ui.market.list.MarketListActivity;
import com.soldaza.phone.ui.operation.BuyGuideDialog;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.ui.settings.SettingsActivity;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.soldaza.phone.ui.templates.details.TemplatesDetailActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.message.bean.WGPNotification;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.utils.CollectionUtils;

import featureDialog.FeatureDialogManager;

import nps.NpsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import ui.dialog.CommonTipDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the view of ImportPresenter and also as the billing acknowledge/consume listener, the
 * click listener for header and sticky views, and the callback target for section and
 * recommendation loads.
 */
public class HomeEditFragment extends PromotionPresenter<ImportPresenter>
        implements AcknowledgePurchaseResponseListener, ConsumeResponseListener, View.OnClickListener, FeaturedLoadTask.Callback2, RecommendationLoader.MarketFeaturedCallback {
    public static final String TAG = HomeEditFragment.class.getSimpleName();
    /**
     * Local copy of the project list; showProjects replaces it wholesale, insertProject and
     * removeProject edit it in place, and updateDraftTitle derives the draft count from it.
     */
    public final ArrayList<Project> projects = new ArrayList<>();
    public View headerView;
    public HomeTemplateScrollToMoreView featuredView;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public View statusBarView;
    public View newProjectButton;
    public View buyGuideView;
    public View materialLabel;
    public View stickyHeader;
    public View stickySetting;
    public ImageView stickyVip;
    public View subSaleIcon;
    public TextView draftLabel;
    public TextView draftMore;
    public ImageView vipIcon;
    /**
     * Created on the first showDraftDialog call and reused afterwards; loadPromotion dismisses it
     * while it is visible.
     */
    public MarketListDialog draftDialog;
    /**
     * Set from the "key_from_shortcuts" launch extra; it selects the add-resource source 11 and
     * the MainActivity start-from 11 paths, and it is cleared by the add-click event and after a
     * successful single-media import.
     */
    public boolean fromShortcut;
    /**
     * Screen Y of the bottom edge of the new-project header, measured once after layout; until it
     * is positive, trackExposure does nothing, and scrolling past it shows the floating button.
     */
    public int headerBottom;
    /**
     * Distance in pixels the floating button slides when shown or hidden, computed lazily as 16dp
     * the first time updateNewProjectButton runs.
     */
    public int tipOffset;
    /**
     * Running sum of every vertical scroll delta, never reset here; scrolls of 120, 80 and -50
     * pixels leave it at 150, and both the status-bar translation and the button and sticky-header
     * thresholds compare against it.
     */
    public int scrollY;
    /**
     * True only while the hide animation of the floating button runs; updateNewProjectButton
     * cancels that animation when a show request arrives meanwhile.
     */
    public boolean hideAnimating;
    public boolean showAnimating;
    /**
     * Intent read by handleWgpNotification, handleNotificationClick and handlePushMessage;
     * handlePushMessage sets it to null at its end, so later reads find nothing until handleIntent
     * stores a new one.
     */
    public Intent launchIntent;
    /**
     * Raw JSON of a push notification, kept by handleWgpNotification when it queues dialog type 2
     * and parsed again by showWgpDialog.
     */
    private String wgpMessage;
    public ProjectListViewModel viewModel;
    /**
     * Registered in onAttach only when the device was offline, and unregistered and nulled in
     * onDetach.
     */
    public NetworkRecoveryCallback networkCallback;
    /**
     * Share or view intent stored by parseLaunchLink; permission action 10 dispatches it to the
     * presenter once the permissions are granted.
     */
    public Intent shareIntent;
    public LoadingDialog loadingDialog;
    // 促销banner的id，在PurchaseListener里面用
    public int bannerId;
    /**
     * Created once on the first onStart, added to BillingManager in every onStart and removed in
     * every onStop, so it receives purchase events only while the fragment is started.
     */
    public BillingManager.PurchaseListener purchaseListener;
    public RecyclerExposeTracker exposeTracker;
    /**
     * Backing list of the section adapter; onCreate seeds it with six entries, and
     * onFeaturedListWithBanners later inserts or replaces entries by type.
     */
    public List<MarketFeatureHomeViewInfo> sections = new ArrayList<>();
    public MarketCategoryAdapter adapter;
    public CategoryListener itemClickListener;
    /**
     * Maps a section view type to its display rank; the insert position search in
     * onFeaturedListWithBanners relies on it, and a type missing from it reads as rank 0.
     */
    public final SparseIntArray sectionOrder = new SparseIntArray();
    /**
     * Set once any recommendation or section data has arrived; NetworkRecoveryCallback reloads
     * only while it is still false.
     */
    public boolean hasFeatured = false;
    /**
     * 是否需要在引导弹框关闭后自动新建工程
     */
    public boolean autoOpenNewProject;
    /**
     * 是否需要弹出专业版引导弹框
     */
    public boolean pendingVipDialog = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_edit_new_sincev655;
    }

    /**
     * Sorts featured items by descending numeric order: a missing bean or an order that fails to
     * parse counts as 0. For orders "3" and "7" it returns 7 - 3 = 4, so the item with order 7
     * comes first.
     */
    public static int compareByOrder(MarketFeaturedDataItem dx, MarketFeaturedDataItem dy) {
        int a, b;
        a = b = 0;
        if (dx.getCommonBean() != null) {
            try {
                a = Integer.parseInt(dx.getCommonBean().getOrder());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (dy.getCommonBean() != null) {
            try {
                b = Integer.parseInt(dy.getCommonBean().getOrder());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return b - a;
    }

    /**
     * Reports the launch time only when it lies between 0 and 20000 inclusive; other values are
     * dropped. initData posts it to the RecyclerView unless it opens the login screen instead.
     */
    public static void reportLaunchTime() {
        long time = AppContext.getInstance().getLaunchTime();
        if (time >= 0 && time <= 20000) {
            LogDispatcher.error("1718test", "HomeEditFragment post time : " + time);
            TrackEventUtils.onSensorsEvent("app_launch_suc", "app_launch_time", "" + time);
        }
    }

    /**
     * The only effect of this override here is to close the draft dialog when it is on screen.
     */
    @Override
    public void loadPromotion() {
        if (draftDialog != null && draftDialog.isVisible()) {
            draftDialog.dismiss();
        }
    }

    /**
     * Returning true consumes the long press, so the VIP icon's normal click handler does not also
     * fire.
     */
    private boolean onVipLongClick(View v) {
        openDebugPanel();
        return true;
    }

    /**
     * Registers a default-network callback only when there is no connection at attach time, so the
     * home content can be reloaded when the network comes back; a RuntimeException from the lookup
     * or the registration is swallowed.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (!NetworkUtils.isConnected(context)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.registerDefaultNetworkCallback((networkCallback = new NetworkRecoveryCallback()));
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Seeds six sections, each holding the same list of five items built from empty
     * MarketCommonBean objects, so the adapter has rows before any load finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<MarketFeaturedDataItem> s1 = new ArrayList<>();
        s1.add(new MarketFeaturedDataItem(new MarketCommonBean()));
        s1.add(new MarketFeaturedDataItem(new MarketCommonBean()));
        s1.add(new MarketFeaturedDataItem(new MarketCommonBean()));
        s1.add(new MarketFeaturedDataItem(new MarketCommonBean()));
        s1.add(new MarketFeaturedDataItem(new MarketCommonBean()));
        // Each put must give the same rank as the position of the matching add below: 5→0, 6→1,
        // 2→2, 1→3, 16→4 and 19→5, which the later insert search depends on.
        sectionOrder.put(5, 0);
        sections.add(new MarketFeatureHomeViewInfo(5, s1));
        sectionOrder.put(6, 1);
        sections.add(new MarketFeatureHomeViewInfo(6, s1));
        sectionOrder.put(2, 2);
        sections.add(new MarketFeatureHomeViewInfo(2, s1));
        sectionOrder.put(1, 3);
        sections.add(new MarketFeatureHomeViewInfo(1, s1));
        sectionOrder.put(16, 4);
        sections.add(new MarketFeatureHomeViewInfo(16, s1));
        sectionOrder.put(19, 5);
        sections.add(new MarketFeatureHomeViewInfo(19, s1));
    }

    @Override
    public void onStart() {
        super.onStart();
        handleWgpNotification();
        // With a type 1 promotion present, queues dialog type 4 when its show type is 1 and type 3
        // otherwise; showNextDialog sends both to PromotionManager.showPop.
        if (PromotionManager.getInstance().hasPromotion(1)) {
            int type = PromotionManager.getInstance().getShowType(1);
            GuideDisplayGate.getInstance().addPendingType(type == 1 ? 4 : 3);
        }
        // Queues type 1, which showNextDialog hands to FeatureDialogManager.show.
        if (FeatureDialogManager.getInstance().shouldShow(getActivity())) {
            GuideDisplayGate.getInstance().addPendingType(1);
        }
        /*
         * 优先根据远程控制策略来决定是否加入弹框队列，
         * 若不能命中策略，就根据首次安装时间来决定是否加入弹框队列
         * */
        if (RemoteFlags.syncStartPopFlag()) {
            GuideDisplayGate.getInstance().addPendingType(5);
        } else {
            PackageInfo pi = DeviceInfo.getPackageInfo2();
            if (pi != null) {
                // Elapsed time since first install, converted from milliseconds to seconds for the
                // threshold below.
                long duration = System.currentTimeMillis() - pi.firstInstallTime;
                duration /= 1000;
                // 安装时间超过30天
                if (duration > 2592000L) {
                    GuideDisplayGate.getInstance().addPendingType(6);
                }
            }
        }
        // 有订阅时插入订阅管理弹框到显示队列
        if (VipManager.getInstance().hasSubscription() && !TextUtils.isEmpty(UserStateManager.getInstance().getSubscriptionSku())) {
            GuideDisplayGate.getInstance().addPendingType(-2);
        }
        // Polls the queue filled above; it keeps trying the next type until one dialog is shown.
        showNextDialog();
        if (purchaseListener == null) {
            purchaseListener = new BillingManager.PurchaseListener() {

                @Override
                public void onPurchasesCompleted(List<Purchase> purchases, int sourceType) {
                    // Only source type 1 is reported. showSkuDetails launches the flow with
                    // type 1 and sets bannerId just before, so these events carry the clicked
                    // banner; the scene is "store" when hidden, else "material".
                    if (sourceType != 1) {
                        return;
                    }
                    // Sends the same purchase event twice, once as an event string with hand-built
                    // JSON and once as a sensors JSON event.
                    TrackEventUtils.onEvent("promotion", "promotion_banner_purchase", "{\"id\":\"" + bannerId + "\",\"scene\":\"" + (isHidden() ? "store" : "material") + "\"}");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("banner_id", bannerId);
                        object.put("banner_scene", isHidden() ? "store" : "material");
                        TrackEventUtils.onSensorsJsonEvent("promotion_banner_purchase", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPaymentFailed() {
                    // Logs the failed payment with the banner id stored by showSkuDetails.
                    TrackEventUtils.onEvent("promotion_banner", "promotion_banner_perchase", "fail_id_" + bannerId);
                }

                @Override
                public void onPaymentCanceled(int sourceType) {

                }
            };
        }
        // Registers every time the fragment starts, matching the removal in onStop.
        BillingManager.getInstance().addListener(purchaseListener);
        // Exposure events are sent only when the fragment is not hidden; trackExposure sends the
        // same ones when the fragment becomes visible again.
        if (!isHidden()) {
            TrackEventUtils.onEvent("Expose_data", "Project_expose", "project-expo");
            TrackEventUtils.onSensorsEvent("expose_data", "project_expose", "project-expo");
            TrackEventUtils.onSensorsEvent("expose_data", "expose_page", "home_page");
        }
        // Also called from initContentView; the visibility check inside stops the text watchers
        // being added twice.
        setupDebugPanel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the listener registered only while started, paired with the add in onStart.
        BillingManager.getInstance().removeListener(purchaseListener);
        if (getActivity() != null) {
            // Resets the gate's show count for the hosting activity's class name, so the next
            // start counts its dialogs again.
            GuideDisplayGate.getInstance().resetShowCount(getActivity().getClass().getSimpleName());
        }
    }

    @Override
    public void hidePromotion() {
        // Reloads the whole project list from the presenter; the save and rename event handlers
        // use it.
        mPresenter.loadProjectList();
    }

    @Override
    public void onDetach() {
        // The callback exists only if onAttach found no network, so unregistering is needed only
        // in that case.
        if (networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        super.onDetach();
    }

    /**
     * Stores the screen Y of the view's bottom edge: a top at 300 and a height of 120 give 420. It
     * skips when the fragment is no longer added, because it runs from a posted runnable.
     */
    private void measureHeaderBottom(View target) {
        if (!isAdded()) {
            return;
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        headerBottom = location[1] + target.getHeight();
    }

    /**
     * Routes an incoming intent by its action; intents without an action are ignored. The shortcut
     * flag is read before the switch, so every branch sees it.
     */
    public final void parseLaunchLink(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
        LogDispatcher.error("1718test", "parseLink, data == " + intent.getDataString());
        fromShortcut = intent.getBooleanExtra("key_from_shortcuts", false);
        String action = intent.getAction();
        switch (action) {
            case "filmora.page.link.INTERLINK":
                Uri uri = intent.getData();
                if (uri == null) return;
                // The banner target is opened only when the host is the home page activity, which
                // is also passed as the last argument.
                if (getActivity() instanceof HomePageActivityNewSinceV570) {
                    DeepLinkHelper.openBannerTarget(getActivity(), uri, intent.getIntExtra("id", 0), intent.getIntExtra("key_from_type", -1), (HomePageActivityNewSinceV570) getActivity());
                }
                break;
            case Intent.ACTION_VIEW:
            case Intent.ACTION_SEND_MULTIPLE:
            case Intent.ACTION_SEND:
                // The intent is kept, purchases are synced, and permission group 10 is requested;
                // handlePermissionAction then dispatches the kept intent.
                shareIntent = intent;
                syncPurchases();
                mPresenter.requestPermissions(10);
                break;
            case "action_from_new":
                // With the remote start-pop flag on, the new project is deferred:
                // animateBuyGuideOut reads autoOpenNewProject when the buy guide closes and starts
                // it then.
                if (RemoteFlags.syncStartPopFlag()) {
                    autoOpenNewProject = true;
                    break;
                }
                startNewProject();
                break;
        }
    }

    /**
     * Adds the home-screen shortcut only when it is not already present, and records the
     * preference only when adding succeeds, so a failed attempt is retried on a later start.
     */
    private void addLauncherShortcuts() {
        if (getContext() == null) {
            return;
        }
        if (!PackageChecker.hasShortcut(AppContext.getInstance().getContext(), ResourceUtils.getString(R.string.app_name)) &&
                PackageChecker.addShortcut(AppContext.getInstance().getContext(), getContext().getPackageName())) {
            PreferenceUtils.putBoolean("key_launcher_shortcuts", true);
        }
    }

    /**
     * Skips when shortcuts are unsupported or were already added. On Android O and later the work
     * goes through permission action 9, which runs addLauncherShortcuts on the executor; older
     * versions run it on the executor directly.
     */
    public final void initShortcuts() {
        if (!common.LauncherUtils.isShortcutSupported() || PreferenceUtils.getBoolean("key_launcher_shortcuts", false)) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mPresenter.requestPermissions(9);
        } else {
            AppContext.getInstance().getExecutor().execute(() -> addLauncherShortcuts());
        }
    }


    /**
     * Order matters here: itemClickListener and adapter must exist before addFooterView and
     * initHeader, which attach views to the adapter and give the listener to the carousel.
     */
    @Override
    public void initContentView(View view) {
        initStatusBarView();
        ImportPresenter presenter = mPresenter;
        presenter.setProjectManager(LocalProjectManager.getInstance());
        presenter.setOnlineProjectHelper(new OnlineProjectHelper());

        viewModel = new ViewModelProvider(requireActivity()).get(ProjectListViewModel.class);

        recyclerView = view.findViewById(R.id.rv_home_edit);
        layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        //add feature click listener
        itemClickListener = new CategoryListener() {
            @Override
            public void onPositionChanged(int pos) {
                if (pos == 16) {//music
                    MusicActivity.start(getContext(), 0, "", true);
                } else if (pos == -1) {
                    showDraftDialog();
                } else {
                    MarketListActivity.start(getContext(), pos);
                }
            }

            @Override
            public void onItemClick(int item, int pos, List<MarketFeaturedDataItem> data) {
                if (pos == 16) {//music
                    MusicActivity.start(getContext(), 0, "", true);
                } else {
                    MarketFeaturedDataItem marketFeaturedDataItem = data.get(item);
                    if (marketFeaturedDataItem == null) {
                        return;
                    }
                    // 市场促销banner单独处理
                    if (marketFeaturedDataItem.getPromotionConfig() != null) {
                        mPresenter.openPromotion(getActivity(), marketFeaturedDataItem.getPromotionConfig());
                        try {
                            JSONObject object = new JSONObject();
                            object.put("banner_id", marketFeaturedDataItem.getPromotionConfig().getId());
                            object.put("banner_scene", "material");
                            TrackEventUtils.onSensorsJsonEvent("promotion_banner_click", object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        MarketCommonBean bean = marketFeaturedDataItem.getCommonBean();
                        CommonParameterBean commonParameterBean = new CommonParameterBean();
                        commonParameterBean.setType(bean.getType());
                        commonParameterBean.setId(bean.getId());
                        commonParameterBean.setPicture(bean.getPicture());
                        commonParameterBean.setName(bean.getName());
                        commonParameterBean.setOnlyKey(bean.getOnlyKey());
                        commonParameterBean.setCategoryId(bean.getCategoryId());
                        // Marks the item as featured only when it came from the carousel, whose
                        // position is -1.
                        commonParameterBean.setFeatured(pos == -1);

                        MarketFragmentFactory.createFragment(getChildFragmentManager(), false,
                                commonParameterBean);
                    }
                }
            }
        };
        adapter = new MarketCategoryAdapter(sections, itemClickListener);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        addFooterView();

        // Flags loading on the shared activity-scoped view model, which other observers of that
        // model can read.
        viewModel.getLoadingData().setValue(true);

        initHeader((ViewGroup) view);
        setupDebugPanel();
    }

    /**
     * Appends a 160dp-high centered text row below the last section, with 44dp of top padding.
     */
    public final void addFooterView() {
        TextView view = new TextView(getContext());
        view.setText(R.string.swiped_to_the_bottom);
        view.setTextSize(12);
        view.setTextColor(Color.parseColor("#70FFFFFF"));
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPaddingRelative(0, ScreenUtils.dp2px(getContext(), 44), 0, 0);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dp2px(getContext(), 160))
        );
        adapter.addFooterView(view);
    }

    @SensorsDataInstrumented
    private void onNewProjectClick(View v) {
        startNewProject();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onShowAnimStart() {
        showAnimating = true;
    }

    private void onShowAnimEnd() {
        showAnimating = false;
    }

    private void onHideAnimStart() {
        hideAnimating = true;
    }

    private void onHideAnimEnd() {
        // INVISIBLE rather than GONE keeps the button's layout slot while it no longer shows or
        // takes touches.
        newProjectButton.setVisibility(View.INVISIBLE);
        hideAnimating = false;
    }

    /**
     * A save or rename reloads the whole list instead of patching one entry.
     */
    private void onProjectSaved(Project projectInfo) {
        hidePromotion();
    }

    private void onProjectRenamed(Project project) {
        hidePromotion();
    }

    /**
     * A copied project goes to the front of the local list without a reload.
     */
    private void onProjectCopied(Project project) {
        insertProject(project);
    }

    private void onProjectDeleted(Project project) {
        removeProject(project);
    }

    /**
     * When no other dialog is queued, the recover tip is shown at once instead of waiting for the
     * queue.
     */
    private void onRecoverTipChanged(Boolean event) {
        if (event) {
            // 有待显示的弹框时，把恢复老版本提示弹框加入队列
            if (GuideDisplayGate.getInstance().hasPendingType()) {
                GuideDisplayGate.getInstance().addPendingType(0);
            } else {
                showRecoverDialog();
            }
        }
    }

    private void onAddClickEvent(Boolean event) {
        if (event) {
            // An add click from the UI clears the shortcut origin, so later imports use the
            // non-shortcut paths.
            fromShortcut = false;
        }
    }

    /**
     * 弹框管理对应的事件监听，弹框消失时触发下一个待弹框的显示
     */
    private void onDialogManagerEvent(Boolean e) {
        showNextDialog();
    }

    /**
     * VIP状态变化时刷新图标
     */
    private void onVipStatusChanged(Boolean isVip) {
        // The event value only triggers the refresh; both icons read the current VIP state from
        // ResourceStateManager2.
        if (isVip == null) {
            return;
        }
        if (vipIcon != null) {
            vipIcon.setImageResource(ResourceStateManager2.getInstance().isVip() ? R.drawable.homepage_pro_crown : R.drawable.homepage_pro);
        }
        if (stickyVip != null) {
            stickyVip.setImageResource(ResourceStateManager2.getInstance().isVip() ? R.drawable.homepage_pro_crown : R.drawable.homepage_pro);
        }
    }

    /**
     * The boolean comes from showPendingDialog and is passed unchanged to animateBuyGuideOut,
     * where it decides whether the add-resource screen opens after closing. If the view or the
     * BuyGuideDialog fragment cannot be found, nothing is shown.
     */
    private void showBuyGuide(boolean canOpenPro, ViewStub stub, View inflatedStub) {
        buyGuideView = inflatedStub.findViewById(R.id.fragmet_buy_guide_dialog);
        if (buyGuideView == null) {
            return;
        }
        BuyGuideDialog fragment = (BuyGuideDialog) getParentFragmentManager().findFragmentById(R.id.fragmet_buy_guide_dialog);
        if (fragment == null) {
            return;
        }
        buyGuideView.setVisibility(View.VISIBLE);
        // Reuses the exposure path with true, which hides the floating button while the guide
        // covers the page.
        trackExposure(true);
        String source = "01";
        if (pendingVipDialog) {
            source = "02";
        }
        fragment.setSource(source);
        fragment.startShowAnim();
        fragment.setOnCloseListener(() -> animateBuyGuideOut(canOpenPro));
    }

    /**
     * Shrinks the guide with a circular reveal centered on the VIP icon, from a radius equal to
     * the view height down to 0, while fading alpha from 1 to 0.5, both over 300 ms. An icon at x
     * 900 with width 80 gives a center x of 940.
     */
    private void animateBuyGuideOut(boolean canOpenPro) {
        trackExposure(false);
        AnimatorSet set = new AnimatorSet();

        final ObjectAnimator anim2 = ObjectAnimator.ofFloat(buyGuideView, "alpha", 1.0f, 0.5f);
        // 以VIP图标中心为圆心的收起动画
        final Animator anim = ViewAnimationUtils.createCircularReveal(buyGuideView,
                (int) (vipIcon.getX() + vipIcon.getWidth() / 2),
                (int) (vipIcon.getY() + vipIcon.getHeight() / 2),
                buyGuideView.getHeight(),
                0);

        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogDispatcher.warn(TAG, "onAnimationStart: ");
                buyGuideView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                buyGuideView.setVisibility(View.GONE);
                // 重置弹框透明度
                buyGuideView.setAlpha(1f);
                // A deferred new project from the "action_from_new" launch takes priority over the
                // add-resource screen and is consumed once.
                if (autoOpenNewProject) {
                    autoOpenNewProject = false;
                    startNewProject();
                    return;
                }
                if (!canOpenPro) {
                    return;
                }
                if (fromShortcut) {
                    AddResourceActivity.startWithSource(getActivity(), 11);
                } else {
                    AddResourceActivity.start(getActivity());
                }
            }
        });

        set.setDuration(300);
        set.playTogether(anim2, anim);
        set.start();
        // Posted when the animation starts, not when it ends, so the next queued dialog can appear
        // while the guide is still shrinking.
        LiveEventBus.get("dialog_manager").post(true);
    }

    @Override
    public void showSkuDetails(SkuDetails skuDetails, int id) {
        // Stored before the activity check so the purchase listener can report which banner
        // started the flow.
        bannerId = id;
        if (getActivity() == null) {
            return;
        }
        // Billing type 1 matches the only source type the purchase listener in onStart reports.
        BillingManager.getInstance().launchBillingFlowWithType(skuDetails, getActivity(), 1);
    }

    /**
     * Inserts a background view at index 0 of the decor view, behind the content; the scroll
     * listener moves it up by scrollY so it scrolls with the list.
     */
    public final void initStatusBarView() {
        statusBarView = new View(getContext());
        statusBarView.setBackgroundResource(R.mipmap.bg_homepage);
        if (getActivity() == null || getActivity().getWindow() == null || getActivity().getWindow().getDecorView() == null) {
            return;
        }
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(
                statusBarView,
                0,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
    }

    @SensorsDataInstrumented
    private void onStorageImportClick(DialogInterface dialog, int option) {
        TrackEventUtils.onEvent("im_ex_storage_popup_manage", "im_ex_type", "import");
        StorageManagerLauncher.launch(getContext());
        SensorsDataAutoTrackHelper.trackDialog(dialog, option);
    }

    @SensorsDataInstrumented
    private void onStorageContinueClick(ArrayList<MediaResourceInfo> res, boolean appRestartRequired, DialogInterface dialog, int option) {
        TrackEventUtils.onEvent("im_ex_storage_popup_continue", "im_ex_type", "import");
        if (mPresenter != null) {
            mPresenter.createProjectFromMedia(res, appRestartRequired);
        }
        SensorsDataAutoTrackHelper.trackDialog(dialog, option);
    }

    @Override
    public void showMediaResources(ArrayList<MediaResourceInfo> res, boolean appRestartRequired) {
        // The storage events are sent before the context check, so they are recorded even when the
        // dialog cannot be shown.
        TrackEventUtils.onEvent("import_storage_toast", "import_storage", DeviceInfo.formatSizeGb(DiskUtils.getAvailableBytes()));
        TrackEventUtils.onEvent("import_storage_toast", "import_channel", "system");
        TrackEventUtils.onEvent("im_ex_storage_popup", "im_ex_type", "import");
        if (getContext() == null) {
            return;
        }
        // The positive button opens the system storage manager, and the negative one continues the
        // import with the same resources and restart flag.
        new CommonDialog.Builder(getContext())
                .setMessage(R.string.no_available_storage_tips)
                .setPositiveButton(R.string.free_space_dialog_manager, (dialog, which) -> onStorageImportClick(dialog, which)
                ).setNegativeButton(R.string.free_space_dialog_continue, (dialog, which) -> onStorageContinueClick(res, appRestartRequired, dialog, which)
                ).setCancelable(true).build().show();

    }

    /*初始化头部*/
    public final void initHeader(ViewGroup root) {
        headerView = getLayoutInflater().inflate(R.layout.home_edit_header_top_new_sincev655, root, false);
        draftLabel = headerView.findViewById(R.id.tv_draft_label);
        draftMore = headerView.findViewById(R.id.tv_draft_more);
        featuredView = headerView.findViewById(R.id.stv_featured);
        featuredView.setLabelVisibilisty(View.GONE);
        featuredView.setListener(itemClickListener);
        vipIcon = headerView.findViewById(R.id.home_vip);
        materialLabel  = headerView.findViewById(R.id.layout_material_label);
        vipIcon.setOnClickListener(this);
        vipIcon.setOnLongClickListener(v -> onVipLongClick(v));
        vipIcon.setImageResource(ResourceStateManager2.getInstance().isVip() ? R.drawable.homepage_pro_crown : R.drawable.homepage_pro);
        subSaleIcon = headerView.findViewById(R.id.home_sub_sale_icon);
        // A stored cancel-sale time leads to showSubSaleIcon with the time elapsed since it as the
        // delay: a timestamp stored 10 minutes ago hides the icon after another 10 minutes.
        long cancelTime = PreferenceUtils.getLong("key_sub_cancel_sale_time", -1L);
        if (cancelTime > 0) {
            showSubSaleIcon(System.currentTimeMillis() - cancelTime);
        }
        View settingView = headerView.findViewById(R.id.home_setting);
        settingView.setOnClickListener(this);

        TextView tvHomeCreativeCamera = headerView.findViewById(R.id.tv_home_shortcut_camera);
        tvHomeCreativeCamera.setOnClickListener(this);
        TextView tvHomeCreativePhoto = headerView.findViewById(R.id.tv_home_shortcut_photo);
        tvHomeCreativePhoto.setOnClickListener(this);
        adapter.addHeaderView(headerView);
        View newHeader = headerView.findViewById(R.id.layout_new_project_header);
        newHeader.setVisibility(View.VISIBLE);
        newHeader.setOnClickListener(this);
        // Measured in a posted runnable because the header has no position or height until it has
        // been laid out.
        headerView.post(() -> measureHeaderBottom(newHeader));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                statusBarView.setTranslationY(-scrollY);
                // The floating button is shown only while the page is visible and the header
                // bottom has scrolled past; each scroll re-evaluates it.
                updateNewProjectButton(!isHidden() && scrollY > headerBottom);
                updateStickyHeader();
            }
        });

        headerView.findViewById(R.id.tv_draft_more).setOnClickListener(this);
        headerView.findViewById(R.id.tv_featured_more).setOnClickListener(this);
        headerView.findViewById(R.id.home_social).setOnClickListener(this);
    }

    @Override
    public ImportPresenter initPresenter() {
        return new ImportPresenter();
    }

    /**
     * Sets the page up in order: replays old videos, subscribes to events, handles the launch
     * intent as a link and then as push extras, loads projects, checks new-user status, syncs pro
     * properties, sets up shortcuts, starts content loads and records startup data.
     */
    @Override
    public void initData() {
        MediaImporter.getDefault().recoverOldVideos();
        observeLiveEvents();
        parseLaunchLink(getActivity().getIntent());
        // Must run before handlePushMessage, which reads this intent and then clears it.
        setLaunchIntent(getActivity().getIntent());
        handlePushMessage();
        mPresenter.loadProjectList();
        checkNewUser();
        VipManager.getInstance().syncProProperties();
        initShortcuts();
        loadPromotionBanners();
        trackStartupInfo();
        // When the remote flag opens the login screen, the launch-time report is skipped.
        if (RemoteFlags.isHomeWsidDialog()) {
            LoginActivity.start(requireContext(), 1);
        } else {
            recyclerView.post(HomeEditFragment::reportLaunchTime);
        }
    }

    public void insertProject(Project p) {
        // New projects go to index 0, the same place a copied project appears.
        projects.add(0, p);
        updateDraftTitle(projects);
    }

    /**
     * A null project or an id not found in the local list leads to a full reload; an empty local
     * list returns without doing anything. A match is removed, pushed to the view model and
     * counted again.
     */
    public void removeProject(Project project) {
        if (project == null) {
            mPresenter.loadProjectList();
            return;
        }
        Project delete = null;
        if (projects == null || projects.size() <= 0) {
            return;
        }
        for (Project p : projects) {
            if (p.getProjectId() == project.getProjectId()) {
                delete = p;
                break;
            }
        }
        if (delete != null) {
            projects.remove(delete);
            viewModel.getProjectsData().setValue(projects);
            updateDraftTitle(projects);
        } else {
            mPresenter.loadProjectList();
        }
    }

    public void startNewProject() {
        // Permission action 1, once granted, clears the dialog queue and tries the buy guide
        // before the add-resource screen.
        mPresenter.requestPermissions(1);
        TrackEventUtils.onEvent("page_flow", "Project_UI", "project_new");
        TrackEventUtils.onSensorsEvent("page_flow", "project_ui", "project_new");
    }

    public void startDraftFlow() {
        // Permission action 11 opens the project list screen.
        mPresenter.requestPermissions(11);
        TrackEventUtils.onEvent("page_flow", "Project_UI", "project_draft");
        TrackEventUtils.onSensorsEvent("page_flow", "project_ui", "project_draft");
    }

    public final void startCameraFlow() {
        // Permission action 2 opens the camera with the presenter's page type.
        mPresenter.requestPermissions(2);
        TrackEventUtils.onEvent("page_flow", "Project_UI", "project_camera");
        TrackEventUtils.onSensorsEvent("page_flow", "project_ui", "project_camera");
    }

    public final void showDraftDialog() {
        // The first call builds the dialog from the carousel's current items; later calls show the
        // same instance again only when it is not already added.
        if (draftDialog == null) {
            draftDialog = MarketListDialog.showDialog(getChildFragmentManager(), ((ArrayList<MarketFeaturedDataItem>) featuredView.getItems()));
        } else if (!draftDialog.isAdded()) {
            draftDialog.show(getChildFragmentManager(), null);
        }
    }

    public final void showSubSaleIcon(long delay) {
        // The icon is shown only for a user with a subscription and a stored subscription SKU; it
        // hides itself after the given delay.
        if (!VipManager.getInstance().hasSubscription() || TextUtils.isEmpty(UserStateManager.getInstance().getSubscriptionSku())) {
            return;
        }
        subSaleIcon.setVisibility(View.VISIBLE);
        subSaleIcon.setOnClickListener(this);
        subSaleIcon.postDelayed(() -> hideSubSaleIcon(), delay);
    }

    private void hideSubSaleIcon() {
        // The delayed hide can run after the activity is gone, so it checks before touching the
        // view.
        if (getActivity() == null || mActivity.isFinishing()) {
            return;
        }
        subSaleIcon.setVisibility(View.GONE);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // While the buy guide is on screen, the back key goes to BuyGuideDialog and the method
        // returns false; a missing fragment and all other cases return true.
        if (buyGuideView != null && buyGuideView.getVisibility() != View.GONE) {
            BuyGuideDialog fragment = (BuyGuideDialog) getParentFragmentManager().findFragmentById(R.id.fragmet_buy_guide_dialog);
            if (fragment == null) {
                return true;
            }
            fragment.onBackPressed();
            return false;
        }
        return true;
    }

    public final void updateDraftTitle(ArrayList<Project> data) {
        if (draftLabel != null) {
            // With no projects, both the label and the "more" link are hidden; with 3 projects the
            // label reads the draft string followed by "(3)".
            if (data.size() == 0) {
                draftLabel.setVisibility(View.GONE);
                draftMore.setVisibility(View.GONE);
            } else {
                draftLabel.setVisibility(View.VISIBLE);
                draftMore.setVisibility(View.VISIBLE);
                draftLabel.setText(ResourceUtils.getString(R.string.draft) + "(" + data.size() + ")");
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getContext() == null) {
            return;
        }
        // An empty result array is treated as a denial, and so is any single denied permission;
        // only a fully granted request dispatches the request code as an action.
        int grantResultsLength = grantResults.length;
        if (grantResultsLength < 1) {
            ToastUtils.show(getContext(), R.string.require_permission_tips);
            return;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(getContext(), R.string.require_permission_tips);
                return;
            }
        }
        handlePermissionAction(requestCode);
    }

    /**
     * The action codes are the request codes from checkPermissions, so each case runs only after
     * its permissions are held.
     */
    public final void handlePermissionAction(int action) {
        if (getActivity() == null) {
            return;
        }
        switch (action) {
            case 1:
                // Clearing the queue and adding only type 6 makes showNextDialog try the buy guide
                // first; pendingVipDialog makes showPendingDialog fall through to the add-resource
                // screen when the guide may not be shown.
                GuideDisplayGate.getInstance().clearPendingTypes();
                GuideDisplayGate.getInstance().addPendingType(6);
                pendingVipDialog = true;
                showNextDialog();
                break;
            case 2:
                CameraActivity.start(getActivity(), mPresenter.getPageType());
                break;
            case 9:
                AppContext.getInstance().getExecutor().execute(() -> addLauncherShortcuts());
                break;
            case 4:
                LiveEventBus.get("template_permissions_check", Boolean.class).post(true);
                break;
            case 1106:
                AddResourceActivity.startTemplatePicker(getActivity());
                break;
            case 1204:
                AddResourceActivity.startQuickPicker(getActivity());
                break;
            case 10:
                // Dispatches the intent kept by parseLaunchLink: ACTION_VIEW by its data, multiple
                // items as a stream with false and a single item as a stream with true.
                if (shareIntent != null && shareIntent.getAction() != null) {
                    switch (shareIntent.getAction()) {
                        case Intent.ACTION_VIEW:
                            mPresenter.handleIntentData(shareIntent);
                            break;
                        case Intent.ACTION_SEND_MULTIPLE:
                            mPresenter.handleIntentStream(shareIntent, false);
                            break;
                        case Intent.ACTION_SEND:
                            mPresenter.handleIntentStream(shareIntent, true);
                            break;
                    }
                }
                break;
            case 11:
                MyProjectListActivity.start(getContext(), 1);
                break;
            case 1101:
                AddResourceActivity.startVideoPicker(getActivity());
                break;
            case 1102:
                AddResourceActivity.startMixedPicker(getActivity());
                break;
            case 1103:
                AddResourceActivity.startClipPicker(getActivity());
                break;
            case 1104:
                AddResourceActivity.startPhotoPicker(getActivity());
                break;
            default:
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        LogDispatcher.debug(TAG, "onConsumeResponse " + billingResult);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        LogDispatcher.debug(TAG, "onAcknowledgePurchaseResponse " + billingResult);
    }

    @Override
    public void showPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Newly purchased items that are not yet acknowledged are acknowledged, and this
                // fragment logs the response.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    BillingManager.getInstance().acknowledgePurchase(purchase, HomeEditFragment.this);
                }
            }
        }
    }

    @Override
    public void showRestoredPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Restored purchases that are still unacknowledged are consumed instead of
                // acknowledged.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    // consume the purchase
                    BillingManager.getInstance().consumePurchase(purchase, HomeEditFragment.this);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only an OK result for the default media request with a non-null URI imports anything;
        // the single resource is set on MediaImporter before the presenter creates the project
        // from its path.
        if (requestCode == MediaUriUtil.defaultType) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }
            if (uri != null) {
                MediaResourceInfo info = MediaUriUtil.toMediaResourceInfo(uri);
                List<MediaResourceInfo> list = new ArrayList<>();
                list.add(info);
                MediaImporter.getDefault().setResources(list);
                mPresenter.createProjectFromPath(info.path, fromShortcut);
                TrackEventUtils.onEvent("Import_Data", "Import_Num", fromShortcut ? "system" : "main_camera");
                TrackEventUtils.onSensorsEvent("import_data", "import_num", !fromShortcut ? "main_camera" : "system");
                // Cleared after one import, so the next import reports the main-camera source
                // unless a shortcut launch sets it again.
                fromShortcut = false;
                TrackEventUtils.onCountEvent("project_import_num", "import", "0");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleNotificationClick();
        mPresenter.queryPurchases();
        // 供首页按规则展示评价弹窗
        GuideDisplayGate.getInstance().addPendingType(7);
    }

    public final void syncPurchases() {
        // PromotionManager is re-initialized only when the sync reports true.
        if (VipManager.getInstance().syncProProperties()) {
            PromotionManager.getInstance().init();
        }
        mPresenter.queryPurchases();
    }

    /*记录应用安装时间*/
    public final void trackInstallDate() {
        PackageInfo pi = DeviceInfo.getPackageInfo2();
        if (pi == null) {
            return;
        }
        // Formats the first-install time as year/month/day for both tracking calls.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        String dateString = formatter.format(new Date(pi.firstInstallTime));
        TrackEventUtils.onEvent("app_data", "app_download_date", dateString);
        TrackEventUtils.onSensorsEvent("app_download", "ad_download_date", dateString);
    }

    /*记录所属的AB组*/
    public final void trackAbTest() {
        ArrayList<String> keys = RemoteFlags.getProTestKeys();
        if (CollectionUtils.isEmpty(keys)) {
            return;
        }
        // Builds one map per test key with its name and integer group, serialized as one JSON
        // array in a single event.
        ArrayList<HashMap<String, Object>> testParams = new ArrayList<>(keys.size());
        for (String key : keys) {
            HashMap<String, Object> map = new HashMap<>(2);
            map.put("abtest_name", key);
            map.put("group_name", RemoteFlags.getIntConfig(key));
            testParams.add(map);
        }

        TrackEventUtils.onEvent("abtest", "abtest_group", JsonUtils.toJson(testParams));
    }

    public final void trackStartupInfo() {
        trackInstallDate();
        trackAbTest();
    }

    public final void observeLiveEvents() {
        // Each observer is bound to this fragment's lifecycle, so events stop reaching it once
        // that lifecycle ends.
        LiveEventBus.get("save_project_success", Project.class).observe(this, project -> onProjectSaved(project));
        LiveEventBus.get("rename_project_success", Project.class).observe(this, project -> onProjectRenamed(project));
        LiveEventBus.get("copy_project_success", Project.class).observe(this, project -> onProjectCopied(project));
        LiveEventBus.get("delete_project_success", Project.class).observe(this, project -> onProjectDeleted(project));
        LiveEventBus.get("recover_old_video_has_tip", Boolean.class).observe(this, event -> onRecoverTipChanged(event));
        LiveEventBus.get("event_add_click", Boolean.class).observe(this, event -> onAddClickEvent(event));
        LiveEventBus.get("dialog_manager", Boolean.class).observe(this, event -> onDialogManagerEvent(event));
        LiveEventBus.get("vip_status_changed", Boolean.class).observe(this, isVip -> onVipStatusChanged(isVip));
    }

    /*展示专业版引导弹框*/
    public final boolean showPendingDialog() {
        if (mActivity == null) {
            return false;
        }
        final boolean canOpenPro = GuideDisplayGate.getInstance().shouldShowGuide(6, getActivity().getClass().getSimpleName());
        final boolean isVipTemplate = pendingVipDialog;
        if (!isVipTemplate && !canOpenPro) {
            return false;
        }
        if (isVipTemplate && !canOpenPro) {
            pendingVipDialog = false;
            if (fromShortcut) {
                AddResourceActivity.startWithSource(getActivity(), 11);
            } else {
                AddResourceActivity.start(getActivity());
            }
            return false;
        }
        // Cleared before inflating, so a later call starts from a clean flag.
        pendingVipDialog = false;
        ((HomePageActivityNewSinceV570)mActivity).inflateBuyGuide((stub, inflated) -> showBuyGuide(isVipTemplate, stub, inflated));
        return true;
    }

    public final boolean showSubscriptionDialog() {
        // The gate is checked only when there is an activity; without one, the check is skipped.
        if (getActivity() != null && !GuideDisplayGate.getInstance().shouldShowGuide(-2, getActivity().getClass().getSimpleName())) {
            return false;
        }
        String sku = UserStateManager.getInstance().getSubscriptionSku();
        if (TextUtils.isEmpty(sku)) {
            return false;
        }

        PurchaseRecord purchaseRecord = VipManager.getPurchaseRecord();
        // Acts only when the stored purchase record is for the current subscription SKU: a trial
        // bought less than 259200000 ms ago shows the purchased dialog, and any other case falls
        // through to the retention offer.
        if (purchaseRecord != null && sku.equals(purchaseRecord.getSku())) {
            if (SkuUtils.isTrialSku(sku)) {
                long purchaseTime = System.currentTimeMillis() - purchaseRecord.getPurchaseTime();
                long threeDayMills = 259200000L;
                if (purchaseTime < threeDayMills) {
                    showProDialog();
                    return true;
                }
            }
            return showSubSaleDialog(sku);
        }
        return false;
    }

    public final boolean showSubSaleDialog(String sku) {
        // Only monthly and yearly SKUs get the retention dialog; the first time also stores the
        // current time and shows the sale icon for 3600000 ms, and later times only show the
        // dialog.
        if (SkuUtils.isMonthlySku(sku) || SkuUtils.isYearlySku(sku)) {
            // 弹出挽留弹框
            long cancelTime = PreferenceUtils.getLong("key_sub_cancel_sale_time", -1L);
            if (cancelTime < 0) {
                PreferenceUtils.putLong("key_sub_cancel_sale_time", System.currentTimeMillis());
                showSubSaleIcon(3600000L);
            }
            SubCancelSaleDialog saleDialog = SubCancelSaleDialog.newInstance();
            saleDialog.show(getChildFragmentManager(), null);
            return true;
        }
        return false;
    }

    public final void showProDialog() {
        ProPurchasedDialog.newInstance().show(getChildFragmentManager(), null);
    }

    public void showSubscribePage(SubJumpBean bean) {
        BaseDialogFragment dialog = SubscribeDialog.newInstance(bean);
        // Dismissing the page calls trackExposure(false), which re-evaluates the floating button
        // and sends exposure events again.
        dialog.setDismissListener(() -> trackExposure(false));
        dialog.show(getChildFragmentManager(), null);
    }

    public final boolean showWgpDialog() {
        if (getActivity() != null && !GuideDisplayGate.getInstance().shouldShowGuide(2, getActivity().getClass().getSimpleName())) {
            return false;
        }
        // Reads the notification message kept by handleWgpNotification when it queued this type.
        WGPNotification wgpNotification = JsonUtils.fromJson(wgpMessage, WGPNotification.class);
        // The dismiss callback posts "dialog_manager", so the queue continues when this dialog
        // closes.
        PushMessageDialog dialog = new PushMessageDialog(getContext(), 2, HomeEditFragment::onDialogDismissed);
        dialog.setContent(wgpNotification.getTitle(), wgpNotification.getRemark(), wgpNotification.getH5Url());
        dialog.show();
        return true;
    }

    /**
     * Posting this event calls onDialogManagerEvent, which polls the next queued dialog.
     */
    public static void onDialogDismissed(DialogInterface dialog) {
        LiveEventBus.get("dialog_manager").post(true);
    }

    public final void openDebugPanel() {
        if (!DebugConfig.isDebug()) {
            return;
        }
        // Only debug builds can toggle the floating logger, which the long press on the VIP icon
        // triggers.
        SynoRelLogger.toggleFloat();
    }

    // 处理WGP推送消息
    public final void handleWgpNotification() {
        Intent intent = getLaunchIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        Bundle b = intent.getExtras();
        String msg = b.getString("wgpNotification");
        if (!TextUtils.isEmpty(msg)) {
            WGPNotification notification = JsonUtils.fromJson(msg, WGPNotification.class);
            // Pop types 2 and 3 queue the message dialog, and type 1 and all other types queue
            // nothing; the click event is sent for every non-empty message.
            int popType = notification.getPopType();
            if (popType != 1) {
                if (popType == 2 || popType == 3) {
                    wgpMessage = msg;
                    GuideDisplayGate.getInstance().addPendingType(2);
                }
            }
            TrackEventUtils.onWgpEvent("wgp_p_s_m", "click", notification.getNid(), 1L);
        }
    }

    public final boolean showRecoverDialog() {
        if (getContext() == null) {
            return false;
        }
        if (getActivity() != null && !GuideDisplayGate.getInstance().shouldShowGuide(0, getActivity().getClass().getSimpleName())) {
            return false;
        }
        // The stored flag is both the return value and the show condition; it is cleared after
        // showing, so the tip appears once, and its dismissal moves the queue on.
        boolean tip = PreferenceUtils.getBoolean("recover_old_video_has_tip", false);
        if (tip) {
            String strTip = getString(R.string.recover_old_project);
            CommonTipDialog dialog = new CommonTipDialog(getContext());
            dialog.setMessage(strTip);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(HomeEditFragment::onDialogDismissed);
            PreferenceUtils.putBoolean("recover_old_video_has_tip", false);
        }
        return tip;
    }

    public final void handleNotificationClick() {
        Intent intent = getLaunchIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle b = intent.getExtras();
        String title = b.getString("title");
        String msg = b.getString("content");
        // Only tracks the click: type 0 and type 1 send different labels, and other types send
        // nothing.
        int type = b.getInt("type", 0);
        if (type == 0) {
            TrackEventUtils.onEvent("System_Data", "notification_click", "notification_click_message");
        } else if (type == 1) {
            TrackEventUtils.onEvent("System_Data", "notification_click", "notification_click_letter");
        }
    }

    public final boolean showNpsDialog2() {
        if (getContext() == null) {
            return false;
        }
        LogDispatcher.debug(TAG, "showNpsDialog()");
        // The gate decides first; NpsHelper then decides whether the survey actually shows, and
        // its result is returned.
        boolean canShow = GuideDisplayGate.getInstance().shouldShowGuide(
                8, getActivity().getClass().getSimpleName());
        if (!canShow) {
            LogDispatcher.debug(TAG, "showNpsDialog(), canShow: " + canShow);
            return false;
        }
        return NpsHelper.checkAndShowNps(getContext(), true);
    }

    public final boolean showRatingDialog() {
        if (getContext() == null ) {
            return false;
        }
        // The rating manager decides whether to show; the gate call afterwards runs only after a
        // show and its result is not used here.
        boolean show = RatingManager.showRatingFromHome(getContext(), true);
        if (show) {
            TrackEventUtils.onEvent("Rating_UI", "Rating_expose", "Rating_3days");
            GuideDisplayGate.getInstance().shouldShowGuide(7, getActivity() == null ? null : getActivity().getClass().getSimpleName());
        }
        return show;
    }

    public final void handlePushMessage() {
        if (getContext() == null) {
            return;
        }
        Intent intent = getLaunchIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                // Records the time and notification text of every launch with extras; the default
                // branch below resets the time to 0, so only recognized keys keep it.
                PreferenceUtils.putLong("key_push_message_time", System.currentTimeMillis());
                PreferenceUtils.putString("key_push_message_notify", b.getString("messageNotification", ""));
                // resolve message
                String key = b.getString("messageKey", "none");
                LogDispatcher.debug(TAG, String.valueOf(key));
                switch (key) {
                    case "20002":
                        MarketListActivity.start(requireContext(), 2);
                        break;
                    case "20003":
                        MarketListActivity.start(requireContext(), 1);
                        break;
                    case "20004":
                        MarketListActivity.start(requireContext(), 4);
                        break;
                    case "20005":
                        String title = b.getString("messageTitle", getString(R.string.app_name));
                        String content = b.getString("messageContent", "");
                        String url5 = b.getString("messageUrl", "");
                        String activityId = b.getString("messageActivityId", "");
                        PushMessageDialog dialog = new PushMessageDialog(getContext(), 1, activityId);
                        dialog.setContent(title, content, url5);
                        dialog.show();
                        break;
                    case "20006":
                        String url = b.getString("messageUrl", "");
                        // Opens the URL only when it begins with "http", which also covers "https"
                        // addresses.
                        if (url.startsWith("http")) {
                            DeepLinkHelper.openUrl(getContext(), url);
                        }
                        break;
                    case "20007":
                        break;
                    case "20008":
                        MarketListActivity.start(getContext(), 1001);
                        break;
                    case "20009":
                    case "20014": // 模板详情
                        String templateId = b.getString("messageTemplateId", "");
                        String templateCategory = b.getString("messageMarketResCategory", "");
                        // Both keys open the template detail; the last argument is true only for
                        // "20014".
                        TemplatesDetailActivity.start(getContext(), templateCategory, templateId, key.equals("20014"));
                        break;
                    case "20010": // 商城单个素材
                        String marketResType = b.getString("messageMarketResType", "");
                        String marketResId = b.getString("messageMarketResId", "");
                        // Opens the market item only when both the resource type and the id are
                        // present.
                        if (!TextUtils.isEmpty(marketResType) && !TextUtils.isEmpty(marketResId)) {
                            int type = ParamParser.parseType(marketResType);
                            CommonParameterBean commonParameterBean = new CommonParameterBean();
                            commonParameterBean.setType(type);
                            commonParameterBean.setId(marketResId);
                            commonParameterBean.setSource("push_pro");
                            MarketFragmentFactory.createFragment(getChildFragmentManager(), false, commonParameterBean);
                        }
                        break;
                    case "20011": // 音乐
                        String marketMusicCategory = b.getString("messageMarketResCategory", "");
                        MusicActivity.start(requireContext(), 2106, marketMusicCategory, true);
                        break;
                    case "20012": // web
                        String webUrl = b.getString("messageUrl", "");
                        String webActivityId = b.getString("messageActivityId", "");
                        String webTitle = b.getString("messageTitle", null);
                        WebViewActivity.start(requireContext(), webUrl, webTitle, webActivityId, "push");
                        break;
                    case "20013": // 登录
                        LoginActivity.start(requireContext(), 3);
                        break;
                    case "10001":// 订阅
                        SubJumpBean subJumpBean = new SubJumpBean();
                        subJumpBean.setTrackEventType("push_pro");
                        showSubscribePage(subJumpBean);
                        break;
                    case "2013":
                        MarketListActivity.start(requireContext(), 5);
                        break;
                    case "2014":
                        MarketListActivity.start(requireContext(), 6);
                        break;
                    case "2012":
                        MarketListActivity.start(requireContext(), 23);
                        break;
                    case "2015":
                        MarketListActivity.start(requireContext(), 19);
                        break;
                    default:
                        PreferenceUtils.putLong("key_push_message_time", 0L);
                        break;
                }
            }
        }
        // Clears the launch intent so these extras are not handled again by later calls.
        setLaunchIntent(null);
        if (!DeviceInfo.areNotificationsEnabled(getContext())) {
            TrackEventUtils.onEvent("System_Data", "Push_page", "notification_close");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Fast repeated clicks are dropped, yet the click is still reported to the tracking
        // helper; every path below reports it exactly once.
        if (ClickUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.layout_new_project_header:
                startNewProject();
                break;
            // The sticky header's VIP and setting views share the handlers of the header's own
            // views.
            case R.id.home_vip_stick:
            case R.id.home_vip:
                SubJumpBean subJumpBean = new SubJumpBean();
                subJumpBean.setTrackEventType(SubJumpBean.TrackEventType.PROJECT_PAGE);
                showSubscribePage(subJumpBean);
                TrackEventUtils.onEvent("page_flow", "Project_UI", "project_pro");
                TrackEventUtils.onSensorsEvent("page_flow", "project_ui", "project_pro");
                break;
            case R.id.tv_home_shortcut_camera:
                startCameraFlow();
                TrackEventUtils.onEvent("main_page", "shortcut_menu", "camera");
                TrackEventUtils.onSensorsEvent("page_flow", "project_ui", "camera");
                break;
            case R.id.tv_home_shortcut_photo:
                TrackEventUtils.onEvent("main_page", "shortcut_menu", "picture");
                TrackEventUtils.onSensorsEvent("page_flow", "project_ui", "picture");
                // Permission action 1104 opens the photo picker.
                mPresenter.requestPermissions(1104);
                break;
            case R.id.tv_draft_more:
                startDraftFlow();
                break;
            case R.id.tv_featured_more:
                showDraftDialog();
                break;
            case R.id.home_social:
                showSocialPopup();
                TrackEventUtils.onSensorsEvent("page_flow", "project_ui", "social");
                break;
            case R.id.home_setting_stick:
            case R.id.home_setting:
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                startActivity(intent);
                TrackEventUtils.onEvent("page_flow", "Project_UI", "project_setting");
                TrackEventUtils.onSensorsEvent("page_flow", "project_ui", "project_setting");
                break;
            case R.id.home_sub_sale_icon:
                String sku = UserStateManager.getInstance().getSubscriptionSku();
                if (TextUtils.isEmpty(sku)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                PurchaseRecord purchaseRecord = VipManager.getPurchaseRecord();
                // The retention dialog opens only when the stored purchase record matches the
                // current subscription SKU.
                if (purchaseRecord == null || !sku.equals(purchaseRecord.getSku())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                showSubSaleDialog(purchaseRecord.getSku());
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showSocialPopup() {
        // Proceeds only when ClickUtil.isQuickClickForId returns true for the social button's id.
        if (!ClickUtil.isQuickClickForId(R.id.home_social)) {
            return;
        }
        SocialPopup popup = new SocialPopup(getActivity());
        popup.showAsDropDown2(headerView.findViewById(R.id.home_social));
    }

    /**
     * Starts all home content loads; onNetworkRecovered calls it again when the first attempt
     * found no network.
     */
    public final void loadPromotionBanners() {
        // 获取营销banner
        PromotionJob.requestBanner(new PromotionJob.PromotionListener() {
            @Override
            public void onPopConfigLoaded(boolean success, ArrayList<PromotionConfig> configs) {
            }

            @Override
            public void onBannerConfigLoaded(boolean success, ArrayList<PromotionConfig> configBeans) {
                if (featuredView == null) {
                    return;
                }
                if (CollectionUtils.isEmpty(configBeans)) {
                    return;
                }

                List<MarketFeaturedDataItem> data = new ArrayList<>(configBeans.size());
                for (PromotionConfig config : configBeans) {
                    PromotionConfig.BannerConfigBean bannerConfig = config.getBanner_config();
                    // Banners without a config or an image URL are skipped.
                    if (bannerConfig == null || TextUtils.isEmpty(bannerConfig.getImg_url())) {
                        continue;
                    }

                    MarketCommonBean commonBean = new MarketCommonBean();
                    commonBean.setId(String.valueOf(config.getId()));
                    commonBean.setOnlyKey(String.valueOf(config.getId()));
                    commonBean.setPicture(bannerConfig.getImg_url());
                    // Type -1 and the config id as the unique key let addFeaturedItems replace an
                    // earlier copy of the same banner.
                    commonBean.setType(-1);
                    commonBean.setReplaceName(config.getTitle());
                    commonBean.setOrder(String.valueOf(config.getOrder()));

                    MarketFeaturedDataItem item = new MarketFeaturedDataItem(commonBean);
                    item.setPromotionConfig(config);
                    data.add(item);
                }

                addFeaturedItems(data);
            }
        }, 1);

        // 加载推荐
        RecommendationLoader.start(this);

        // 加载各个 Section。
        FeaturedLoadTask.launch(this, 2);
        FeaturedLoadTask.launch(this, 6);
        FeaturedLoadTask.launch(this, 1);
        FeaturedLoadTask.launch(this, 5);
        FeaturedLoadTask.launch(this, 16);
        FeaturedLoadTask.launch(this, 19);
    }

    @Override
    public void onFeaturedListLoaded(boolean success, ArrayList<MarketFeaturedDataItem> dataItems) {

    }

    @Override
    public void onResourceDownloaded(boolean success, MarkCloudDownListBean bean, int type) {
    }

    @Override
    public void showPromotions(List<PromotionConfig> configs) {
    }

    @Override
    public void onRecommendationsLoaded(boolean success, List<MarkCloudRecommendationBean> ml) {
        if (CollectionUtils.isEmpty(ml)) {
            return;
        }
        // Set even when the list is later filtered nothing out, so a recovered network no longer
        // triggers a reload.
        hasFeatured = true;
        List<MarketFeaturedDataItem> entries = new ArrayList<>(ml.size());
        for (MarkCloudRecommendationBean bean : ml) {
            MarketCommonBean m = new MarketCommonBean();
            m.setType(bean.getRes_type());
            m.setId(bean.getRes_id());
            m.setPicture(bean.getPic_url());
            m.setReplaceName(bean.getTitle());
            m.setOnlyKey(bean.getSlug());
            m.setOrder(String.valueOf(bean.getOrder()));
            entries.add(new MarketFeaturedDataItem(m));
        }
        addFeaturedItems(entries);
        // Re-attaches exposure tracking after the carousel content changes.
        trackMaterialExposure();
    }

    @Override
    public void onFeaturedListWithBanners(boolean success, int type, List<MarketBannerBean> bannerBeans, ArrayList<MarketFeaturedDataItem> dataItems) {
        if (CollectionUtils.isEmpty(dataItems)) {
            return;
        }
        hasFeatured = true;

        // 封装成Model
        MarketFeatureHomeViewInfo info = new MarketFeatureHomeViewInfo(type, dataItems);

        // 寻找要插入的位置
        int index = sections.size();
        for (int i = 0; i < sections.size(); i++) {
            if (sectionOrder.get(sections.get(i).getViewType()) >= sectionOrder.get(type)) {
                index = i;
                break;
            }
        }

        // 替换原来的，如果不存在则插入
        if (adapter.getData().contains(info)) {
            adapter.setData(index, info);
        } else {
            adapter.addData(index, info);
        }
    }

    /**
     * Removes old items whose non-null unique key equals a new item's key and whose promotion
     * status matches, then appends the new items and sorts by descending order. A banner and a
     * recommendation with the same key both stay.
     */
    public final void addFeaturedItems(List<MarketFeaturedDataItem> data) {
        List<MarketFeaturedDataItem> list = featuredView.getItems();
        if (list == null) {
            list = new ArrayList<>();
        }
        for (MarketFeaturedDataItem item : data) {
            for (int i = list.size() - 1; i >= 0; i--) {
                MarketFeaturedDataItem old = list.get(i);
                if (old.getCommonBean() != null && item.getCommonBean() != null
                        && old.getCommonBean().getOnlyKey() != null
                        && TextUtils.equals(old.getCommonBean().getOnlyKey(), item.getCommonBean().getOnlyKey())
                        && (old.getPromotionConfig() == null) == (item.getPromotionConfig() == null)) {
                    list.remove(i);
                }
            }
        }
        list.addAll(data);
        Collections.sort(list, HomeEditFragment::compareByOrder);

        // -1 is the position the item click listener reads as the featured carousel.
        featuredView.setData(-1, list);
        // A fresh set clears which items have already been reported as exposed.
        featuredView.setTrackMap(new HashSet<>());
    }

    @Override
    public void showProjectDetail(Project p) {
        LocalProjectManager.getInstance().openProjectEditor(getContext(), p);
    }

    @Override
    public void showTip(String path, boolean fromCamera) {
        if (getActivity() == null) {
            return;
        }
        // Start-from code 12 marks a camera source and 13 any other.
        MainActivity.startWithFrom(getActivity(), path, fromCamera ? 12 : 13);
    }

    @Override
    public void showError(String path) {
        if (getContext() == null) {
            return;
        }
        if (fromShortcut) {
            // Shortcut launches open the editor with start-from 11, and other launches use the
            // plain start.
            MainActivity.startWithFrom(getContext(), path, 11);
        } else {
            MainActivity.start(getContext(), path);
        }
    }

    @Override
    public void showProjects(ArrayList<Project> list) {
        projects.clear();
        projects.addAll(list);
        // Publishes the same list instance to the shared view model, then refreshes the draft
        // label.
        viewModel.getProjectsData().setValue(projects);
        updateDraftTitle(projects);
    }

    @Override
    public void showLoading(boolean show) {
        if (getContext() == null) {
            return;
        }
        if (show) {
            // Built once and reused; hiding cancels it instead of dismissing it.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getContext(), true);
                loadingDialog.setOnShowListener(this::onLoadingShow);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        }
    }

    private void onLoadingShow(DialogInterface dialogInterface) {
        // Re-applies cancelability each time the dialog is shown.
        loadingDialog.setCancelable(true);
    }

    @Override
    public void checkPermissions(String[] permissions, int action) {
        if (getContext() == null) {
            return;
        }
        // When every permission is already held, the action runs at once; otherwise the action
        // code doubles as the request code, and onRequestPermissionsResult passes it back to
        // handlePermissionAction.
        if (PermissionUtils.getDeniedPermissions(getContext(), permissions).length < 1) {
            handlePermissionAction(action);
            return;
        }
        requestPermissions(permissions, action);
    }

    @Override
    public void showPromotion(Activity activity, PromotionConfig config) {
        if (mPresenter != null) {
            mPresenter.openPromotion(activity, config);
        }
    }

    public void setLaunchIntent(Intent intent) {
        this.launchIntent = intent;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Runs the launch pipeline for an intent that arrives later; handlePushMessage clears the
        // stored intent at its end.
        setLaunchIntent(intent);
        parseLaunchLink(intent);
        handleWgpNotification();
        handlePushMessage();
        // A launch from the share screen queues type 8, which showNextDialog sends to the survey
        // check.
        if (TextUtils.equals("share_activity", intent.getStringExtra("from")))
            GuideDisplayGate.getInstance().addPendingType(8);
    }

    public final void showNextDialog() {
        LogDispatcher.debug(TAG, "startShowDialog()");
        // Each show method returns false when it showed nothing, which makes this method try the
        // next queued type. The chain stops on a shown dialog or on a type outside the switch.
        // With [6, 7] queued and no buy guide allowed, the guide returns false and the rating
        // dialog is tried next.
        int type = GuideDisplayGate.getInstance().pollPendingType();
        boolean result = true;
        switch (type) {
            case -2:
                result = showSubscriptionDialog();
                break;
            case 0:
                result = showRecoverDialog();
                break;
            case 1:
                result = FeatureDialogManager.getInstance().show(getActivity());
                break;
            case 2:
                result = showWgpDialog();
                break;
            case 3:
            case 4:
                result = PromotionManager.getInstance().showPop(getActivity(), 1);
                break;
            case 5:
            case 6:
                result = showPendingDialog();
                break;
            case 7:
                result = showRatingDialog();
                break;
            case 8:
                result = showNpsDialog2();
                break;
            default:
        }

        // 当前弹框没有显示时，继续尝试下一个
        if (!result) {
            // A shown dialog continues the queue only through the "dialog_manager" event posted on
            // its dismissal.
            showNextDialog();
        }
    }

    public final void setupDebugPanel() {
        View debugPanel = headerView.findViewById(R.id.layout_gx_country_code_test);
        // The panel shows only in debug builds with the home float preference on; otherwise it is
        // hidden.
        if (DebugConfig.isDebug() && PreferenceUtils.getBoolean("debug_tool_home_float", false)) {
            // Already visible means the watchers are attached, and returning avoids adding a
            // second set.
            if (debugPanel.getVisibility() == View.VISIBLE) {
                return;
            }
            debugPanel.setVisibility(View.VISIBLE);

            EditText countryCodeEt = headerView.findViewById(R.id.edt_test_countryCode_gx);
            countryCodeEt.setText(PreferenceUtils.getString("kye_gx_country_code_test", null));
            countryCodeEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    PreferenceUtils.putString("kye_gx_country_code_test", s.toString());
                }
            });

            EditText countryCodeEt2 = headerView.findViewById(R.id.edt_test_countryCode_omp);
            countryCodeEt2.setText(PreferenceUtils.getString("kye_omp_country_code_test", null));
            countryCodeEt2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    PreferenceUtils.putString("kye_omp_country_code_test", s.toString());
                }
            });

            EditText langCodeEt = headerView.findViewById(R.id.edt_test_lang_omp);
            langCodeEt.setText(PreferenceUtils.getString("kye_omp_lang_code_test", null));
            langCodeEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    PreferenceUtils.putString("kye_omp_lang_code_test", s.toString());
                }
            });

            EditText versionCodeEt = headerView.findViewById(R.id.edt_test_versionCode);
            versionCodeEt.setText("" + PreferenceUtils.getInt("kye_omp_version_code_test", 0));
            versionCodeEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text that is not an integer, including an empty field, stores 0.
                    try {
                        PreferenceUtils.putInt("kye_omp_version_code_test", Integer.parseInt(s.toString()));
                    } catch (Exception e) {
                        PreferenceUtils.putInt("kye_omp_version_code_test", 0);
                    }
                }
            });

            EditText compLevelEt = headerView.findViewById(R.id.edt_test_omp_level);
            compLevelEt.setText(PreferenceUtils.getString("kye_omp_level_test", null));
            compLevelEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    PreferenceUtils.putString("kye_omp_level_test", s.toString());
                }
            });
        } else {
            debugPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 检查新用户：安装时间在远程配置的天数以内时，将标记设置为true
     */
    public final void checkNewUser() {
        if (getContext() == null) {
            return;
        }
        PackageInfo pi = DeviceInfo.getPackageInfo2();
        boolean isNewUser;
        if (pi == null) {
            isNewUser = true;
        } else {
            long instTime = pi.firstInstallTime;
            JSONObject obj;
            String remoteDefJson = RemoteFlags.getPromotionNewUserDef();
            LogDispatcher.debug(TAG, "remoteDefJson --> " + remoteDefJson);
            if (TextUtils.isEmpty(remoteDefJson)) return;
            try {
                obj = new JSONObject(remoteDefJson);
                long duration = obj.getLong("num");
                String mTestTips = "定义新用户天数:" + duration + "天,安装时间:" + TimeFormat.formatDateTime(instTime);
                ToastUtils.showDebug(getContext(), mTestTips);
                isNewUser = System.currentTimeMillis() - instTime < duration * 86400000L;
                ToastUtils.showDebug(getContext(), "是否是新用户:" + isNewUser);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        PreferenceUtils.putBoolean("user_status_promotion", isNewUser);
    }

    /**
     * Lazily adds a 222x56dp button at the bottom center of the activity's container, starting
     * invisible and transparent. Showing slides it to -tipOffset at alpha 1, and hiding slides it
     * to +tipOffset at alpha 0. At 16dp on a density-3 screen that is -48 and +48 pixels.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void updateNewProjectButton(boolean show) {
        if (getActivity() == null) {
            return;
        }
        if (tipOffset == 0) {
            final View parent = (View) requireView().getParent();
            tipOffset = ScreenUtils.dp2px(requireActivity(), 16);
        }
        if (show) {
            if (newProjectButton == null) {
                FrameLayout container = requireActivity().findViewById(R.id.fl_home_fragment_container);
                newProjectButton = LayoutInflater.from(getContext()).inflate(R.layout.layout_new_project, container, false);
                newProjectButton.setOnClickListener(v -> onNewProjectClick(v));
                int width = ScreenUtils.dp2px(requireContext(), 222);
                int height = ScreenUtils.dp2px(requireActivity(), 56);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        width,
                        height,
                        Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

                newProjectButton.setVisibility(View.INVISIBLE);
                newProjectButton.setAlpha(0);
                container.addView(newProjectButton, params);
            }
            // A show request cancels a running hide so the two animations do not fight over the
            // button.
            if (hideAnimating) {
                newProjectButton.animate().cancel();
                hideAnimating = false;
            }
            if (!showAnimating) {
                newProjectButton.setVisibility(View.VISIBLE);
                newProjectButton.animate()
                        .translationY(-tipOffset)
                        .alpha(1)
                        .withStartAction(() -> onShowAnimStart())
                        .withEndAction(() -> onShowAnimEnd())
                        .start();
            }
        } else {
            // A running show implies the button exists, so the cancel here needs no null check.
            if (showAnimating) {
                newProjectButton.animate().cancel();
                showAnimating = false;
            }
            if (newProjectButton != null && !hideAnimating) {
                newProjectButton.animate()
                        .translationY(tipOffset)
                        .alpha(0)
                        .withStartAction(() -> onHideAnimStart())
                        .withEndAction(() -> onHideAnimEnd())
                        .start();
            }
        }
    }

    /**
     * The threshold is the header height minus the material label height, the scroll at which the
     * label reaches the top: 900 and 100 give 800. Past it on a visible page the sticky header
     * shows; below it, or when hidden, it hides.
     */
    public final void updateStickyHeader() {
        if (getActivity() == null) {
            return;
        }
        int offset = headerView.getHeight() - materialLabel.getHeight();

        if (!isHidden() && scrollY > offset) {
            if (stickyHeader != null && stickyHeader.getVisibility() == View.VISIBLE) {
                return;
            }
            // Inflated on first use into the activity container, with the VIP icon matching the
            // current VIP state.
            if (stickyHeader == null) {
                FrameLayout container = requireActivity().findViewById(R.id.fl_home_fragment_container);
                stickyHeader = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_material_stick_header, container, false);
                stickyHeader.setBackgroundColor(Color.BLACK);
                container.addView(stickyHeader);

                stickySetting = stickyHeader.findViewById(R.id.home_setting_stick);
                stickySetting.setVisibility(View.VISIBLE);
                stickySetting.setOnClickListener(this);
                stickyVip = stickyHeader.findViewById(R.id.home_vip_stick);
                stickyVip.setVisibility(View.VISIBLE);
                stickyVip.setOnClickListener(this);
                stickyVip.setImageResource(ResourceStateManager2.getInstance().isVip() ?
                        R.drawable.homepage_pro_crown : R.drawable.homepage_pro);
            }
            stickyHeader.setVisibility(View.VISIBLE);
            stickySetting.animate().cancel();
            stickySetting.animate().alpha(1).start();
            stickyVip.animate().cancel();
            stickyVip.animate().alpha(1).start();
        } else {
            if (stickyHeader == null || stickyHeader.getVisibility() == View.GONE) {
                return;
            }
            stickyHeader.setVisibility(View.GONE);
            // Setting alpha to 0 on hide makes the next show fade the icons in again.
            stickySetting.setAlpha(0);
            stickyVip.setAlpha(0);
        }
    }

    public final void onNetworkRecovered() {
        loadPromotionBanners();
    }

    @Override
    public void showPermissionRationale(String[] permissions, int code, String denialTip) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        trackExposure(hidden);
        updateStickyHeader();
        if (!hidden) {
            trackMaterialExposure();
        }
    }

    /**
     * Does nothing until headerBottom has been measured. True hides the floating button; false
     * re-evaluates it from scrollY and sends the page exposure events.
     */
    public void trackExposure(boolean hidden) {
        if (headerBottom <= 0) {
            return;
        }
        if (hidden) {
            updateNewProjectButton(false);
        } else {
            updateNewProjectButton(scrollY > headerBottom);
            TrackEventUtils.onEvent("Expose_data", "Project_expose", "project-expo");
            TrackEventUtils.onSensorsEvent("expose_data", "project_expose", "project-expo");
            TrackEventUtils.onSensorsEvent("expose_data", "expose_page", "home_page");
        }
    }

    public final void trackMaterialExposure() {
        // An existing tracker is released before attaching again, so only one attachment is active
        // at a time.
        if (exposeTracker == null) {
            exposeTracker = new RecyclerExposeTracker();
        } else {
            exposeTracker.release();
        }
        exposeTracker.attach(recyclerView, "", "", "home_material_expose", -1, this, new RecyclerExposeTracker.ExposeListener() {
            @Override
            public JSONObject getItemJson(int position) {
                // Only carousel rows are asked to report their own exposure; the listener returns
                // null for every position.
                View v = layoutManager.findViewByPosition(position);
                if (!(v instanceof HomeTemplateScrollToMoreView)) {
                    return null;
                }
                ((HomeTemplateScrollToMoreView) v).trackExpose();

                return null;
            }

            @Override
            public String getItemTag(int position) {
                return null;
            }
        });
    }

    /**
     * 网络恢复且推荐内容还未加载时重新加载
     */
    public class NetworkRecoveryCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            super.onCapabilitiesChanged(network, capabilities);
            // Runs on the callback thread when capabilities change, so the reload is moved to the
            // UI thread; it reloads only while the adapter exists, nothing featured has loaded,
            // there is a connection, and the fragment still has an activity.
            if (adapter != null && !hasFeatured && NetworkUtils.isConnected(AppContext.getInstance().getContext())
                    && getActivity() != null) {
                Activity activity = getActivity();
                activity.runOnUiThread(() -> onNetworkRecovered());
            }
        }
    }
}
