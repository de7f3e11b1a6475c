/*
 * Shows a bottom panel for choosing a filter for the parent dialog's current clip and setting its
 * strength from 0 to 100. Categories arrive asynchronously and are merged into tabs and one flat
 * adapter list. Adapter position 0 is the "no filter" entry, and list index i sits at position i +
 * 1. Tabs and list scrolling follow each other both ways, and the tab listener is removed during
 * programmatic tab selection. Undownloaded items fetch package details if they have no title, then
 * download, then get selected. The selected key, item and progress fields are shared by the seek
 * bar, compare button, apply-all refresh and tracking.
 */
package app.filter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArraySet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketDetailPreviewsBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.resource.impl.common.CommonResourceList;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.soldaza.phone.business.track.RecyclerExposeTracker;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.soldaza.phone.ui.edit.TimelineEditableTemplateResourceManger;
import com.soldaza.phone.ui.market.list.MarketListActivity;
import com.soldaza.phone.ui.view.CalibrationSeekBar;
import com.google.android.material.tabs.TabLayout;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.market7.MarketManager;
import app.check.KeyFrameUtils;
import app.dialog.SpacingItemDecoration;
import app.media3.EditorManager;
import app.resource.model.Resource2;
import app.resource.model.ResourceList;
import app.resource3.ResourceManager;
import app.user.ResourceStateManager2;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;
import market.filter.FilterDownloadItem;
import market.filter.FilterItem;
import market.filter.MarketFilterJob;
import sysutil.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** FilterPanelFragment hosts the bottom panel for filter adjustments and selection. */
public class FilterPanelFragment extends Fragment implements TabLayout.OnTabSelectedListener, FilterAdjustDialog.Refreshable {
    /**
     * Pressing and holding this view shows the clip without its filter; releasing it restores the
     * filter, as handled by handleCompareTouch.
     */
    private ImageView compareView;
    private TextView progressText;
    private CalibrationSeekBar progressBar;
    private TabLayout tabLayout;
    private RecyclerView filterList;
    private CheckedTextView applyAllCheck;

    /**
     * Target adapter position saved when scrollToPosition aims past the last visible item; the
     * scroll listener issues the scroll again once the list starts moving.
     */
    private int pendingScrollPosition = 0;
    /**
     * Set together with pendingScrollPosition and cleared by the scroll listener before it
     * reissues the scroll, so that call can set it again if the target is still off screen.
     */
    private boolean scrollPending = false;

    private FilterListAdapter adapter;
    /**
     * File path of the chosen filter. Null or empty means none, and that keeps the seek bar
     * disabled. It is set from the clip in onCreate and by reportSelection, and cleared by
     * clearSelection, restoreSelection and setMarketBean.
     */
    private String selectedKey;
    private MarketSelectedBean selectedMarketBean;
    /**
     * The item that compare and apply-all reapply. It is null whenever nothing is selected, and
     * handleCompareTouch then does nothing.
     */
    private FilterDownloadItem selectedItem;
    /**
     * Categories merged over all loadCategories callbacks, in first-seen order; it is null until
     * the first non-empty result arrives.
     */
    private List<FilterItem> categories;
    /**
     * Filter strength on the seek bar's 0 to 100 scale. It defaults to 50 and is overwritten by
     * setProgressValue on every bar change.
     */
    private int progress = 50;

