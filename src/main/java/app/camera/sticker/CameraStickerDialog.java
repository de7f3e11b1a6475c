/*
 * Shows a bottom sticker picker: category tabs over a ViewPager2 whose pages are sticker lists,
 * plus a clear button. setDataSources, and setListener if used, must run before initViews.
 * initViews registers the category observer, builds the pager and its StickerGroupAdapter, wires
 * the tabs, the clear button and a loading view, then calls initData. The category result from
 * CameraCloudJob first rebuilds the tabs and then feeds the same list to the adapter, so tab
 * positions match page positions. Whenever the category live data reports no item key, the active
 * sticker parameter is reset and reapplied through the effect renderer.
 */
package app.camera.sticker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.callback.ProgressCallback;
import app.camera.view.LoadingView;
import app.camera.view.StickerListener;
import app.camera.view.ViewHelper;
import app.data.observable.TrackedLiveData;
import app.download.item.SelectParams;
import app.effect2.EffectRenderer;
import app.log.LogDispatcher;
import app.market.callback.CameraCloudJob;
import app.market.callback.MarketCallbackHolder;
import app.sticker.state.ParamSticker;
import app.ui.base.CameraBaseDialogFragment;

import com.soldaza.R;
import com.soldaza.phone.ui.camera.function.bean.GxCameraStickerCategoryBean;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;

public final class CameraStickerDialog extends CameraBaseDialogFragment {

    /**
     * Factory holder. newInstance returns a dialog with no arguments, so callers still provide
     * data sources, tab index and listener through the setters.
     */
    public static final class Companion {

        public Companion() {
        }

