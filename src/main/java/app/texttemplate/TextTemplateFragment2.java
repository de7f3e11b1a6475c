/*
 * Shows one set of text templates as a grid, fills it from the cloud, starts downloads on long
 * press and reports click and exposure analytics. onCreateView takes the shared selection LiveData
 * from the parent TextTemplateFragment, then initAdapter builds the adapter and calls
 * queryResData. That query either fetches the template detail or goes straight to the package
 * fetch. Results return through downloadCallback: applyCommonBean stores the detail and requests
 * the package, and applyPackageBean rebuilds the item list. Downloads are coordinated by
 * pendingItem, pendingDownload and the item's vip flag. Exposure reports are posted with a delay
 * and sent only if the list has not moved since scrolling stopped.
 */
package app.texttemplate;

import app.market7.MarketManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.dialog.DownloadAdDialog;
import app.check.EditionChecker;
import app.log.LogDispatcher;
import app.user.ResourceStateManager2;
import app.util2.ClickUtil;

import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public
class TextTemplateFragment2 extends Fragment implements Observer<TemplateItem> {
    /**
     * Routes the asynchronous results of TextTemplateJob requests back into this fragment. A
     * loaded detail goes to applyCommonBean, which triggers the package fetch whose result reaches
     * applyPackageBean, and a download list goes to handleDownloadList.
     */
    public TextTemplateJob.Callback2 downloadCallback = new TextTemplateJob.EmptyCallback() {
        @Override
        public void onPackageLoaded(MarkCloudPackageBean data) {
            TextTemplateFragment2.this.applyPackageBean(data);
        }

        @Override
        public void onTemplateLoaded(MarketCommonBean data) {
            TextTemplateFragment2.this.applyCommonBean(data);
        }

        @Override
        public void onResourceDownloaded(TemplateItem item, MarkCloudDownListBean data) {
            TextTemplateFragment2.this.handleDownloadList(item, data);
        }
    };
    /**
     * Value of computeScrollOffset recorded when scrolling last went idle; trackExposure compares
     * a fresh value against it to drop delayed checks that ran after the list moved. It starts at
     * 0.
     */
    public int scrollOffset;
    public RecyclerView recyclerView;
    public TemplateListAdapter adapter;
    /**
     * Selection LiveData shared through the parent; it is observed with observeForever and the
     * observer is removed in onDestroy.
     */
    public MutableLiveData<TemplateItem> selectedItem;
    /**
     * True only for the fragment at position 0 in the parent; it makes local templates go first in
     * the list and shows the adapter header.
     */
    public boolean includeLocal;
    public TextTemplateSet templateData;

    /**
     * Adapter position of the last clicked item; it is used in click analytics and in onChanged,
     * and onCancel resets it to 0.
     */
    public int currentPosition;

    /**
     * Last item passed to requestDownload; the dialog's retry and cancel buttons act on it.
     */
    public TemplateItem pendingItem;
    /**
     * Set by requestDownload and cleared by cancelDownload; handleDownloadList starts the download
     * only while it is still set, so cancelling before the URL list arrives drops the download.
     */
    public boolean pendingDownload;
    public View errorView;
    public DownloadAdDialog dialog;
    /**
     * Item slugs already reported as exposed, used as a set (values are only true). It is created
     * lazily and never cleared here, so each slug is reported at most once per fragment instance.
     */
    public HashMap<Object, Object> exposedItems;

    /**
     * Items without a resource are ignored, and pendingDownload then stays set. Otherwise the flag
     * is cleared and the resource is refreshed.
     */
    public final void cancelDownload(TemplateItem item) {
        if (item.getResource() == null) return;
        pendingDownload = false;
        item.getResource().refresh();
    }

    public final void handleDownloadList(TemplateItem item, MarkCloudDownListBean data) {
        // requestDownload refuses items whose vip flag is set and sets it itself, so clearing it
        // here allows the item to be requested again, whatever the outcome.
        item.setVip(false);
        // A null or empty URL list ends the attempt and closes the ad dialog if it is showing.
        if (data == null || CollectionUtils.isEmpty(data.items)) {
            if (dialog != null && dialog.isVisible()) dialog.dismiss();
            return;
        }
        if (!pendingDownload) return;
        // Only the first entry's download_url is used.
        item.getResource().setDownloadPath(data.items.get(0).download_url);
        item.getResource().startDownload();
    }