    /**
     * Finishes two-step scrolls started by scrollToPosition and keeps the selected tab matching
     * the category shown in the middle of the list.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The first state change after an off-screen scroll began repeats scrollToPosition. By
            // then the target may be visible, and the visible branch can align it to the list
            // start.
            if (scrollPending) {
                scrollPending = false;
                scrollToPosition(pendingScrollPosition);
            }
            // Only the idle state syncs the tab here, so a programmatic smooth scroll flips the
            // tab once, at its end, not while passing other categories.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                syncTabWithList();
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // While scrolling, only user drags sync the tab; flings and settling scrolls wait for
            // the idle state.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                syncTabWithList();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        compareView = view.findViewById(R.id.iv_compare);
        progressText = view.findViewById(R.id.tv_progress);
        progressBar = view.findViewById(R.id.sb_filter);
        tabLayout = view.findViewById(R.id.tl_filter_category);
        filterList = view.findViewById(R.id.rv_filter_list);
        applyAllCheck = view.findViewById(R.id.check_apply_all);

        // CheckedTextView does not toggle on click by itself, so the listener flips it; refresh
        // reads the checked state later to decide whether to apply to all clips.
        applyAllCheck.setOnClickListener(this::onApplyAllClick);
        // The compare view consumes every touch event so it receives the whole press and release
        // sequence.
        compareView.setOnTouchListener(this::onCompareTouch);
        tabLayout.addOnTabSelectedListener(this);

        adapter = new FilterListAdapter(getContext());
        adapter.setOnItemClickListener(this::onFilterItemClick);
        // A 6 dp gap, converted to pixels, is passed for all three spacing arguments of the
        // decoration.
        int spacing = ScreenUtils.dpToPx(getContext(), 6);
        filterList.addItemDecoration(new SpacingItemDecoration(spacing, spacing, spacing));
        filterList.setAdapter(adapter);
        filterList.addOnScrollListener(scrollListener);

        // Runs after the views are bound and after onCreate has read selectedKey and progress from
        // the clip, so the bar opens showing the clip's current strength.
        setupSeekBar();
        loadCategories();

        // Exposure tracking reports each list item whose icon view becomes visible. The provider
        // gets the adapter position.
        TrackEventUtils.trackRecyclerExpose(
                filterList,
                "material",
                "material_edit_element_expose",
                "material_edit_element_expose",
                R.id.iv_icon,
                new RecyclerExposeTracker.ExposeDataProvider() {
                    @Override
                    public String getExposeParams(int i) {
                        // Position 0 is the "no filter" entry, so position i maps to list index i
                        // - 1; for example i = 3 reads items.get(2). Positions outside the list
                        // give an empty string.
                        if (i >= 1 && i < adapter.getItems().size() + 1) {
                            FilterDownloadItem filterDownloadItem = adapter.getItems().get(i - 1);
                            return TrackEventUtils.buildParams(
                                    "material_unique_id",
                                    filterDownloadItem.getResourceId(),
                                    "element_unique_id",
                                    filterDownloadItem.getFilterKey(),
                                    "material_name",
                                    filterDownloadItem.getThumbnail(),
                                    "material_type",
                                    "filter",
                                    "material_element_loc",
                                    String.valueOf(i));
                        }
                        return "";
                    }

                    @Override
                    public JSONObject getExposeJson(int i) {
                        // Out-of-range positions return an empty JSON object instead of null.
                        JSONObject parma = new JSONObject();
                        if (i >= 1 && i < adapter.getItems().size() + 1) {
                            FilterDownloadItem filterDownloadItem = adapter.getItems().get(i - 1);
                            try {
                                // "0" marks an item the user can access and "1" one that is not
                                // accessible, as decided by ResourceStateManager2 for resource
                                // type 1.
                                parma.put(
                                        "is_pro_material",
                                        ResourceStateManager2.getInstance()
                                                        .isAccessible(filterDownloadItem.getBean(), filterDownloadItem.getResourceId(), 1)
                                                ? "0"
                                                : "1");
                                parma.put("material_element_loc", String.valueOf(i));
                                parma.put("element_unique_id", filterDownloadItem.getFilterKey());
                                parma.put("material_unique_id", filterDownloadItem.getResourceId());
                                parma.put("material_name", filterDownloadItem.getThumbnail());
                                parma.put("material_type", "filter");
                                // The channel comes from the market's current selection for type
                                // 1; without one, or with an empty channel, "1" is sent.
                                MarketSelectedBean bean = MarketManager.getInstance().getSelectedBean(1);
                                if (bean != null && !TextUtils.isEmpty(bean.getChannle())) {
                                    parma.put("material_channel", bean.getChannle());
                                } else {
                                    parma.put("material_channel", "1");
                                }
                            } catch (JSONException e) {
                                // A JSON failure is only printed, and whatever keys were already
                                // put are still returned.
                                e.printStackTrace();
                            }
                        }
                        return parma;
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before the view exists. It reads the clip's current filter path and strength so
        // setupSeekBar can show them; with no clip, selectedKey stays null and progress stays 50.
        super.onCreate(savedInstanceState);
        Clip clip = findClip();
        if (clip != null) {
            selectedKey = FilterClips.getFilterPath(findClip());
            // Strength is read with getFilterValue2, told whether the clip has filter key frames.
            progress = FilterClips.getFilterValue2(KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_FILTER, clip), findClip());
        }
    }

    private void onApplyAllClick(View view) {
        applyAllCheck.toggle();
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onCompareTouch(View view, MotionEvent event) {
        handleCompareTouch(event);
        return true;
    }

    @Override
    public void onDestroyView() {
        // The scroll listener is removed so it stops calling into the destroyed views; the null
        // check covers a view that was never created.
        if (filterList != null) {
            filterList.removeOnScrollListener(scrollListener);
        }
        super.onDestroyView();
    }

    /**
     * Handles list taps. Position 0 clears the filter, a downloading item ignores repeated taps,
     * an undownloaded item starts its download, and a downloaded item is selected at once.
     */
    private void onFilterItemClick(int position, FilterDownloadItem item) {
        if (position == 0) {
            clearSelection();
            TrackEventUtils.trackEvent("Filter_Data", "Filter_Type", "None");
            return;
        }
        if (item.isDownloading()) {
            return;
        }
        if (!item.isDownloaded()) {
            // Partial rebind with payload 0 before the download starts; later download progress
            // arrives as Float payloads through updateProgress.
            adapter.notifyItemChanged(position, 0);
            // An item with no title has no package details yet. loadPackageItems fills them and
            // then calls downloadItem itself. This path returns before trackItemClick, so the
            // click is not tracked.
            if (TextUtils.isEmpty(item.getTitle())) {
                loadPackageItems(item, position);
                return;
            } else {
                downloadItem(item, position);
            }
        } else {
            selectItem(position);
        }
        trackItemClick(position, item);
    }

