/*
 * Shows one tab of sticker resources in a four-column grid, loading groups page by page from the
 * market service and applying a tapped sticker to the editing timeline. Requests run on an io
 * thread; a load can put a market-selected group first, adds template clips on the featured tab
 * and lists downloaded items on the "Local" tab. Results are appended on the main thread to both
 * categories and the adapter, so a flat adapter position maps to its group through cumulative
 * group sizes. A tap resolves its group through that mapping, fetches the download list if needed
 * and starts the download, while selecting waits for the player to report status 103 before
 * applying. Scroll-idle events schedule a delayed exposure scan that reports items not yet
 * reported.
 */
package app.sticker;

import app.log.LogDispatcher;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.subscribe.SubscribeDialog;

import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.event.UpdateStickerTabIconEvent;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.soldaza.phone.ui.edit.TimelineEditableTemplateResourceManger;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.utils.CollectionUtils;

import app.util2.ClickUtil;

import app.media.tree.MediaGroup;
import app.media.tree.MediaItem;
import app.media.tree.MediaRoot;

import app.ad.dialog.DownloadAdDialog;

import app.resource3.ResourceManager;

import app.sticker4.StickerBottomFragment;
import app.sticker4.StickerClipController;

import app.playback.PlaybackController;

import player.MediaPlayerWrapper;

import app.user.ResourceStateManager2;

import app.check.EditionChecker;

import app.billing4.BillingManager;

import app.market.adapter.MarkBeanAdapter;

import app.market6.ItemSpacingDecoration;

import app.market7.MarketManager;

import app.ui.base2.AppContext;

import app.sticker3.ResourceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import sysutil.FileUtils;