    /**
     * On success, rebuilds the set's list in place: local templates first when includeLocal, then
     * one entry per cloud package item in package order. Items that already had a local path are
     * reused rather than recreated. For example, if the old list holds A (downloaded) and B (not
     * downloaded) and the package lists A, B, C, then A keeps its object and state while B and C
     * get new TemplateDownloader-backed items. On failure, the current list stays. In both cases
     * the adapter is refreshed and an exposure check is posted.
     */
    public final void applyPackageBean(MarkCloudPackageBean data) {
        if (templateData == null) return;

        if (data != null) {
            setErrorVisible(0);

            MarketCommonBean commonBean = templateData.getCommonBean();
            HashMap<String, TemplateItem> cache = new HashMap<>();

            // backup old local items
            for (int i = 0; i < templateData.getItems().size(); i++) {
                TemplateItem item = templateData.getItem(i);
                if (TextUtils.isEmpty(item.getLocalPath())) continue;
                cache.put(item.getItemSlug(), item);
            }

            // put local templates first
            templateData.getItems().clear();
            if (includeLocal) {
                ArrayList<TemplateItem> items = TextTemplateJob.loadLocalTextTemplates();
                if (!CollectionUtils.isEmpty(items)) {
                    templateData.getItems().addAll(items);
                }
            }

            // append cloud data
            for (MarkCloudPackageBean.MarkCloudPackageItemBean item : data.items) {
                TemplateItem restore = cache.get(item.itemOnlyKey);
                if (restore != null) {
                    templateData.getItems().add(restore);
                    continue;
                }
                TemplateDownloader downloader = new TemplateDownloader(commonBean);
                downloader.setItemKey(item.itemOnlyKey);
                downloader.setCloudPackage(data);
                TemplateItem resItem = new TemplateItem(downloader, item.itemOnlyKey, commonBean.getName(), item.getImageUrl());
                resItem.setDownloadStatus(item.itemId);
                templateData.getItems().add(resItem);
            }
        } else {
            // A failed package fetch shows the error view only when there is nothing to display;
            // otherwise the existing items remain.
            setErrorVisible(CollectionUtils.isEmpty(templateData.getItems()) ? 2 : 0);
        }

        adapter.setTemplates(templateData == null ? null : templateData.getItems());
        adapter.notifyDataSetChanged();
        postExposeCheck();
    }

    /**
     * Stores the loaded detail and then requests its package. The order matters because
     * applyPackageBean reads the common bean back from templateData when it creates downloaders. A
     * null detail shows the error view only if the list is empty.
     */
    public final void applyCommonBean(MarketCommonBean data) {
        if (templateData == null) return;
        if (data == null) {
            setErrorVisible(CollectionUtils.isEmpty(templateData.getItems()) ? 2 : 0);
            return;
        }
        templateData.setCommonBean(data);
        TextTemplateJob.fetchTemplatePackage(data.getPackageId(), downloadCallback);
    }

