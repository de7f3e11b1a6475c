/*
 * Bottom dialog with two tabs: a filter panel at position 0 and an adjust tab at position 1, whose
 * fragment is AdjustFragment when effectBraviNixMode is 1 and EffectFragment otherwise. Edits are
 * made on the editing clip; commitChanges copies the filter, the adjust values and, when the
 * target has key frames, the key-frame lists to the live clip found by id, then syncs the
 * timeline. onClipUpdated and onAction push the current clip state into both fragments. initViews
 * reads selectedTab, the adjust mode, the source and the market bean, so those setters take effect
 * only if called before the views are built; setMarketBean alone reapplies afterwards.
 */
package app.filter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.view.TabPageLayout;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.bridge.MediaClipBridge;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.adapter.AdjustFragment;
import app.adapter.EffectFragment;
import app.check.KeyFrameUtils;
import app.dialog.ActionCallback;
import app.dialog.BaseBottomDialog2;
import app.media3.EditorManager;
import app.playback.PlaybackController;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜调整界面.
 */
public class FilterAdjustDialog extends BaseBottomDialog2 implements TabLayout.OnTabSelectedListener, ActionCallback {
    /**
     * ui.
     */
    public TabLayout tabLayout;
    /**
     * Position 0 always holds FilterPanelFragment, which the casts in onClipUpdated and onAction
     * rely on.
     */
    public TabPageLayout tabPageLayout;

    /**
     * data.
     */
    public final List<TabPageLayout.TabItem> items = new ArrayList<>(2);
    /**
     * 0 opens the filter tab and any other value opens the adjust tab; onTabSelected keeps it
     * current.
     */
    public int selectedTab = 0;
    /**
     * Lets the delayed "tab_change" show event fire only on the first time the filter tab is
     * selected.
     */
    public boolean firstFilterShow = true;
    public OnSelectedListener listener;
    public MarketSelectedBean marketBean;
    /**
     * 1 selects AdjustFragment for the adjust tab; any other value selects EffectFragment.
     */
    public int effectBraviNixMode = 1;
    public String source;

    public FilterAdjustDialog() {
        super();
    }

    public FilterAdjustDialog(List<Integer> previewTouchTypes, List<Integer> timeLineActionTypes) {
        super(previewTouchTypes, timeLineActionTypes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_filter;
    }

    @Override
    public void onViewCreated(View dialogView) {
        initViews(dialogView);
        bindTabListener();
    }

    /**
     * Only an EffectFragment in the adjust tab is told about the resume.
     */
    @Override
    public void onDialogResume() {
        super.onDialogResume();
        Fragment fragment = tabPageLayout.getFragment(1);
        if (fragment instanceof EffectFragment) {
            ((EffectFragment) fragment).onHostResume();
        }
    }

    /**
     * Nothing is copied unless both the editing clip and the clip looked up by id are MediaClip
     * instances. Playback restarts only in the callback, after the timeline sync has run.
     */
    @Override
    public void commitChanges() {
        super.commitChanges();
        Clip newClip = EditorManager.getEditManager().getClipById(getClipId());
        if (getEditingClip() instanceof MediaClip && newClip instanceof MediaClip) {
            copyFilterData(newClip);
            copyAdjustValues(newClip);
            // The key-frame check is made on the target clip, not on the editing clip.
            if (KeyFrameUtils.hasKeyFrames(newClip)) {
                newClip.setKeyFrameInfoList(getEditingClip().getKeyFrameInfoList());
                ((MediaClip) newClip).setMultiKeyFrameInfoList(((MediaClip) getEditingClip()).getMultiKeyFrameInfoList());
            }
            EditorManager.getEditManager().syncTimelineWithCallback(true, new Runnable() {
                @Override
                public void run() {
                    PlaybackController.getInstance().restart();
                    PlaybackController.getInstance().restart();
                }
            });
        }
    }

    @Override
    public void onClipUpdated(Clip<Object> clip) {
        super.onClipUpdated(clip);
        // A null clip closes the dialog; with no close listener the method continues, but each
        // fragment update below is guarded by a non-null clip.
        if (clip == null && getCloseListener() != null) {
            getCloseListener().onClose();
            return;
        }

        final FilterPanelFragment fragment = (FilterPanelFragment) tabPageLayout.getFragment(0);
        final Fragment fragment2 = tabPageLayout.getFragment(1);

        if (clip != null && fragment != null) {
            // The key-frame check uses the clip passed in, while the restored path and value are
            // read from getCurrentClip().
            boolean hasKeyFrame = KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_FILTER, clip);
            fragment.restoreSelection(FilterClips.getFilterPath(getCurrentClip()), FilterClips.getFilterValue2(hasKeyFrame, getCurrentClip()));
        }
        if (clip != null && fragment2 instanceof EffectFragment) {
            ((EffectFragment) fragment2).updateClip(clip);
        }
        if (clip != null && fragment2 instanceof AdjustFragment) {
            ((AdjustFragment) fragment2).setClip(clip);
        }
    }

