/*
 * Shows a bottom dialog where the user picks a transition for the clip at trackIndex/clipIndex and
 * sets its duration with a seek bar. loadTabs fetches the categories and flattens every tab's
 * items into one horizontal adapter list, in tab order, after a leading "none" entry at position
 * 0, so item k of the list sits at position k + 1. Tab selection and list scrolling keep each
 * other in step: picking a tab scrolls to the start of its block, and scrolling selects the tab
 * that owns the visible item. Cloud packages for the selected tab and its neighbours are fetched
 * lazily by loadPackageForTab, which rebuilds the flattened list. setTransition stores a copy that
 * onCancel writes back, while clicks and seek releases apply changes directly.
 */
package app.timeline.transition;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.ArraySet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.soldaza.phone.business.track.RecyclerExposeTracker;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.soldaza.phone.ui.edit.TimelineEditableTemplateResourceManger;
import com.soldaza.phone.ui.market.list.MarketListActivity;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.user.ResourceStateManager2;
import app.ui.base2.AppContext;
import app.dialog.BaseBottomDialog2;
import app.dialog.SpacingItemDecoration;
import app.market7.MarketManager;
import app.market5.DownloadTask;
import app.market5.MarketItem;
import app.market5.MarketLibraryJob;
import app.media3.EditorManager;
import app.tree.TreeItem;
import app.tree.TreeNode;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TransitionPanel extends BaseBottomDialog2 implements TabLayout.OnTabSelectedListener {
    public TabLayout tabLayout;
    public RecyclerView recyclerView;
    public SeekBar seekBar;
    public TextView valueText;

    public BottomMenuAdapter adapter;
    /**
     * Transition length in seconds at full precision; the label shows it rounded to one decimal,
     * and resetDuration puts it back to 1.0.
     */
    public float duration = 1.0f;
    /**
     * Upper end of the seek bar range; refreshFromSource replaces it from ClipLengthUtils, and
     * updateSeekBarMax derives the bar's max from it.
     */
    public float maxDuration = 5.0f;
    /**
     * Stays -1 until setTrackAndClip runs; onApplyAllChecked does nothing while it is negative.
     */
    public int trackIndex = -1;
    public int clipIndex = -1;
    /**
     * Tab position from the previous onTabSelected call, compared with the new one to decide
     * whether the switch counts as manual.
     */
    public int currentTab;
    /**
     * Transition captured by setTransition when the panel opens; onCancel hands it back to
     * TransitionUtils.updateTransition.
     */
    public ClipTransition transition;
    /**
     * Categories in the order the query returned them; index i is tab i, and the store tab is
     * appended after them, so the tab count is tabs.size() + 1.
     */
    public List<MarketItem> tabs;
    /**
     * Cleared by refreshFromSource before its programmatic jump, so the first idle state
     * afterwards only sets it back to true instead of reselecting a tab; later idle states sync
     * the tab.
     */
    public boolean scrolling;
    /**
     * When false, scrollToSelectedTab scrolls to the selected item; when true, it scrolls to the
     * first item of the selected tab's block.
     */
    public boolean manualChange;
    /**
     * Tab positions with a package query in flight, so repeated scroll and tab events don't start
     * a second query for the same tab.
     */
    public ArraySet<Integer> pendingPositions;
    /**
     * Requested market selection; selectTabForBean opens its group's tab once and then marks it
     * shown.
     */
    public MarketSelectedBean selectedBean;

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // The idle state after a drag or fling resyncs the tab, unless the scroll came from
            // refreshFromSource's jump, which is skipped once.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrolling) {
                    syncTabWithScroll();
                } else {
                    scrolling = true;
                }
            } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                manualChange = true;
            }

            // Prefetches the neighbours of the selected tab; loadPackageForTab ignores position 0
            // and positions outside the category list.
            loadPackageForTab(tabLayout.getSelectedTabPosition() - 1);
            loadPackageForTab(tabLayout.getSelectedTabPosition() + 1);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only finger drags resync the tab while moving; flings and programmatic scrolls
            // resync when they settle at idle.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                syncTabWithScroll();
            }
        }
    };

    public TransitionPanel() {
    }

    public static TransitionPanel newInstance() {
        // Passes single-entry lists straight to the base dialog constructor.
        return new TransitionPanel(Arrays.asList(7), Arrays.asList(-1));
    }

    public TransitionPanel(List<Integer> backgrounds, List<Integer> tabViewBackGrounds) {
        super(backgrounds, tabViewBackGrounds);
    }

    @Override
    public void initViews(@NonNull View v) {
        tabLayout = v.findViewById(com.soldaza.R.id.tl_transition_category);
        recyclerView = v.findViewById(com.soldaza.R.id.rv_transition_list);
        seekBar = v.findViewById(com.soldaza.R.id.sb_motion);
        valueText = v.findViewById(com.soldaza.R.id.tv_transition_value);
        setupRecycler();
        setupSeekBar();
        loadTabs();
        refreshFromSource();
    }

    @Override
    public int getLayoutId() {
        return com.soldaza.R.layout.dialog_bottom_transition;
    }

    public void scrollToPosition(int pos) {
        // Offset 0 puts the item at the start edge of the horizontal list.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    @SuppressLint("SetTextI18n")
    public final void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from updateProgressUi arrive with fromUser false,
                // so they move the label without changing duration.
                if (fromUser) {
                    duration = progressToDuration(progress);
                    valueText.setText(roundToOneDecimal(progressToDuration(progress)) + "s");
                }
                updateValueLabelPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The transition is rewritten once when the finger lifts, not on every progress
                // step.
                applyTransitionSettings();
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    /**
     * Maps progress linearly onto 0.1s..maxDuration. With maxDuration 5.0 the max is 4900, so
     * progress 900 gives 0.1 + 900 * 4.9 / 4900 = 1.0s, progress 0 gives 0.1s and progress 4900
     * gives 5.0s.
     */
    public final float progressToDuration(int percent) {
        return 0.1f + (percent * 1.0f * (maxDuration - 0.1f) / seekBar.getMax());
    }

    /**
     * Inverse of progressToDuration; the int cast truncates toward zero, so float rounding can
     * land one step below the exact value.
     */
    public final int durationToProgress(float value) {
        return (int) ((value - 0.1f) * seekBar.getMax() / (maxDuration - 0.1f));
    }

    public final void setupRecycler() {
        // Reuses an existing adapter, so a repeated call keeps its items and selection.
        if (adapter == null) {
            adapter = new BottomMenuAdapter(getContext());
        }
        // With no item animator, the frequent notifyItemChanged calls from download progress
        // redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        // The selected key is the transition's source path, or empty when the clip has none.
        adapter.setSelectedKey(transition == null ? "" : transition.getSourcePath());
        adapter.setListener(this::onElementClicked);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        int align = ScreenUtils.dp2px(getContext(), 6);
        SpacingItemDecoration decoration = new SpacingItemDecoration(align, align, align);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // Reports exposure of visible element rows to analytics, built by the callback below for
        // each visible position.
        TrackEventUtils.trackRecyclerExpose(recyclerView, "material", "material_edit_element_expose", "material_edit_element_expose"
                , com.soldaza.R.id.iv_icon, new RecyclerExposeTracker.ExposeCallback() {
                    @Override
                    public String getExposeString(int visiblePosition) {
                        // Like getExposeJson below, this callback treats position 0 as the leading
                        // "none" entry and reads item position - 1.
                        if (visiblePosition >= 1 && visiblePosition < adapter.getItems().size() + 1) {
                            DownloadTask downloadTask = adapter.getItems().get(visiblePosition - 1);
                            return TrackEventUtils.buildJsonString("material_unique_id", downloadTask.getId(), "element_unique_id"
                                    , downloadTask.getItemName(), "material_name", downloadTask.getCover(), "material_type", "transition", "material_element_loc", String.valueOf(visiblePosition));
                        }
                        return "";
                    }

                    @Override
                    public JSONObject getExposeJson(int visiblePosition) {
                        // Position 0 and positions past the list yield an empty object.
                        JSONObject jsonObject = new JSONObject();
                        if (visiblePosition >= 1 && visiblePosition < adapter.getItems().size() + 1) {
                            DownloadTask downloadTask = adapter.getItems().get(visiblePosition - 1);
                            try {
                                // Sends "0" when the element is accessible and "1" otherwise.
                                jsonObject.put("is_pro_material", ResourceStateManager2.getInstance().isAccessible(downloadTask.getMarket(), downloadTask.getId(), 5) ? "0" : "1");
                                jsonObject.put("material_element_loc", String.valueOf(visiblePosition));
                                jsonObject.put("element_unique_id", downloadTask.getItemName());
                                jsonObject.put("material_unique_id", downloadTask.getId());
                                jsonObject.put("material_name", downloadTask.getCover());
                                jsonObject.put("material_type", "transition");
                                MarketSelectedBean selectedBeanMaterial = MarketManager.getInstance().getSelected(5);
                                // Falls back to channel "1" when no market selection or channel is
                                // recorded.
                                if (selectedBeanMaterial != null && !TextUtils.isEmpty(selectedBeanMaterial.getChannle())) {
                                    jsonObject.put("material_channel", selectedBeanMaterial.getChannle());
                                } else {
                                    jsonObject.put("material_channel", "1");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return jsonObject;
                    }
                });
    }

    /**
     * Position 0 is the "none" entry: it removes the transition and disables the seek bar. Other
     * rows apply directly when local, or download first when not.
     */
    private void onElementClicked(int loc, DownloadTask item) {
        trackElementClick(item, "transition_element_click");
        if (loc == 0) {
            clearTransition();
            seekBar.setEnabled(false);
            TrackEventUtils.trackEvent("Transition_Data", "Transition_Type", "None");
        } else {
            if (!item.isLocal()) {
                // Payload 0 lets the row show download progress starting from zero.
                adapter.notifyItemChanged(loc, 0);
                downloadAndApply(item, loc);
            } else {
                applyTransitionAt(loc, item);
            }
        }

    }


    /**
     * Removes the clip's transition, redraws both the "none" row and the previously selected row,
     * and clears the selection key.
     */
    public void clearTransition() {
        setPendingText(ResourceUtils.getString(com.soldaza.R.string.edit_operation_transition));
        TransitionUtils.removeTransition(trackIndex, clipIndex);
        int oldPos = adapter.getSelectedPosition();
        adapter.notifyItemChanged(0);
        adapter.notifyItemChanged(oldPos);
        adapter.setSelectedKey(null);
    }

    public final void applyTransitionAt(int loc, DownloadTask item) {
        // Skipped when the dialog isn't visible, so a download that finishes after dismissal
        // applies nothing.
        if (isVisible() && null != seekBar) {
            seekBar.setEnabled(true);
            setPendingText(ResourceUtils.getString(com.soldaza.R.string.edit_operation_transition));
            // Uses the seek bar's current position, so a new transition keeps the duration the
            // user already set.
            float d = progressToDuration(seekBar.getProgress());
            if (item != null && !TextUtils.isEmpty(item.getLocalPath()) && d != 0) {
                TransitionUtils.applyTransition(item, loc, trackIndex, clipIndex, d);
            } else {
                // An item with no local file, or a zero duration, leaves the clip with no
                // transition.
                TransitionUtils.removeTransition(trackIndex, clipIndex);
            }
            // The old row is read before the key changes so both the old and new rows are redrawn.
            int oldPos = adapter.getSelectedPosition();
            adapter.notifyItemChanged(oldPos);
            adapter.notifyItemChanged(loc);
            adapter.setSelectedKey(item.getLocalPath());
        }
    }

    /**
     * Runs when the seek bar is released: reapplies the selected item with the new duration, or
     * removes the transition when no selected item has a local file.
     */
    public final void applyTransitionSettings() {
        setPendingText(ResourceUtils.getString(com.soldaza.R.string.edit_operation_transition));
        DownloadTask item = adapter.getSelectedItem();
        int pos = adapter.getSelectedPosition();
        float d = progressToDuration(seekBar.getProgress());
        if (item != null && !TextUtils.isEmpty(item.getLocalPath()) && d != 0) {
            TransitionUtils.applyTransition(item, pos, trackIndex, clipIndex, d);
        } else {
            TransitionUtils.removeTransition(trackIndex, clipIndex);
        }

    }

    @Override
    public void onCancel() {
        super.onCancel();
        TransitionUtils.updateTransition(transition, trackIndex, clipIndex);
    }

    public final void downloadAndApply(DownloadTask item, int pos) {
        // Queries the package's download list; the callback takes the first entry's URL as the
        // save path, observes progress, and starts the download.
        MarketLibraryJob.startItemDownload(item.getPackageId(), item.getName(), new MarketLibraryJob.EmptyQueryCallback() {

            private void onProgress(int pos, DownloadTask task, Float progress) {
                // Each progress value redraws the row with a Float payload; at 1 or more the item
                // is applied through applyTransitionAt.
                adapter.notifyItemChanged(pos, progress);
                if (progress >= 1f) {
                    applyTransitionAt(pos, task);
                }
            }

            @Override
            public void onItemDownload(boolean success, MarkCloudDownListBean downListBean) {
                // Does nothing once the view is gone or when the response has no items.
                if (getView() == null || downListBean == null || CollectionUtils.isEmpty(downListBean.items)) {
                    return;
                }
                item.setSavePath(downListBean.items.get(0).download_url);
                // Bound to the view lifecycle owner, so updates stop when the dialog's view is
                // destroyed.
                item.getProgressLiveData().observe(getViewLifecycleOwner(), progress -> {
                    onProgress(pos, item, progress);
                });
                item.startDownload();
            }
        });

    }

    public final void loadTabs() {
        // Merges the queried categories into tabs, rebuilds the tab strip, then builds the
        // flattened adapter list from each tab's local resources, template transitions and any
        // cloud items already loaded.
        MarketLibraryJob.queryAll(new MarketLibraryJob.EmptyQueryCallback() {

            @Override
            public void onList(int action, boolean success, List<MarketItem> items) {
                if (getView() == null || CollectionUtils.isEmpty(items)) {
                    return;
                }
                if (tabs == null) {
                    tabs = new ArrayList<>();
                }
                for (MarketItem item : items) {
                    // Matching uses MarketItem equality; new categories are appended and known
                    // ones are replaced only when action is 2, so existing tab positions stay
                    // stable.
                    int i = tabs.indexOf(item);
                    if (i < 0) {
                        tabs.add(item);
                    } else if (action == 2) {
                        tabs.set(i, item);
                    }
                }
                rebuildTabs();

                // Flattened list for the adapter, built tab by tab in tab order so
                // scrollToSelectedTab's position arithmetic matches it.
                List<DownloadTask> localDownloadTasks = new ArrayList<>();
                for (int i = 0; i < tabs.size(); i++) {
                    MarketItem item = tabs.get(i);
                    MarketCommonBean marketBean = item.getMarket();
                    // Categories with no market or no child resources add nothing here.
                    if (marketBean == null) {
                        continue;
                    }
                    TreeNode treeNode = (TreeNode) item.getResource();
                    List<TreeItem> treeItems = null;
                    if (treeNode != null) {
                        treeItems = (List<TreeItem>) treeNode.getChildren();
                    }
                    if (CollectionUtils.isEmpty(treeItems)) {
                        continue;
                    }
                    //根据本地素材构造的数据
                    List<DownloadTask> itemsTemp = new ArrayList<>();
                    // The preset category also lists the transitions of the current template. A
                    // ResConfig is made for each one that lacks it, named by template and index,
                    // for example template "abc" gives "abc_transition_1", "abc_transition_2".
                    if ("transition_internal_preset_a".equals(item.getOnlyKey())) {
                        TimelineEditableTemplateResourceManger manger = TimelineEditableTemplateResourceManger.INSTANCE;
                        NonLinearEditingDataSource non = manger.getDataSource();
                        if (non != null && non.getTransitions() != null) {
                            String groupName = manger.getTemplateName() + "_transition";
                            int index = 1;
                            for (ClipTransition clipTransition : non.getTransitions()) {
                                TimelineEditableTemplateResourceManger manger2 = TimelineEditableTemplateResourceManger.INSTANCE;
                                TemplateConfig.ResConfig configTemp = manger2.getResConfig(clipTransition.getSourcePath());
                                if (configTemp == null) {
                                    configTemp = new TemplateConfig.ResConfig();
                                    configTemp.setPath(clipTransition.getSourcePath());
                                    configTemp.setGroupSlug(marketBean.getOnlyKey());
                                    configTemp.setGroupId(marketBean.getId());
                                    configTemp.setItemId(clipTransition.getMaterialId());
                                    configTemp.setItemName(groupName + "_" + (index));
                                    configTemp.setItemSlug(clipTransition.getMaterialId());
                                    configTemp.setItemThumbnail(manger2.getThumbnail());
                                }

                                DownloadTask downloadTask = new DownloadTask(configTemp.getGroupSlug(), treeNode.getPath(), configTemp.getItemId(), configTemp.getGroupId(),
                                        configTemp.getItemName(), manger2.getTemplateName(), configTemp.getItemSlug(), configTemp.getItemThumbnail());
                                downloadTask.setResConfig(configTemp);
                                localDownloadTasks.add(downloadTask);
                                itemsTemp.add(downloadTask);

                                // Selects the tab whose item matches the current transition's
                                // source path.
                                if (clipTransition.getSourcePath() != null && TextUtils.equals(clipTransition.getSourcePath(), adapter.getSelectedKey())) {
                                    tabLayout.selectTab(tabLayout.getTabAt(i));
                                }
                                index++;
                            }
                        }
                    }

                    //根据网络素材构造的数据
                    for (TreeItem t : treeItems) {
                        DownloadTask localDownloadTask = new DownloadTask(
                                marketBean.getOnlyKey()
                                , t.getPath()
                                , t.getId()
                                , marketBean.getId()
                                , t.getName()
                                , marketBean.getName()
                                , t.getId()
                                , t.getThumbnailPath());
                        localDownloadTask.setLocalItem(t);
                        localDownloadTasks.add(localDownloadTask);
                        itemsTemp.add(localDownloadTask);

                        // Same selection rule for local resource items, matched by path.
                        if (t.getPath() != null && TextUtils.equals(t.getPath(), adapter.getSelectedKey())) {
                            tabLayout.selectTab(tabLayout.getTabAt(i));
                        }
                    }
                    // When a package was already loaded for this tab, the local tasks just
                    // appended are cut from the end and replaced by the stored cloud items; with
                    // 12 entries of which 4 are this tab's, entries 8..11 are dropped. Otherwise
                    // the local list becomes the tab's items.
                    if (item.getCloudPackage() != null && !CollectionUtils.isEmpty(item.getItems())) {
                        int size = localDownloadTasks.size();
                        localDownloadTasks.subList(size - itemsTemp.size(), size).clear();
                        localDownloadTasks.addAll(item.getItems());
                    } else {
                        item.setItems(itemsTemp);
                    }
                }
                adapter.setItems(localDownloadTasks);
                // Recomputes the selected position from the selected key over the new list.
                adapter.updateSelection();
                adapter.notifyDataSetChanged();
                // Evaluates as (bean pending and not yet shown) or (no item selected); in that
                // case selectTabForBean runs, which does nothing for a null or already-shown bean,
                // else the list scrolls to the selected item.
                if (selectedBean != null
                        && !selectedBean.isShowId()
                        || adapter.getSelectedPosition() <= 0) {
                    selectTabForBean(selectedBean);
                } else {
                    scrollToSelectedTab();
                }
                // Pushes the current duration to the label and seek bar.
                updateProgressUi();
            }
        });
    }

    public final void rebuildTabs() {
        // Resets the tab-switch state because all tabs are recreated.
        tabLayout.removeAllTabs();
        currentTab = 0;
        manualChange = false;
        if (null != tabs) {
            for (MarketItem item : tabs) {
                // Tabs are added unselected so building the strip doesn't trigger selection.
                tabLayout.addTab(tabLayout.newTab().setText(item.getName()), false);
            }
        }
        tabLayout.addOnTabSelectedListener(this);
        // add store tab
        TabLayout.Tab tab = tabLayout.newTab();
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(com.soldaza.R.drawable.ic_store);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(p);
        tab.setCustomView(imageView);
        imageView.setOnClickListener(this::onStoreClick);
        tabLayout.addTab(tab, false);
        // With no requested bean and no selected item, the first tab is selected, which runs
        // onTabSelected.
        if (selectedBean == null && TextUtils.isEmpty(adapter.getSelectedKey())) {
            tabLayout.selectTab(tabLayout.getTabAt(0));
        }
    }

    /**
     * Used when the clip has no transition: default duration and no selected item.
     */
    public void resetDuration() {
        duration = 1.0f;
        if (adapter != null) {
            adapter.setSelectedKey(null);
        }
    }

    public int getTrackIndex() {
        return trackIndex;
    }


    public int getClipIndex() {
        return clipIndex;
    }

    /**
     * Returns 0 before the adapter exists; otherwise the adapter position, where 0 is the "none"
     * entry.
     */
    public int getSelectedIndex() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getSelectedPosition();
    }


    /**
     * selectTab already scrolls via onTabSelected; manualChange is then forced on so the second
     * scroll goes to the tab's block rather than the selected item.
     */
    private void selectTabAt(int pos) {
        tabLayout.selectTab(tabLayout.getTabAt(pos));
        manualChange = true;
        scrollToSelectedTab();
    }

    @SensorsDataInstrumented
    private void onStoreClick(View v) {
        if (getActivity() != null) {
            MarketListActivity.launch(getActivity(), 5);
        }
        TrackEventUtils.trackEvent("Transition_Data", "Transition_Type", "store");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setClip(Clip<?> clip) {
        super.setClip(clip);
    }

    /**
     * Must be set before refreshFromSource, which reads both indices.
     */
    public void setTrackAndClip(int track, int clip) {
        trackIndex = track;
        clipIndex = clip;
    }

    /**
     * Keeps the result of copy() rather than the caller's object; null clears it.
     */
    public void setTransition(ClipTransition transition) {
        if (transition == null) {
            this.transition = null;
        } else {
            this.transition = transition.copy();
        }
    }

    /**
     * Sends the click to analytics for items that have an id. loc is the list index plus one,
     * matching adapter positions after the "none" entry; an item not in the list gives 0.
     */
    public final void trackElementClick(DownloadTask item, String event) {
        if (item != null && !TextUtils.isEmpty(item.getId())) {
            String parentName = "";
            String parentId = item.getId();
            int loc = adapter.getItems().indexOf(item) + 1;
            // The tab name comes from the category whose onlyKey equals the item id; with no match
            // it stays empty.
            for (MarketItem tab : tabs) {
                if (parentId.equals(tab.getOnlyKey())) {
                    parentName = tab.getName();
                    break;
                }
            }
            // Builds the payload by concatenation, for example {"tab_name":"Basic","loc":3}.
            TrackEventUtils.trackEvent("Transition_Data", event, "{\"tab_name\":\"" + parentName + "\",\"loc\":" + loc + "}");
            TrackMaterialBean trackBean = new TrackMaterialBean();
            trackBean.element_unique_id = item.getItemName();
            trackBean.material_unique_id = parentId;
            trackBean.material_name = parentName;
            trackBean.material_type = TrackMaterialBean.getTypeName(5);
            trackBean.material_element_loc = loc + "";
            TrackEventUtils.trackEvent("material", "material_edit_click", JsonUtils.toJson(trackBean));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("is_pro_material", ResourceStateManager2.getInstance().isAccessible(item.getMarket(), trackBean.material_unique_id, 5) ? "0" : "1");
                jsonObject.put("material_element_loc", trackBean.material_element_loc);
                jsonObject.put("element_unique_id", trackBean.element_unique_id);
                jsonObject.put("material_unique_id", trackBean.material_unique_id);
                jsonObject.put("material_name", trackBean.material_name);
                jsonObject.put("material_type", trackBean.material_type);
                MarketSelectedBean selectedBeanMaterial = MarketManager.getInstance().getSelected(5);
                if (selectedBeanMaterial != null && !TextUtils.isEmpty(selectedBeanMaterial.getChannle())) {
                    jsonObject.put("material_channel", selectedBeanMaterial.getChannle());
                } else {
                    jsonObject.put("material_channel", "1");
                }
                TrackEventUtils.logEvent("material_edit_click", jsonObject.toString());
                TrackEventUtils.trackSensorsEvent("material_edit_click", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored on the base dialog whether or not the JSON was filled without error.
            setTrackData(jsonObject);
        }
    }

    @Override
    public void onApplyAllChecked() {
        super.onApplyAllChecked();
        if (trackIndex < 0) {
            return;
        }
        setPendingText(ResourceUtils.getString(com.soldaza.R.string.apply_to_all));
        ClipTransition transition = EditorManager.getEditManager().getTransitionByClipId(trackIndex, true);
        if (transition != null) {
            TransitionUtils.addTransitionRecords(transition);
        } else {
            TransitionUtils.clearTransitions();
        }
    }

    @Override
    public void onBeforeApply() {

    }

    /**
     * Reloads tabs only when the bean changed and the adapter exists; before initViews runs,
     * initViews itself calls loadTabs.
     */
    public void setSelectedBean(MarketSelectedBean selectedBean) {
        if (this.selectedBean == null || !this.selectedBean.equals(selectedBean)) {
            this.selectedBean = selectedBean;
            if (adapter != null) {
                loadTabs();
            }
        }
    }

    /**
     * Rounds half to even at one decimal, so 1.25 becomes 1.2 and 1.26 becomes 1.3.
     */
    public final float roundToOneDecimal(float value) {
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_EVEN);
        return bd.floatValue();
    }

    @SuppressLint("SetTextI18n")
    public final void updateProgressUi() {
        if (valueText != null) {
            valueText.setText(roundToOneDecimal(duration) + "s");
        }
        if (seekBar != null) {
            int progress = durationToProgress(duration);
            seekBar.setProgress(progress);
            updateValueLabelPosition(progress);
        }
    }

    /**
     * Selects the tab of the bean's group once. The last category whose onlyKey matches wins;
     * position 0 or no match is ignored, and setShowId(true) stops later loads from repeating it.
     */
    public final void selectTabForBean(MarketSelectedBean bean) {
        if (CollectionUtils.isEmpty(tabs) || bean == null || bean.isShowId()) {
            return;
        }
        int pos = -1;
        for (int j = 0; j < tabs.size(); j++) {
            MarketItem just = tabs.get(j);
            if (just == null || TextUtils.isEmpty(just.getOnlyKey())) {
                continue;
            }
            if (just.getOnlyKey().equals(bean.getGroupOnlyKey())) {
                pos = j;
            }
        }
        if (pos <= 0 || tabLayout.getTabAt(pos) == null) {
            return;
        }
        bean.setShowId(true);
        int finalPos = pos;
        // Posted so the selection runs after the tabs that were just added are in place.
        tabLayout.post(() -> selectTabAt(finalPos));
    }

    public void refreshFromSource() {
        // Reads the clip's current transition and sets duration, max, selection and scroll from
        // it.
        ClipTransition tran = EditorManager.getEditManager().getTransitionByClipId(trackIndex, true);
        if (tran != null) {
            // range is in frames and counts half the transition: 15 frames at 30 fps gives 15 * 2
            // / 30 = 1.0s, then clamped to 0.1..maxDuration.
            float dur = tran.getRange() * 2.0f / (float) AppContext.getInstance().getFrameRate();
            maxDuration = ClipLengthUtils.getClipSpeedLimit(trackIndex, clipIndex);
            duration = Math.min(Math.max(dur, 0.1f), maxDuration);

            if (adapter != null) {
                adapter.setSelectedKey(tran.getSourcePath());
            }
            int loc = adapter.getSelectedPosition();
            // Makes the next idle state skip tab syncing, so the jump below doesn't reselect a
            // tab.
            scrolling = false;
            syncTabSelection(loc);
            loadPackageForTab(tabLayout.getSelectedTabPosition());
            scrollToPosition(loc);
        } else {
            // Without a transition maxDuration keeps its previous value, and duration returns to
            // 1.0 with no selected item.
            resetDuration();
        }
        if (seekBar != null) {
            // The seek bar is enabled only while the clip has a transition.
            seekBar.setEnabled(tran != null);
        }
        // The max must be set before updateProgressUi, since durationToProgress and the label
        // position both divide by it.
        updateSeekBarMax();
        updateProgressUi();
    }

    public final void syncTabWithScroll() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // At the end of the list the last visible item decides, so a short final block can still
        // select its tab; elsewhere the first visible item does.
        int pos = manager.findLastVisibleItemPosition();
        if (pos == (adapter.getItemCount() - 1)) {
            syncTabSelection(pos);
        } else {
            pos = manager.findFirstVisibleItemPosition();
            syncTabSelection(pos);
        }
    }

    /**
     * Selects the tab owning the item at loc with this listener detached, so onTabSelected doesn't
     * mark the change as manual or scroll back.
     */
    public final void syncTabSelection(int loc) {
        final int tabCount = tabLayout.getTabCount();
        for (int index = 0; index < tabCount; index++) {
            // Reaching the store tab means no category matched, so the first tab is selected.
            if (index >= tabs.size()) {
                tabLayout.removeOnTabSelectedListener(this);
                tabLayout.selectTab(tabLayout.getTabAt(0));
                tabLayout.addOnTabSelectedListener(this);
                break;
            }
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            String tagId = tabs.get(index).getOnlyKey();
            DownloadTask item = adapter.getItemAt(loc);
            // Tab 0 matches when there is no item at loc (for example the "none" entry) or the
            // item carries a ResConfig (template transitions); other tabs match when their onlyKey
            // equals the item id.
            if (index == 0 && (item == null || item.getResConfig() != null) || (item != null && tagId.equals(item.getId()))) {
                tabLayout.removeOnTabSelectedListener(this);
                tabLayout.selectTab(tab);
                tabLayout.addOnTabSelectedListener(this);
                break;
            }
        }
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        scrollToSelectedTab();
    }

    @Override
    @SensorsDataInstrumented
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // A switch counts as manual only when the position changes and either no item is selected
        // or the previous tab wasn't tab 0, so the automatic jump from tab 0 to the selected
        // item's tab is not manual.
        if (TextUtils.isEmpty(adapter.getSelectedKey()) || currentTab != 0) {
            if (currentTab != position) {
                manualChange = true;
            }
        }
        currentTab = position;
        scrollToSelectedTab();
        // The store tab is outside tabs, so no packages load for it.
        if (tabs != null && tabs.size() > position) {
            loadPackageForTab(position - 1);
            loadPackageForTab(position);
            loadPackageForTab(position + 1);
        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    /**
     * Loads the cloud package of one category and rebuilds the flattened list from it. Position 0
     * and positions outside tabs are skipped, and a position already in pendingPositions is not
     * queried again.
     */
    public final void loadPackageForTab(int position) {
        if (tabs == null) {
            return;
        }
        if (position <= 0 || position >= tabs.size()) {
            return;
        }
        MarketItem item = tabs.get(position);
        if (item == null || item.getMarket() == null) {
            return;
        }
        if (pendingPositions == null) {
            pendingPositions = new ArraySet<>();
        } else if (pendingPositions.contains(position)) {
            return;
        }

        pendingPositions.add(position);
        final MarketCommonBean market = item.getMarket();
        // Only categories without a stored package are queried.
        if (item.getCloudPackage() == null) {
            MarketLibraryJob.startResPackageQuery(market.getPackageId(), new MarketLibraryJob.EmptyQueryCallback() {
                @Override
                public void onResPackage(boolean success, MarkCloudPackageBean packageBean) {
                    // Cleared and stored before the checks below, so an empty or failed response
                    // still frees the position.
                    pendingPositions.remove(position);
                    item.setCloudPackage(packageBean);

                    if (getView() == null || packageBean == null || CollectionUtils.isEmpty(packageBean.items)
                            || CollectionUtils.isEmpty(tabs) || adapter == null) {
                        return;
                    }
                    if (item.getItems() != null) {
                        item.getItems().clear();
                    }
                    List<DownloadTask> allItems = adapter.getItems();
                    if (allItems == null) {
                        return;
                    }
                    // remove items belong to this market
                    int index = 0;
                    Iterator<DownloadTask> it = allItems.iterator();
                    while (it.hasNext()) {
                        DownloadTask t = it.next();
                        if (TextUtils.equals(t.getId(), market.getOnlyKey())) {
                            if (TimelineEditableTemplateResourceManger.INSTANCE.getGroupResConfig(t.getId()) == null) {
                                it.remove();
                                adapter.notifyItemRemoved(index);
                            }
                        }
                        index++;
                    }
                    TreeNode treeNode = (TreeNode) item.getResource();
                    List<TreeItem> treeItems = null;
                    if (treeNode != null) {
                        treeItems = (List<TreeItem>) treeNode.getChildren();
                    }
                    List<MarkCloudPackageBean.MarkCloudPackageItemBean> items = packageBean.items;
                    // add new items
                    index = 0;
                    List<DownloadTask> downloadTasks = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(items)) {
                        for (MarkCloudPackageBean.MarkCloudPackageItemBean bean : items) {
                            DownloadTask t = new DownloadTask(market.getOnlyKey(),
                                    null, String.valueOf(bean.itemId),
                                    market.getId(), bean.getLanguageName(),
                                    market.getName(), bean.itemOnlyKey, bean.getImageUrl());
                            t.setTaskKey(bean.itemOnlyKey);
                            t.setPictureUrl(bean.attributes.version);
                            t.setMarket(market);
                            t.setCloudPackage(packageBean);
                            if (treeNode instanceof com.soldaza.phone.business.resource.impl.common.ConfigResourceNode && !CollectionUtils.isEmpty(treeItems)) {
                                List<ResourceConfig.Item> configItems = ((com.soldaza.phone.business.resource.impl.common.ConfigResourceNode) treeNode).getConfigItems();
                                if (configItems != null && configItems.size() > index) {
                                    ResourceConfig.Item configItem = configItems.get(index);
                                    if (configItem != null) {
                                        // looking for local item
                                        for (TreeItem localItem : treeItems) {
                                            if (TextUtils.equals(localItem.getItem(), configItem.getItem())) {
                                                t.setLocalItem(localItem);
                                                t.setItemName(market.getOnlyKey());
                                                t.setVersion(localItem.getName());
                                                String onlyKey = localItem.getThumbnailPath();
                                                if (!TextUtils.isEmpty(onlyKey)) {
                                                    t.setOnlyKey(onlyKey);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            downloadTasks.add(t);
                            index++;
                        }
                    }
                    // Rebuilds the flattened list from every tab's items in tab order, keeping
                    // positions consistent with scrollToSelectedTab.
                    item.setItems(downloadTasks);
                    allItems.clear();
                    for (MarketItem tab : tabs) {
                        if (tab.getItems() != null) {
                            allItems.addAll(tab.getItems());
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Recomputes the selected position after the list changed.
                    adapter.updateSelection();

                    scrollToSelectedTab();
                }
            });
        }
    }

    public final void scrollToSelectedTab() {
        if (tabLayout == null || tabs == null) {
            return;
        }
        // Non-manual changes scroll to the selected item itself.
        if (!manualChange) {
            int pos = adapter.getSelectedPosition();
            scrollToPosition(pos);
            return;
        }
        int selected = tabLayout.getSelectedTabPosition();
        if (selected < 0 || selected >= tabs.size()) {
            return;
        }
        // Adds up the item counts of all tabs before the selected one, plus 1 for the "none"
        // entry. With blocks of 4 and 6 and tab 2 selected, the list scrolls to 4 + 6 + 1 = 11.
        int pos = 0;
        for (int i = 0; i <= selected; i++) {
            MarketItem item = tabs.get(i);
            if (item == null || item.getItems() == null) {
                continue;
            }
            if (i != selected) {
                pos += item.getItems().size();
            }
        }
        pos += 1;
        scrollToPosition(pos);
    }

    public final void updateSeekBarMax() {
        if (seekBar != null) {
            // 1000 steps per second of range: maxDuration 5.0 gives a max of 4900, one step per
            // millisecond.
            seekBar.setMax((int) (1000 * (maxDuration - 0.1f)));
        }
    }


    /**
     * Moves the value label along the bar by setting its horizontal bias to progress / max; 2450
     * of 4900 gives 0.5, centring it.
     */
    public final void updateValueLabelPosition(int progress) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) valueText.getLayoutParams();
        float bias = progress * 1.0f / seekBar.getMax();
        lp.horizontalBias = bias;
        valueText.setLayoutParams(lp);
    }

}