    /**
     * Only ACTION_UP opens the market list for type 1 and sends the store tab events; returning
     * true consumes every event on the store tab's image.
     */
    private boolean onStoreTabTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (getActivity() != null) {
                MarketListActivity.start(getActivity(), 1);
            }
            TrackEventUtils.trackEvent("Filter_Data", "Filter_Type", "store");
            TrackEventUtils.trackSensorsEvent("filter_tab", "filter_tab_name", "store");
        }
        return true;
    }

    private void setupSeekBar() {
        // The bar's range is 0 to 100, matching the progress field and the bias math in
        // setProgressValue.
        progressBar.setMax(100);
        // The bar and label are enabled only when a filter is selected; otherwise both show 0.
        if (!TextUtils.isEmpty(selectedKey)) {
            progressBar.setEnabled(true);
            progressBar.setProgress(progress);
            progressText.setEnabled(true);
            setProgressValue(progress);
        } else {
            progressBar.setEnabled(false);
            progressBar.setProgress(0);
            progressText.setEnabled(false);
            setProgressValue(0);
        }
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setProgressValue(progress);
                if (fromUser) {
                    Clip clip = findClip();
                    // A clip with key frames gets a filter key frame at the playhead instead of a
                    // whole-clip value. The frame value is the progress scaled by 70 out of 100,
                    // so 50 becomes 35.
                    if (KeyFrameUtils.hasKeyFrames(clip)) {
                        KeyFrameUtils.addFilterKeyFrameAtPlayhead(
                                (MediaClip) clip, (int) (seekBar.getProgress() * 70 / 100f));
                    } else {
                        FilterClips.setFilterValue2(findClip(), progress);
                    }
                    // update player
                    EditorManager.getEditManager().updatePlayer(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Posted because the label has no width until it is laid out, and the margins depend on
        // that width.
        postProgressPosition();
    }

    private void postProgressPosition() {
        progressText.post(this::updateProgressTextPosition);
    }

    private void updateProgressTextPosition() {
        // Each margin is the bar's padding minus half the label width, which puts the label's
        // centre over the thumb's track ends at bias 0 and 1. For example, padding 40 with width
        // 30 gives a margin of 25.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) progressText.getLayoutParams();
        layoutParams.setMarginStart(progressBar.getPaddingStart() - progressText.getWidth() / 2);
        layoutParams.setMarginEnd(progressBar.getPaddingEnd() - progressText.getWidth() / 2);
        progressText.setLayoutParams(layoutParams);
    }

    private void setProgressValue(int progress) {
        // Stores the value in the field as well, so compare and apply-all reuse the last value
        // shown.
        this.progress = progress;
        progressText.setText(String.valueOf(progress));
        ConstraintLayout.LayoutParams progressParams = (ConstraintLayout.LayoutParams) progressText.getLayoutParams();
        // The horizontal bias carries the fraction of the bar. For example, 50 out of 100
        // gives 0.5.
        progressParams.horizontalBias = progress * 1.0f / progressBar.getMax();
        progressText.setLayoutParams(progressParams);
    }

    private void loadCategories() {
        // Each onList callback merges its items into categories, then rebuilds the tabs and the
        // whole adapter list from all categories in order.
        MarketFilterJob.enqueueFilterLoad(
                new MarketFilterJob.EmptyListener() {
                    @Override
                    public void onList(
                            int type, boolean isPackage, List<FilterItem> items) {
                        // Results that arrive after the view is destroyed, or before the adapter
                        // exists, are dropped.
                        if (getView() == null || adapter == null) {
                            return;
                        }
                        // An empty result leaves the categories, tabs and list as they were.
                        if (CollectionUtils.isEmpty(items)) {
                            return;
                        }
                        if (categories == null) {
                            categories = new ArrayList<>();
                        }
                        for (FilterItem item : items) {
                            // Matching uses FilterItem equality. A known category keeps its place,
                            // and only a type 2 result replaces it with the new object.
                            int index = categories.indexOf(item);
                            if (index < 0) {
                                categories.add(item);
                            } else {
                                if (type == 2) {
                                    categories.set(index, item);
                                }
                            }
                        }
                        rebuildTabs();

                        List<FilterDownloadItem> allItems = new ArrayList<>();
                        for (FilterItem category : categories) {
                            MarketCommonBean marketBean = category.getBean();
                            // Categories without a bean add no items; rebuildTabs also gives them
                            // no tab.
                            if (marketBean == null) {
                                continue;
                            }
                            ResourceList resource = (ResourceList) category.getResource();
                            List<Resource2> resources = null;
                            if (resource != null) {
                                resources = (List<Resource2>) resource.getChildren();
                            }

                            // Load resource not download.
                            if (!CollectionUtils.isEmpty(marketBean.getPreviews())) {
                                // Each preview becomes one undownloaded item with no local path,
                                // keyed by the category bean. For a CommonResourceList with
                                // children, the config entry at the same index links the preview
                                // to the child whose item matches, giving it a local item and
                                // filter key. If several children match, the last one wins.
                                for (int i = 0; i < marketBean.getPreviews().size(); i++) {
                                    MarketDetailPreviewsBean bean =
                                            marketBean.getPreviews().get(i);
                                    FilterDownloadItem previewItem =
                                            new FilterDownloadItem(
                                                    marketBean.getOnlyKey(),
                                                    null,
                                                    null,
                                                    marketBean.getId(),
                                                    bean.getTitle(),
                                                    marketBean.getName(),
                                                    null,
                                                    bean.getUrl());
                                    previewItem.setBean(marketBean);
                                    if (resource instanceof CommonResourceList
                                            && !CollectionUtils.isEmpty(resources)) {
                                        List<ResourceConfig.Item> configs =
                                                ((CommonResourceList) resource).getConfigItems();
                                        if (configs != null && configs.size() > i) {
                                            ResourceConfig.Item configItem =
                                                    configs.get(i);
                                            if (configItem != null) {
                                                for (Resource2 r : resources) {
                                                    if (TextUtils.equals(
                                                            r.getItem(),
                                                            configItem.getItem())) {
                                                        previewItem.setLocalItem(r);
                                                        previewItem.setFilterKey(r.getItemKey());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    allItems.add(previewItem);
                                }
                                // A category with previews never reaches the downloaded-resource
                                // branch below.
                                continue;
                            }

                            // Load downloaded item.
                            if (!CollectionUtils.isEmpty(resources)) {
                                // Load template filter.
                                NonLinearEditingDataSource source =
                                        TimelineEditableTemplateResourceManger
                                                .INSTANCE.getDataSource();
                                // Adds one item for each distinct filter path of the template's
                                // media clips whose file exists. These items come before this
                                // category's own resources.
                                if (source != null
                                        && !CollectionUtils.isEmpty(source.getClips())) {
                                    // Counts only the items actually added, so two distinct paths
                                    // get names ending "_filter_1" and "_filter_2".
                                    int pos = 1;
                                    ArraySet<String> exists = new ArraySet<>();
                                    for (Clip clip : source.getClips()) {
                                        if (clip instanceof MediaClip
                                                && ((MediaClip) clip).getFilter() != null) {
                                            String path =
                                                    ((MediaClip) clip)
                                                            .getFilter()
                                                            .getPath();
                                            // Paths already added and files missing on disk are
                                            // skipped and do not advance pos.
                                            if (exists.contains(path)
                                                    || !FileUtils.exists(path)) {
                                                continue;
                                            }
                                            exists.add(path);
                                            TimelineEditableTemplateResourceManger tm =
                                                    TimelineEditableTemplateResourceManger
                                                            .INSTANCE;
                                            TemplateConfig.ResConfig resConfig =
                                                    tm.getResConfig(path);
                                            // When the template manager has no config for the
                                            // path, one is built: the item id and slug come from
                                            // the clip path, the group from the template id, and
                                            // the lock mode is 1.
                                            if (resConfig == null) {
                                                resConfig = new TemplateConfig.ResConfig();
                                                resConfig.setPath(path);
                                                resConfig.setItemId(clip.getPath());
                                                resConfig.setItemSlug(clip.getPath());
                                                resConfig.setItemName(
                                                        tm.getTemplateId() + "_filter_" + pos);
                                                resConfig.setGroupId(tm.getTemplateId());
                                                resConfig.setGroupSlug(tm.getTemplateId());
                                                resConfig.setItemThumbnail(tm.getTemplateThumbnail());
                                                resConfig.setLockMode(1);
                                            }
                                            FilterDownloadItem item =
                                                    new FilterDownloadItem(
                                                            resConfig.getGroupSlug(),
                                                            resource.getPath(),
                                                            resConfig.getItemId(),
                                                            resConfig.getGroupId(),
                                                            resConfig.getItemName(),
                                                            tm.getTemplateId(),
                                                            resConfig.getItemSlug(),
                                                            resConfig.getItemThumbnail());
                                            item.setResConfig(resConfig);
                                            allItems.add(item);
                                            pos++;
                                        }
                                    }
                                }

                                // Each downloaded child becomes an item with its local path, id,
                                // name, item key and thumbnail URL, linked back to the resource.
                                for (int i = 0; i < resources.size(); i++) {
                                    Resource2 downloadResource = resources.get(i);
                                    FilterDownloadItem downloadItem =
                                            new FilterDownloadItem(
                                                    marketBean.getOnlyKey(),
                                                    downloadResource.getLocalPath(),
                                                    downloadResource.getId(),
                                                    marketBean.getId(),
                                                    downloadResource.getName(),
                                                    marketBean.getName(),
                                                    downloadResource.getItemKey(),
                                                    downloadResource.getThumbnailUrl());
                                    downloadItem.setLocalItem(downloadResource);
                                    allItems.add(downloadItem);
                                }
                            }
                        }
                        // The key is set before the items so the rebind can mark the selected row.
                        adapter.setSelectedKey(selectedKey);
                        adapter.setItems(allItems);
                        // With a selection, the first item whose file shares a parent directory
                        // with selectedKey is reported and scrolled to at position i + 1, so a
                        // match by folder is enough. Without one, a pending market selection is
                        // tried instead.
                        if (!TextUtils.isEmpty(selectedKey)) {
                            for (int i = 0, size = allItems.size(); i < size; i++) {
                                FilterDownloadItem item = allItems.get(i);
                                if (item != null
                                        && ResourceManager.isSameParentDir(
                                                item.getFilePath(), selectedKey)) {
                                    reportSelection(item);
                                    scrollToItem(i + 1);
                                    break;
                                }
                            }
                        } else {
                            checkMarketBean();
                        }
                    }
                });
    }

    private void loadPackageItems(FilterDownloadItem item, int position) {
        // Requests the package for the clicked item's category and copies its entries onto that
        // category's list items before downloading.
        MarketFilterJob.enqueueResPackage(
                item.getBean().getPackageId(),
                new MarketFilterJob.EmptyListener() {
                    @Override
                    public void onPackage(
                            boolean isPackage, MarkCloudPackageBean bean) {
                        if (getView() == null || bean == null) {
                            return;
                        }
                        // Nothing happens without package entries or loaded categories, so no
                        // download starts on this path.
                        if (CollectionUtils.isEmpty(bean.items) || CollectionUtils.isEmpty(categories)) {
                            return;
                        }

                        List<FilterDownloadItem> allItems = adapter.getItems();
                        int index = 0;
                        String resourceId = item.getResourceId();
                        MarketCommonBean marketBean = null;
                        // The category whose key equals the clicked item's resource id supplies
                        // the bean given to every updated item.
                        for (FilterItem filterItem : categories) {
                            if (TextUtils.equals(filterItem.getKey(), resourceId)) {
                                marketBean = filterItem.getBean();
                                break;
                            }
                        }
                        if (marketBean == null) {
                            return;
                        }
                        // Walks all list items of that category in order, giving the k-th one
                        // package entry k. For example, three items and two entries fill the first
                        // two and leave the third as it was.
                        for (FilterDownloadItem downloadItem : allItems) {
                            if (TextUtils.equals(downloadItem.getResourceId(), resourceId)) {
                                if (bean.items.size() > index) {
                                    MarkCloudPackageBean.MarkCloudPackageItemBean packageItem =
                                            bean.items.get(index);
                                    downloadItem.setFilterKey(packageItem.itemOnlyKey);
                                    // The package item id, as text, becomes the title, which
                                    // downloadItem sends as the download request key.
                                    downloadItem.setTitle(String.valueOf(packageItem.itemId));
                                    downloadItem.setCloudId(packageItem.attributes.version);
                                    downloadItem.setTaskKey(packageItem.itemOnlyKey);
                                    downloadItem.setBean(marketBean);
                                    downloadItem.setPackageBean(bean);
                                }
                                index++;
                            }
                        }

                        // downloadItem reads the clicked item's category id and title for its
                        // request.
                        downloadItem(item, position);
                    }
                });
    }

    private void downloadItem(FilterDownloadItem item, int position) {
        // Asks for the download list by category id and title, then downloads the first entry and
        // selects the item when it finishes.
        MarketFilterJob.enqueueItemDownload(
                item.getCategoryId(),
                item.getTitle(),
                new MarketFilterJob.EmptyListener() {
                    // Progress is a fraction; every update rebinds the row with it as payload, and
                    // a value of 1 or more selects the item.
                    private void updateProgress(int position, Float progress) {
                        adapter.notifyItemChanged(position, progress);
                        if (progress >= 1) {
                            selectItem(position);
                        }
                    }

                    @Override
                    public void onDownloadList(
                            boolean isSuccess, MarkCloudDownListBean bean) {
                        if (getView() == null || bean == null) {
                            return;
                        }
                        if (CollectionUtils.isEmpty(bean.items)) {
                            return;
                        }
                        // The first entry's download URL is stored through setLocalPath before
                        // startDownload runs.
                        item.setLocalPath(bean.items.get(0).download_url);
                        // Observed with the view lifecycle so progress updates stop once the
                        // panel's view is destroyed; the observer is registered before
                        // startDownload.
                        item.getProgressLiveData().observe(
                                        getViewLifecycleOwner(),
                                        progress -> {
                                            updateProgress(position, progress);
                                        });
                        item.startDownload();
                    }
                });
    }

    /**
     * Makes an item the current filter at the default strength of 50 and applies it to the clip
     * with a trail. It does nothing when the panel is not visible, for example when a download
     * ends after the panel was hidden.
     */
    private void selectItem(int position) {
        if (!isVisible() || filterList == null) {
            return;
        }
        FilterDownloadItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        reportSelection(item);
        // A new filter always starts at 50, whatever strength the previous one had; setProgress
        // here does not write to the clip because it does not come from the user.
        progressBar.setProgress(50);
        progressBar.setEnabled(true);
        progressText.setEnabled(true);
        setProgressValue(50);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FilterAdjustDialog) {
            FilterAdjustDialog dialog = (FilterAdjustDialog) parentFragment;
            // The parent dialog is told the package name of the new filter and gets back its plain
            // filter title.
            dialog.notifyListener(item.getPackageName());
            dialog.setTitle(ResourceUtils.getString(R.string.bottom_toolbar_filter));
        }
        FilterClips.applyFilterWithTrail(
                item,
                position,
                findClip(),
                50);
        adapter.setSelectedKey(item.getFilePath());
        // Rows at the position reported by getSelectedPosition, when it is not negative, and at
        // the new position are rebound so both redraw their selected state.
        int oldSelection = adapter.getSelectedPosition();
        if (oldSelection >= 0) {
            adapter.notifyItemChanged(oldSelection);
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * Removes the filter from the clip and resets the panel to "no filter". It does nothing when
     * the adapter already has no selected key.
     */
    public void clearSelection() {
        if (adapter.getSelectedKey() == null) {
            return;
        }
        // remove current adjustment
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FilterAdjustDialog) {
            ((FilterAdjustDialog) parentFragment).setTitle(ResourceUtils.getString(R.string.bottom_toolbar_filter));
        }
        adapter.setSelectedKey(null);
        int oldSelection = adapter.getSelectedPosition();
        adapter.notifyItemChanged(oldSelection);
        // Position 0, the "no filter" entry, is rebound so it shows as selected.
        adapter.notifyItemChanged(0);
        progressBar.setProgress(0);
        progressBar.setEnabled(false);
        progressText.setEnabled(false);
        setProgressValue(0);
        FilterClips.removeFilter(findClip());
        // Both fields are cleared last, so compare and apply-all have nothing to reapply
        // afterwards.
        this.selectedKey = null;
        this.selectedItem = null;
    }

    // Helper to find clip
    private Clip findClip() {
        // Only a FilterAdjustDialog parent supplies a clip; in every other case this returns null,
        // which callers either check or pass on.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FilterAdjustDialog) {
            return ((FilterAdjustDialog) parentFragment).getCurrentClip();
        }
        return null;
    }

    /**
     * Scrolls to the position and selects its category tab, falling back to the first tab. The
     * listener is removed around selectTab so onTabSelected does not scroll again or send tab
     * events.
     */
    private void selectTabForPosition(int position) {
        scrollToPosition(position);
        int tabIndex = findTabIndexForItem(position);
        if (tabIndex > 0) {
            tabLayout.removeOnTabSelectedListener(this);
            tabLayout.selectTab(tabLayout.getTabAt(tabIndex));
            tabLayout.addOnTabSelectedListener(this);
        } else {
            tabLayout.removeOnTabSelectedListener(this);
            tabLayout.selectTab(tabLayout.getTabAt(0));
            tabLayout.addOnTabSelectedListener(this);
        }
    }

    /**
     * Matches the item's resource id against each tag's category key. An item with no id, or no
     * match, gives 0, which is also the first category tab.
     */
    private int findTabIndexForItem(int position) {
        FilterDownloadItem item = adapter.getItem(position);
        if (item == null || TextUtils.isEmpty(item.getResourceId())) {
            return 0;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.getTag() instanceof FilterItem
                    && TextUtils.equals(getCategoryKey((FilterItem) tab.getTag()), item.getResourceId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the text of the currently selected tab, or an empty string when no tab is selected
     * or its text is empty.
     */
    private String getTabName(int position) {
        int curTabPosition = tabLayout.getSelectedTabPosition();
        if (curTabPosition >= 0 && curTabPosition < tabLayout.getTabCount()) {
            CharSequence name = tabLayout.getTabAt(curTabPosition).getText();
            return TextUtils.isEmpty(name) ? "" : name.toString();
        }
        return "";
    }

    @SuppressLint("ClickableViewAccessibility")
    private void rebuildTabs() {
        // With no categories the old tabs are kept rather than cleared.
        if (CollectionUtils.isEmpty(categories)) {
            return;
        }
        // One tab is added for each category with a named bean, tagged with its FilterItem. The
        // store tab goes last with no tag, which is how the tab code tells them apart.
        tabLayout.removeAllTabs();
        for (FilterItem item : categories) {
            MarketCommonBean bean = item.getBean();
            if (bean == null || bean.getName() == null) {
                continue;
            }
            TabLayout.Tab tab = tabLayout.newTab();
            int padding = ResourceUtils.getDimensionPixelSize(R.dimen.bottom_sticker_tab_icon_margin);
            // Only horizontal padding is set, from the sticker tab icon margin.
            tab.view.setPadding(padding, 0, padding, 0);
            tabLayout.addTab(tab.setText(item.getBean().getName()).setTag(item));
        }

        TabLayout.Tab storeTab = tabLayout.newTab();
        ImageView storeImage = new ImageView(getContext());
        storeImage.setImageResource(R.drawable.ic_store);
        storeImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        storeImage.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        storeTab.setCustomView(storeImage);
        // The image takes the touches, so the store tab opens the market instead of acting as a
        // category tab.
        storeImage.setOnTouchListener(this::onStoreTabTouch);
        tabLayout.addTab(storeTab);
    }

    /**
     * While the compare view is held, the clip plays without its filter; on release the selected
     * filter is reapplied at the current strength. Nothing happens without a selected item or a
     * media clip.
     */
    private void handleCompareTouch(MotionEvent event) {
        if (selectedItem == null) {
            return;
        }
        Clip clip = findClip();
        if (!(clip instanceof MediaClip)) {
            return;
        }

        Fragment parentFragment = getParentFragment();
        // Computed once per event and captured by the release runnable, so both phases of one
        // event agree.
        boolean hasFilter = KeyFrameUtils.hasKeyFrameOfType(MultiKeyFrameInfo.TYPE_FILTER, clip);

        // On press, the dialog buttons are disabled, the filter is cleared, and filter key frames
        // get version -1 before the player refreshes.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            compareView.setBackgroundResource(R.drawable.ic_compare_pressed);
            if (parentFragment instanceof FilterAdjustDialog) {
                ((FilterAdjustDialog) parentFragment).setButtonsEnabled(false);
            }
            // Clear
            FilterClips.clearFilter(findClip());
            if (hasFilter) {
                List<MultiKeyFrameInfo> filterKls =
                        KeyFrameUtils.getMultiKeyFramesOfType((MediaClip) clip, MultiKeyFrameInfo.TYPE_FILTER);
                if (filterKls != null) {
                    for (MultiKeyFrameInfo frame : filterKls) {
                        frame.updateFilterVersion(-1);
                    }
                }
            }
            EditorManager.getEditManager().updatePlayer(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // On release or cancel, the buttons are enabled again, the selected item is reapplied
            // without a trail at the stored strength, and the player is refreshed.
            if (parentFragment instanceof FilterAdjustDialog) {
                ((FilterAdjustDialog) parentFragment).setButtonsEnabled(true);
            }
            compareView.setBackgroundResource(R.drawable.ic_compare_normal);
            FilterClips.applyFilterWithoutTrail(selectedItem, adapter.getSelectedPosition(), findClip(), progress);
            EditorManager.getEditManager()
                    .updatePlayerThen(
                            true,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // After that refresh, each filter key frame's version is
                                    // raised by one and the player refreshes again, so the key
                                    // frames reapply their filter.
                                    if (hasFilter) {
                                        List<MultiKeyFrameInfo> filterKls =
                                                KeyFrameUtils.getMultiKeyFramesOfType(
                                                        (MediaClip) clip, 1);
                                        if (filterKls != null) {
                                            for (MultiKeyFrameInfo frame : filterKls) {
                                                frame.updateFilterVersion(
                                                        frame.getFilterVersion() + 1);
                                            }
                                        }
                                        EditorManager.getEditManager().updatePlayer(false);
                                    }
                                }
                            });
            // Compare tracking is sent only when the press ends, not when it starts.
            TrackEventUtils.trackEvent("Filter_Data", "Filter_click", "Filter_compare");
            TrackEventUtils.trackSensorsEvent("filter_data", "button", "compare");
        }
    }

    private String getCategoryKey(FilterItem item) {
        MarketCommonBean bean = item.getBean();
        // The bean is assumed non-null here. Callers only pass the categories that rebuildTabs
        // put on the tabs, which all have one.
        return bean.getOnlyKey();
    }

    private void scrollToPosition(int position) {
        // Assumes a LinearLayoutManager. The list scrolls horizontally, since the visible branch
        // scrolls by a child's left edge along x.
        LinearLayoutManager layoutManager = (LinearLayoutManager) filterList.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        new StringBuilder().append("firstPosition:").append(firstPosition).append("  lastPosition:")
                .append(lastPosition).append("  position:").append(position);
        // A target at or before the first visible item is smooth-scrolled into view directly.
        if (position <= firstPosition) {
            filterList.smoothScrollToPosition(position);
        } else if (position <= lastPosition) {
            // A visible target is scrolled by its child's left offset so it lines up with the list
            // start. The child index is position minus first; for example, first 4 and position 6
            // use child 2.
            int top = filterList.getChildAt(position - firstPosition).getLeft();
            filterList.smoothScrollBy(top, 0);
        } else {
            // A target past the last visible item is only brought onto the screen by
            // smoothScrollToPosition, so the pending flag makes the listener repeat the call; the
            // visible branch then aligns it.
            filterList.smoothScrollToPosition(position);
            this.pendingScrollPosition = position;
            this.scrollPending = true;
        }
    }

    private void syncTabWithList() {
        // Uses the middle visible item; for example, first 2 and last 9 give 2 + 7 / 2 = 5.
        LinearLayoutManager layoutManager = (LinearLayoutManager) filterList.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int midPosition = firstPosition + (layoutManager.findLastVisibleItemPosition() - firstPosition) / 2;
        int tabCount = tabLayout.getTabCount();

        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each category tab carries its category as the tag. The store tab has none and is
            // skipped.
            if (tab == null || !(tab.getTag() instanceof FilterItem)) {
                continue;
            }
            String categoryKey = getCategoryKey((FilterItem) tab.getTag());
            if (TextUtils.isEmpty(categoryKey)) {
                continue;
            }
            // The first category tab whose key equals the middle item's resource id is selected
            // with the listener removed. When nothing matches, the tab stays as it was.
            FilterDownloadItem item = adapter.getItem(midPosition);
            if (item != null
                    && !TextUtils.isEmpty(item.getResourceId())
                    && TextUtils.equals(categoryKey, item.getResourceId())) {
                tabLayout.removeOnTabSelectedListener(this);
                tabLayout.selectTab(tab);
                tabLayout.addOnTabSelectedListener(this);
                return;
            }
        }
    }

    /**
     * Scrolls to the first list item of the tab's category. The search starts at 1 to skip the "no
     * filter" entry; the untagged store tab is ignored.
     */
    private void onTabChangedAt(int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null || !(tab.getTag() instanceof FilterItem)) {
            return;
        }
        String curKey = getCategoryKey((FilterItem) tab.getTag());
        for (int i = 1; i < adapter.getItemCount(); i++) {
            FilterDownloadItem item = adapter.getItem(i);
            // A null key matches nothing, so the list does not move.
            if (curKey != null && curKey.equals(item.getResourceId())) {
                scrollToPosition(i);
                return;
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // User taps and any selection made while the listener is attached both scroll the list.
        // The tab name is then tracked for category tabs only.
        onTabChangedAt(tab.getPosition());
        if (tab.getTag() instanceof FilterItem) {
            FilterItem shaderBean = (FilterItem) tab.getTag();
            if (shaderBean != null && shaderBean.getBean() != null) {
                TrackEventUtils.trackEvent("Filter_Data", "Filter_Type", "" + shaderBean.getBean().getName());
                TrackEventUtils.trackSensorsEvent("filter_tab", "filter_tab_name", "" + shaderBean.getBean().getName());
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tapping the current tab again scrolls back to its category's first item but sends no tab
        // events.
        onTabChangedAt(tab.getPosition());
    }

    /**
     * Marks the position selected now and posts the scroll and tab selection, so they run after
     * the list has laid out its current items.
     */
    public void scrollToItem(int position) {
        adapter.setSelectedPosition(position);
        filterList.post(() -> selectTabForPosition(position));
    }

    /**
     * Records the item as the current selection and, under a FilterAdjustDialog, hands the dialog
     * the tracking parameters for it. The material name sent is the selected tab's text, not the
     * item's name.
     */
    public void reportSelection(FilterDownloadItem item) {
        selectedKey = item.getFilePath();
        selectedItem = item;
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FilterAdjustDialog) {
            try {
                JSONObject parma = new JSONObject();
                // Without an adapter the location falls back to 0.
                int position = adapter == null ? 0 : adapter.getSelectedPosition();
                parma.put(
                        "is_pro_material",
                        ResourceStateManager2.getInstance().isAccessible(item.getBean(),item.getResourceId(), 1) ? "0" : "1");
                parma.put("material_element_loc", "" + position);
                parma.put("element_unique_id", item.getFilterKey());
                parma.put("material_unique_id", item.getResourceId());
                parma.put("material_name", getTabName(position));
                parma.put("material_type", TrackMaterialBean.getTypeName(1));
                MarketSelectedBean bean = MarketManager.getInstance().getSelectedBean(1);
                if (bean != null && !TextUtils.isEmpty(bean.getChannle())) {
                    parma.put("material_channel", bean.getChannle());
                } else {
                    parma.put("material_channel", "1");
                }
                ((FilterAdjustDialog) parentFragment).setTrackParams(parma);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends three click events: one with a hand-built JSON string, one with a serialized
     * TrackMaterialBean, and one with a JSON object that adds the pro flag and channel. For
     * example, tab "Film" at position 3 gives {"tab_name":"Film","loc":3}.
     */
    private void trackItemClick(int position, FilterDownloadItem item) {
        String tabName = getTabName(position);
        TrackEventUtils.trackEvent("Filter_Data","filter_element_click",
            new StringBuffer()
                .append("{\"tab_name\":")
                .append("\"")
                .append(tabName)
                .append("\",")
                .append("\"loc\":")
                .append(position)
                .append("}")
                .toString());
        TrackMaterialBean trackMaterialBean = new TrackMaterialBean();
        trackMaterialBean.element_unique_id = item.getFilterKey();
        trackMaterialBean.material_unique_id = item.getResourceId();
        trackMaterialBean.material_name = tabName;
        trackMaterialBean.material_type = TrackMaterialBean.getTypeName(1);
        trackMaterialBean.material_element_loc = "" + position;
        TrackEventUtils.trackEvent(
                "material",
                "material_edit_click",
                JsonUtils.toJson(trackMaterialBean));

        // The third event reuses the values already placed in the bean, so all three events agree.
        JSONObject parma = new JSONObject();
        try {
            parma.put(
                    "is_pro_material",
                    ResourceStateManager2.getInstance()
                                    .isAccessible(item.getBean(), trackMaterialBean.material_unique_id, 1)
                            ? "0"
                            : "1");
            parma.put("material_element_loc", trackMaterialBean.material_element_loc);
            parma.put("element_unique_id", trackMaterialBean.element_unique_id);
            parma.put("material_unique_id", trackMaterialBean.material_unique_id);
            parma.put("material_name", trackMaterialBean.material_name);
            parma.put("material_type", trackMaterialBean.material_type);
            MarketSelectedBean bean = MarketManager.getInstance().getSelectedBean(1);
            if (bean != null && !TextUtils.isEmpty(bean.getChannle())) {
                parma.put("material_channel", bean.getChannle());
            } else {
                parma.put("material_channel", "1");
            }
            TrackEventUtils.trackJsonEvent("material_edit_click", parma);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        if (!TextUtils.isEmpty(selectedKey) && selectedItem != null) {
            Clip clip = findClip();
            if (applyAllCheck.isChecked() && clip != null) {
                FilterClips.applyFilterToAllClips(
                        selectedItem,
                        adapter.getSelectedPosition(),
                        progress,
                        clip.getLevel() != NonLinearEditingDataSource.MAIN_TRACK_LEVEL);
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof FilterAdjustDialog) {
                    ((FilterAdjustDialog) parentFragment)
                            .setTitle(ResourceUtils.getString(R.string.bottom_toolbar_filter));
                }
            }
        } else {
            if (applyAllCheck.isChecked()) {
                FilterClips.clearAllFilters();
            }
        }
    }

    /**
     * Entry for strength changes made outside the panel. Since setProgress is called by code, the
     * clip is not written again.
     */
    public void setProgressFromOutside(int progress) {
        applyProgress(progress);
    }

    /**
     * With no selection, the bar shows 0 and setProgressValue(0) also resets the field to 0, so
     * the value passed in is not kept.
     */
    private void applyProgress(int progress) {
        this.progress = progress;
        if (!TextUtils.isEmpty(selectedKey)) {
            progressBar.setEnabled(true);
            progressBar.setProgress(this.progress);
            progressText.setEnabled(true);
            setProgressValue(this.progress);
        } else {
            progressBar.setEnabled(false);
            progressBar.setProgress(0);
            progressText.setEnabled(false);
            setProgressValue(0);
        }
    }

    /**
     * An empty id resets the panel to "no filter" and scrolls to position 0 without removing the
     * filter from the clip. Otherwise the matching item is reported and scrolled to. If no item
     * matches, only the first applyProgress runs.
     */
    public void restoreSelection(String filterId, int progress) {
        if (TextUtils.isEmpty(filterId)) {
            this.selectedKey = null;
            this.selectedItem = null;
            adapter.setSelectedKey(null);
            adapter.refreshSelection(0);
            scrollToItem(0);
            return;
        }
        // This first call may run while selectedKey is still empty, which zeroes and disables the
        // bar. The second call, after reportSelection has set selectedKey, restores the strength
        // and enables the bar.
        applyProgress(progress);
        FilterDownloadItem selected = adapter.findItemById(filterId);
        if (selected != null) {
            reportSelection(selected);
            applyProgress(progress);
            scrollToItem(adapter.selectById(filterId));
        }
    }

    /**
     * The market bean is stored with the selected key cleared, so the next load goes to
     * checkMarketBean instead of a previous selection. Before the view exists, only the fields
     * change and onViewCreated's load uses them. Otherwise the categories are emptied so the merge
     * starts fresh.
     */
    public void setMarketBean(MarketSelectedBean bean) {
        selectedKey = null;
        this.selectedMarketBean = bean;
        if (tabLayout != null) {
            if (categories != null) {
                categories.clear();
            }
            loadCategories();
        }
    }

    /**
     * Runs only for a market bean not yet shown; the work is posted so it runs after the new items
     * passed to the adapter are laid out.
     */
    private void checkMarketBean() {
        if (tabLayout == null) {
            return;
        }
        if (selectedMarketBean != null && !selectedMarketBean.isShowId()) {
            tabLayout.post(this::selectMarketFilter);
        }
    }

    /**
     * Finds the first list item whose resource id equals the market group key and whose filter key
     * or package name also matches. For example, a match at list index 4 is adapter position 5.
     */
    private void selectMarketFilter() {
        if (CollectionUtils.isEmpty(adapter.getItems()) || selectedMarketBean == null) {
            return;
        }
        int index = 0;
        for (FilterDownloadItem item : adapter.getItems()) {
            if (item != null) {
                boolean groupMatch =
                        !TextUtils.isEmpty(item.getResourceId())
                                && item.getResourceId().equals(selectedMarketBean.getGroupOnlyKey());
                boolean itemKeyMatch =
                        !TextUtils.isEmpty(item.getFilterKey())
                                && item.getFilterKey().equals(selectedMarketBean.getItemOnlyKey());
                boolean nameMatch =
                        !TextUtils.isEmpty(item.getPackageName())
                                && item.getPackageName().equals(selectedMarketBean.getItemName());
                if ((groupMatch && (itemKeyMatch || nameMatch))) {
                    // The bean is marked shown so later loads do not select it again.
                    selectedMarketBean.setShowId(true);
                    FilterDownloadItem marketItem = adapter.getItem(index + 1);
                    // Only a downloaded item is applied to the clip; otherwise it is just scrolled
                    // to and marked selected.
                    if (marketItem != null && marketItem.isDownloaded()) {
                        selectItem(index + 1);
                    }
                    scrollToPosition(index + 1);
                    adapter.setSelectedPosition(index + 1);
                    return;
                }
            }
            // Null items also advance the index, so index + 1 stays the adapter position.
            index++;
        }
    }
}
