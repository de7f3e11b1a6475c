/*
 * Runs the lite home screen: it loads template categories into a tabbed pager, toggles an animated
 * add menu for a new project or the draft list, routes push extras, deep links and shared media,
 * and sequences home popups, purchase handling and a reward-ad gift box. initContentView binds the
 * views and must run before initData, which parses the launch intent, starts the template request
 * and checks user and shortcut state. Popups are queued as numbered types in GuideDisplayGate,
 * mostly from onStart, and drained by checkPendingDialogs. The fields pendingNewProject,
 * buyGuideFromPush, fromShortcuts and projectSource carry a new-project request across permission
 * results, the buy guide and the ad dialogs.
 */
package giftbox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.soldaza.phone.business.api.bean.MarkCloudType;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.user.LoginActivity;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.WebViewActivity;
import com.soldaza.phone.ui.camera.CameraActivity;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicActivity;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.soldaza.phone.ui.homepage.HomeProView;
import com.soldaza.phone.ui.homepage.MyProjectListActivity;
import com.soldaza.phone.ui.homepage.onlineproject.OnlineProjectHelper;
import com.soldaza.phone.ui.market.details.CommonParameterBean;
import com.soldaza.phone.ui.market.list.MarketListActivity;
import com.soldaza.phone.ui.operation.BuyGuideDialog;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.ui.settings.SettingsActivity;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.soldaza.phone.ui.templates.details.TemplatesDetailActivity;
import com.soldaza.phone.ui.view.CustomTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.utils.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ad.dialog.RewardAdTipDialog;
import app.ad.dialog.RewardInterstitialAdTipDialog;
import ads.DefaultAdListener;
import app.market2.PromotionPresenter;
import ui.dialog.BaseDialog;
import app.billing4.BillingManager;
import app.billing4.VipManager;
import app.market.MarketTemplateCache;
import config.DebugConfig;
import common.LauncherUtils;
import app.core.PermissionUtils;
import utils.PreferenceUtils;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;
import common.ShortcutUtils;
import app.core.StorageManagerLauncher;
import app.ui.base2.AppContext;
import app.market3.MarketFragmentFactory;
import dialog.CommonDialog;
import app.check.EditionChecker;
import app.link.DeepLinkHelper;
import app.dialog.LoadingDialog;
import app.log.LogDispatcher;
import market.MarketListJob;
import app.market6.MarketListFragment;
import app.media4.MediaImporter;
import message.MessageDialog;
import app.network.NetworkUtils;
import app.param.ParamParser;
import popup.PopupManager;
import app.project3.ImportPresenter;
import app.project3.ProjectListViewModel;
import app.promotion.PromotionManager;
import app.rating.RatingManager;
import app.profeature.RemoteFlags;
import market.sticker.StickerTabAdapter;
import app.subscribe.SubscribeDialog;
import app.util6.ToastUtils;
import app.user.ResourceStateManager2;
import app.user.UserStateManager;
import app.util2.ClickUtil;
import app.util2.DeviceInfo;
import util.DevicePerformance;
import app.util2.DiskUtils;
import app.util2.GuideDisplayGate;
import app.util2.LocalProjectManager;
import app.util2.MediaUriUtil;
import app.util2.TimeFormat;

/**
 * Fragment backed by an ImportPresenter held in mPresenter; the presenter's permission, project
 * and purchase calls come back through the overridden show and check methods here. It also
 * receives acknowledge and consume results from the billing client and is the click listener for
 * the header, the error view and the add menu.
 */