        public final CameraStickerDialog newInstance() {
            return new CameraStickerDialog();
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion companion = new Companion(null);
    /**
     * Forwarded to StickerGroupAdapter.setData in its categoryType slot. It stays 0 until
     * setTabIndex is called.
     */
    public int mTabIndex;
    public TabLayout mTabLayout;
    public ViewPager2 mViewPager;
    public ImageView mClearIv;
    public StickerGroupAdapter mAdapter;
    /**
     * The sticker effect parameter is fetched lazily from the effect renderer by dialog type on
     * the first reset, then cached. While no renderer is available it stays null and resets are
     * skipped.
     */
    public ParamSticker mParamSticker;
    public LoadingView mLoadingView;
    public StickerListener mListener;
    /**
     * Group and item selection shared with every page. It is observed forever from initViews, and
     * its observers are cleared in onDestroy.
     */
    public TrackedLiveData<SelectParams<String>> mCategoryLiveData;
    /**
     * Passed straight to StickerGroupAdapter as its selected data; this class never reads it
     * otherwise.
     */
    public TrackedLiveData<SelectParams<String>> mSelectedLiveData;
    /**
     * Created in the constructor and passed to each page through the adapter. initData only makes
     * its request while this is non-null.
     */
    public MarketCallbackHolder mCallbackHolder;

    public CameraStickerDialog() {
        this.mCallbackHolder = new MarketCallbackHolder();
    }

    public final void setTabs2(ArrayList<GxCameraStickerCategoryBean> categories) {
        // Category results that arrive after the dialog is detached from its activity are dropped.
        if (getActivity() == null) {
            return;
        }
        if (categories == null) {
            LogDispatcher.error("CameraStickerDialog", "setTabs(), scene list is null");
            return;
        }
        // An empty list leaves the current tabs untouched.
        if (!CollectionUtils.isEmpty(categories)) {
            TabLayout tabLayout = this.mTabLayout;
            HorizontalScrollView scrollView = null;
            if (tabLayout == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
                tabLayout = null;
            }
            // Existing tabs are removed first, so a repeated result replaces the tabs instead of
            // appending to them.
            tabLayout.removeAllTabs();
            // Tabs are added in list order, so tab i carries category i, the same index
            // StickerGroupAdapter uses for page i. With 3 categories, last is 2 and the loop adds
            // indexes 0, 1 and 2.
            int last = categories.size() - 1;
            int tabIndex = 0;
            if (last >= 0) {
                int categoryIndex = 0;
                while (true) {
                    int nextCategoryIndex = categoryIndex + 1;
                    Object category = categories.get(categoryIndex);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(category, "list[i]");
                    TabLayout tabLayout3 = this.mTabLayout;
                    if (tabLayout3 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
                        tabLayout3 = null;
                    }
                    tabLayout3.addTab(createTab((GxCameraStickerCategoryBean) category));
                    if (nextCategoryIndex > last) {
                        break;
                    }
                    categoryIndex = nextCategoryIndex;
                }
            }
            TabLayout tabLayout4 = this.mTabLayout;
            if (tabLayout4 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
                tabLayout4 = null;
            }
            int tabCount = tabLayout4.getTabCount();
            // Select the tab whose tag matches the currently selected group key
            if (tabCount >= 0) {
                while (true) {
                    int nextTabIndex = tabIndex + 1;
                    TabLayout tabLayout5 = this.mTabLayout;
                    if (tabLayout5 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
                        tabLayout5 = null;
                    }
                    TabLayout.Tab tabAt = tabLayout5.getTabAt(tabIndex);
                    TrackedLiveData<SelectParams<String>> trackedLiveData = this.mCategoryLiveData;
                    String selectedGroupKey;
                    SelectParams<String> selectParams;
                    if (trackedLiveData != null && (selectParams = trackedLiveData.getValue()) != null) {
                        selectedGroupKey = selectParams.getGroupOnlyKey();
                    } else {
                        selectedGroupKey = null;
                    }
                    // Tags are compared as text. The tag is the category id set in createTab, and
                    // a null tab becomes "null" through String.valueOf. When nothing is selected
                    // the key is null, TextUtils.equals returns false, and no tab is selected
                    // here.
                    if (TextUtils.equals(selectedGroupKey, String.valueOf(tabAt == null ? null : tabAt.getTag()))) {
                        HorizontalScrollView horizontalScrollView = this.mTabLayout;
                        if (horizontalScrollView == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
                        } else {
                            scrollView = horizontalScrollView;
                        }
                        // Selection is posted to the tab layout so it runs after this rebuild
                        // instead of during it. Only the first match is handled, and selecting the
                        // tab also moves the pager through onTabSelected.
                        scrollView.post(() -> selectTab(this, tabAt));
                        return;
                    }
                    // The loop tries indexes 0 through tabCount inclusive. With 4 tabs it checks 0
                    // to 4 and ends without selecting anything if none matched.
                    if (tabIndex == tabCount) {
                        return;
                    }
                    tabIndex = nextTabIndex;
                }
            }
        }
    }

    /**
     * Target of the posted runnable. Selecting a tab triggers the listener from bindTabLayout,
     * which sets the pager page.
     */
    public static final void selectTab(CameraStickerDialog cameraStickerDialog, TabLayout.Tab tab) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraStickerDialog, "this$0");
        TabLayout tabLayout = cameraStickerDialog.mTabLayout;
        if (tabLayout == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
            tabLayout = null;
        }
        tabLayout.selectTab(tab);
    }