    public final void bindTabListener() {
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onDismissed() {
    }

    /**
     * Runs only while the list is empty, so a later mode change does not rebuild the tabs. Ids
     * 1005 and 1008 are how onTabSelected tells the tabs apart.
     */
    public void buildTabs() {
        if (items.isEmpty()) {
            items.add(TabPageLayout.createItem(1005, FilterPanelFragment.class, getString(R.string.bottom_toolbar_filter)));
            if (effectBraviNixMode == 1) {
                items.add(TabPageLayout.createItem(1008, AdjustFragment.class, getString(R.string.bottom_toolbar_adjust)));
            } else {
                items.add(TabPageLayout.createItem(1008, EffectFragment.class, getString(R.string.bottom_toolbar_adjust)));
            }
        }
    }

    public final void initViews(View parentView) {
        tabLayout = parentView.findViewById(R.id.tl_filter_adjust);
        completeButton = parentView.findViewById(R.id.iv_complete);
        tabPageLayout = parentView.findViewById(R.id.tab_page_layout);
        // Tabs must exist before setItems hands them to the page layout.
        buildTabs();
        tabPageLayout.setItems(getChildFragmentManager(), items);
        tabPageLayout.setupWithTabLayout(tabLayout);
        if (selectedTab == 0) {
            tabPageLayout.setCurrentItem(0);
        } else {
            tabPageLayout.setCurrentItem(1);
        }

        refreshMarketInfo();
        // With a source, the show event is logged after 1000 ms and tagged with that source;
        // without one, onTabSelected logs it instead.
        if (!TextUtils.isEmpty(source)) {
            completeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TrackEventUtils.trackEventWithParam("filter_detail_show", "from", FilterAdjustDialog.getSource(FilterAdjustDialog.this));
                }
            }, 1000);
        }
    }

    /**
     * One of three copies is made. With AdjustFragment, six scalar colour fields are copied and
     * the bridge is not touched. With key frames, the multi-key-frame list is passed on and pushed
     * to the bridge. Otherwise the flat adjust list is passed on, using defaults when the editing
     * clip's list is empty, and pushed to the bridge.
     */
    public final void copyAdjustValues(Clip newClip) {
        Fragment fragment2 = tabPageLayout.getFragment(1);
        MediaClipBridge effectClipBridge = (MediaClipBridge) EditorManager.getEditManager().getClipBridge2(newClip.getMid());
        if (fragment2 instanceof AdjustFragment) {
            ((MediaClip) newClip).setColorBrightness(((MediaClip) getEditingClip()).getColorBrightness());
            ((MediaClip) newClip).setColorConstrast(((MediaClip) getEditingClip()).getColorConstrast());
            ((MediaClip) newClip).setAutoWhiteTemperature(((MediaClip) getEditingClip()).getAutoWhiteTemperature());
            ((MediaClip) newClip).setVignette(((MediaClip) getEditingClip()).getVignette());
            ((MediaClip) newClip).setColorSaturation(((MediaClip) getEditingClip()).getColorSaturation());
            ((MediaClip) newClip).setColorVibrance(((MediaClip) getEditingClip()).getColorVibrance());
        } else if (KeyFrameUtils.hasKeyFrames(newClip)) {
            ((MediaClip) newClip).setMultiKeyFrameInfoList(((MediaClip) getEditingClip()).getMultiKeyFrameInfoList());
            if (effectClipBridge != null) {
                effectClipBridge.setMultiKeyFrameInfoList(((MediaClip) newClip).getMultiKeyFrameInfoList());
                PlaybackController.getInstance().restart();
                PlaybackController.getInstance().restart();
            }
        } else {
            if (CollectionUtils.isEmpty(((MediaClip) getEditingClip()).getAdjustInfoList())) {
                ((MediaClip) newClip).setAdjustInfoList(AdjustUtils.defaultAdjustList());
            } else {
                ((MediaClip) newClip).setAdjustInfoList(((MediaClip) getEditingClip()).getAdjustInfoList());
            }
            if (effectClipBridge != null) {
                effectClipBridge.setAdjustInfoList(((MediaClip) newClip).getAdjustInfoList());
                PlaybackController.getInstance().restart();
                PlaybackController.getInstance().restart();
            }
        }
    }

    @Override
    public void onAction() {
        // Does nothing before the views exist or when the current clip is not a MediaClip.
        Clip<?> clip = getCurrentClip();
        if (tabPageLayout == null) {
            return;
        }
        if (!(clip instanceof MediaClip)) {
            return;
        }

       FilterPanelFragment filterPanelFragment = (FilterPanelFragment) tabPageLayout.getFragment(0);
        boolean hasKeyFrame = KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_FILTER, clip);
        if (filterPanelFragment != null) {
            // The filter progress is refreshed from outside only when the clip has filter key
            // frames.
            if (hasKeyFrame) {
                filterPanelFragment.setProgressFromOutside(FilterClips.getFilterValue2(true, clip));
            }
        }
        Fragment fragment2 = tabPageLayout.getFragment(1);
        // AdjustFragment is left alone; only EffectFragment reloads values, and only when the clip
        // has adjust key frames.
        if (fragment2 instanceof AdjustFragment) {

        } else if (fragment2 instanceof EffectFragment) {
            if (KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_ADJUST, clip)) {
                ((EffectFragment) fragment2).loadAdjustValues(clip);
            }
        }
    }

    public void copyFilterData(Clip newClip) {
        // Copies the filter path, the filter strength and the pro trail data from the editing
        // clip.
        newClip.setProTrailData(getEditingClip().getProTrailData());
        ((MediaClip) newClip).setFilter(((MediaClip) getEditingClip()).getFilter());
        ((MediaClip) newClip).setFilterValue(((MediaClip) getEditingClip()).getFilterValue());
    }

    public void setButtonsEnabled(boolean enabled) {
        ImageView closeButton = this.closeButton;
        // Both buttons must exist; if either is null, neither changes state.
        if (closeButton != null && null != completeButton) {
            closeButton.setEnabled(enabled);
            completeButton.setEnabled(enabled);
        }
    }

    public void setAdjustMode(int mode) {
        // Has an effect only before buildTabs runs, since the tabs are created once.
        effectBraviNixMode = mode;
    }

    public void setMarketBean(MarketSelectedBean bean) {
        marketBean = bean;
        // Before the dialog is added the bean is only stored; initViews applies it later through
        // refreshMarketInfo.
        if (isAdded()) {
            refreshMarketInfo();
        }
    }

    public void setListener(FilterAdjustDialog.OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * tab切换事件 {@link TabLayout.OnTabSelectedListener#onTabSelected(TabLayout.Tab)}.
     *
     * @param tab 当前选中的tab.
     */
    @SensorsDataInstrumented
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The item is looked up by position, but which tab was chosen is decided by its id, 1005
        // or 1008.
        int position = tab.getPosition();
        TabPageLayout.TabItem item = items.get(position);
        final int resId = item.getId();
        if (1005 == resId) {
            selectedTab = 0;
            // The delayed "tab_change" show event fires only when no source was set, on the first
            // filter selection, and once the complete button exists.
            if (TextUtils.isEmpty(source) && firstFilterShow && completeButton != null) {
                completeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TrackEventUtils.trackEventWithParam("filter_detail_show", "from", "tab_change");
                    }
                }, 1000);
            }
            firstFilterShow = false;
        } else if (1008 == resId) {
            selectedTab = 1;
            TrackEventUtils.trackCategoryEvent("Filter_Data", "Filter_click", "Filter_adjust");
        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    /**
     * {@link TabLayout.OnTabSelectedListener#onTabUnselected(TabLayout.Tab)}.
     *
     * @param tab
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * {@link TabLayout.OnTabSelectedListener#onTabReselected(TabLayout.Tab)}.
     *
     * @param tab
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void setTitle(String title) {
        setDialogTitle(title);
    }

    @Override
    public void refreshChildFragments() {
        super.refreshChildFragments();
        // Only fragments that implement Refreshable are refreshed.
        for (int i = 0; i < tabPageLayout.getSize(); i++) {
            Fragment fragment = tabPageLayout.getFragment(i);
            if (fragment instanceof Refreshable) {
                ((Refreshable) fragment).refresh();
            }
        }
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public static String getSource(FilterAdjustDialog dialog) {
        // Static accessor used by the delayed runnable in initViews.
        return dialog.source;
    }

    public interface OnSelectedListener {
        void onSelected(String sourcePath);
    }

    public void notifyListener(String path) {
        // Without a listener the selected path is dropped.
        if (listener != null) {
            listener.onSelected(path);
        }
    }

    /**
     * 刷新商城数据 - 当前页为滤镜面板时传入选中的商城数据。
     */
    public final void refreshMarketInfo() {
        // Without a bean nothing happens. The bean reaches only the current fragment, and only
        // when it is the filter panel.
        if (marketBean == null) return;
        Fragment currentFragment = tabPageLayout.getCurrentFragment();
        if (currentFragment instanceof FilterPanelFragment) {
            ((FilterPanelFragment) currentFragment).setMarketBean(marketBean);
        }
    }

    public interface Refreshable {
        void refresh();
    }

    @Override
    public void onDestroyView() {
        if (tabLayout != null) {
            // Removes the listener added in onViewCreated before the views are torn down.
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    /** The properties of the apply event, set by the filter panel when an item is chosen. */
    public void setTrackParams(org.json.JSONObject params) {
        setTrackData(params);
    }
}