    /**
     * Sends three click events: a hand-built JSON text_template_click, a material_edit_click
     * serialized from TrackMaterialBean, and a second material_edit_click as a JSONObject carrying
     * pro status and channel. The material type code 19 is the same one used elsewhere in this
     * class.
     */
    public final void trackItemClick(TemplateItem item) {
        TrackEventUtils.trackEvent("Text_Data", "text_template_click", "{" +
                "\"id\":\"" + templateData.getId() +
                "\",\"slug\":\"" + templateData.getSlug() +
                "\",\"item_slug\":\"" + item.getItemSlug() +
                "\"}");
        TrackMaterialBean materialBean = new TrackMaterialBean();
        materialBean.element_unique_id = item.getItemSlug();
        materialBean.material_unique_id = item.getGroupOnlyKey();
        materialBean.material_name = item.getGroupSlug();
        materialBean.material_type = TrackMaterialBean.getTypeName(19);
        // currentPosition is set by onItemClick just before this method runs, so this is the
        // 0-based adapter position of the clicked item.
        materialBean.material_element_loc = currentPosition + "";
        TrackEventUtils.trackEvent("material", "material_edit_click", JsonUtils.toJson(materialBean));

        JSONObject mapParam = new JSONObject();
        try {
            // is_pro_material is "0" when the item has no resource or its group is accessible, and
            // "1" otherwise.
            if (item.getResource() != null) {
                mapParam.put("is_pro_material",
                        ResourceStateManager2.getInstance().isAccessible(
                                item.getResource().getCommonBean(), materialBean.material_unique_id, 19) ? "0" : "1");
            } else {
                mapParam.put("is_pro_material", "0");
            }
            mapParam.put("material_element_loc", materialBean.material_element_loc);
            mapParam.put("element_unique_id", materialBean.element_unique_id);
            mapParam.put("material_unique_id", materialBean.material_unique_id);
            mapParam.put("material_name", materialBean.material_name);
            mapParam.put("material_type", materialBean.material_type);
            MarketSelectedBean bean = MarketManager.getInstance().getSelectedBean(19);
            // The channel falls back to "1" when there is no selected bean or its channel is
            // empty.
            if (bean != null && !TextUtils.isEmpty(bean.getChannle())) {
                mapParam.put("material_channel", bean.getChannle());
            } else {
                mapParam.put("material_channel", "1");
            }
            TrackEventUtils.trackJsonEvent("material_edit_click", mapParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parent only when it is a TextTemplateFragment and null otherwise, so every
     * caller null-checks it.
     */
    public final TextTemplateFragment findParentListener() {
        if (getParentFragment() instanceof TextTemplateFragment) {
            return ((TextTemplateFragment) getParentFragment());
        }
        return null;
    }

    /**
     * Returns a fingerprint of the scroll position rather than a pixel offset: the first visible
     * view's top times (position + 1). For example, position 3 with top -20 gives -80. It returns
     * -1 when the layout manager is not a grid or the view is not laid out. trackExposure
     * recomputes the same product to compare.
     */
    public final int computeScrollOffset() {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            int top = manager.findFirstVisibleItemPosition();
            View firstView = manager.findViewByPosition(top);
            if (firstView != null) {
                return firstView.getTop() * (top + 1);
            }
        }

        return -1;
    }

    /**
     * Requires recyclerView to be set already, which onCreateView does before calling this.
     * Without a TextTemplateFragment parent, templateData stays null, the adapter gets a null list
     * and queryResData returns at once.
     */
    public final void initAdapter() {
        includeLocal = false;

        if (getParentFragment() instanceof TextTemplateFragment) {
            templateData = ((TextTemplateFragment) getParentFragment()).getTemplateForFragment(this);
            includeLocal = ((TextTemplateFragment) getParentFragment()).getPositionOfFragment(this) == 0;
        }

        adapter = new TemplateListAdapter(getContext());
        adapter.setHeaderVisible(includeLocal);
        adapter.setTemplates(templateData == null ? null : templateData.getItems());
        adapter.setListener(new TemplateListAdapter.TemplateListListener() {
            @Override
            public void onItemLongPress(TemplateItem item, int position) {
                if (item.getResource() == null) {
                    adapter.notifyItemChanged(position);
                } else {
                    requestDownload(item);
                }
            }

            @Override
            public void onDownloadProgress(float progress, DownloadAdDialog.DownloadListenerAdapter listener) {
                // Negative progress is passed to the dialog as -1, and progress in [0, 1) is shown
                // as is. Progress of 1 or more finishes through the dialog. Without a dialog,
                // which is the case outside the lite edition, listener.onDismissed is called
                // directly so the completion path still runs.
                if (progress < 0f) {
                    if (dialog != null) {
                        dialog.setProgress2(-1f);
                    }
                } else if (progress >= 0f && progress < 1f) {
                    if (dialog != null) {
                        dialog.setProgress2(progress);
                    }
                } else {
                    if (dialog != null) {
                        dialog.setProgressInternal(1f, listener);
                    } else if (listener != null) {
                        listener.onDismissed();
                    }
                }
            }

            @Override
            public void onItemClick(TemplateItem item, int position) {
                // Repeated taps within ClickUtil's window are dropped before any state changes.
                if (ClickUtil.isFastClick()) return;

                // currentPosition is set before postValue because onChanged, run later on the main
                // thread, reads it.
                currentPosition = position;
                if (selectedItem != null) {
                    selectedItem.postValue(item);
                }

                TextTemplateFragment parent = findParentListener();
                if (parent != null) {
                    parent.onTemplateItemClick(item, templateData, position);
                }

                trackItemClick(item);
            }

            @Override
            public void onCancel() {
                // Cancelling clears the selection to null and resets the position before the
                // parent applies its template clip.
                currentPosition = 0;
                if (selectedItem != null) {
                    selectedItem.postValue(null);
                }
                TextTemplateFragment parent = findParentListener();
                if (parent != null) {
                    parent.applyTemplateClip();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        if (selectedItem != null) {
            selectedItem.observeForever(this);
        }
        // The query runs only after the adapter exists, because its callbacks call
        // adapter.setTemplates.
        queryResData();

        initScrollListener();
    }

    /**
     * Each time scrolling goes idle, the offset is recorded and then an exposure check is posted;
     * the extra call at the end covers the first layout, before any scroll.
     */
    public final void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollOffset = computeScrollOffset();
                    TextTemplateFragment2.this.postExposeCheck();
                }
            }
        });

        postExposeCheck();
    }

    /**
     * The check runs 1000 ms later. Together with the offset comparison in trackExposure, items
     * passed over during a fling are not reported; only the check posted after the final idle
     * matches.
     */
    public final void postExposeCheck() {
        if (recyclerView == null) return;
        recyclerView.postDelayed(() -> TextTemplateFragment2.this.trackExposure(), 1000L);
    }

    /**
     * Walks the visible rows from the first visible position in steps of spanCount and reports
     * each not-yet-seen item up to the last visible position. A first row whose top is more than
     * 60 px above the list is skipped. The walk stops at the first row whose view is missing or
     * extends more than 60 px below the list. Example: spanCount 4, positions 0 to 9 visible,
     * first top -10, so rows start at 0, 4 and 8, and the last row reports only 8 and 9.
     */
    private void trackExposure() {
        if (recyclerView == null || isHidden()){
            return;
        }
        // The cast assumes the grid layout manager set up for this list.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        int spanCount = layoutManager.getSpanCount();
        int top = layoutManager.findFirstVisibleItemPosition();
        int right = layoutManager.findLastVisibleItemPosition();

        View firstView = layoutManager.findViewByPosition(top);
        if (firstView == null) return;
        // only report when the list still sits at the offset recorded when scrolling stopped
        if ((top + 1) * firstView.getTop() != scrollOffset) return;

        int bottom = recyclerView.getHeight();
        if (exposedItems == null) exposedItems = new HashMap<>(adapter.getItemCount());

        int index = top;
        while (index < adapter.getItemCount() && index <= right) {
            // The first row is skipped if it is mostly scrolled off above the top.
            if (index == top && firstView.getTop() < -60) {
                index += spanCount;
                continue;
            }

            View view = layoutManager.findViewByPosition(index);
            if (view == null || view.getBottom() > bottom + 60) {
                return;
            }

            for (int i = 0; i < spanCount; i++) {
                int position = index + i;
                if(position > right) {
                    break;
                }
                TemplateItem item = adapter.getItemAt(position);
                if (item == null) continue;
                // Slugs already reported are skipped, so repeated checks send nothing new.
                if (exposedItems.get(item.getItemSlug()) != null) continue;

                exposedItems.put(item.getItemSlug(), true);

                StringBuilder builder = new StringBuilder();
                builder.append("{");
                builder.append("\"id\":\"").append(templateData.getId()).append("\",");
                builder.append("\"slug\":\"").append(templateData.getSlug()).append("\",");
                builder.append("\"item_slug\":\"").append(item.getItemSlug()).append("\"");
                builder.append("}");
                TrackEventUtils.trackEvent("Expose_data", "text_template_expose", builder.toString());
                TrackEventUtils.reportEvent("expose_data", "text_template_expose", builder.toString());

                // Here material_element_loc is 1-based (position + 1).
                TrackEventUtils.trackEvent("material", "material_edit_element_expose",
                        TrackEventUtils.toJsonString(new String[]{
                                "material_unique_id", templateData.getSlug(),
                                "element_unique_id", item.getItemSlug(),
                                "material_name", templateData.getName(),
                                "material_type", "subtitle",
                                "material_element_loc", String.valueOf(position + 1)
                        }));
                JSONObject mapParam = new JSONObject();
                try {
                    // Pro status is checked against the set's common bean and slug, not the
                    // individual item.
                    mapParam.put("is_pro_material",
                            ResourceStateManager2.getInstance().isAccessible(
                                    templateData.getCommonBean(), templateData.getSlug(), 19)
                                    ? "0" : "1");
                    mapParam.put("material_element_loc", String.valueOf(position + 1));
                    mapParam.put("element_unique_id", item.getItemSlug());
                    mapParam.put("material_unique_id", templateData.getSlug());
                    mapParam.put("material_name", templateData.getName());
                    mapParam.put("material_type", "subtitle");
                    MarketSelectedBean selectedBean = MarketManager.getInstance().getSelectedBean(19);
                    if (selectedBean != null && !TextUtils.isEmpty(selectedBean.getChannle())) {
                        mapParam.put("material_channel", selectedBean.getChannle());
                    } else {
                        mapParam.put("material_channel", "1");
                    }
                    TrackEventUtils.trackJsonEvent("material_edit_element_expose", mapParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            index += spanCount;
        }
    }

    @Override
    public void onChanged(TemplateItem item) {
        if (adapter != null) {
            adapter.setSelectedItem(item, currentPosition);
        }
    }

    /**
     * Chooses the cheapest fetch. With the common bean already known, it fetches the package
     * directly. If the set is marked needsFetch, it fetches the detail first, and the callback
     * chain then fetches the package. Otherwise nothing is requested. State 1 while loading keeps
     * the error view hidden. Tapping the error view also comes back here.
     */
    public final void queryResData() {
        if (templateData == null) {
            LogDispatcher.logDebug("1718test", "queryResData: 打回");
            return;
        }
        if (templateData.getCommonBean() != null) {
            setErrorVisible(CollectionUtils.isEmpty(templateData.getItems()) ? 1 : 0);
            TextTemplateJob.fetchTemplatePackage(templateData.getCommonBean().getPackageId(), downloadCallback);
        } else if (templateData.isNeedsFetch()) {
            setErrorVisible(CollectionUtils.isEmpty(templateData.getItems()) ? 1 : 0);
            TextTemplateJob.fetchTemplateDetail(templateData.getId(), downloadCallback);
        } else {
            setErrorVisible(0);
        }
    }

    /**
     * The vip flag acts as an in-flight guard, so a second request for the same item is ignored
     * until handleDownloadList clears it. In the lite edition, one ad dialog is created, reused
     * and shown with the item's thumbnail. The pending fields are set before the request so that
     * the callback and the dialog buttons see this item.
     */
    public final void requestDownload(TemplateItem item) {
        if (item.isVip()) return;
        if (EditionChecker.isLiteEdition()) {
            if (dialog == null) {
                dialog = DownloadAdDialog.newInstance();
                dialog.setListener(new DownloadAdDialog.DownloadListenerAdapter(){
                    @Override
                    public void onRetry() {
                        if (pendingItem != null) {
                            requestDownload(pendingItem);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (pendingItem != null) {
                            cancelDownload(pendingItem);
                        }
                    }
                });
            }
            dialog.showWithIconUrl(getChildFragmentManager(), item.getThumbnail());
        }
        pendingItem = item;
        pendingDownload = true;
        item.setVip(true);
        TextTemplateJob.downloadResource(templateData.getId(), item, downloadCallback);
    }

    // only state 2 shows the error view
    public final void setErrorVisible(int state) {
        // errorView is found in onCreateView before initAdapter starts any query that reaches
        // here.
        errorView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and the selection LiveData are looked up before initAdapter, because initAdapter
        // observes selectedItem and its query calls setErrorVisible.
        View root = inflater.inflate(R.layout.fragment_text_template, container, false);
        recyclerView = root.findViewById(R.id.rv_text_template);
        errorView = root.findViewById(R.id.v_bottom_text_template_err);
        errorView.setOnClickListener(this::onErrorClick);

        if (getParentFragment() instanceof TextTemplateFragment) {
            selectedItem = ((TextTemplateFragment) getParentFragment()).getSelectionLiveData();
        }

        initAdapter();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is removed here because observeForever is not bound to any lifecycle.
        if (selectedItem != null) {
            selectedItem.removeObserver(this);
        }
    }

    private void onErrorClick(View view) {
        // Tapping the error view retries the query; with no template set there is nothing to
        // retry.
        if (templateData == null) return;
        queryResData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // trackExposure returns while the fragment is hidden, so a new check is posted when it is
        // shown again.
        if (!hidden) {
            postExposeCheck();
        }
    }
}