    /**
     * Observer of the category live data. A null item key means no sticker is chosen, so the
     * cached sticker parameter is reset and applied for this dialog type. The effect handler is
     * refreshed on every change, whether or not a reset happened.
     */
    public static final void onCategoryDataChanged(CameraStickerDialog cameraStickerDialog, SelectParams selectParams) {
        ParamSticker paramSticker;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraStickerDialog, "this$0");
        if (selectParams.getItemOnlyKey() == null) {
            if (cameraStickerDialog.mParamSticker == null) {
                EffectRenderer effectManager = cameraStickerDialog.getEffectManager();
                if (effectManager != null) {
                    paramSticker = (ParamSticker) effectManager.getParam(cameraStickerDialog.getDialogType());
                } else {
                    paramSticker = null;
                }
                cameraStickerDialog.mParamSticker = paramSticker;
            }
            ParamSticker paramSticker2 = cameraStickerDialog.mParamSticker;
            if (paramSticker2 != null) {
                // The reset sets the text "null" as the path and marks the parameter dirty and
                // cleared. applyParam is then called with the dialog type.
                paramSticker2.resPath = "null";
                paramSticker2.dirty = true;
                paramSticker2.cleared = true;
                EffectRenderer effectManager2 = cameraStickerDialog.getEffectManager();
                if (effectManager2 != null) {
                    effectManager2.applyParam(cameraStickerDialog.getDialogType());
                }
            }
        }
        ProgressCallback effectHandler = cameraStickerDialog.getEffectHandler();
        if (effectHandler != null) {
            effectHandler.refresh();
        }
    }

    /**
     * Clear-button handler. It resets the sticker parameter the same way as onCategoryDataChanged
     * and refreshes the effect handler, then publishes an empty selection and unmarks the sticker
     * state in ViewHelper.
     */
    @SensorsDataInstrumented
    public static final void onClearClicked(CameraStickerDialog cameraStickerDialog, View view) {
        ParamSticker paramSticker;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraStickerDialog, "this$0");
        if (cameraStickerDialog.mParamSticker == null) {
            EffectRenderer effectManager = cameraStickerDialog.getEffectManager();
            if (effectManager != null) {
                paramSticker = (ParamSticker) effectManager.getParam(cameraStickerDialog.getDialogType());
            } else {
                paramSticker = null;
            }
            cameraStickerDialog.mParamSticker = paramSticker;
        }
        ParamSticker paramSticker2 = cameraStickerDialog.mParamSticker;
        if (paramSticker2 != null) {
            paramSticker2.resPath = "null";
            paramSticker2.dirty = true;
            paramSticker2.cleared = true;
            EffectRenderer effectManager2 = cameraStickerDialog.getEffectManager();
            if (effectManager2 != null) {
                effectManager2.applyParam(cameraStickerDialog.getDialogType());
            }
        }
        ProgressCallback effectHandler = cameraStickerDialog.getEffectHandler();
        if (effectHandler != null) {
            effectHandler.refresh();
        }
        TrackedLiveData<SelectParams<String>> trackedLiveData = cameraStickerDialog.mCategoryLiveData;
        if (trackedLiveData != null) {
            // The new value has null group and item keys and position -1. A null item key is the
            // case that onCategoryDataChanged treats as no sticker chosen.
            SelectParams selectParams = new SelectParams<>();
            selectParams.setGroupOnlyKey(null);
            selectParams.setItemOnlyKey(null);
            selectParams.setItemPosition(-1);
            trackedLiveData.setValue(selectParams);
        }
        StickerGroupAdapter stickerGroupAdapter = cameraStickerDialog.mAdapter;
        if (stickerGroupAdapter != null) {
            stickerGroupAdapter.clearSelection();
        }
        ViewHelper.getInstance().setStickerSelected(false);
        // Reports the click to the analytics helper, after all state changes are done.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Order matters here. mCategoryLiveData must already be set by setDataSources, or no observer
     * is added and the adapter gets null data. The pager must be bound before initData, because
     * the category result is pushed into mAdapter.
     */
    @Override
    public void initViews() {
        TrackedLiveData<SelectParams<String>> trackedLiveData = this.mCategoryLiveData;
        if (trackedLiveData != null) {
            trackedLiveData.observeForever(selectParams -> onCategoryDataChanged(this, selectParams));
        }
        bindViewPager(getRootView());
        bindTabLayout(getRootView());
        View findViewById = getRootView().findViewById(R.id.iv_clear);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById, "mRootView.findViewById(R.id.iv_clear)");
        this.mClearIv = (ImageView) findViewById;
        ImageView imageView = this.mClearIv;
        if (imageView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mClearIv");
            imageView = null;
        }
        imageView.setOnClickListener(view -> onClearClicked(this, view));
        Context context = getContext();
        // Without a context no loading view is made, and null is handed to the effect renderer.
        this.mLoadingView = context != null ? new LoadingView(context) : null;
        LoadingView loadingView2 = this.mLoadingView;
        if (loadingView2 != null) {
            // The listener only reaches the loading view if setListener ran before initViews.
            loadingView2.setListener(this.mListener);
        }
        EffectRenderer effectManager = getEffectManager();
        if (effectManager != null) {
            effectManager.setLoadingView(getDialogType(), this.mLoadingView);
        }
        initData();
    }

    /**
     * Builds one tab for a category. The tag holds the category id that setTabs2 matches against
     * the selected group key, and the name appears both as the tab text and in the custom view.
     */
    public final TabLayout.Tab createTab(GxCameraStickerCategoryBean gxCameraStickerCategoryBean) {
        TabLayout tabLayout = this.mTabLayout;
        if (tabLayout == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
            tabLayout = null;
        }
        TabLayout.Tab newTab = tabLayout.newTab();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(newTab, "mTabLayout.newTab()");
        newTab.setTag(gxCameraStickerCategoryBean.getMCategoryId());
        newTab.setText(gxCameraStickerCategoryBean.getMCategoryName());
        HorizontalScrollView horizontalScrollView = this.mTabLayout;
        if (horizontalScrollView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
            horizontalScrollView = null;
        }
        LayoutInflater from = LayoutInflater.from(horizontalScrollView.getContext());
        TabLayout tabLayout2 = this.mTabLayout;
        if (tabLayout2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
            tabLayout2 = null;
        }
        // Inflating against the tab layout with attach set to false gives the view matching layout
        // params; setCustomView then places it in the tab.
        View inflate = from.inflate(R.layout.tab_bottom_camera_sticker, (ViewGroup) tabLayout2, false);
        newTab.setCustomView(inflate);
        ((TextView) inflate.findViewById(R.id.tv_market_resource_list_text)).setText(gxCameraStickerCategoryBean.getMCategoryName());
        LogDispatcher.debug("CameraStickerDialog", "createTabByScene(), tab name: " + gxCameraStickerCategoryBean.getMCategoryName());
        return newTab;
    }

    /**
     * Sets mTabLayout, so createTab and setTabs2 only work after this runs. Selecting a tab sets
     * the pager page, and the pager callback in bindViewPager does the reverse, keeping the two in
     * step.
     */
    public final void bindTabLayout(View view) {
        View findViewById = view.findViewById(R.id.tab_layout);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tab_layout)");
        TabLayout tabLayout = (TabLayout) findViewById;
        this.mTabLayout = tabLayout;
        if (tabLayout == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
            tabLayout = null;
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            @SensorsDataInstrumented
            public void onTabSelected(TabLayout.Tab tab) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tab, "tab");
                ViewPager2 viewPager2 = CameraStickerDialog.this.mViewPager;
                if (viewPager2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                    viewPager2 = null;
                }
                // The tab position is used directly as the page index, because tabs and pages both
                // follow the category list order.
                viewPager2.setCurrentItem(tab.getPosition());
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Binds the pager and builds StickerGroupAdapter from the two live data, with this dialog as
     * the fragment host. The live data are read here once, so setDataSources must come first.
     */
    public final void bindViewPager(View view) {
        View findViewById = view.findViewById(R.id.vp_camera_sticker);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.vp_camera_sticker)");
        this.mViewPager = (ViewPager2) findViewById;
        ViewPager2 viewPager2 = this.mViewPager;
        ViewGroup viewGroup = null;
        if (viewPager2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            viewPager2 = null;
        }
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                TabLayout tabLayout = CameraStickerDialog.this.mTabLayout;
                TabLayout tabLayout1 = null;
                if (tabLayout == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
                    tabLayout = null;
                }
                TabLayout tabLayout2 = CameraStickerDialog.this.mTabLayout;
                if (tabLayout2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
                } else {
                    tabLayout1 = tabLayout2;
                }
                // After a tab tap, the pager reports the same position back. That tab is already
                // selected, so TabLayout routes the call to the empty onTabReselected and the loop
                // stops.
                tabLayout.selectTab(tabLayout1.getTabAt(position));
            }
        });
        TrackedLiveData<SelectParams<String>> categoryLiveData = this.mCategoryLiveData;
        TrackedLiveData<SelectParams<String>> selectedLiveData = this.mSelectedLiveData;
        ViewPager2 viewPager22 = this.mViewPager;
        if (viewPager22 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            viewPager22 = null;
        }
        this.mAdapter = new StickerGroupAdapter(categoryLiveData, selectedLiveData, this, viewPager22);
        ViewPager2 viewPager23 = this.mViewPager;
        if (viewPager23 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            viewPager23 = null;
        }
        viewPager23.setAdapter(this.mAdapter);
        ViewGroup viewGroup2 = this.mViewPager;
        if (viewGroup2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
        } else {
            viewGroup = viewGroup2;
        }
        // With saving disabled, the pager keeps no state of its own across recreation; its pages
        // come from the category request made in initData.
        viewGroup.setSaveEnabled(false);
    }

    /**
     * Must be called before initViews, because both values are read there and in bindViewPager,
     * not later.
     */
    public final void setDataSources(TrackedLiveData<SelectParams<String>> categoryLiveData, TrackedLiveData<SelectParams<String>> selectedLiveData) {
        this.mCategoryLiveData = categoryLiveData;
        this.mSelectedLiveData = selectedLiveData;
    }

    @Override
    public int getLayoutId() {
        // This layout must contain tab_layout, vp_camera_sticker and iv_clear, which initViews
        // looks up by id.
        return R.layout.layout_camera_bottom_sticker;
    }

    public final void setTabIndex(int tabIndex) {
        // Read only when a category result arrives, so a later change takes effect on the next
        // result.
        this.mTabIndex = tabIndex;
    }

    public void setListener(StickerListener stickerListener) {
        this.mListener = stickerListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogDispatcher.debug("CameraStickerDialog", "onDestroy()");
        TrackedLiveData<SelectParams<String>> trackedLiveData = this.mCategoryLiveData;
        if (trackedLiveData != null) {
            // Removes the observer added with observeForever, which would otherwise keep this
            // dialog referenced by the live data after destruction.
            trackedLiveData.clearObservers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogDispatcher.debug("CameraStickerDialog", "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogDispatcher.debug("CameraStickerDialog", "onResume()");
    }

    public final void initData() {
        MarketCallbackHolder marketCallbackHolder = this.mCallbackHolder;
        if (marketCallbackHolder != null) {
            // Categories are requested through CameraCloudJob. A null or empty result logs an
            // error and leaves the tabs and pages as they were.
            CameraCloudJob.Companion.enqueueStickerCategories(new CameraCloudJob.EmptyCallback() {
                @Override
                public void onStickerCategories(boolean success, ArrayList<GxCameraStickerCategoryBean> list) {
                    LogDispatcher.debug("CameraStickerDialog",
                            "onReqCameraStickerCategoryResultWithGX(), size: "
                                    + (list == null ? null : Integer.valueOf(list.size())));
                    if (CollectionUtils.isEmpty(list)) {
                        LogDispatcher.error("CameraStickerDialog", "onReqCameraStickerCategoryResultWithGX(), size is empty");
                        return;
                    }
                    // Tabs are rebuilt before the adapter gets the list. The adapter receives the
                    // dialog type as sceneId and mTabIndex as categoryType.
                    setTabs2(list);
                    StickerGroupAdapter stickerGroupAdapter = CameraStickerDialog.this.mAdapter;
                    if (stickerGroupAdapter != null) {
                        stickerGroupAdapter.setData(list, getDialogType(), CameraStickerDialog.this.mTabIndex,
                                getEffectHandler(), getEffectManager(), getArea(),
                                CameraStickerDialog.this.mCallbackHolder);
                    }
                }
            });
        }
    }
}