import app.ui.base2.FragmentHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class StickerFragment extends FragmentHolder implements StickerViewHolder.StickerItemListener {
    private static final String TAG = StickerFragment.class.getSimpleName();
    /**
     * Created eagerly for the first view; onDestroyView nulls it and onViewCreated builds a new
     * one, so code reached after the view is gone must check for null, as onLoadResult does.
     */
    private ResourceAdapter adapter = new ResourceAdapter(this);
    /**
     * One-based page of the market list, where each page holds one group. fetchDetail reads it and
     * the load thread advances it past groups already shown, so it is shared between the io thread
     * and the main thread.
     */
    private int page = 1;
    private RecyclerView recyclerView;
    /**
     * Starts as the item margin in pixels but is overwritten on every scroll idle with the value
     * from computeScrollOffset; reportExposure compares against it to tell whether the list has
     * moved since that idle.
     */
    private int itemMargin;
    /**
     * categoryId "0" marks the featured tab and "-1" a tab that keeps its own view pool;
     * categoryOnlyKey "Local" lists downloaded items and "more" skips the exposure scan on start.
     */
    private String categoryId;
    private String categoryOnlyKey;
    private Button downloadButton;
    private View errorView;
    /**
     * True while a page request is in flight; onScrolled ignores scrolling meanwhile, so reaching
     * the end starts at most one request at a time.
     */
    private boolean loading;
    /**
     * Groups in display order; the adapter's positions follow their concatenated items. A
     * CopyOnWriteArrayList lets the io thread read it in containsCategory while the main thread
     * adds or reorders, and lets loops remove and re-add entries while iterating.
     */
    private List<ResourceGroup2> categories;
    /**
     * Last group selected from the market; onSelectedChanged uses it to ignore a repeat of the
     * same group.
     */
    private MarketSelectedBean selectedBean;
    /**
     * Set when applying must wait for the player; the playback callback clears it and applies
     * pendingItem at pendingPosition.
     */
    private boolean pendingDownload;
    private ResourceItem pendingItem;
    private int pendingPosition;
    /**
     * Adapter position of the last tapped item, reused when the progress dialog asks to retry.
     */
    private int clickPosition;
    private DownloadAdDialog progressDialog;
    private ResourceListener listener;
    /**
     * Cleared by cancelling in the progress dialog; the download-list request checks it after the
     * network reply so a cancelled download is not started.
     */
    private boolean downloadActive;
    private ResourceItem downloadItem;
    /**
     * 监听播放器状态，状态变化后再应用素材
     */
    private MediaPlayerWrapper.EmptyProgressListener downloadCallback;
    /**
     * Resource keys already reported as exposed; reload does not clear it, so a key is reported at
     * most once per fragment instance.
     */
    private HashMap<Object, Object> exposedKeys;
    /**
     * Mirrors onResume and onPause so delayed scans report nothing while the page is not in front.
     */
    private boolean resumed;

    public StickerFragment() {
        super(R.layout.fragmet_sticker_commom);
    }

    /**
     * Both values are read back in onViewCreated, where a missing key becomes an empty string.
     */
    public static StickerFragment newInstance(String categoryId, String slug) {
        StickerFragment fragment = new StickerFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("categoryId", categoryId);
        mBundle.putString("categoryOnlyKey", slug);
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getString("categoryId", "");
            categoryOnlyKey = arguments.getString("categoryOnlyKey", "");
        }
        downloadButton = (Button) findView(R.id.btn_sticker_download);
        errorView = findView(R.id.v_sticker_error);
        recyclerView = (RecyclerView) findView(R.id.sticker_commom_recycleview);
        // Four columns; the scroll listener casts this to LinearLayoutManager, which
        // GridLayoutManager extends, and reportExposure walks rows in steps of the span count.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        ItemSpacingDecoration itemSpacingDecoration = new ItemSpacingDecoration(4, R.dimen.bottom_sticker_item_margin, R.color.public_color_transparent, false);
        itemSpacingDecoration.setIncludeEdge(true);
        itemMargin = ResourceUtils.getDimensionPixelSize(R.dimen.bottom_sticker_item_margin);
        recyclerView.addItemDecoration(itemSpacingDecoration);
        recyclerView.setItemAnimator(null);
        // Every tab except "-1" uses the pool returned by the parent's getScrollListener, so
        // holder views are shared across the parent's tabs.
        if (!TextUtils.equals("-1", categoryId)
                && getParentFragment() instanceof StickerBottomFragment) {
            recyclerView.setRecycledViewPool(((StickerBottomFragment) getParentFragment()).getScrollListener());
        }
        recyclerView.setHasFixedSize(true);
        if (adapter == null) {
            // A recreated view starts over with a new list, so the groups of the old one go too.
            adapter = new ResourceAdapter(this);
            categories = null;
        }
        recyclerView.setAdapter(adapter);
        setRefreshListener(this);
        errorView.setOnClickListener(this::onErrorClick);
        downloadButton.setOnClickListener(this::onDownloadClick);
        // 请求数据
        reload();
        // 设置页面滑动监听
        setupScrollListener();
    }

    /**
     * Resets to page 1 with an empty adapter and marks a load in flight before requesting, so the
     * scroll listener cannot start a second request meanwhile.
     */
    private void reload() {
        adapter.clearItems();
        loading = true;
        page = 1;
        loadCategories(categoryOnlyKey, categoryId);
    }


    /**
     * Hides the error view and loads again from the first page.
     */
    private void onErrorClick(View v) {
        errorView.setVisibility(View.GONE);
        reload();
    }

    /**
     * Fast repeated taps are ignored so only one dialog opens.
     */
    private void onDownloadClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        showSubscribeDialog();
    }

    public void showSubscribeDialog() {
        // Refreshes playback, then opens the subscription dialog with "sticker" as resource type
        // and this tab's key.
        PlaybackController.getInstance().refresh();
        SubJumpBean bean = new SubJumpBean();
        bean.setResourceTypeName("sticker");
        bean.setResourceOnlyKey(categoryOnlyKey);
        bean.setTrackEventType("past");
        SubscribeDialog.newInstance(bean).show(getChildFragmentManager(), null);
    }


    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    itemMargin = computeScrollOffset();
                    scheduleVisibleScan();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loading) {
                    return;
                }
                // Loads the next page once the last adapter position is visible. Example: with 20
                // items, a last visible position of 19 calls loadMore.
                LinearLayoutManager layoutManager = (LinearLayoutManager) StickerFragment.this.recyclerView.getLayoutManager();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = adapter.getItemCount();
                if (lastVisiblePosition == itemCount - 1) {
                    loadMore();
                }
            }
        });
    }

    /**
     * 首个可见项的 top 与其位置的乘积，无可见项时返回 -1
     */
    private int computeScrollOffset() {
        // Example: first visible position 4 with a top of -30 gives -30 × 5 = -150. A layout
        // manager of another type or no view at that position gives -1.
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            return -1;
        }
        LinearLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisible);
        int offset = -1;
        if (firstView != null) {
            offset = firstView.getTop() * (firstVisible + 1);
        }
        return offset;
    }

    /**
     * Advances the page before requesting; fetchDetail may advance it further when it skips groups
     * already shown.
     */
    private void loadMore() {
        loading = true;
        page++;
        loadCategories(categoryOnlyKey, categoryId);
    }

    public void loadCategories(final String mOnlyKey, final String categoryId) {
        // Runs on an io thread and may emit two groups: on page 1 the market-selected group if it
        // belongs to this tab, then either the local group or the next market group. Each arriving
        // group is added to categories unless its key is already there and appended to the list by
        // onLoadResult; a thrown error is reported as an empty result.
        Observable.create(new ObservableOnSubscribe<ResourceGroup2>() {
            @Override
            public void subscribe(ObservableEmitter<ResourceGroup2> emitter) throws Exception {

                String emittedKey = null;
                // The selected group goes first only on the first page; its key is remembered so
                // the paging below does not list it again.
                if (page == 1) {
                    MarketSelectedBean bean = MarketManager.getInstance().getSelectedBean(2);
                    if (bean != null && TextUtils.equals(bean.getCategoryId(), StickerFragment.this.categoryId)) {
                        ResourceGroup2 categoryResource = loadCategory(bean.getId(), bean.getPackId(), bean.getGroupOnlyKey(), null);
                        if (categoryResource != null) {
                            emittedKey = categoryResource.getKey();
                            emitter.onNext(categoryResource);
                        }
                    }
                }
                if (mOnlyKey.equals("Local")) {
                    ResourceGroup2 category = new ResourceGroup2("-2", "-2", "Local");
                    ArrayList<ResourceItem> items = buildLocalItems();
                    category.setItems(items);
                    emitter.onNext(category);
                } else {
                    MarkCloudDetailBean bean;
                    // Each page returns one group; pages whose group is already in categories or
                    // was just emitted are skipped by advancing page. Example: if page 1 holds the
                    // selected group, page becomes 2 and that group is loaded instead. When the
                    // list runs out, fetchDetail throws and the error path ends the load.
                    while (true) {
                        bean = fetchDetail(categoryId, mOnlyKey);
                        if (bean != null && (containsCategory(bean.slug) || TextUtils.equals(bean.slug, emittedKey))) {
                            page++;
                        } else {
                            break;
                        }
                    }
                    ResourceGroup2 category = loadCategory(bean.id, bean.pack_id, bean.slug, bean.name);
                    // On the first page of the featured tab, sticker clips of the template being
                    // edited go ahead of the market items. Only clips of type 2 whose file exists
                    // are used, each path once. Each is inserted at index 0, so clips A then B end
                    // up as B, A; a clip with no stored config is named after the template plus
                    // "_1", "_2" in clip order.
                    if (page == 1 && TextUtils.equals("0", categoryId)) {
                        final NonLinearEditingDataSource iDataSource = TimelineEditableTemplateResourceManger.INSTANCE.getDataSource();
                        if (iDataSource != null && !CollectionUtils.isEmpty(iDataSource.getClips())) {
                            ArraySet<String> pathList = new ArraySet<>();
                            int index = 1;
                            for (final Clip clip : iDataSource.getClips()) {
                                if (clip.getType() != 2 || pathList.contains(clip.getPath()) || !FileUtils.exists(clip.getPath())) {
                                    continue;
                                }
                                pathList.add(clip.getPath());
                                TemplateConfig.ResConfig resConfig = TimelineEditableTemplateResourceManger.INSTANCE.getResConfig(clip.getPath());
                                if (resConfig == null) {
                                    resConfig = new TemplateConfig.ResConfig();
                                    resConfig.setPath(clip.getPath());
                                    resConfig.setItemId(clip.getPath());
                                    resConfig.setItemName(TimelineEditableTemplateResourceManger.INSTANCE.getTemplateName() + "_" + index);
                                    resConfig.setItemSlug(clip.getPath());
                                    resConfig.setGroupSlug(TimelineEditableTemplateResourceManger.INSTANCE.getTemplateName());
                                    resConfig.setItemThumbnail(TimelineEditableTemplateResourceManger.INSTANCE.getTemplateThumbnail());
                                }
                                // The item id goes into the icon URL and the item name into the
                                // preview URL, the fields market items use for their id and name;
                                // the null task means a tap on it starts no download.
                                final ResourceItem item = new ResourceItem(null, resConfig.getItemSlug(), resConfig.getGroupSlug(), TimelineEditableTemplateResourceManger.INSTANCE.getTemplateName(), resConfig.getItemThumbnail());
                                item.setConfig(resConfig);
                                item.setIconUrl(resConfig.getItemId());
                                item.setPreviewUrl(resConfig.getItemName());
                                item.setSourcePath(resConfig.getPath());
                                category.getItems().add(0, item);
                                index++;
                            }
                        }
                    }
                    emitter.onNext(category);
                }
            }
        })
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResourceGroup2>() {
                    @Override
                    public void accept(ResourceGroup2 item) throws Exception {
                        if (item != null) {
                            // A group whose key is already listed is dropped here without touching
                            // the adapter.
                            if (categories == null) {
                                categories = new CopyOnWriteArrayList<>();
                            } else {
                                for (ResourceGroup2 category : categories) {
                                    if (TextUtils.equals(category.getKey(), item.getKey())) {
                                        return;
                                    }
                                }
                            }
                            categories.add(item);
                        }
                        onLoadResult(item);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure, including a page with no entry, ends the load as an empty
                        // result.
                        throwable.printStackTrace();
                        onLoadResult(null);
                    }
                });
    }

    /**
     * Maps a flat adapter position to its group by walking cumulative sizes. Example: with groups
     * of 8 and 12 items, position 10 falls in [8, 20) and returns the second group; position 20,
     * or a null categories, returns null.
     */
    private ResourceGroup2 getItemAt(int position) {
        if (categories == null) {
            return null;
        }
        int start = 0;
        for (ResourceGroup2 category : categories) {
            if (position >= start && position < start + category.size()) {
                return category;
            }
            start += category.size();
        }
        return null;
    }

    @Override
    public void onRefresh(Object theme) {
        LogDispatcher.error("1718test", "onRefresh: mOnlyKey == " + categoryOnlyKey);
    }


    /**
     * Clears the loading flag, shows the error view only when nothing is listed yet, and otherwise
     * appends the group's items at the end. The first group listed on any tab other than the
     * featured one also posts a tab-icon event carrying its first item's display name.
     */
    private void onLoadResult(ResourceGroup2 category) {
        // A result already posted to the main thread still arrives after onDestroyView (the
        // lifecycle binding completes the stream upstream of observeOn); the page is gone then.
        if (adapter == null) return;
        loading = false;
        if (category == null || category.size() <= 0) {
            if (adapter.getItemCount() == 0) {
                errorView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (adapter.getItemCount() == 0 && !TextUtils.equals(categoryId, "0")) {
            ResourceItem resultI = category.getItem(0);
            if (resultI != null && resultI.getDisplayName() != null)
                LiveEventBus.get(UpdateStickerTabIconEvent.class).post(new UpdateStickerTabIconEvent(categoryId, resultI.getDisplayName()));
        }
        errorView.setVisibility(View.GONE);
        // Range insert at the old end: with 16 items shown and 8 arriving, positions 16 to 23 are
        // inserted.
        int start = adapter.getItemCount();
        adapter.addItems(category.getItems());
        adapter.notifyItemRangeInserted(start, category.size());
    }

    /**
     * 按分类顺序重新生成列表
     */
    public void refreshList() {
        // Rebuilds the whole list in category order after a reorder and redraws everything; it
        // expects categories to be non-null.
        adapter.clearItems();
        ArrayList<ResourceItem> datas = new ArrayList<>();
        for (ResourceGroup2 category : categories) {
            datas.addAll(category.getItems());
        }
        adapter.addItems(datas);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the scan one second later on the list view; before the view exists nothing is posted.
     */
    private void scheduleVisibleScan() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.postDelayed(() -> reportExposure(), 1000);
    }

    /**
     * Reports only while resumed and only if the first visible item still has the offset recorded
     * at the last scroll idle. It walks one row at a time from the first visible position,
     * skipping the first row if more than 60 px of it is above the top and stopping at the first
     * row whose bottom lies more than 60 px below the list. Example: span 4, first visible 8 and
     * last visible 19 give rows starting at 8, 12 and 16.
     */
    private void reportExposure() {
        if (recyclerView == null || !resumed) return;
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        int spanCount = layoutManager.getSpanCount();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisible);
        if (firstView == null) return;
        if (firstView.getTop() * (firstVisible + 1) != itemMargin) return;
        int bottom = recyclerView.getHeight();
        if (exposedKeys == null) {
            exposedKeys = new HashMap<>(adapter.getItemCount());
        }
        for (int i = firstVisible; i < adapter.getItemCount() && i <= lastVisible; i += spanCount) {
            if (i != firstVisible || firstView.getTop() >= -60) {
                View view = layoutManager.findViewByPosition(i);
                if (view == null || view.getBottom() > bottom + 60) break;
                for (int j = 0; j < spanCount; j++) {
                    int index = i + j;
                    if (index > lastVisible) {
                        break;
                    }
                    ResourceItem item = adapter.getItemAt(index);
                    if (item == null) continue;
                    // A new key sends the same fields as a tracked event and as a sensors event,
                    // with a one-based position and channel "1" when the selected market entry has
                    // none; the key is then stored so it is not sent again.
                    if (exposedKeys.get(item.getResourceKey()) == null) {
                        TrackMaterialBean bean = new TrackMaterialBean();
                        bean.element_unique_id = item.getResourceKey();
                        bean.material_unique_id = item.getPackageKey();
                        bean.material_name = item.getVersion();
                        bean.material_type = TrackMaterialBean.getTypeName(2);
                        bean.material_element_loc = (index + 1) + "";
                        TrackEventUtils.trackEvent("material", "material_edit_element_expose", JsonUtils.toJson(bean));

                        //sensor 数据上报
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("is_pro_material", item.isLocked() ? "0" : "1");
                            jsonObject.put("material_element_loc", bean.material_element_loc);
                            jsonObject.put("element_unique_id", bean.element_unique_id);
                            jsonObject.put("material_unique_id", bean.material_unique_id);
                            jsonObject.put("material_name", bean.material_name);
                            jsonObject.put("material_type", bean.material_type);
                            jsonObject.put("material_tab", categoryOnlyKey);
                            MarketSelectedBean selectedBean = MarketManager.getInstance().getSelectedBean(2);
                            if (selectedBean != null && !TextUtils.isEmpty(selectedBean.getChannle())) {
                                jsonObject.put("material_channel", selectedBean.getChannle());
                            } else {
                                jsonObject.put("material_channel", "1");
                            }

                            TrackEventUtils.trackSensors("material_edit_element_expose", jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        exposedKeys.put(item.getResourceKey(), true);
                    }
                }
            }
        }
    }

    @Override
    public void onItemSelected(StickerViewHolder holder, int position, ResourceItem item) {
        // Notifies the outer listener before the selection is handled.
        if (listener != null) {
            listener.onResourceUpdated(this);
        }
        onMaterialSelected(item, position);
    }

    @Override
    public void onCancelDownload(int position) {
        // Handled as a tap on the same position.
        onItemClick(position);
    }

    /**
     * 素材选中后业务逻辑处理
     *
     * @param item     当前用户选中的item
     * @param position 列表中的位置
     */
    public void onMaterialSelected(ResourceItem item, int position) {
        // Stores the choice so the playback callback can apply it later. The callback is
        // registered once and kept until onDestroyView removes it.
        pendingItem = item;
        pendingPosition = position;
        if (downloadCallback == null) {
            downloadCallback = new MediaPlayerWrapper.EmptyProgressListener() {

                @Override
                public void onPlayStatusChanged2(long status) {
                    if (103L == status && pendingDownload) {
                        pendingDownload = false;
                        applyItem(pendingItem, pendingPosition);
                    }
                }
            };
            PlaybackController.getInstance().setCallback(downloadCallback);
        }

        // A prepared player is refreshed and applying waits until it reports status 103; otherwise
        // the item is applied at once.
        if (PlaybackController.getInstance().isPrepared()) {
            pendingDownload = true;
            PlaybackController.getInstance().refresh();

        } else {
            pendingDownload = false;
            applyItem(pendingItem, pendingPosition);
        }
    }

    public void setListener(ResourceListener listener) {
        // Cleared again in onDestroyView.
        this.listener = listener;
    }

    /**
     * 记录当前下载的素材，轻量版下显示下载进度弹窗
     *
     * @param item 点击的素材
     */
    private boolean checkDownloadPermission(ResourceItem item) {
        // Always records the item and marks the download active; only the lite edition shows the
        // progress dialog and returns true. The dialog is created once: its retry taps the last
        // clicked position again and its cancel resets the item's task.
        downloadItem = item;
        downloadActive = true;
        if (EditionChecker.isLiteEdition()) {
            if (progressDialog == null) {
                progressDialog = DownloadAdDialog.newInstance();
                progressDialog.setListener(new DownloadAdDialog.DownloadListenerAdapter() {
                    @Override
                    public void onRetry() {
                        onItemClick(clickPosition);
                    }

                    @Override
                    public void onCancel() {
                        if (downloadItem != null) {
                            clearPending();
                        }
                    }
                });
            }
            progressDialog.showWithIconUrl(getChildFragmentManager(), item.getDisplayName());
            return true;
        } else {
            return false;
        }
    }

    public boolean onItemClick(int position) {
        // Resolves the tapped position to its group and item the same way getItemAt does. Items
        // without a download task, such as local and template items, return false.
        if (categories == null) {
            return false;
        }
        int start = 0;
        ResourceItem item = null;
        ResourceGroup2 category = null;
        Iterator<ResourceGroup2> iterator = categories.iterator();
        while (iterator.hasNext()) {
            ResourceGroup2 c = iterator.next();
            if (position >= start && position < start + c.size()) {
                category = c;
                item = category.getItem(position - start);
                break;
            }
            start += c.size();
        }
        if (category == null || item == null) {
            return false;
        }
        if (item.getTask() == null) {
            return false;
        }
        clickPosition = position;
        // With a download list already present the download starts at once; otherwise the list is
        // fetched first. Either way the item is redrawn.
        if (item.getTask().hasDownloadList()) {
            boolean result = item.getTask().startDownload();
            checkDownloadPermission(item);
            notifyItemChanged(position);
            return result;
        } else {
            final ResourceItem result = item;
            checkDownloadPermission(item);
            // Saves a market record for this tab and group, then requests the download list with
            // the group name and icon URL parsed as integers; a non-numeric value throws and lands
            // in the error consumer, which marks the dialog failed with -1.
            final String groupId = category.getName();
            final String itemId = item.getIconUrl();
            final String groupKey = category.getKey();
            Observable.create(new ObservableOnSubscribe<MarkCloudDownListBean>() {
                @Override
                public void subscribe(ObservableEmitter<MarkCloudDownListBean> emitter) throws Exception {
                    AppDatabase.getInstance(AppContext.getInstance().getContext()).getMarketDao().saveRecord(categoryOnlyKey, groupKey, 2);
                    MarkCloudBaseRes<MarkCloudDownListBean> res = NewMarketCallFactory.getInstance().getResourceItemDownload(Integer.parseInt(groupId), Integer.parseInt(itemId)).execute().body();
                    // Cancelling from the progress dialog clears downloadActive. A reply that
                    // arrives afterwards completes without a value, and the download is not started.
                    if (!downloadActive) {
                        emitter.onComplete();
                        return;
                    }
                    emitter.onNext(res.getData());
                }
            })
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MarkCloudDownListBean>() {
                        @Override
                        public void accept(MarkCloudDownListBean bean) throws Exception {
                            // A null list starts nothing, but the item is still redrawn.
                            if (bean != null) {
                                result.getTask().setDownloadList(bean);
                                result.getTask().startDownload();
                            }
                            notifyItemChanged(position);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            notifyItemChanged(position);
                            if (progressDialog != null) {
                                progressDialog.setProgress(-1f);
                            }
                            throwable.printStackTrace();
                        }
                    });
        }
        return true;
    }

    private void applyItem(ResourceItem item, int position) {
        // Refreshes the player, finds the item's group by position and applies the item as locked
        // when ResourceStateManager2 reports the group not accessible. It then sends click
        // tracking with the same fields as exposure and hands the sensors payload to a parent
        // StickerBottomFragment.
        PlaybackController.getInstance().refresh();
        ResourceGroup2 group = getItemAt(position);
        boolean isAvailable = ResourceStateManager2.getInstance().isAccessible(group.getMarket(), group.getKey(), 2);
        StickerClipController.getInstance().applyResource(!isAvailable, item, group, position);
        //************************ TRACK 上报 ****************************
        TrackMaterialBean bean = new TrackMaterialBean();
        bean.element_unique_id = item.getResourceKey();
        bean.material_unique_id = group.getKey();
        bean.material_name = group.getTitle();
        bean.material_type = TrackMaterialBean.getTypeName(2);
        bean.material_element_loc = (position + 1) + "";
        TrackEventUtils.trackEvent("material", "material_edit_click", JsonUtils.toJson(bean));

        //sensor 数据上报
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_pro_material", item.isLocked() ? "0" : "1");
            jsonObject.put("material_element_loc", bean.material_element_loc);
            jsonObject.put("element_unique_id", bean.element_unique_id);
            jsonObject.put("material_unique_id", bean.material_unique_id);
            jsonObject.put("material_name", bean.material_name);
            jsonObject.put("material_type", bean.material_type);
            jsonObject.put("material_tab", categoryOnlyKey);
            MarketSelectedBean selectedBean = MarketManager.getInstance().getSelectedBean(2);
            if (selectedBean != null && !TextUtils.isEmpty(selectedBean.getChannle())) {
                jsonObject.put("material_channel", selectedBean.getChannle());
            } else {
                jsonObject.put("material_channel", "1");
            }
            TrackEventUtils.trackSensors("material_edit_click", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getParentFragment() instanceof StickerBottomFragment) {
            ((StickerBottomFragment) getParentFragment()).setClickTrackParams(jsonObject);
        }
    }

    public void onSelectedChanged(MarketSelectedBean result) {
        // Moves the market-selected group to the top of this tab. A result for another category is
        // ignored unless its category id is empty, and repeating the last selected group does
        // nothing. A group already loaded is moved to index 0 and the list rebuilt; otherwise it
        // is loaded on an io thread and inserted at index 0, or moved there if a page load added
        // it meanwhile.
        if (result == null) {
            return;
        }
        if (!TextUtils.equals(result.getCategoryId(), categoryId)
                && !TextUtils.isEmpty(result.getCategoryId())) {
            return;
        }
        if (selectedBean != null && TextUtils.equals(selectedBean.getGroupOnlyKey(), result.getGroupOnlyKey())) {
            return;
        }
        this.selectedBean = result;
        if (categories != null) {
            for (ResourceGroup2 category : categories) {
                if (TextUtils.equals(category.getKey(), result.getGroupOnlyKey())) {
                    categories.remove(category);
                    categories.add(0, category);
                    refreshList();
                    return;
                }
            }
        }
        Observable.create(new ObservableOnSubscribe<ResourceGroup2>() {
            @Override
            public void subscribe(ObservableEmitter<ResourceGroup2> emitter) throws Exception {
                ResourceGroup2 category = loadCategory(result.getId(), result.getPackId(), result.getGroupOnlyKey(), null);
                emitter.onNext(category);
            }
        })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResourceGroup2>() {
                    @Override
                    public void accept(ResourceGroup2 item) throws Exception {
                        boolean contains = false;
                        if (item != null) {
                            if (categories == null) {
                                categories = new CopyOnWriteArrayList<>();
                            } else {
                                for (ResourceGroup2 category : categories) {
                                    if (TextUtils.equals(category.getKey(), result.getGroupOnlyKey())) {
                                        contains = true;
                                        categories.remove(category);
                                        categories.add(0, category);
                                        break;
                                    }
                                }
                            }
                            if (!contains) {
                                categories.add(0, item);
                            }
                        }
                        refreshList();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Clears the stored selection only if no newer one replaced it, so
                        // selecting the same group again retries instead of being ignored.
                        if (selectedBean == result) {
                            selectedBean = null;
                        }
                    }
                });
    }

    @Override
    public void setProgress(float progress, DownloadAdDialog.DownloadListenerAdapter listener) {
        // Below 0 marks failure with -1, 0 up to but not including 1 shows the fraction, for
        // example 0.5 for half, and 1 or more completes. Without a dialog, completion calls
        // listener.onDismissed directly so the caller goes on as if the dialog had closed.
        if (progress < 0) {
            if (progressDialog != null) {
                progressDialog.setProgress(-1);
            }
        } else if (progress >= 0 && progress < 1) {
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        } else {
            // done
            if (progressDialog != null) {
                progressDialog.setProgressInternal(1, listener);
            } else if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    private ResourceGroup2 loadCategory(final String categoryId, String packageId, String slug, String name) throws Exception {
        // Builds a group synchronously with two blocking requests: the group detail, whose null
        // result makes the method return null, then the package's item list. Items already
        // downloaded come from the local map instead of new market items, so they keep their local
        // path and have no task. Both callers run it on an io thread.
        ResourceGroup2 category = new ResourceGroup2(categoryId, slug, name);
        category.prepare(packageId);
        MarkCloudBaseRes<MarkCloudDetailBean> baseRes = NewMarketCallFactory.getInstance().getResourceDetail(categoryId).execute().body();
        MarketCommonBean commonBean = MarkBeanAdapter.fromMarkCloudDetail(baseRes.getData());
        if (commonBean == null) {
            return null;
        }
        // Limited-free groups are recorded as unlocked before their items are built.
        applyLimitedFree(commonBean);
        category.setTitle(commonBean.getName());
        MarkCloudBaseRes<MarkCloudPackageBean> baseRes1 = NewMarketCallFactory.getInstance().getResourcePackageDetail(packageId, 2).execute().body();
        MarkCloudPackageBean marketPackageBean = baseRes1.getData();
        ArrayList<ResourceItem> items = new ArrayList<>();
        ArrayMap<String, ResourceItem> localMap = buildLocalMap();
        for (MarkCloudPackageBean.MarkCloudPackageItemBean itemBean : marketPackageBean.items) {
            if (localMap != null && localMap.containsKey(itemBean.itemOnlyKey)) {
                items.add(localMap.get(itemBean.itemOnlyKey));
                continue;
            }
            // Each market item gets its own MarketDownloadTask for the group, with the item key
            // and package info; the numeric item id is stored as icon URL, which onItemClick
            // parses back.
            ResourceItem item = new ResourceItem(new MarketDownloadTask(commonBean), itemBean.itemOnlyKey, category.getKey(), category.getTitle(), itemBean.getImageUrl());
            item.getTask().setItemKey(itemBean.itemOnlyKey);
            item.setIconUrl(itemBean.itemId + "");
            item.getTask().setPackageInfo(marketPackageBean);
            item.setPreviewUrl(itemBean.getLanguageName());
            items.add(item);
        }
        category.setItems(items);
        return category;
    }

    private MarkCloudDetailBean fetchDetail(String categoryId, String mOnlyKey) throws Exception {
        MarkCloudBaseRes<MarkCloudListBean> res;
        // Requests one entry for the current page, from the featured list on tab "0" or from the
        // category list otherwise. Only the first entry is used; an empty list throws, which ends
        // the load through the error path.
        if (TextUtils.equals("0", categoryId)) {
            res = NewMarketCallFactory.getInstance().getFeaturedListWithType(2, page, 1).execute().body();
        } else {
            res = NewMarketCallFactory.getInstance().getResourceWithCategory(2, page, 1, mOnlyKey).execute().body();
        }
        MarkCloudListBean detailListBean = res.getData();
        MarkCloudDetailBean detailBean = detailListBean.data.get(0);
        return detailBean;
    }

    private void applyLimitedFree(MarketCommonBean bean) {
        // Treats the remaining free time as seconds: 3600 left gives an expiry 3,600,000 ms after
        // now in the billing record, and the group's key is marked unlocked.
        if (bean == null) {
            return;
        }
        if (bean.isLimitedFree()) {
            BillingManager.getInstance().saveLocalRecord(bean.getAndroid_purchase_id(), 0L, System.currentTimeMillis() + bean.getRemainingTimeForFree() * 1000L);
            ResourceStateManager2.getInstance().addUnlockedId(bean.getOnlyKey());
        }
    }

    private ArrayList<ResourceItem> buildLocalItems() {
        // Lists template sticker clips first (type 2, existing file, each path once), then the
        // items of every downloaded effect group; all of them are built with no download task.
        MediaRoot root = ResourceManager.getInstance().getEffectModule();
        ArrayList<ResourceItem> items = new ArrayList<>();
        List<? extends MediaGroup> groups = root.getResources();
        NonLinearEditingDataSource iDataSource = TimelineEditableTemplateResourceManger.INSTANCE.getDataSource();
        if (iDataSource != null && !CollectionUtils.isEmpty(iDataSource.getClips())) {
            ArraySet<String> mPath = new ArraySet<>();
            for (Clip clip : iDataSource.getClips()) {
                if (clip.getType() == 2 && !mPath.contains(clip.getPath()) && FileUtils.exists(clip.getPath())) {
                    mPath.add(clip.getPath());
                    ResourceItem item = new ResourceItem(null, clip.getPath(), clip.getPath(), TimelineEditableTemplateResourceManger.INSTANCE.getTemplateName(), TimelineEditableTemplateResourceManger.INSTANCE.getTemplateThumbnail());
                    item.setIconUrl(clip.getPath());
                    item.setPreviewUrl(clip.getDes());
                    item.setSourcePath(clip.getPath());
                    items.add(item);
                }
            }
        }
        for (MediaGroup group : groups) {
            List<? extends MediaItem> children = group.getChildren();
            if (CollectionUtils.isEmpty(children)) {
                continue;
            }
            for (MediaItem child : children) {
                ResourceItem item = new ResourceItem(null, child.getItemOnlyKey(), child.getGroupOnlyKey(), group.getGroupName(), child.getThumbnailUrl());
                item.setIconUrl(child.getId());
                item.setPreviewUrl(child.getName());
                item.setSourcePath(child.getLocalPath());
                items.add(item);
            }
        }
        return items;
    }

    private ArrayMap<String, ResourceItem> buildLocalMap() {
        // Same items as the downloaded part of buildLocalItems, keyed by resource key so
        // loadCategory can swap in local copies; template clips are not included.
        MediaRoot root = ResourceManager.getInstance().getEffectModule();
        ArrayMap<String, ResourceItem> items = new ArrayMap<>();
        List<? extends MediaGroup> groups = root.getResources();
        for (MediaGroup group : groups) {
            List<? extends MediaItem> children = group.getChildren();
            if (CollectionUtils.isEmpty(children)) {
                continue;
            }
            for (MediaItem child : children) {
                ResourceItem item = new ResourceItem(null, child.getItemOnlyKey(), child.getGroupOnlyKey(), group.getGroupName(), child.getThumbnailUrl());
                item.setIconUrl(child.getId());
                item.setPreviewUrl(child.getName());
                item.setSourcePath(child.getLocalPath());
                items.put(item.getResourceKey(), item);
            }
        }
        return items;
    }

    public void notifyItemChanged(int pendingPosition) {
        adapter.notifyItemChanged(pendingPosition);
    }

    private void clearPending() {
        // Expects downloadItem to be set; resets its task and marks the download inactive so a
        // late download-list reply is dropped.
        downloadItem.getTask().refresh();
        downloadActive = false;
    }

    private boolean containsCategory(String slug) {
        // Whether a group with this key is already listed; the paging loop calls it on the io
        // thread.
        if (categories != null) {
            for (ResourceGroup2 category : categories) {
                if (TextUtils.equals(slug, category.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void refresh() {
        adapter.clearItem();
    }

    @Override
    public void onDestroy() {
        LogDispatcher.debug(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases the adapter, the dialog's listener, the outer listener and the playback
        // callback. The callback is removed asynchronously and dropped, so the next selection
        // registers a new one.
        LogDispatcher.debug(TAG, "onDestroyView()");
        // The adapter is nulled here; a load result arriving after this is dropped in onLoadResult.
        if (adapter != null) {
            adapter.clearObservers();
            adapter.release();
            adapter = null;
        }
        if (progressDialog != null) {
            progressDialog.setListener(null);
            progressDialog = null;
        }
        listener = null;
        PlaybackController.getInstance().removeCallbackAsync(downloadCallback);
        downloadCallback = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Stops delayed scans from reporting.
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        // Marks the page visible and schedules a scan.
        super.onResume();
        resumed = true;
        scheduleVisibleScan();
    }

    @Override
    public void onStart() {
        // The "more" tab skips the scan on start.
        super.onStart();
        if ("more".equals(categoryOnlyKey)) {
            return;
        }
        scheduleVisibleScan();
    }
}