public class HomeEditFragmentLite extends PromotionPresenter<ImportPresenter>
        implements AcknowledgePurchaseResponseListener, ConsumeResponseListener, View.OnClickListener {
    /**
     * Log tag for most debug output; a few lines log under other tags.
     */
    private static final String TAG = "HomeEditFragmentLite";

    /**
     * Null until the buy guide stub is inflated through the host activity; its visibility is what
     * onKeyDown and showGiftBoxDialog test to decide whether the guide is on screen.
     */
    public View buyGuideView;
    public HomeProView proIcon;
    public View errorView;
    public View loadingView;
    /**
     * Set when a new project must wait, either for the remote start-pop flag or for a missing
     * storage permission in the lite edition. It is cleared and acted on either in
     * onRequestPermissionsResult for request code 1 or at the end of the buy guide exit animation.
     */
    public boolean pendingNewProject;
    /**
     * Created once in getCategoryListener and reused, so repeated reloads hand the same callback
     * to MarketListJob.
     */
    public MarketListJob.NoOpMarketListCallback categoryListener;
    public TabLayout.OnTabSelectedListener tabSelectedListener;
    public ViewPager viewPager;
    public CustomTabLayout templateTabLayout;
    public StickerTabAdapter pagerAdapter;
    /**
     * Holds just the categories that came back with at least one template, in the order the pager
     * fragments and tabs were built, so a tab index is also an index into this list.
     */
    public ArrayList<MarkCloudCategoryListBean> categoryList;
    public DefaultAdListener giftBoxAdListener;
    public View giftBoxView;
    public LottieAnimationView giftBoxAnimation;
    /**
     * Copy of the confirmed flag from the gift box confirm dialog; onAdShow of the gift box ad
     * listener uses it to choose the tracked ad source.
     */
    public boolean rewardWatched;
    /**
     * True while an add-menu show or hide animation runs; onAddButtonClick and animateAddButton
     * return early while it is set so two animations do not overlap.
     */
    public boolean addingAnimating;
    public DefaultAdListener newInterstitialAd;
    public RewardInterstitialAdTipDialog interstitialAd;
    public ViewGroup rootGroup;
    public ImageView addBgBottom1;
    public ImageView addBgBottom2;
    public ImageView addButton;
    public ImageView addProjectIcon;
    public TextView addProjectText;
    public ImageView openDraftIcon;
    public TextView openDraftText;
    public ProjectListViewModel homeViewModel;
    /**
     * Banner id from the last showSkuDetails call, reported by the purchase listener when that
     * purchase fails or completes.
     */
    public int bannerId;
    public LoadingDialog loadingDialog;
    public BillingManager.PurchaseListener purchaseListener;
    /**
     * Share or view intent held across the storage permission request with code 10;
     * handlePermissionResult and handlePermissionGranted dispatch it by action.
     */
    public Intent pendingIntent;
    /**
     * Read from the key_from_shortcuts extra in parseLink; decides whether a new project opens
     * AddResourceActivity for a result or goes through the gift box ad, and picks the import label
     * in onActivityResult.
     */
    public boolean fromShortcuts;
    /**
     * Intent whose extras handlePushMessage and trackNotificationClick read; set through
     * setPendingIntent and cleared at the end of handlePushMessage.
     */
    public Intent intent;
    public NetworkStateCallback networkCallback;
    /**
     * Becomes true after the first successful category load; NetworkStateCallback checks it so
     * network changes stop triggering reloads.
     */
    public boolean reloadOnNetwork = false;
    /**
     * Set by a request-code-1 grant; lets handleBuyGuide continue the new project flow even when
     * the display gate declines to show the guide.
     */
    public boolean buyGuideFromPush = false;
    /**
     * Source label passed to AddResourceActivity.startNewProject and the ad dialogs;
     * handlePermissionGranted overwrites it with the request tag.
     */
    public String projectSource = "new_project";
    /**
     * True until the first settings click, so trackHomeFirstClick can tell the first click of this
     * fragment instance from later ones.
     */
    public boolean settingsExposeFlag = true;
    /**
     * Whether the gift box confirm dialog has been offered; saved in onSaveInstanceState and
     * restored in onCreate so a recreated fragment shows the small gift box instead of the dialog
     * again.
     */
    public boolean giftBoxShown = false;

    /**
     * Reports the launch time recorded by AppContext; initData posts it to proIcon so it runs on
     * the UI thread after the views are set up.
     */
    public static void reportLaunchTime() {
        long launchTime = AppContext.getInstance().getLaunchTime();
        // Values below 0 or above 20000 are dropped without tracking, so a stored 25000 reports
        // nothing while 1800 is sent as the string "1800".
        if (launchTime < 0 || launchTime > 20000) {
            return;
        }
        LogDispatcher.error("1718test", "HomeEditFragment post time : " + launchTime);
        TrackEventUtils.trackRealtime("app_launch_suc", "app_launch_time", "" + launchTime);
    }

    /**
     * Called by the base class to create the presenter it then exposes as mPresenter.
     */
    @Override
    public ImportPresenter initPresenter() {
        return new ImportPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_edit_lite;
    }

    /**
     * Wires the presenter's project dependencies, marks the shared list as loading, then binds the
     * header, template, add-menu and debug views that later methods use without null checks.
     */
    @Override
    public void initContentView(View contentView) {

        // The presenter needs its project manager and online helper before initData calls
        // loadProjectList.
        mPresenter.setProjectManager(LocalProjectManager.getInstance());
        mPresenter.setOnlineProjectHelper(new OnlineProjectHelper());

        // Scoped to the activity, so other fragments of the same activity see this loading flag.
        homeViewModel = new ViewModelProvider(requireActivity()).get(ProjectListViewModel.class);
        homeViewModel.getLoadingData().setValue(true);
        ViewGroup group = (ViewGroup) contentView;
        rootGroup = group;
        bindProViews(group);
        bindTemplateViews(group);
        bindAddViews(rootGroup);
        bindDebugTools(group);
    }

    /**
     * Runs after initContentView. Event observers are registered first, then the activity's launch
     * intent is parsed as a link while push extras are read from the intent field. The project
     * list, VIP state and shortcut check follow, then the template request, install-date tracking
     * and the posted launch-time report.
     */
    @Override
    public void initData() {
        MediaImporter.getDefault().recoverOldVideos();
        observeEvents();
        parseLink(getActivity().getIntent());
        handlePushMessage();
        mPresenter.loadProjectList();
        checkNewUserStatus();
        VipManager.getInstance().refreshProState();
        checkLauncherShortcutsPrompt();

        reloadData();
        reportDownloadDate();
        // View.post defers the report onto the UI thread queue until after this method returns.
        proIcon.post(HomeEditFragmentLite::reportLaunchTime);
    }

    public final void reportDownloadDate() {
        trackAppDownloadDate();
    }

    /**
     * Binds the pro badge and settings button to onClick and sets the badge image and swipe
     * margins for the current pro state.
     */
    public final void bindProViews(ViewGroup rootView) {
        proIcon = rootView.findViewById(R.id.iv_home_lite_template_title_pro);
        proIcon.setOnClickListener(this);

        rootView.findViewById(R.id.home_setting).setOnClickListener(this);
        refreshProIcon();
    }

    /**
     * Sets up the loading and error views, the tab layout with exposure tracking, and the view
     * pager whose adapter is filled by the category callback.
     */
    public final void bindTemplateViews(ViewGroup rootView) {
        loadingView = rootView.findViewById(R.id.v_home_lite_loading);

        errorView = rootView.findViewById(R.id.v_home_lite_err);
        errorView.setOnClickListener(this);

        templateTabLayout = rootView.findViewById(R.id.tab_home_lite_template);
        // With exposure tracking on, the tab layout asks the listener below for a key per tab and
        // reports the tab as shown.
        templateTabLayout.setOpenExposeTrack(true);
        templateTabLayout.setOnScrollStateListener(new CustomTabLayout.OnScrollStateListener() {
            // Both callbacks bound-check the index because categoryList is null until the first
            // successful load and may not match the tab layout's index range.
            @Override
            public void onStateChanged(int index) {
                if (categoryList != null && index >= 0 && index < categoryList.size()) {
                    MarkCloudCategoryListBean bean = categoryList.get(index);
                    LiteTrackManager.getInstance().trackTemplateTabExpose(bean.getName());
                }
            }

            @Override
            public String getTrackKey(int index) {
                if (categoryList != null && index >= 0 && index < categoryList.size()) {
                    return categoryList.get(index).getOnlyKey();
                }
                return null;
            }
        });

        viewPager = rootView.findViewById(R.id.vp_home_lite_template);
        pagerAdapter = new StickerTabAdapter(getChildFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);
        // Disables the pager's own state saving, so after recreation it does not restore a page;
        // the pages come from the next category load instead.
        viewPager.setSaveEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogDispatcher.debug(TAG, "onPageSelected(), position: " + position);
                // Every page added by the category callback is a MarketListFragment, so the cast
                // holds for the adapter filled there.
                MarketListFragment currentFragment = (MarketListFragment) pagerAdapter.getItem(position);
                // Selecting a page that already has items clears an error view left visible by an
                // earlier load.
                if (currentFragment.getAdapterItemCount() > 0) {
                    if (errorView.getVisibility() == View.VISIBLE) {
                        LogDispatcher.debug(TAG, "onPageSelected(), set error view gone");
                        errorView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tabs are generated from the adapter; their custom views and tags are applied in the
        // category callback after setFragments.
        templateTabLayout.setupWithViewPager(viewPager);
        templateTabLayout.addOnTabSelectedListener(getTabSelectedListener());
    }

    /**
     * Binds the add button and both menu entries; the icon and text of each entry route to
     * onClick, and animateAddButton shows or hides them.
     */
    public final void bindAddViews(ViewGroup rootView) {

        addBgBottom1 = rootView.findViewById(R.id.iv_home_lite_add_bg_bottom1);
        addBgBottom2 = rootView.findViewById(R.id.iv_home_lite_add_bg_bottom2);

        addButton = rootView.findViewById(R.id.iv_home_lite_add_btn);

        addProjectIcon = rootView.findViewById(R.id.iv_home_lite_add_project);
        openDraftIcon = rootView.findViewById(R.id.iv_home_lite_open_draft);

        addProjectText = rootView.findViewById(R.id.tv_home_lite_add_project);
        openDraftText = rootView.findViewById(R.id.tv_home_lite_open_draft);


        addButton.setOnClickListener(this);

        addProjectIcon.setOnClickListener(this);
        openDraftIcon.setOnClickListener(this);

        addProjectText.setOnClickListener(this);
        openDraftText.setOnClickListener(this);
    }

    /**
     * Runs the shortcut check once per install, guarded by the key_launcher_shortcuts preference
     * that checkLauncherShortcuts sets on success.
     */
    public final void checkLauncherShortcutsPrompt() {
        if (LauncherUtils.isShortcutSupported() && !PreferenceUtils.getBoolean("key_launcher_shortcuts", false)) {
            // Only needs one time request to install shortcuts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Request code 9 reaches handlePermissionResult through checkPermissions or
                // onRequestPermissionsResult, which starts the same background check.
                mPresenter.requestPermissions(9);
            } else {
                // Below that version the check runs directly on the shared executor.
                AppContext.getInstance().getExecutor().execute(this::checkLauncherShortcuts);
            }
        }
    }

    /**
     * Runs on the app executor. The flag is written only when no shortcut named after the app
     * exists and installShortcut returns true; if a shortcut already exists or installation fails,
     * the flag stays false and the check repeats on the next launch.
     */
    private void checkLauncherShortcuts() {
        // The fragment may have detached before the executor task ran.
        if (getContext() == null) {
            return;
        }
        if (!ShortcutUtils.hasShortcut(AppContext.getInstance().getContext(),
                ResourceUtils.getString(R.string.app_name))
                && ShortcutUtils.installShortcut(AppContext.getInstance().getContext(), getContext().getPackageName())) {
            PreferenceUtils.putBoolean("key_launcher_shortcuts", true);
        }
    }

    /**
     * Called from initContentView and again from every onStart, so toggling the debug preference
     * shows or hides the panel on return. Non-debuggable builds skip it.
     */
    public final void bindDebugTools(ViewGroup rootView) {
        if (!DebugConfig.isDebuggable()) {
            return;
        }
        View debugToolLayout = rootView.findViewById(R.id.layout_gx_country_code_test);
        boolean innerCode = PreferenceUtils.getBoolean("debug_tool_home_float", false);
        if (innerCode) {
            // An already visible panel returns here, which keeps repeated onStart calls from
            // adding a second set of text watchers.
            if (debugToolLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            debugToolLayout.setVisibility(View.VISIBLE);
        } else {
            debugToolLayout.setVisibility(View.GONE);
            return;
        }

        // Each field is filled from its stored preference and writes every edit back to the same
        // key, so values persist across launches.
        EditText gxEditText = rootView.findViewById(R.id.edt_test_countryCode_gx);
        gxEditText.setText(PreferenceUtils.getString("kye_gx_country_code_test", null));
        gxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                PreferenceUtils.putString("kye_gx_country_code_test", editable.toString());
            }
        });

        EditText ompCountryCodeEditText = rootView.findViewById(R.id.edt_test_countryCode_omp);
        ompCountryCodeEditText.setText(PreferenceUtils.getString("kye_omp_country_code_test", null));
        ompCountryCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                PreferenceUtils.putString("kye_omp_country_code_test", editable.toString());
            }
        });

        EditText ompLangCodeEditText = rootView.findViewById(R.id.edt_test_lang_omp);
        ompLangCodeEditText.setText(PreferenceUtils.getString("kye_omp_lang_code_test", null));
        ompLangCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                PreferenceUtils.putString("kye_omp_lang_code_test", editable.toString());
            }
        });

        EditText ompVersionCodeEditText = rootView.findViewById(R.id.edt_test_versionCode);
        ompVersionCodeEditText.setText("" + PreferenceUtils.getInt("kye_omp_version_code_test", 0));
        ompVersionCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text that does not parse as an int, including an empty field or "12a", stores 0.
                try {
                    PreferenceUtils.putInt("kye_omp_version_code_test", Integer.parseInt(editable.toString()));
                } catch (Exception e) {
                    PreferenceUtils.putInt("kye_omp_version_code_test", 0);
                }
            }
        });

        EditText ompLevelEditText = rootView.findViewById(R.id.edt_test_omp_level);
        ompLevelEditText.setText(PreferenceUtils.getString("kye_omp_level_test", null));
        ompLevelEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                PreferenceUtils.putString("kye_omp_level_test", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Reads the type extra of the stored intent: 0, or a missing type, is tracked as a message
     * click, 1 as a letter click, and other values are ignored.
     */
    public final void trackNotificationClick() {
        // Track notification click message or letter.
        Intent intent = getIntentOrNull();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            bundle.getString("title");
            bundle.getString("content");
            int type = bundle.getInt("type", 0);
            if (type == 0) { // Message
                TrackEventUtils.trackEvent("System_Data", "notification_click", "notification_click_message");
            } else if (type == 1) { // Letter
                TrackEventUtils.trackEvent("System_Data", "notification_click", "notification_click_letter");
            }
        }
    }

    /**
     * Dispatches on the messageKey extra of the stored intent. Known keys open market lists,
     * templates, music, web pages, login, a message dialog or the subscribe dialog; an unknown
     * key, including the default "none", resets the stored push time to 0. Without extras nothing
     * is recorded.
     */
    public final void handlePushMessage() {
        if (getContext() == null) {
            return;
        }
        Intent intent = getIntentOrNull();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Receipt time and notification text are stored before dispatch; the default
                // branch below undoes the time for unrecognized keys.
                PreferenceUtils.putLong("key_push_message_time", System.currentTimeMillis());
                PreferenceUtils.putString("key_push_message_notify", bundle.getString("messageNotification", ""));
                String messageKey = bundle.getString("messageKey", "none");
                LogDispatcher.debug(TAG, String.valueOf(messageKey));
                switch (messageKey) {
                    case "2012":
                        MarketListActivity.start(requireContext(), 23);
                        break;
                    case "2013":
                        MarketListActivity.start(requireContext(), 5);
                        break;
                    case "2014":
                        MarketListActivity.start(requireContext(), 6);
                        break;
                    case "2015":
                        MarketListActivity.start(requireContext(), 19);
                        break;
                    case "10001": {
                        SubJumpBean subJumpBean = new SubJumpBean();
                        subJumpBean.setTrackEventType("push_pro");
                        showSubscribeDialog(subJumpBean);
                        break;
                    }
                    case "20002":
                        MarketListActivity.start(requireContext(), 2);
                        break;
                    case "20003":
                        MarketListActivity.start(requireContext(), 1);
                        break;
                    case "20004":
                        MarketListActivity.start(requireContext(), 4);
                        break;
                    case "20005": {
                        String title = bundle.getString("messageTitle", getString(R.string.app_name));
                        String content = bundle.getString("messageContent", "");
                        String url = bundle.getString("messageUrl", "");
                        String activityId = bundle.getString("messageActivityId", "");
                        MessageDialog messageDialog = new MessageDialog(getContext(), 1, activityId);
                        messageDialog.setContent(title, content, url);
                        messageDialog.show();
                        break;
                    }
                    case "20006": {
                        String url = bundle.getString("messageUrl", "");
                        // Accepts both http and https links; other schemes are dropped without
                        // action.
                        if (url.startsWith("http")) {
                            DeepLinkHelper.openUrl(getContext(), url);
                        }
                        break;
                    }
                    case "20007":
                        break;
                    case "20008":
                        MarketListActivity.start(getContext(), 1001);
                        break;
                    case "20009":
                    case "20014": {
                        String templateId = bundle.getString("messageTemplateId", "");
                        String category = bundle.getString("messageMarketResCategory", "");
                        // The final argument is true just for key 20014, which shares the rest of
                        // its handling with 20009.
                        TemplatesDetailActivity.start(getContext(), category, templateId, messageKey.equals("20014"));
                        break;
                    }
                    case "20010": {
                        String resType = bundle.getString("messageMarketResType", "");
                        String resId = bundle.getString("messageMarketResId", "");
                        // The market fragment is created only when both the resource type and id
                        // are present; otherwise the key is consumed without effect.
                        if (!TextUtils.isEmpty(resType) && !TextUtils.isEmpty(resId)) {
                            int intType = ParamParser.parseResourceType(resType);
                            CommonParameterBean parameterBean = new CommonParameterBean();
                            parameterBean.setType(intType);
                            parameterBean.setId(resId);
                            parameterBean.setSource("push_pro");
                            MarketFragmentFactory.createFragment(getChildFragmentManager(), false, parameterBean);
                        }
                        break;
                    }
                    case "20011": {
                        String category = bundle.getString("messageMarketResCategory", "");
                        MusicActivity.start(requireContext(), 2106, category, true);
                        break;
                    }
                    case "20012": {
                        String messageUrl = bundle.getString("messageUrl", "");
                        String activityId = bundle.getString("messageActivityId", "");
                        String title = bundle.getString("messageTitle", null);
                        WebViewActivity.start(requireContext(), messageUrl, title, activityId, "push");
                        break;
                    }
                    case "20013":
                        LoginActivity.start(requireContext(), 3);
                        break;
                    default:
                        PreferenceUtils.putLong("key_push_message_time", 0L);
                        break;
                }
            }
        }
        // Clears the stored intent so a later call, such as the one in handleIntent, does not
        // replay the same push.
        setPendingIntent(null);

        // Runs whether or not an intent was present, so the disabled-notification event is tracked
        // on each call that has a context while notifications are off.
        if (!DeviceInfo.areNotificationsEnabled(getContext())) {
            TrackEventUtils.trackEvent("System_Data", "Push_page", "notification_close");
        }
    }

    /**
     * Acts on the intent action; intents without an action are ignored. fromShortcuts is refreshed
     * from the extra on each accepted intent before the switch.
     */
    public final void parseLink(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        LogDispatcher.error("1718test", "parseLink, data == " + intent.getDataString());
        fromShortcuts = intent.getBooleanExtra("key_from_shortcuts", false);
        switch (intent.getAction()) {
            case "filmora.page.link.INTERLINK":
                Uri uri = intent.getData();
                if (uri == null) {
                    return;
                }
                // The banner target is opened only when hosted by HomePageActivityNewSinceV570,
                // which is also passed as the callback.
                if (getActivity() instanceof HomePageActivityNewSinceV570) {
                    DeepLinkHelper.openBannerTarget(getActivity(), uri, intent.getIntExtra("id", 0),
                            intent.getIntExtra("key_from_type", -1), ((HomePageActivityNewSinceV570) getActivity()));
                }
                break;

            case Intent.ACTION_SEND:
            case Intent.ACTION_VIEW:
            case Intent.ACTION_SEND_MULTIPLE:
                // The intent is kept until storage permission code 10 is resolved, then handled by
                // action in the permission handlers.
                pendingIntent = intent;
                releasePlayers();
                // After user grants WRITE_EXTERNAL_STORAGE, allows we handle the pending intent action.
                mPresenter.requestPermissions(10);
                break;

            case "action_from_new":
                // When the remote start-pop flag is on, the project only becomes pending: onStart
                // then queues pop type 5, checkPendingDialogs shows the buy guide, and its exit
                // animation opens the pending project.
                if (RemoteFlags.syncStartPopFlag()) {
                    pendingNewProject = true;
                    break;
                }
                if (EditionChecker.isLiteEdition()) {
                    // Without storage permission the project stays pending and request code 1 is
                    // asked for. onRequestPermissionsResult then opens it once granted.
                    if (!PermissionUtils.hasPermission(getContext().getApplicationContext(),
                            "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        pendingNewProject = true;
                        requestNotificationPermission();
                        return;
                    }
                    // In the lite edition with the permission already granted, nothing is opened
                    // here.
                    break;
                }
                // Other editions request code 1 with the new_project tag directly.
                openNewProject("new_project");
                break;

            default:
                break;
        }
    }

    /**
     * Runs the result handler right away when every requested permission is already granted,
     * skipping the system dialog; otherwise the system request leads to
     * onRequestPermissionsResult.
     */
    @Override
    public void checkPermissions(String[] permissions, int requestCode) {
        if (getContext() == null) {
            return;
        }
        String[] denied = PermissionUtils.getDeniedPermissions(getContext(), permissions);
        if (denied.length < 1) {
            // Permission is already granted.
            handlePermissionResult(requestCode);
            return;
        }
        requestPermissions(permissions, requestCode);
    }

    /**
     * Left empty: the project list is not rendered by this fragment.
     */
    @Override
    public void showProjects(ArrayList<Project> projects) {
    }

    /**
     * Opens the editor for the project the presenter resolved.
     */
    @Override
    public void showProjectDetail(Project project) {
        LocalProjectManager.getInstance().openProjectEditor(getContext(), project);
    }

    @Override
    public void showTip(String tip, boolean isError) {
        if (getActivity() == null) {
            return;
        }
        // Error tips and other tips use the two message styles 12 and 13 of
        // MainActivity.showMessage.
        MainActivity.showMessage(getActivity(), tip, isError ? 12 : 13);
    }

    @Override
    public void showError(String err) {
    }

    // Show permission rationale dialog or request permission directly.
    @Override
    public void showPermissionRationale(String[] permissions, int requestCode, String tag) {
        // Same check as checkPermissions, but a granted request goes to handlePermissionGranted so
        // the tag can update projectSource.
        if (getContext() == null) {
            return;
        }
        String[] denied = PermissionUtils.getDeniedPermissions(getContext(), permissions);
        if (denied.length < 1) {
            // Permission is already granted.
            handlePermissionGranted(requestCode, tag);
            return;
        }
        requestPermissions(permissions, requestCode);
    }

    /**
     * Tracks the free storage and import channel, then asks the user whether to free space or
     * continue. Continue hands the same resources to createProjectFromMedia; manage opens the
     * storage manager. Tracking happens even when the fragment has no context and no dialog is
     * shown.
     */
    @Override
    public void showMediaResources(ArrayList<MediaResourceInfo> resources, boolean byIntent) {
        TrackEventUtils.trackEvent("import_storage_toast", "import_storage",
                DeviceInfo.formatSizeGb(DiskUtils.getAvailableSize()));
        TrackEventUtils.trackEvent("import_storage_toast", "import_channel", "system");

        TrackEventUtils.trackEvent("im_ex_storage_popup", "im_ex_type", "import");
        if (getContext() == null) {
            return;
        }
        new CommonDialog.Builder(getContext())
                .setMessage(R.string.no_available_storage_tips)
                .setPositiveButton(R.string.free_space_dialog_manager, (dialog, which) -> {
                    TrackEventUtils.trackEvent("im_ex_storage_popup_manage", "im_ex_type", "import");
                    StorageManagerLauncher.launch(getContext());
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .setNegativeButton(R.string.free_space_dialog_continue, (dialog, which) -> {
                    TrackEventUtils.trackEvent("im_ex_storage_popup_continue", "im_ex_type", "import");
                    if (mPresenter != null) {
                        mPresenter.createProjectFromMedia(resources, byIntent);
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).setCancelable(true).create()
                .show();
    }

    @Override
    public void showSkuDetails(SkuDetails details, int id) {
        // Stored before the activity check so the purchase listener can report this banner even if
        // the flow does not start.
        bannerId = id;
        if (getActivity() == null) {
            return;
        }

        // Billing type 1 matches the accountType that the purchase listener in onStart reacts to.
        BillingManager.getInstance().launchBillingFlowWithType(details, getActivity(), 1);
    }

    /**
     * Acknowledges each purchased item that is not yet acknowledged; pending purchases and null
     * lists are skipped. Results arrive in onAcknowledgePurchaseResponse.
     */
    @Override
    public void showPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        BillingManager.getInstance().acknowledgePurchase(purchase, this);
                    }
                }
            }
        }
    }

    /**
     * Restored purchases in the purchased state that are not yet acknowledged are consumed rather
     * than acknowledged, with results in onConsumeResponse.
     */
    @Override
    public void showRestoredPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        BillingManager.getInstance().consumePurchase(purchase, this);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the restored flag is in place before any lifecycle
        // callback that calls updateGiftBoxVisibility.
        if (savedInstanceState != null) {
            giftBoxShown = savedInstanceState.getBoolean("key_save_state_show_gift_box", false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and removed on detach, or earlier once templates load successfully.
        registerNetworkCallback(context);
    }

    /**
     * Drops the cached interstitial listener and releases and clears the tip dialog before the
     * base class tears down.
     */
    @Override
    public void onDestroy() {
        newInterstitialAd = null;
        if (interstitialAd != null) {
            interstitialAd.release();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Uses mActivity as the context; a callback already removed after a successful load makes
        // this a no-op.
        unregisterNetworkCallback(mActivity);
        if (giftBoxAdListener != null) {
            giftBoxAdListener = null;
        }
        super.onDetach();
    }

    @Override
    public void loadPromotion() {
    }

    @Override
    public void hidePromotion() {
    }

    /**
     * A result with no entries, as when the request is interrupted, or with any denied permission,
     * shows the permission tip and stops.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getContext() == null) {
            return;
        }
        if (grantResults.length < 1) {
            ToastUtils.show(getContext(), R.string.require_permission_tips);
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(getContext(), R.string.require_permission_tips);
                return;
            }
        }
        // In the lite edition a new project that waited on this grant (request code 1) is opened
        // here, and its flag cleared. Every other grant goes to handlePermissionResult by request
        // code.
        if (requestCode == 1 && pendingNewProject && EditionChecker.isLiteEdition()) {
            pendingNewProject = false;
            openNewProject("new_project");
        } else {
            handlePermissionResult(requestCode);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Fast repeat taps are still reported to the analytics click tracker but perform no
        // action.
        if (ClickUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // Several ids share one action; the lite layout binds the text and icon ids of each entry,
        // and the other ids lead to the same call.
        switch (view.getId()) {
            case R.id.tv_home_lite_open_draft:
            case R.id.ll_home_open_draft:
            case R.id.iv_home_lite_open_draft:
                openDraft();
                break;
            case R.id.tv_home_lite_add_project:
            case R.id.layout_new_project_header:
            case R.id.iv_home_lite_add_project:
                openNewProject("new_project");
                break;
            case R.id.iv_home_lite_template_title_pro:
            case R.id.home_vip:
                SubJumpBean bean = new SubJumpBean();
                bean.setTrackEventType(SubJumpBean.TrackEventType.PROJECT_PAGE);
                showSubscribeDialog(bean);
                TrackEventUtils.trackEvent("page_flow", "Project_UI", "project_pro");
                TrackEventUtils.trackRealtime("page_flow", "project_ui", "project_pro");
                break;

            case R.id.v_home_lite_err:
                reloadData();
                break;
            case R.id.iv_home_lite_add_btn:
                onAddButtonClick();
                break;
            case R.id.home_setting:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                TrackEventUtils.trackEvent("page_flow", "Project_UI", "project_setting");
                TrackEventUtils.trackRealtime("page_flow", "project_ui", "project_setting");
                // Passes true on the first settings click of this fragment instance and false
                // afterwards.
                LiteTrackManager.getInstance().trackHomeFirstClick(settingsExposeFlag, "setting");
                settingsExposeFlag = false;
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Plays the add menu open or close animation. Opening moves the button to the horizontal
     * screen centre and 64dp down, shrinks it to 0.8 and turns it 45 degrees while the backgrounds
     * and entries fade in; closing animates everything back and hides the views when done.
     */
    public final void animateAddButton(boolean isShow) {
        if (addingAnimating) {
            return;
        }
        // Tag 3 marks an animation in progress; the hide branch resets it to 0 when finished.
        addButton.setTag(R.id.tag_first, 3);//设置显示状态防止多次点击动画叠加
        addingAnimating = true;
        LogDispatcher.warn(TAG, "x == : " + addButton.getTranslationX() + ", Y = " + addButton.getTranslationY());
        if (isShow) {
            addButton.animate().cancel();

            // Offset that centres the button horizontally. With left 900px, screen width 1080px
            // and button width 120px, ox is 900 - 540 + 60 = 420, and translating by -420 moves
            // the button's centre from 960px to 540px.
            int ox = addButton.getLeft() - ScreenUtils.getScreenWidth(AppContext.getInstance().getContext()) / 2 + addButton.getWidth() / 2;
            int oy = dpToPx(64);
            //添加侧动画
            ObjectAnimator btnTranslateX = ObjectAnimator.ofFloat(addButton, "translationX", 0, -ox);
            btnTranslateX.setInterpolator(new DecelerateInterpolator());
            btnTranslateX.setDuration(300);
            ObjectAnimator btnTranslateY = ObjectAnimator.ofFloat(addButton, "translationY", 0, oy);
            btnTranslateY.setInterpolator(new DecelerateInterpolator());
            btnTranslateY.setDuration(300);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(addButton, "scaleX", 1f, 0.8f);
            scaleX.setStartDelay(100);
            scaleX.setDuration(270);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(addButton, "scaleY", 1f, 0.8f);
            scaleY.setStartDelay(100);
            scaleY.setDuration(270);
            // Button scale and rotation start 100ms after the movement and end with it at 370ms.
            ObjectAnimator rotation = ObjectAnimator.ofFloat(addButton, "rotation", 0f, 45f);
            rotation.setStartDelay(100);
            rotation.setDuration(270);

            // Background panels rise 50dp into place while fading in over 300ms.
            int bgOffset = dpToPx(50);
            ObjectAnimator bottomView1Alpha = ObjectAnimator.ofFloat(addBgBottom1, "alpha", 0f, 1f);
            bottomView1Alpha.setInterpolator(new AccelerateDecelerateInterpolator());
            bottomView1Alpha.setDuration(300);
            ObjectAnimator bottomView2Alpha = ObjectAnimator.ofFloat(addBgBottom2, "alpha", 0f, 1f);
            bottomView2Alpha.setInterpolator(new AccelerateDecelerateInterpolator());
            bottomView2Alpha.setDuration(300);

            ObjectAnimator bottomView1TranslateY = ObjectAnimator.ofFloat(addBgBottom1, "translationY", bgOffset, 0);
            bottomView1TranslateY.setInterpolator(new DecelerateInterpolator());
            bottomView1TranslateY.setDuration(300);
            ObjectAnimator bottomView2TranslateY = ObjectAnimator.ofFloat(addBgBottom2, "translationY", bgOffset, 0);
            bottomView2TranslateY.setInterpolator(new DecelerateInterpolator());
            bottomView2TranslateY.setDuration(300);

            int offset1 = dpToPx(30);
            int offset2 = dpToPx(40);

            // The new-project entry starts at 230ms and the draft entry at 300ms, so the two
            // appear in sequence and overshoot slightly before settling; the whole opening lasts
            // 600ms.
            ObjectAnimator addProjectIconAlpha = ObjectAnimator.ofFloat(addProjectIcon, "alpha", 0f, 1f);
            addProjectIconAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
            addProjectIconAlpha.setStartDelay(230);
            addProjectIconAlpha.setDuration(300);
            ObjectAnimator addProjectTextAlpha = ObjectAnimator.ofFloat(addProjectText, "alpha", 0f, 1f);
            addProjectTextAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
            addProjectTextAlpha.setStartDelay(230);
            addProjectTextAlpha.setDuration(300);

            ObjectAnimator addProjectIconTranslateY = ObjectAnimator.ofFloat(addProjectIcon, "translationY", offset1, 0);
            addProjectIconTranslateY.setInterpolator(new OvershootInterpolator());
            addProjectIconTranslateY.setStartDelay(230);
            addProjectIconTranslateY.setDuration(300);
            ObjectAnimator addProjectTextTranslateY = ObjectAnimator.ofFloat(addProjectText, "translationY", offset2, 0);
            addProjectTextTranslateY.setInterpolator(new OvershootInterpolator());
            addProjectTextTranslateY.setStartDelay(230);
            addProjectTextTranslateY.setDuration(300);

            ObjectAnimator openDraftIconAlpha = ObjectAnimator.ofFloat(openDraftIcon, "alpha", 0f, 1f);
            openDraftIconAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
            openDraftIconAlpha.setStartDelay(300);
            openDraftIconAlpha.setDuration(300);
            ObjectAnimator openDraftTextAlpha = ObjectAnimator.ofFloat(openDraftText, "alpha", 0f, 1f);
            openDraftTextAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
            openDraftTextAlpha.setStartDelay(300);
            openDraftTextAlpha.setDuration(300);

            ObjectAnimator openDraftIconTranslateY = ObjectAnimator.ofFloat(openDraftIcon, "translationY", offset1, 0);
            openDraftIconTranslateY.setInterpolator(new OvershootInterpolator());
            openDraftIconTranslateY.setStartDelay(300);
            openDraftIconTranslateY.setDuration(300);
            ObjectAnimator openDraftTextTranslateY = ObjectAnimator.ofFloat(openDraftText, "translationY", offset2, 0);
            openDraftTextTranslateY.setInterpolator(new OvershootInterpolator());
            openDraftTextTranslateY.setStartDelay(300);
            openDraftTextTranslateY.setDuration(300);

            // Views are made visible with alpha 0 before the set starts, so they do not flash at
            // full opacity before the first frame.
            addBgBottom1.setVisibility(View.VISIBLE);
            addBgBottom1.setAlpha(0f);
            addBgBottom2.setVisibility(View.VISIBLE);
            addBgBottom2.setAlpha(0f);
            addProjectIcon.setVisibility(View.VISIBLE);
            addProjectIcon.setAlpha(0f);
            openDraftIcon.setVisibility(View.VISIBLE);
            openDraftIcon.setAlpha(0f);
            addProjectText.setVisibility(View.VISIBLE);
            addProjectText.setAlpha(0f);
            openDraftText.setVisibility(View.VISIBLE);
            openDraftText.setAlpha(0f);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(btnTranslateX, btnTranslateY, scaleX, scaleY, rotation, bottomView1Alpha, bottomView2Alpha,
                    bottomView1TranslateY, bottomView2TranslateY,

                    addProjectIconAlpha, addProjectIconTranslateY, openDraftIconAlpha, openDraftIconTranslateY,
                    addProjectTextAlpha, addProjectTextTranslateY, openDraftTextAlpha, openDraftTextTranslateY
            );
            // The flag is cleared at the end; while it is true, clicks and back presses leave the
            // menu alone.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogDispatcher.warn("MarketListDetailFragment", "首页 show onAnimationEnd: ");
                    addingAnimating = false;
                }
            });
            set.start();
        } else {
            // Closing starts from the current transform values, so the button returns from
            // wherever the opening left it.
            ObjectAnimator btnTranslateX = ObjectAnimator.ofFloat(addButton, "translationX", addButton.getTranslationX(), 0);
            btnTranslateX.setInterpolator(new DecelerateInterpolator());
            btnTranslateX.setStartDelay(50);
            btnTranslateX.setDuration(300);
            ObjectAnimator btnTranslateY = ObjectAnimator.ofFloat(addButton, "translationY", addButton.getTranslationY(), 0);
            btnTranslateY.setInterpolator(new DecelerateInterpolator());
            btnTranslateY.setStartDelay(50);
            btnTranslateY.setDuration(300);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(addButton, "scaleX", addButton.getScaleX(), 1);
            scaleX.setStartDelay(200);
            scaleX.setDuration(300);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(addButton, "scaleY", addButton.getScaleY(), 1);
            scaleY.setStartDelay(200);
            scaleY.setDuration(300);
            ObjectAnimator rotation = ObjectAnimator.ofFloat(addButton, "rotation", addButton.getRotation(), 0f);
            rotation.setStartDelay(200);
            scaleY.setDuration(300);

            int bgOffset = dpToPx(50);
            // Alphas fade from their current values to 0 while the panels sink 50dp and the
            // entries drop 30dp and 40dp.
            ObjectAnimator bottomView1Alpha = ObjectAnimator.ofFloat(addBgBottom1, "alpha", addBgBottom1.getAlpha(), 0f);
            bottomView1Alpha.setInterpolator(new AccelerateDecelerateInterpolator());
            bottomView1Alpha.setStartDelay(100);
            bottomView1Alpha.setDuration(300);
            ObjectAnimator bottomView2Alpha = ObjectAnimator.ofFloat(addBgBottom2, "alpha", addBgBottom1.getAlpha(), 0f);
            bottomView2Alpha.setInterpolator(new AccelerateDecelerateInterpolator());
            bottomView2Alpha.setStartDelay(100);
            bottomView2Alpha.setDuration(300);

            ObjectAnimator bottomView1TranslateY = ObjectAnimator.ofFloat(addBgBottom1, "translationY", 0, bgOffset);
            bottomView1TranslateY.setInterpolator(new DecelerateInterpolator());
            bottomView1TranslateY.setStartDelay(100);
            bottomView1TranslateY.setDuration(300);
            ObjectAnimator bottomView2TranslateY = ObjectAnimator.ofFloat(addBgBottom2, "translationY", 0, bgOffset);
            bottomView2TranslateY.setInterpolator(new DecelerateInterpolator());
            bottomView2TranslateY.setStartDelay(100);
            bottomView2TranslateY.setDuration(300);

            int offset1 = dpToPx(30);
            int offset2 = dpToPx(40);
            ObjectAnimator addProjectIconAlpha = ObjectAnimator.ofFloat(addProjectIcon, "alpha", addProjectIcon.getAlpha(), 0f);
            addProjectIconAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
            addProjectIconAlpha.setDuration(300);
            ObjectAnimator addProjectTextAlpha = ObjectAnimator.ofFloat(addProjectText, "alpha", addProjectText.getAlpha(), 0f);
            addProjectTextAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
            addProjectTextAlpha.setDuration(300);

            ObjectAnimator addProjectIconTranslateY = ObjectAnimator.ofFloat(addProjectIcon, "translationY", 0, offset1);
            addProjectIconTranslateY.setInterpolator(new DecelerateInterpolator());
            addProjectIconTranslateY.setDuration(300);
            ObjectAnimator addProjectTextTranslateY = ObjectAnimator.ofFloat(addProjectText, "translationY", 0, offset2);
            addProjectTextTranslateY.setInterpolator(new DecelerateInterpolator());
            addProjectTextTranslateY.setDuration(300);

            ObjectAnimator openDraftIconAlpha = ObjectAnimator.ofFloat(openDraftIcon, "alpha", openDraftIcon.getAlpha(), 0f);
            openDraftIconAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
            openDraftIconAlpha.setDuration(300);
            ObjectAnimator openDraftTextAlpha = ObjectAnimator.ofFloat(openDraftText, "alpha", openDraftText.getAlpha(), 0f);
            openDraftTextAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
            openDraftTextAlpha.setDuration(300);

            ObjectAnimator openDraftIconTranslateY = ObjectAnimator.ofFloat(openDraftIcon, "translationY", 0, offset1);
            openDraftIconTranslateY.setInterpolator(new DecelerateInterpolator());
            openDraftIconTranslateY.setDuration(300);
            ObjectAnimator openDraftTextTranslateY = ObjectAnimator.ofFloat(openDraftText, "translationY", 0, offset2);
            openDraftTextTranslateY.setInterpolator(new DecelerateInterpolator());
            openDraftTextTranslateY.setDuration(300);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(btnTranslateX, btnTranslateY, scaleX, scaleY, rotation, bottomView1Alpha, bottomView2Alpha,
                    bottomView1TranslateY, bottomView2TranslateY,

                    addProjectIconAlpha, addProjectIconTranslateY, openDraftIconAlpha, openDraftIconTranslateY,
                    addProjectTextAlpha, addProjectTextTranslateY, openDraftTextAlpha, openDraftTextTranslateY
            );
            // GONE is applied after the animation, and onAddButtonClick reads addBgBottom1's
            // visibility to choose between opening and closing, so this is what lets the next
            // click open the menu again.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogDispatcher.warn("MarketListDetailFragment", "首页 hide onAnimationEnd: ");
                    addBgBottom1.setVisibility(View.GONE);
                    addBgBottom2.setVisibility(View.GONE);
                    addProjectIcon.setVisibility(View.GONE);
                    openDraftIcon.setVisibility(View.GONE);
                    addProjectText.setVisibility(View.GONE);
                    openDraftText.setVisibility(View.GONE);
                    addingAnimating = false;
                    addButton.setTag(R.id.tag_first, 0);//设置显示状态防止多次点击动画叠加
                }
            });
            set.start();
        }
    }

    /**
     * Converts dp to pixels with the activity's density, rounding half up: 30dp at density 2.625
     * gives 78.75 + 0.5 = 79.25, truncated to 79. Requires mActivity to be set.
     */
    public final int dpToPx(int dp) {
        float density = mActivity.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    /**
     * Entry point for the add button and for back presses while the menu is open. The menu counts
     * as closed when addBgBottom1 is GONE, and the matching open or close event is tracked before
     * animating.
     */
    public final void onAddButtonClick() {
        if (addingAnimating) {
            return;
        }
        boolean isShow = addBgBottom1.getVisibility() == View.GONE;
        if (isShow) {
            LiteTrackManager.getInstance().trackEvent("lite_home_add_click");
        } else {
            LiteTrackManager.getInstance().trackEvent("lite_home_project_close_click");
        }
        animateAddButton(isShow);
    }

    /**
     * Only logged; acknowledgement outcomes do not change state here.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        LogDispatcher.debug(TAG, "onAcknowledgePurchaseResponse " + billingResult);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        LogDispatcher.debug(TAG, "onConsumeResponse " + billingResult);
    }

    /**
     * Builds the tab selection tracker once and caches it in tabSelectedListener. With no
     * categories, or a tab index beyond the list, only the auto-track call is made.
     */
    public final TabLayout.OnTabSelectedListener getTabSelectedListener() {
        if (tabSelectedListener != null) {
            return tabSelectedListener;
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @SensorsDataInstrumented
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (CollectionUtils.isEmpty(categoryList)) {
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                    return;
                }

                int position = tab.getPosition();
                if (position >= categoryList.size()) {
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                    return;
                }
                String uniqueId = categoryList.get(position).getOnlyKey();
                // An empty key is reported as "feature".
                if (TextUtils.isEmpty(uniqueId)) {
                    uniqueId = "feature";
                }
                TrackEventUtils.trackEvent("material", "store_sticker_tab_click", uniqueId);
                String tabName = categoryList.get(position).getName();
                JSONObject jsonObject = new JSONObject();
                try {
                    // is_pro_material is "0" when ResourceStateManager2 reports the category
                    // accessible and "1" otherwise.
                    jsonObject.put("is_pro_material",
                            ResourceStateManager2.getInstance().isAccessible(null, uniqueId, 1001) ? "0" : "1");
                    jsonObject.put("material_type", MarkCloudType.intTypeToStringType(1001));
                    jsonObject.put("material_tab", tabName);
                    jsonObject.put("unique_id", uniqueId);
                    jsonObject.put("material_name", tabName);
                    TrackEventUtils.trackJson("material_list_tab_click", jsonObject);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        return tabSelectedListener;
    }

    /**
     * Shows the loading state and hides the error, tabs and pager before requesting categories;
     * the callback switches to either the error view or the content. Called from initData, the
     * error view click and the network callback.
     */
    public final void reloadData() {
        LogDispatcher.debug(TAG, "reloadData()");
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        templateTabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        requestRecommendation();
    }

    /**
     * Requests templates of type 1001, the same type later given to each MarketListFragment; the
     * flag is true for non-VIP users.
     */
    public final void requestRecommendation() {
        LogDispatcher.debug(TAG, "requestRecommendation()");
        MarketListJob.launchTemplateListWithFlag(getCategoryListener(), 1001,
                !VipManager.getInstance().isVip());
    }

    /**
     * Lazily creates the category callback. A failed result, an empty tab list or an empty map
     * shows the error view and leaves the network callback registered so connectivity changes can
     * retry. A successful result marks the load done, removes the network callback and rebuilds
     * the pages.
     */
    public final MarketListJob.MarketListCallback getCategoryListener() {
        if (categoryListener != null) {
            return categoryListener;
        }

        categoryListener = new MarketListJob.NoOpMarketListCallback() {
            @Override
            public void onTemplateCategories(boolean success, ArrayList<MarkCloudCategoryListBean> tabs, HashMap<String, ArrayList<MarketCommonBean>> map) {
                if (!success || CollectionUtils.isEmpty(tabs) || map == null || map.size() == 0) {
                    LogDispatcher.debug(TAG, "onReqTemplatesCategoryResultWithGX(), load empty or failed");
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                LogDispatcher.debug(TAG, "onReqTemplatesCategoryResultWithGX()");
                reloadOnNetwork = true;
                unregisterNetworkCallback(mActivity);

                // The list object is reused across reloads and cleared, so the tab listeners that
                // read it see the new contents.
                if (categoryList == null) {
                    categoryList = new ArrayList<>(tabs.size());
                }
                categoryList.clear();

                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                templateTabLayout.setVisibility(View.VISIBLE);

                // One pool is shared by all pages, keeping up to 6 recycled views of view type 0
                // for reuse when switching tabs.
                RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
                viewPool.setMaxRecycledViews(0, 6);
                ArrayList<Fragment> fragments = new ArrayList<>(tabs.size());
                for (MarkCloudCategoryListBean item : tabs) {
                    ArrayList<MarketCommonBean> marketBeans = map.get(item.getOnlyKey());
                    // Categories without templates are skipped in both lists. For tabs A, B and C
                    // with nothing under B's key, categoryList becomes A, C and two pages and two
                    // tabs are built.
                    if (CollectionUtils.isEmpty(marketBeans)) {
                        continue;
                    }
                    categoryList.add(item);
                    // The templates are cached under the category key before the page for that key
                    // is created.
                    MarketTemplateCache.getInstance().saveTemplates(item.getOnlyKey(), marketBeans);
                    MarketListFragment fragment = MarketListFragment.newInstance(item.getId(), item.getOnlyKey(), item.getName(),
                            1001,
                            false, false);
                    fragment.setRecycledViewPool(viewPool);
                    fragments.add(fragment);
                }

                pagerAdapter.setFragments(fragments);
                // Tab i is paired with categoryList.get(i), which relies on setFragments producing
                // one tab per fragment added above.
                for (int i = 0; i < templateTabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = templateTabLayout.getTabAt(i);
                    tab.setCustomView(R.layout.tab_market_resource_list_lite);
                    TextView tabText = tab.getCustomView().findViewById(R.id.tv_market_resource_list_text);
                    MarkCloudCategoryListBean bean = categoryList.get(i);
                    tab.setTag(bean.getOnlyKey());
                    tabText.setText(bean.getName());
                }
            }
        };
        return categoryListener;
    }

    /**
     * Empty hook called when the fragment becomes visible again.
     */
    public final void onResumeUi() {
    }

    /**
     * Handles a new intent for the hosting activity: stores it for push handling, parses it as a
     * link, then processes push extras, which clears the stored intent again. A from value of
     * share_activity queues pop type 8, which checkPendingDialogs skips.
     */
    @Override
    public void handleIntent(Intent intent) {
        setPendingIntent(intent);
        parseLink(intent);
        handlePushMessage();
        String from = intent.getStringExtra("from");
        if (TextUtils.equals("share_activity", from)) {
            GuideDisplayGate.getInstance().addPopType(8);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResumeUi();
        }
    }

    /**
     * Queries purchases on each resume, which leads to showPurchases, and refreshes the gift box.
     * Pop type 7 is queued here after onStart already drained the queue, so the rating prompt
     * waits for the next checkPendingDialogs call, such as the one from the dialog_manager event.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogDispatcher.warn("1718test", "onResume: ");
        trackNotificationClick();
        mPresenter.queryPurchases();
        GuideDisplayGate.getInstance().addPopType(7);

        // Called on every resume, so a gift box state change made while away, such as the ad
        // becoming enabled, appears on return.
        updateGiftBoxVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogDispatcher.warn("1718test", "onPause: ");
    }

    /**
     * Queues popup types for the current conditions, then drains the queue, re-adds the purchase
     * listener and reports the exposure when visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (PromotionManager.getInstance().hasPromotion(1)) {
            int popType = PromotionManager.getInstance().getPopType(1);
            // Promotion pop type 1 queues 4, any other queues 3; both are shown through
            // PromotionManager.showPop.
            GuideDisplayGate.getInstance().addPopType(popType == 1 ? 4 : 3);
        }
        if (PopupManager.getInstance().hasPopup(getActivity())) {
            GuideDisplayGate.getInstance().addPopType(1);
        }
        if (RemoteFlags.syncStartPopFlag()) {
            GuideDisplayGate.getInstance().addPopType(5);
        } else {
            PackageInfo packageInfo = DeviceInfo.getPackageInfo2();
            // Compares elapsed seconds with 2,592,000, that is 30 days: an install 31 days ago
            // gives 2,678,400 and queues type 6, one 29 days ago does not.
            if (packageInfo != null && (System.currentTimeMillis() - packageInfo.firstInstallTime) / 1000 > 30 * 24 * 60 * 60) {
                GuideDisplayGate.getInstance().addPopType(6);
            }
        }
        // A lite new project waiting on permission also queues type 6 when the gate reports no
        // pending popup, so the buy guide runs before the project opens.
        if (EditionChecker.isLiteEdition() && pendingNewProject && (!GuideDisplayGate.getInstance().hasPendingPopup())) {
            GuideDisplayGate.getInstance().addPopType(6);
        }
        // A VIP user with a cancelled subscription sku queues -2, which checkPendingDialogs skips.
        if (VipManager.getInstance().isVip() && !TextUtils.isEmpty(UserStateManager.getInstance().getCancelSubSku())) {
            GuideDisplayGate.getInstance().addPopType(-2);
        }
        checkPendingDialogs();

        // Created once and added on every start; onStop removes it, so it is registered only while
        // the fragment is started.
        if (purchaseListener == null) {
            purchaseListener = new BillingManager.PurchaseListener() {

                @Override
                public void onPaymentFailed() {
                    TrackEventUtils.trackEvent("promotion_banner", "promotion_banner_perchase",
                            "fail_id_" + bannerId);
                }

                @Override
                public void onPurchasesCompleted(List<Purchase> purchases, int accountType) {
                    // Purchases of other account types are ignored; showSkuDetails launches with
                    // type 1.
                    if (accountType != 1) {
                        return;
                    }
                    // Scene is store while the fragment is hidden and material while visible, in
                    // both reports.
                    TrackEventUtils.trackEvent("promotion", "promotion_banner_purchase",
                            "{\"id\":\"" + bannerId + "\",\"scene\":\"" +
                                    (isHidden() ? "store" : "material") + "\"}");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("banner_id", bannerId);
                        object.put("banner_scene", !isHidden() ? "material" : "store");
                        TrackEventUtils.trackJson("promotion_banner_purchase", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPaymentCanceled(int type) {

                }
            };
        }
        BillingManager.getInstance().addListener(purchaseListener);

        if (!isHidden()) {
            TrackEventUtils.trackEvent("Expose_data", "Project_expose", "project-expo");
            TrackEventUtils.trackRealtime("expose_data", "project_expose", "project-expo");
            TrackEventUtils.trackRealtime("expose_data", "expose_page", "home_page");
        }
        // Re-evaluates the debug panel so a preference change made elsewhere takes effect on
        // return.
        bindDebugTools(rootGroup);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the addListener call in onStart.
        BillingManager.getInstance().removeListener(purchaseListener);
        if (getActivity() != null) {
            // Clears the gate's per-activity show count, keyed by the activity's simple class name
            // as in handleBuyGuide.
            GuideDisplayGate.getInstance().resetShowCount(getActivity().getClass().getSimpleName());
        }
    }

    /**
     * Handles only OK results for MediaUriUtil.defaultType: the returned uri becomes one media
     * resource, is handed to MediaImporter and a project is created from its path. Results without
     * a uri are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == MediaUriUtil.defaultType) {
            Uri uri = data == null ? null : data.getData();
            if (uri != null) {
                MediaResourceInfo resourceInfo = MediaUriUtil.toMediaResourceInfo(uri);
                List<MediaResourceInfo> resources = new ArrayList<>();
                resources.add(resourceInfo);
                MediaImporter.getDefault().setResources(resources);
                mPresenter.createProjectFromPath(resourceInfo.path, fromShortcuts);
                // fromShortcuts picks the import label, system versus main_camera, and is reset
                // afterwards so the next import reports its own source.
                TrackEventUtils.trackEvent("Import_Data", "Import_Num", fromShortcuts ? "system" : "main_camera");
                TrackEventUtils.trackRealtime("import_data", "import_num", !fromShortcuts ? "main_camera" : "system");
                fromShortcuts = false;
                TrackEventUtils.trackBusiness("project_import_num", "import", "0");
            }
        }
    }

    /**
     * Returns the intent stored by setPendingIntent, or null after handlePushMessage cleared it.
     */
    public Intent getIntentOrNull() {
        return intent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_save_state_show_gift_box", giftBoxShown);
    }

    // Handler for request permission result, can be executed directly.
    public final void handlePermissionResult(int requestCode) {
        // Runs after a grant or when permissions were already granted. Code 1 resets the popup
        // gate, queues type 6 and sets buyGuideFromPush, so checkPendingDialogs reaches
        // handleBuyGuide; unlike handlePermissionGranted, projectSource is left as it was. Unknown
        // codes do nothing.
        if (getActivity() == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                GuideDisplayGate.getInstance().reset();
                GuideDisplayGate.getInstance().addPopType(6);
                buyGuideFromPush = true;
                checkPendingDialogs();
                break;
            case 2:
                CameraActivity.start(getActivity(), mPresenter.getPageType());
                break;
            // Shortcut creation checks run on the executor, off the UI thread.
            case 9:
                AppContext.getInstance().getExecutor().execute(this::checkLauncherShortcuts);
                break;
            case 4:
                LiveEventBus.get("template_permissions_check", Boolean.class).post(true);
                break;
            case 10:
                Intent data = pendingIntent;
                // SEND carries one stream and SEND_MULTIPLE several, hence the true and false
                // flags; VIEW intents are passed as data.
                if (data != null && data.getAction() != null) {
                    switch (data.getAction()) {
                        case Intent.ACTION_SEND:
                            mPresenter.handleIntentStream(data, true);
                            break;

                        case Intent.ACTION_VIEW:
                            mPresenter.handleIntentData(data);
                            break;

                        case Intent.ACTION_SEND_MULTIPLE:
                            mPresenter.handleIntentStream(data, false);
                            break;

                        default:
                            break;
                    }
                }
                break;
            case 11:
                MyProjectListActivity.start(getContext(), 1);
                break;
            case 1101:
                AddResourceActivity.startForPip(getActivity());
                break;
            case 1102:
                AddResourceActivity.startForReplace(getActivity());
                break;
            case 1103:
                AddResourceActivity.startForAudio(getActivity());
                break;
            case 1104:
                AddResourceActivity.startForCutout(getActivity());
                break;
            case 1106:
                AddResourceActivity.startForTemplate(getActivity());
                break;
            case 1204:
                AddResourceActivity.startForFreeze(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Request code 11 opens the project list once storage access is available, through either
     * permission handler.
     */
    public void openDraft() {
        mPresenter.requestPermissions(11);
        TrackEventUtils.trackEvent("page_flow", "Project_UI", "project_draft");
        TrackEventUtils.trackRealtime("page_flow", "project_ui", "project_draft");
        LiteTrackManager.getInstance().trackHomeClick("draft");
    }

    /**
     * Requests code 1 tagged with the source; when the presenter reports the permissions already
     * granted via showPermissionRationale, handlePermissionGranted stores the tag as projectSource
     * before the buy guide and new project flow run.
     */
    public void openNewProject(String source) {
        LiteTrackManager.getInstance().trackHomeClick(source);
        mPresenter.requestPermissionsWithTag(1, source);
        TrackEventUtils.trackEvent("page_flow", "Project_UI", "project_new");
        TrackEventUtils.trackRealtime("page_flow", "project_ui", "project_new");
    }

    // Get tag from request to determine the project source.
    public final void handlePermissionGranted(int requestCode, String tag) {
        // Same dispatch as handlePermissionResult without code 9; code 1 also stores the tag as
        // projectSource for the ad dialogs and AddResourceActivity.
        if (getActivity() == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                GuideDisplayGate.getInstance().reset();
                GuideDisplayGate.getInstance().addPopType(6);
                buyGuideFromPush = true;
                projectSource = tag;
                checkPendingDialogs();
                break;
            case 2:
                CameraActivity.start(getActivity(), mPresenter.getPageType());
                break;
            case 4:
                LiveEventBus.get("template_permissions_check", Boolean.class).post(true);
                break;
            case 10:
                Intent data = pendingIntent;
                if (data != null && data.getAction() != null) {
                    switch (data.getAction()) {
                        case Intent.ACTION_SEND:
                            mPresenter.handleIntentStream(data, true);
                            break;

                        case Intent.ACTION_VIEW:
                            mPresenter.handleIntentData(data);
                            break;

                        case Intent.ACTION_SEND_MULTIPLE:
                            mPresenter.handleIntentStream(data, false);
                            break;

                        default:
                            break;
                    }
                }
                break;
            case 11:
                MyProjectListActivity.start(getContext(), 1);
                break;
            case 1101:
                AddResourceActivity.startForPip(getActivity());
                break;
            case 1102:
                AddResourceActivity.startForReplace(getActivity());
                break;
            case 1103:
                AddResourceActivity.startForAudio(getActivity());
                break;
            case 1104:
                AddResourceActivity.startForCutout(getActivity());
                break;
            case 1106:
                AddResourceActivity.startForTemplate(getActivity());
                break;
            case 1204:
                AddResourceActivity.startForFreeze(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void showPromotions(List<PromotionConfig> promotionConfigs) {
    }

    /**
     * Delegates opening the chosen promotion to the presenter, if it still exists.
     */
    @Override
    public void showPromotion(Activity activity, PromotionConfig config) {
        if (mPresenter != null) {
            mPresenter.openPromotion(activity, config);
        }
    }

    /**
     * Asks the presenter for request code 1; with pendingNewProject set, a grant opens the project
     * through onRequestPermissionsResult.
     */
    public void requestNotificationPermission() {
        mPresenter.requestPermissions(1);
    }

    /**
     * Decides whether to show the buy guide for pop type 6, returning true only when the guide is
     * inflated. If the gate declines and no grant is waiting, it returns false so
     * checkPendingDialogs moves on. If a grant is waiting but the gate declines, the guide is
     * skipped and the new project continues at once: AddResourceActivity for result 11 from a
     * shortcut, otherwise the gift box ad path; it still returns false.
     */
    public final boolean handleBuyGuide() {
        if (mActivity == null) {
            return false;
        }
        // The gate is asked with pop type 6 and the activity's simple class name, the same key
        // onStop resets.
        boolean needShow = GuideDisplayGate.getInstance().tryShow(
                6, getActivity().getClass().getSimpleName());
        // Copied before the flag is reset so the inflation callback still knows whether this came
        // from a grant.
        boolean fromPush = buyGuideFromPush;
        if (!fromPush && !needShow) {
            return false;
        }

        if (fromPush && !needShow) {
            buyGuideFromPush = false;
            if (fromShortcuts) {
                AddResourceActivity.startForResult(getActivity(), 11);
            } else {
                showGiftBoxAd();
            }
            return false;
        }
        // The cast requires the host activity to be HomePageActivityNewSinceV570; the guide is
        // inflated there and onBuyGuideInflated attaches the dialog.
        buyGuideFromPush = false;
        ((HomePageActivityNewSinceV570) mActivity).inflateBuyGuide((viewStub, inflated) ->
                onBuyGuideInflated(fromPush, viewStub, inflated));
        return true;
    }

    /**
     * Shows one reused loading dialog, skipping show while it is already visible, and cancels it
     * on hide; nothing happens without a context.
     */
    @Override
    public void showLoading(boolean show) {
        if (getContext() == null) {
            return;
        }
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getContext(), true);
                // The dialog is made cancelable once it has been shown.
                loadingDialog.setOnShowListener(dialog -> onBuyGuideShow(dialog));
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    private void onBuyGuideShow(DialogInterface dialog) {
        loadingDialog.setCancelable(true);
    }

    /**
     * Reports the first install date formatted as year/month/day with slashes, in the device's
     * default locale; without package info nothing is sent.
     */
    public final void trackAppDownloadDate() {
        PackageInfo packageInfo = DeviceInfo.getPackageInfo2();
        if (packageInfo == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String date = format.format(new Date(packageInfo.firstInstallTime));
        TrackEventUtils.trackEvent("app_data", "app_download_date", date);
        TrackEventUtils.trackRealtime("app_download", "ad_download_date", date);
    }

    /**
     * Stores into the intent field read by getIntentOrNull for push handling; shared media waits
     * separately in pendingIntent.
     */
    public void setPendingIntent(Intent pendingIntent) {
        this.intent = pendingIntent;
    }

    /**
     * Back key handling for the host. An open add menu is closed and false returned; a visible buy
     * guide gets the back press through its dialog, also returning false. If the guide view is
     * visible but its dialog is not found, or neither is open, it returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (addBgBottom1.getVisibility() == View.VISIBLE) {
            onAddButtonClick();
            return false;
        }
        if (buyGuideView != null && buyGuideView.getVisibility() != View.GONE) {
            BuyGuideDialog dialog = (BuyGuideDialog) getParentFragmentManager().findFragmentById(
                    R.id.fragmet_buy_guide_dialog);
            if (dialog == null) {
                return true;
            }
            dialog.handleBackPressed();
            return false;

        }
        return true;
    }

    /**
     * Observers are bound to this fragment as lifecycle owner, so they stop with it. The
     * dialog_manager event is posted by playExitAnimation and drains the popup queue again.
     */
    public final void observeEvents() {
        LiveEventBus.get("event_add_click", Boolean.class).observe(this, aBoolean -> onAddClickEvent(aBoolean));
        // To show dialog in order, we need to make sure the dialog is un-occupied.
        LiveEventBus.get("dialog_manager", Boolean.class).observe(this, aBoolean -> onDialogManagerEvent(aBoolean));
        // Null values are ignored; any other value refreshes the pro badge once it has been bound.
        LiveEventBus.get("vip_status_changed", Boolean.class).observe(this, aBoolean -> onVipStatusChanged(aBoolean));
        LiveEventBus.get("event_reward_ad_load_success", Boolean.class).observe(this, this::onRewardAdLoaded);
    }

    /**
     * A successful reward ad load re-runs the gift box decision, which may show the confirm dialog
     * or the small box.
     */
    private void onRewardAdLoaded(Boolean success) {
        if (success) {
            updateGiftBoxVisibility();
        }
    }

    private void onVipStatusChanged(Boolean aBoolean) {
        if (aBoolean == null) {
            return;
        }

        if (proIcon != null) {
            refreshProIcon();
        }
    }

    /**
     * Pro users get the crown image with swipe margins from 0 to margin_1; others get the plain
     * image with margins from margin_1 to margin_4.
     */
    public final void refreshProIcon() {
        float startMargin, endMargin;
        ResourceStateManager2 state = ResourceStateManager2.getInstance();
        if (state.isPro()) {
            startMargin = 0.0f;
            endMargin = this.getResources().getDimension(R.dimen.lite_home_pro_icon_swipe_margin_1);
            proIcon.setImageResource(R.drawable.homepage_pro_crown);
        } else {
            startMargin = this.getResources().getDimension(R.dimen.lite_home_pro_icon_swipe_margin_1);
            proIcon.setImageResource(R.drawable.homepage_pro);
            endMargin = this.getResources().getDimension(R.dimen.lite_home_pro_icon_swipe_margin_4);
        }
        proIcon.setSwipeMargins(0, startMargin, endMargin, 0);
    }

    private void onDialogManagerEvent(Boolean aBoolean) {
        checkPendingDialogs();
    }

    /**
     * A true event clears fromShortcuts so the next new project takes the gift box ad path rather
     * than the shortcut path.
     */
    private void onAddClickEvent(Boolean aBoolean) {
        if (!aBoolean) {
            return;
        }
        this.fromShortcuts = false;
    }

    // Shows the next queued home popup; keeps going while a popup type could not be shown.
    public final void checkPendingDialogs() {
        // Types -2, 0, 2 and 8 count as not shown and pull the next type; 1, 3, 4, 5, 6 and 7
        // count as shown only when their popup actually appeared. A type not listed, the default
        // case, stops the chain. For example a queue of 8 then 1 with no popup available skips 8,
        // tries 1, then asks for the next type again.
        boolean successShown = true;
        int popType = GuideDisplayGate.getInstance().nextPopType();
        switch (popType) {
            case -2:
            case 0:
            case 2:
            case 8:
                successShown = false;
                break;
            case 1:
                successShown = PopupManager.getInstance().showPopup(getActivity());
                break;
            case 3:
            case 4:
                successShown = PromotionManager.getInstance().showPop(getActivity(), 1);
                break;
            case 5:
            case 6:
                successShown = handleBuyGuide();
                break;
            case 7:
                successShown = checkRatingPrompt();
                break;
            default:
                break;
        }
        if (!successShown) {
            checkPendingDialogs();
        }
    }

    /**
     * Returns whether the rating prompt was shown, and on success records pop type 7 with the gate
     * under the activity's class name, or null when detached.
     */
    public final boolean checkRatingPrompt() {
        if (getContext() == null) {
            return false;
        }
        boolean shown = RatingManager.showRatingFromHome(getContext(), true);
        if (shown) {
            TrackEventUtils.trackEvent("Rating_UI", "Rating_expose", "Rating_3days");
            GuideDisplayGate.getInstance().tryShow(7,
                    getActivity() == null ? null : getActivity().getClass().getSimpleName());
        }
        return shown;
    }

    /**
     * Both the guide view and its BuyGuideDialog fragment must be found, otherwise nothing is
     * shown. The dialog is reset before becoming visible, then given show type 02 for a
     * grant-driven guide and 01 otherwise, and closing it plays the exit animation.
     */
    private void onBuyGuideInflated(boolean fromPush, ViewStub viewStub, View inflated) {
        buyGuideView = inflated.findViewById(R.id.fragmet_buy_guide_dialog);
        if (buyGuideView == null) {
            return;
        }
        BuyGuideDialog dialog = (BuyGuideDialog) getParentFragmentManager().findFragmentById(
                R.id.fragmet_buy_guide_dialog);
        if (dialog == null) {
            return;
        }
        dialog.resetState();
        buyGuideView.setVisibility(View.VISIBLE);
        dialog.setShowType(fromPush ? "02" : "01");
        dialog.startEnterAnimation();
        dialog.setOnCloseListener(() -> playExitAnimation(fromPush));
    }

    /**
     * Refreshes the pro state and re-initialises promotions when that refresh returns true, then
     * drops expired local billing records; parseLink calls it before the storage request for
     * shared media.
     */
    public final void releasePlayers() {
        if (VipManager.getInstance().refreshProState()) {
            PromotionManager.getInstance().init();
        }
        BillingManager.getInstance().removeExpiredLocalRecords();
    }

    /**
     * Shrinks the guide with a circular reveal centred on the pro badge, from a radius equal to
     * the guide's height down to 0, while fading it to half opacity over 300ms. The dialog_manager
     * event is posted right after starting, so the popup queue is drained again while the
     * animation is still running.
     */
    private void playExitAnimation(boolean pushFlag) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(buyGuideView, "alpha", 1, 0.5f);
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(buyGuideView,
                (int) (proIcon.getX() + proIcon.getWidth() / 2), (int) (proIcon.getY() + proIcon.getHeight() / 2),
                buyGuideView.getHeight(), 0);
        circularReveal.setInterpolator(new LinearInterpolator());
        circularReveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogDispatcher.warn(TAG, "onAnimationStart: ");
                buyGuideView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end ads are preloaded, the guide is hidden and its alpha reset to 1 so
                // the next entry starts opaque, and the gift box is re-evaluated.
                AdManager.getInstance().preloadRewardAd();
                AdManager.getInstance().preloadInterstitialAd();
                buyGuideView.setVisibility(View.GONE);
                updateGiftBoxVisibility();
                buyGuideView.setAlpha(1);
                // A pending new project takes precedence and ends the handling here; otherwise
                // only a grant-driven guide continues to the new project flow.
                if (pendingNewProject) {
                    pendingNewProject = false;
                    openNewProject("new_project");
                    return;
                }
                if (!pushFlag) {
                    return;
                }
                if (fromShortcuts) {
                    AddResourceActivity.startForResult(getActivity(), 11);
                } else {
                    showGiftBoxAd();
                }
            }
        });
        set.setDuration(300);
        set.playTogether(alpha, circularReveal);
        set.start();
        LiveEventBus.get("dialog_manager").post(Boolean.TRUE);
    }

    /**
     * In non-full editions with the new project ad enabled, a tip dialog offers an ad before
     * starting the project; watching leads to showNewProjectInterstitial and cancelling starts the
     * project directly. Otherwise the project starts without any ad.
     */
    public final void showGiftBoxAd() {
        if (!EditionChecker.isFullEdition() && AdManager.getInstance().isNewProjectAdEnabled()) {
            // The tip dialog is created once and reused; its source is updated from projectSource
            // on each call.
            if (interstitialAd == null) {
                interstitialAd = new RewardInterstitialAdTipDialog(getContext());
                interstitialAd.setListener(new RewardInterstitialAdTipDialog.RewardInterstitialListener() {
                    @Override
                    public void onWatchAd() {
                        LiteTrackManager.getInstance().trackEvent("lite_cyjlad_timing");
                        showNewProjectInterstitial();
                    }

                    @Override
                    public void onCancel() {
                        LiteTrackManager.getInstance().trackEvent("edit_int_timing");
                        AddResourceActivity.startNewProject(getActivity(), projectSource, false, false);
                    }
                });
            }
            interstitialAd.setSource(projectSource);
            interstitialAd.show();
            return;
        }
        LiteTrackManager.getInstance().trackEvent("edit_int_timing");
        AddResourceActivity.startNewProject(getActivity(), projectSource, false, false);
    }

    /**
     * Shows the interstitial with a listener cached in newInterstitialAd, so the reward tip's
     * watch option reuses it by calling this method again.
     */
    public final void showNewProjectInterstitial() {
        if (newInterstitialAd == null) {
            newInterstitialAd = new DefaultAdListener() {

                // Completion, a banner click and playback stopping each start the new project with
                // both flags false.
                @Override
                public void onAdComplete() {
                    AddResourceActivity.startNewProject(getActivity(), projectSource, false, false);
                }

                @Override
                public void onAdShow() {
                    LiteTrackManager.getInstance().trackEvent("ad_edit_int_show");
                    if ("new_project".equals(projectSource)) {
                        LiteTrackManager.getInstance().trackInterstitialShow("click_new_project");
                    } else if ("new_project_float".equals(projectSource)) {
                        LiteTrackManager.getInstance().trackInterstitialShow("click_new_project_float");
                    }
                }

                @Override
                public void onBannerClick() {
                    AddResourceActivity.startNewProject(getActivity(), projectSource, false, false);
                }

                @Override
                public void onPlayStateChanged(boolean isPlaying) {
                    if (!isPlaying) {
                        AddResourceActivity.startNewProject(getActivity(), projectSource, false, false);
                    }
                }

                // The mute callback carries the reward outcome here: true shows the unlock toast
                // and starts the project with both flags true; false records a failed reward and
                // continues below.
                @Override
                public void onMuteChanged(boolean isMuted) {
                    if (isMuted) {
                        ToastUtils.show(getActivity().getApplicationContext(), R.string.unlock_all_resource);
                        AddResourceActivity.startNewProject(getActivity(), projectSource, true, true);
                        if ("new_project".equals(projectSource)) {
                            LiteTrackManager.getInstance().trackRewardResult("click_new_project", true);
                        } else if ("new_project_float".equals(projectSource)) {
                            LiteTrackManager.getInstance().trackRewardResult("click_new_project_float", true);
                        }
                        return;
                    } else {
                        if ("new_project".equals(projectSource)) {
                            LiteTrackManager.getInstance().trackRewardResult("click_new_project", false);
                        } else if ("new_project_float".equals(projectSource)) {
                            LiteTrackManager.getInstance().trackRewardResult("click_new_project_float", false);
                        }
                    }


                    // When no reward ad can be shown, the project starts with the second flag true
                    // and no further prompt.
                    if (!AdManager.getInstance().canShowRewardAd()) {
                        AddResourceActivity.startNewProject(getActivity(), projectSource, false, true);
                        return;
                    }

                    // Otherwise a reward tip offers subscribing, watching again through this same
                    // method, or dismissing, which starts the project with the second flag true.
                    RewardAdTipDialog rewardAdTipDialog = new RewardAdTipDialog(getContext());
                    rewardAdTipDialog.setSource("cyjlad");
                    rewardAdTipDialog.setListener(new RewardAdTipDialog.RewardAdTipListener() {
                        @Override
                        public void onGoPro() {
                            SubJumpBean bean = new SubJumpBean();
                            bean.setTrackEventType("click_jlad_closepop_subscribe");
                            showSubscribeDialog(bean);
                        }

                        @Override
                        public void onWatch() {
                            showNewProjectInterstitial();
                        }

                        @Override
                        public void onDismiss() {
                            AddResourceActivity.startNewProject(getActivity(), projectSource, false, true);
                        }
                    });
                    rewardAdTipDialog.show();
                }
            };
        }

        AdManager.getInstance().showInterstitialAd(newInterstitialAd);
    }

    /**
     * When gift boxes are disabled an existing small box is hidden. When enabled, the confirm
     * dialog is offered until giftBoxShown is set by showGiftBoxDialog, and the small box is shown
     * after that.
     */
    public final void updateGiftBoxVisibility() {
        if (!AdManager.getInstance().isGiftBoxEnabled()) {
            if (giftBoxView != null) {
                giftBoxView.clearAnimation();
                giftBoxView.setVisibility(View.GONE);
            }
        } else {
            if (!giftBoxShown) {
                showGiftBoxDialog();
            } else {
                showGiftBox(true);
            }
        }
    }

    /**
     * Creates and caches the reward ad listener used by the gift box dialog. Completion re-runs
     * updateGiftBoxVisibility; the mute callback opens the template dialog on true and otherwise
     * refreshes the box.
     */
    public final DefaultAdListener getGiftBoxAdListenerInstance() {
        if (giftBoxAdListener == null) {
            giftBoxAdListener = new DefaultAdListener() {

                @Override
                public void onAdComplete() {
                    updateGiftBoxVisibility();
                }

                // rewardWatched picks which of two sources is tracked for this ad impression.
                @Override
                public void onAdShow() {
                    LiteTrackManager.getInstance().trackAdSource(rewardWatched ? "click_giftbox_watch" :
                            "click_confirm_dialog_watch");
                    LiteTrackManager.getInstance().trackEvent("ad_giftbox_rv_show");
                }

                @Override
                public void onMuteChanged(boolean isMuted) {
                    if (isMuted) {
                        showGiftBoxTemplateDialog();
                    } else {
                        updateGiftBoxVisibility();
                    }
                }
            };
        }
        return giftBoxAdListener;
    }

    /**
     * Shows or hides the small floating gift box. On first use it is inflated into the activity's
     * fragment container at the bottom end, 80dp square with a 6dp bottom and 11dp end margin; at
     * density 3 that is 240px, 18px and 33px. It starts GONE and is shown only when gift boxes are
     * enabled and animate is true.
     */
    public final void showGiftBox(boolean animate) {
        if (giftBoxView == null) {
            FrameLayout frameLayout = requireActivity().findViewById(R.id.fl_home_fragment_container);
            giftBoxView = LayoutInflater.from(mActivity).inflate(R.layout.layout_gift_box_small, frameLayout, false);
            giftBoxView.setOnClickListener(v -> {
                LiteTrackManager.getInstance().trackEvent("giftbox_click");
                showGiftBoxDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            int w = dpToPx(80);
            int b = dpToPx(6);
            int s = dpToPx(11);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, w, Gravity.BOTTOM | Gravity.END);
            params.bottomMargin = b;
            params.setMarginEnd(s);
            giftBoxView.setVisibility(View.GONE);
            frameLayout.addView(giftBoxView, params);
            giftBoxAnimation = giftBoxView.findViewById(R.id.gif_box_animation_view);
        }
        if (!AdManager.getInstance().isGiftBoxEnabled() || !animate) {
            giftBoxView.clearAnimation();
            giftBoxView.setVisibility(View.GONE);
        } else {
            // An already visible box is only tracked again, so repeated refreshes do not restart
            // its animation.
            if (giftBoxView.getVisibility() == View.VISIBLE) {
                LiteTrackManager.getInstance().trackEvent("giftbox_show");
                return;
            }
            // Devices at performance level 2 or above load the looping animation from assets;
            // lower levels get a static image.
            if (DevicePerformance.getLevel(AppContext.getInstance().getContext()) >= 2) {
                giftBoxAnimation.loop(true);
                giftBoxAnimation.setImageAssetsFolder("gift_small_animation/images/");
                LottieComposition.Factory.fromAssetFileName(AppContext.getInstance().getContext(), "gift_small_animation/data.json", this::applyGiftBoxComposition);
            } else {
                giftBoxAnimation.setImageResource(R.drawable.pic_gift_box_small);
            }
            giftBoxView.setVisibility(View.VISIBLE);
            LiteTrackManager.getInstance().trackEvent("giftbox_show");
        }
    }

    /**
     * Completion callback of the asynchronous asset load; it applies and starts the animation.
     */
    private void applyGiftBoxComposition(LottieComposition composition) {
        giftBoxAnimation.setComposition(composition);
        giftBoxAnimation.playAnimation();
    }

    /**
     * The confirm dialog is not shown while the buy guide is visible or while a subscribe dialog
     * tagged TAG_SUB_DIALOG is present; in both cases giftBoxShown stays false so it is offered
     * again on a later update.
     */
    public final void showGiftBoxDialog() {
        if (buyGuideView != null && buyGuideView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (getChildFragmentManager().findFragmentByTag("TAG_SUB_DIALOG") != null) {
            return;
        }
        // Set before showing, so the next updateGiftBoxVisibility shows the small box instead of
        // another dialog.
        giftBoxShown = true;
        GiftBoxConfirmDialog dialog = GiftBoxConfirmDialog.newInstance();
        dialog.setListener(new GiftBoxConfirmDialog.GiftBoxConfirmListener() {
            // Free watch records the confirmation, shows the reward ad with the cached listener
            // and closes the dialog; discard closes it and refreshes, which now shows the small
            // box.
            @Override
            public void onFreeWatch(GiftBoxConfirmDialog dialog, boolean confirmed) {
                rewardWatched = confirmed;
                LiteTrackManager.getInstance().trackEvent("giftbox_rv_use");
                AdManager.getInstance().showRewardAd(getGiftBoxAdListenerInstance());
                dialog.dismiss();
            }

            @Override
            public void onDiscard(GiftBoxConfirmDialog dialog) {
                dialog.dismiss();
                updateGiftBoxVisibility();
            }
        });
        dialog.show(getChildFragmentManager(), "LiteGiftBoxDialog");
    }

    /**
     * Shows the template dialog after a gift box reward; choosing a template closes it and
     * refreshes the gift box.
     */
    public final void showGiftBoxTemplateDialog() {
        GiftBoxTemplateDialog dialog = GiftBoxTemplateDialog.newInstance();
        dialog.setListener(new GiftBoxTemplateDialog.GiftBoxTemplateListener() {
            @Override
            public void onTemplateChosen(GiftBoxTemplateDialog dialog) {
                dialog.dismiss();
                updateGiftBoxVisibility();
            }
        });
        dialog.show(getChildFragmentManager(), "LiteGiftBoxTemplateDialog");
    }

    /**
     * Connectivity callback that retries the template load until a load has succeeded.
     */
    public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onCapabilitiesChanged(Network network,
                                          NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            // Reload the templates once the network is available if they have not been loaded yet.
            if (pagerAdapter != null && !reloadOnNetwork
                    && NetworkUtils.isNetworkAvailable(AppContext.getInstance().getContext())
                    && getActivity() != null) {
                // Connectivity callbacks registered without a handler do not arrive on the main
                // thread, so the reload is posted to the UI thread. Each capability change before
                // the first success can trigger another reload.
                Activity activity = getActivity();
                activity.runOnUiThread(HomeEditFragmentLite.this::reloadData);
            }
        }
    }

    /**
     * Registers a new callback on each attach. A RuntimeException from the system service is
     * swallowed; networkCallback stays assigned even then, and unregisterNetworkCallback swallows
     * the matching failure.
     */
    public final void registerNetworkCallback(Context context) {
        LogDispatcher.warn("1718test", "registerNetWorkCallback: ");
        try {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new NetworkStateCallback();
            manager.registerDefaultNetworkCallback(networkCallback);
        } catch (RuntimeException ignored) {
        }
    }

    public final void unregisterNetworkCallback(Context context) {
        // Returns early once the callback has been cleared, so the calls from the category
        // callback and onDetach do not both reach the system.
        if (networkCallback == null) {
            return;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.unregisterNetworkCallback(networkCallback);
        } catch (RuntimeException ignored) {
        }
        // Cleared even if unregistering threw.
        networkCallback = null;
    }

    /**
     * Stores in user_status_promotion whether the install is younger than the remote number of
     * days in the "num" field. Without package info the user counts as new. An empty remote
     * definition, or JSON without a numeric num, leaves the preference unchanged. Two toasts show
     * the values used.
     */
    public final void checkNewUserStatus() {
        if (getContext() == null) {
            return;
        }
        PackageInfo packageInfo = DeviceInfo.getPackageInfo2();
        boolean isNew;
        if (packageInfo != null) {
            long firstInstallTime = packageInfo.firstInstallTime;
            String remoteDefJson = RemoteFlags.getNewUserDefinition();
            LogDispatcher.debug(TAG, "remoteDefJson --> " + remoteDefJson);
            if (TextUtils.isEmpty(remoteDefJson)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(remoteDefJson);
                long time = json.getLong("num");
                ToastUtils.showText(getContext(), "定义新用户天数:" + time + "天," + "安装时间:" + TimeFormat.formatDateTime(firstInstallTime));
                // With num 7, an install 3 days old gives 259,200,000 ms, less than 604,800,000
                // ms, so the user is new; at 8 days it is not.
                isNew = System.currentTimeMillis() - firstInstallTime < time * 86400000L;
                ToastUtils.showText(getContext(), "是否是新用户:" + isNew);
                PreferenceUtils.putBoolean("user_status_promotion", isNew);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            isNew = true;
            PreferenceUtils.putBoolean("user_status_promotion", isNew);
        }
    }

    /**
     * Shows the subscribe dialog under TAG_SUB_DIALOG, which showGiftBoxDialog checks, and
     * refreshes the gift box when it is dismissed.
     */
    public void showSubscribeDialog(SubJumpBean subJumpBean) {
        app.ui.base2.SubscribeDialog dialog = SubscribeDialog.newInstance(subJumpBean);
        dialog.setDismissListener(this::onSubscribeDismiss);
        dialog.show(getChildFragmentManager(), "TAG_SUB_DIALOG");
    }

    private void onSubscribeDismiss() {
        updateGiftBoxVisibility();
    }
}
