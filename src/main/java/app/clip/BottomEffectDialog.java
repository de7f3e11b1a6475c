/*
 * Shows a bottom sheet where the user browses effect materials by category tab and applies one to
 * the editing timeline. The category list is fetched on an IO thread. When that request yields
 * nothing, a single local tab of downloaded groups is shown instead. Each tab then pulls remote
 * material one group per page, tracked through pageNumbers and loadingTabs. Clicking an item
 * either starts a download, which re-runs the click when it finishes, or previews it; a preview
 * waits for a player status callback when the player is prepared and applies at once otherwise.
 * Applying adds or replaces a clip, and a clip data source listener chains further replacements
 * while the user keeps picking.
 */
package app.clip;

import app.log.LogDispatcher;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.soldaza.phone.ui.edit.TimelineEditableTemplateResourceManger;
import com.soldaza.phone.ui.market.list.MarketListActivity;
import com.google.android.material.tabs.TabLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.OnClipDataSourceListener;
import com.cydalin.mid.utils.CollectionUtils;

import app.util2.ClickUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog.BaseBottomDialog2;

import app.resource3.ResourceManager;

import app.ad.dialog.DownloadAdDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.market.effect.MarketEffectGroup;
import app.market.effect.EffectDownloadTask;
import app.market.effect.MarketEffectJob;

import app.media3.EditorManager;

import app.effect.EffectGroup;
import app.effect.EffectItem;

import app.user.ResourceStateManager2;

import app.playback.PlaybackController;

import app.check.EditionChecker;

import app.billing4.BillingManager;

import app.market.adapter.MarkBeanAdapter;

import player.MediaPlayerWrapper;

import sysutil.FileUtils;

import app.sticker3.ResourceUtils;

import app.market7.MarketManager;

import app.ui.base2.AppContext;

import pair.TypedPair;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.schedulers.Schedulers;

import scheduler.MainScheduler;

import com.chad.library.adapter.base.BaseQuickAdapter;

import retrofit2.Response;

/**
 * The Disposables returned by subscribe are discarded; each Rx chain is instead tied to the dialog
 * through bindToLifecycle.
 */
@SuppressLint("CheckResult")
public class BottomEffectDialog extends BaseBottomDialog2 implements TabLayout.OnTabSelectedListener {
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public MarketSelectedBean selectedBean;
    public MarketEffectGroupAdapter adapter;
    /**
     * Each entry pairs a category bean with the groups loaded so far for it. The list index is
     * shared by the pager page and its tab, and the store tab sits after the last entry. The
     * adapter receives this same list instance, and fetched categories are appended to it, never
     * swapped in.
     */
    public final List<TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>>> categories = new ArrayList<>();
    /**
     * Next page number to request per tab index. A missing entry reads as 1 in loadTabPage. Access
     * is synchronized because background fetches also advance it.
     */
    public final SparseIntArray pageNumbers = new SparseIntArray();
    /**
     * Marks a tab whose page request is still in flight, so further load triggers for that tab are
     * ignored until success or failure clears the flag.
     */
    public final SparseBooleanArray loadingTabs = new SparseBooleanArray();
    /**
     * Created lazily in playPreview and handed to PlaybackController; removed in releaseListeners.
     */
    public MediaPlayerWrapper.EmptyProgressListener playbackListener;
    /**
     * Created once in registerClipListener and attached to the editor data source; removed in
     * releaseListeners.
     */
    public OnClipDataSourceListener.SimpleAdapter clipListener;
    /**
     * True from the moment an add or replace is issued until the clip-added callback runs. While
     * set, applyEffectToTimeline issues no new replace.
     */
    public boolean applying;
    /**
     * Item position of the last add or replace issued. The clip-added callback compares it with
     * pendingIndex to spot a newer pick made in the meantime.
     */
    public int appliedIndex;
    /**
     * When 2701, applying adds a new clip instead of replacing one, and cancelling leaves the
     * timeline alone. After a successful add it becomes 2702, so later picks replace.
     */
    public int sourceType;
    /**
     * When non-empty, initView sends it with the page-show tracking event.
     */
    public String fromSource;

    /**
     * Item whose download was started last, with its adapter and position below. The ad dialog's
     * retry and cancel act on these.
     */
    public EffectDownloadTask downloadingMaterial;
    /**
     * Item waiting to be applied once the player reports the expected status, with its position
     * and adapter. The clip-added callback also replays it.
     */
    public EffectDownloadTask pendingMaterial;
    public StickerAdapter downloadingAdapter;
    public StickerAdapter pendingAdapter;

    public int downloadingIndex;
    public int pendingIndex;

    /** 是否等待播放器状态 */
    public boolean waitingForPlayer;
    /** 是否正在下载 */
    public boolean downloading;
    /**
     * Built once on the lite edition only. While it exists, download progress and completion go
     * through it.
     */
    public DownloadAdDialog downloadDialog;

    public static final String TAG = BottomEffectDialog.class.getSimpleName();

    /**
     * The framework needs a public no-argument constructor to re-create the dialog fragment.
     */
    public BottomEffectDialog() {}

    /**
     * Builds the dialog with single-element lists holding 4 and 3 for the base class.
     */
    public static BottomEffectDialog newInstance() {
        BottomEffectDialog dialog = new BottomEffectDialog(Collections.singletonList(4),
                Collections.singletonList(3));
        return dialog;
    }

    /**
     * Passes both lists straight to BaseBottomDialog2.
     */
    public BottomEffectDialog(List<Integer> sounds, List<Integer> priorityTags) {
        super(sounds, priorityTags);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom_effect;
    }

    @Override
    public void initView(View view) {
        viewPager = view.findViewById(R.id.vp_effect);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(this);

        // The adapter gets the shared categories list and a callback that asks for the next page
        // of a given tab index.
        adapter = new MarketEffectGroupAdapter(categories, pager -> loadTabPage(pager));
        adapter.setLifecycleListener((quickAdapter, v, position) -> onAdapterItemClick(quickAdapter, v, position));
        // Highlights the path of the clip being edited so its current effect shows as selected;
        // nothing is highlighted when no clip matches getClipId.
        Clip clip = EditorManager.getEditManager().getClipById(getClipId());
        if (clip != null) {
            adapter.setSelectedPath(clip.getPath());
        }

        // A swipe selects the tab at the same index; onTabSelected then sets that page as current
        // again.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                getTabLayout(BottomEffectDialog.this).selectTab(getTabLayout(BottomEffectDialog.this).getTabAt(position));
            }
        });

        // Keeps one neighbouring page on each side alive, so swiping back does not rebuild it.
        viewPager.setOffscreenPageLimit(1);
        adapter.attachToViewPager(viewPager);

        buildTabs();
        loadCategories();

        if (!TextUtils.isEmpty(fromSource)) {
            TrackEventUtils.trackPageShow("effect_detail_show", "from", fromSource);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void buildTabs() {
        // Returns before touching views when the dialog is detached.
        if (getActivity() == null) {
            return;
        }
        tabLayout.removeAllTabs();
        // 构建分类Tab
        if (!CollectionUtils.isEmpty(categories)) {
            for (int i = 0; i < categories.size(); i++) {
                TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pair = categories.get(i);
                // Null pairs and pairs without a category bean get no tab.
                if (pair == null) {
                    continue;
                }
                MarkCloudCategoryListBean categoryListBean = pair.first;
                if (categoryListBean == null) {
                    continue;
                }
                TabLayout.Tab tab = tabLayout.newTab();
                View tabView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.tab_bottom_effect, tabLayout, false);
                tab.setCustomView(tabView);
                TextView textView = tabView.findViewById(R.id.tv_market_resource_list_text);
                textView.setText(categoryListBean.getName());
                ImageView ivPro = tabView.findViewById(R.id.iv_pro);
                // The pro badge is hidden on every category tab.
                ivPro.setVisibility(View.GONE);
                tabLayout.addTab(tab , false);
            }
        }
        // 构建商店Tab
        TabLayout.Tab tab = tabLayout.newTab();
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ic_store);
        // The same dimension pads left and right of the icon; top and bottom get no padding.
        int margin = ResourceUtils.getDimen(R.dimen.bottom_sticker_tab_icon_margin);
        imageView.setPadding(margin, 0, margin, 0);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        tab.setCustomView(imageView);
        // A touch listener handles the store tab instead of tab selection.
        imageView.setOnTouchListener((v, event) -> onStoreTouch(v, event));
        tabLayout.addTab(tab , false);
    }

    private boolean onStoreTouch(View v, MotionEvent event) {
        // Acts only when the finger lifts, so a press that starts a scroll does not open the
        // market.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // 跳转到商店
            MarketListActivity.start(requireActivity(), 6);
            TrackEventUtils.logEvent("Effect_Data", "Effect_Type", "store");
            TrackEventUtils.trackEvent("effect_tab", "et_tab_name", "store");
        }
        // Returns true for every action, so the image view consumes the whole gesture.
        return true;
    }

    /**
     * 加载分类列表
     */
    public final void loadCategories() {
        // Runs fetchCategories on the IO scheduler and hands the result to onCategoriesLoaded on
        // the main thread. An error is only printed, which leaves the tabs as they were.
        Observable.<List<TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>>>>create(emitter -> fetchCategories(emitter))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(pairs -> onCategoriesLoaded(pairs), Throwable::printStackTrace);
    }

    /**
     * 获取分类列表（后台线程）
     */
    private void fetchCategories(ObservableEmitter<List<TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>>>> emitter) throws Exception {
        // 获取分类列表
        Response<MarkCloudBaseRes<List<MarkCloudCategoryListBean>>> res = null;
        // A network or parse failure is logged and leaves res null, which sends the code into the
        // local-only branch below.
        try {
            res = NewMarketCallFactory.getInstance().getCategoryList("Effect_a").execute();
        } catch (Exception e) {
            LogDispatcher.error(TAG, "handleActionCloud: err == " + Log.getStackTraceString(e));
        }
        // Any of these falls back to local content: no response, a failed HTTP status, an empty
        // body, empty data, a null first element or an empty list inside it. Only the list of the
        // first data element is ever used.
        if (res == null
                || !res.isSuccessful()
                || res.body() == null
                || CollectionUtils.isEmpty(res.body().getData())
                || res.body().getData().get(0) == null
                || CollectionUtils.isEmpty(res.body().getData().get(0).getList())) {
            // The fallback is a single tab with id "-2" holding the groups already downloaded.
            List<TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>>> categoryList = new ArrayList<>(1);
            MarkCloudCategoryListBean localCategory = new MarkCloudCategoryListBean(ResourceUtils.getString(R.string.template_download), "Local");
            localCategory.setId("-2");
            List<MarketEffectGroup> materials = buildCategoryMaterials();
            categoryList.add(new TypedPair<>(localCategory, materials));
            emitter.onNext(categoryList);
            return;
        }
        // The featured tab gets id "0". fetchNextPageMaterial looks for that id to pick the
        // featured endpoint.
        MarkCloudCategoryListBean category = new MarkCloudCategoryListBean(
                ResourceUtils.getString(R.string.market_featured), "featured");
        category.setId("0");
        // The featured tab starts with the downloaded groups. Remote categories start empty and
        // fill up through paging.
        List<MarketEffectGroup> materials = buildCategoryMaterials();
        List<MarkCloudCategoryListBean> categories = res.body().getData().get(0).getList();
        // Capacity is the remote count plus one for the featured tab. For example, 4 remote
        // categories give 5 entries.
        List<TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>>> categoryList = new ArrayList<>(categories.size() + 1);
        categoryList.add(new TypedPair<>(category, materials));
        // 构建分类
        for (MarkCloudCategoryListBean cat : categories) {
            TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> categoryPair =
                    new TypedPair<>(cat, new ArrayList<>());
            categoryList.add(categoryPair);
        }
        // Emits once and never completes; the lifecycle binding ends the chain.
        emitter.onNext(categoryList);
    }

    /**
     * 分类列表加载完成（主线程）
     */
    private void onCategoriesLoaded(List<TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>>> categoryList) throws Exception {
        // Categories are appended after whatever the adapter already holds. The inserted range
        // starts at the old item count; for example, a first load of featured plus 4 remote
        // categories notifies an insert of 5 at 0.
        if (categoryList == null) {
            return;
        }
        final int previousSize = adapter.getItemCount();
        categories.addAll(categoryList);
        adapter.notifyItemRangeInserted(previousSize, categoryList.size());
        // 构建Tab
        buildTabs();
        // 选中当前分类
        refreshSelectedTab();
    }

    /**
     * 加载分类素材列表
     */
    private void loadTabPage(int tabIndex) {
        // 如果当前分类正在加载，则忽略
        if (loadingTabs.get(tabIndex, false)) {
            return;
        }
        loadingTabs.put(tabIndex, true);

        final int page;
        // Reads and advances under the lock shared with fetchNextPageMaterial. For example, the
        // first call for tab 2 requests page 1 and stores 2; the next call requests 2 and stores
        // 3.
        synchronized (pageNumbers) {
            page = pageNumbers.get(tabIndex, 1);
            pageNumbers.put(tabIndex, page + 1);
        }

        // 加载当前分页素材列表
        loadPageAsync(tabIndex, page);
    }

    /**
     * 加载分页素材列表
     */
    public final void loadPageAsync(int tabIndex, int page) {
        // The snapshot copies the group list so the background duplicate check reads a fixed copy
        // while the main thread appends to the live list. The result is added to the live pair.
        final TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pair = categories.get(tabIndex);
        final TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> snapshot = new TypedPair<>(pair.first, new ArrayList<>(pair.second));
        // Fetches on the IO scheduler and delivers on the main thread; failures go to
        // onPageLoadFailed, which clears the loading flag.
        Observable.<MarketEffectGroup>create(emitter -> fetchPageMaterial(snapshot, page, tabIndex, emitter))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(pageMaterial -> onPageLoaded(tabIndex, pair, pageMaterial), throwable -> onPageLoadFailed(tabIndex, throwable));
    }

    /**
     * 获取分页素材列表（后台线程）
     */
    private void fetchPageMaterial(TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pair, int page, int tabIndex, ObservableEmitter<MarketEffectGroup> emitter) throws Exception {
        // 获取素材基本信息列表
        MarketCommonBean bean = fetchNextPageMaterial(pair, page, tabIndex);
        // 获取素材详细信息
        emitter.onNext(buildMaterial(bean.getId(), bean.getPackageId()));
    }

    /**
     * 分页数据加载成功（主线程）
     */
    private void onPageLoaded(int tabIndex, TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pair, MarketEffectGroup pageMaterial) throws Exception {
        // Clears the flag first so the adapter may ask for the next page straight away.
        loadingTabs.put(tabIndex, false);
        // The group goes into the model list and into the adapter page for the same tab, keeping
        // both in step.
        pair.second.add(pageMaterial);
        adapter.appendGroup(tabIndex, pageMaterial);
    }

    /**
     * 分页数据加载失败（主线程）
     */
    private void onPageLoadFailed(int tabIndex, Throwable throwable) throws Exception {
        throwable.printStackTrace();
        // Clearing the flag lets the next trigger try again.
        loadingTabs.put(tabIndex, false);
    }

    /**
     * 构建素材信息<br>
     *
     * 素材基本信息+素材子集信息
     */
    public final MarketEffectGroup buildMaterial(String marketBean, String packageId) {
        try {
            // 获取素材基本信息
            MarkCloudDetailBean markDetailBean = NewMarketCallFactory.getInstance().
                    getResourceDetail(marketBean).execute().body().getData();
            MarketCommonBean bean = MarkBeanAdapter.fromMarkCloudDetail(markDetailBean);
            if (bean == null) {
                return null;
            }
            // Limited-free unlocking happens before the group is built, so access checks made
            // later already see the unlock.
            applyLimitedFree(bean);
            MarketEffectGroup effect = new MarketEffectGroup(bean);
            // 获取素材子集信息的基本信息
            MarkCloudPackageBean packageBean = NewMarketCallFactory.getInstance()
                    .getResourcePackageDetail(packageId, 6)
                    .execute().body().getData();
            List<EffectDownloadTask> items = new ArrayList<>();
            // Looks up the downloaded copy of this group by its only key in the filter module.
            EffectGroup shumerge = ResourceManager.getInstance().getFilterModule().findResourceById(bean.getOnlyKey());
            ArrayMap<String, EffectItem> groupMap = new ArrayMap<>();
            // 已下载的素材信息
            if (shumerge != null && !CollectionUtils.isEmpty(shumerge.getItems())) {
                for (EffectItem localClip : shumerge.getItems()) {
                    groupMap.put(localClip.getSearchKey(), localClip);
                }
            }

            // 构建子集素材信息
            for (int i = 0; i < packageBean.items.size(); i++) {
                MarkCloudPackageBean.MarkCloudPackageItemBean itemBean = packageBean.items.get(i);
                // One download task per package item. The match below uses task.getSearchKey() as
                // this constructor sets it.
                EffectDownloadTask task = new EffectDownloadTask(bean.getOnlyKey(), null,
                        String.valueOf(itemBean.itemId), bean.getId(), itemBean.getLanguageName(),
                        bean.getName(), itemBean.itemOnlyKey, null);

                task.setMarketBean(bean);
                task.setPackageBean(packageBean);
                task.setDownloadKey(itemBean.itemOnlyKey);
                // The display name holds the item image URL; handleItemClick passes it to the ad
                // dialog as its icon.
                task.setDisplayName(itemBean.getImageUrl());
                // A match attaches the local effect, linking the task to what is already on disk.
                if (groupMap.containsKey(task.getSearchKey())) {
                    task.setEffect(groupMap.get(task.getSearchKey()));
                }
                items.add(task);
            }
            effect.setItems(items);
            return effect;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构建素材信息
     *
     * @return 素材列表
     */
    public final List<MarketEffectGroup> buildCategoryMaterials() {
        List<MarketEffectGroup> groups = new ArrayList<>();

        // 获取已下载的分类素材信息列表
        List<EffectGroup> shumerges = ResourceManager.getInstance().getFilterModule().getGroups();
        if (CollectionUtils.isEmpty(shumerges)) {
            return groups;
        }

        // 构建素材列表
        for (EffectGroup result : shumerges) {
            // 构建素材基本信息
            MarketCommonBean bean = GsonHelper.fromJson(result.getMarketJson(), MarketCommonBean.class);
            // The group is built before the null check; when the bean is null the object is simply
            // not added.
            MarketEffectGroup group = new MarketEffectGroup(bean);
            group.setResult(result);
            if (bean == null) {
                continue;
            }
            // The display name comes from the local group name rather than from the stored JSON.
            bean.setReplaceName(result.getGroupName());
            // 构建素材子集信息
            List<? extends EffectItem> results = result.getItems();
            List<EffectDownloadTask> clips = new ArrayList<>();
            // Only the preset group takes clips from the template data source.
            if ("effect_internal_preset_a".equals(result.getSlug())) {
                // 预设分类
                NonLinearEditingDataSource dataSource = TimelineEditableTemplateResourceManger.INSTANCE.getDataSource();
                if (dataSource != null && !CollectionUtils.isEmpty(dataSource.getClips())) {
                    ArraySet<String> developId = new ArraySet<>();
                    for (Clip clip: dataSource.getClips()) {
                        // Clips on level -9998 are skipped.
                        if (clip.getLevel() == -9998) {
                            continue;
                        }
                        // Only clips of type 3 or 13 whose file exists are kept. The path set
                        // removes repeats, so two clips sharing one file yield one task.
                        if ((clip.type != 3 && clip.type != 13)
                                || developId.contains(clip.getPath())
                                || !FileUtils.fileExists(clip.getPath())) {
                            continue;
                        }
                        TimelineEditableTemplateResourceManger resourceManger = TimelineEditableTemplateResourceManger.INSTANCE;
                        TemplateConfig.ResConfig shumergeInfo = resourceManger.findResConfig(clip.getPath());
                        developId.add(clip.getPath());
                        EffectDownloadTask task = new EffectDownloadTask();
                        task.setMarketBean(bean);
                        // With no template config for the path, one is built from the template id
                        // and thumbnail plus the clip description.
                        if (shumergeInfo == null) {
                            shumergeInfo = new TemplateConfig.ResConfig();
                            shumergeInfo.setPath(clip.getPath());
                            shumergeInfo.setGroupSlug(resourceManger.getTemplateId());
                            shumergeInfo.setGroupId(resourceManger.getTemplateId());
                            shumergeInfo.setItemName(clip.getDes());
                            shumergeInfo.setItemSlug(resourceManger.getTemplateId());
                            shumergeInfo.setItemId(resourceManger.getTemplateId());
                            shumergeInfo.setItemThumbnail(resourceManger.getTemplateThumbnail());
                        }
                        // Config fields map crosswise onto task fields: the title takes the item
                        // id and the category id takes the item name. Tracking later reads
                        // getResId, getSearchKey and getThumbnail from these tasks.
                        task.setResId(shumergeInfo.getGroupSlug());
                        task.setPackageId(shumergeInfo.getGroupId());
                        task.setSearchKey(shumergeInfo.getItemSlug());
                        task.setCategoryId(shumergeInfo.getItemName());
                        task.setTitle(shumergeInfo.getItemId());
                        task.setDisplayName(shumergeInfo.getItemThumbnail());
                        task.setThumbnail(resourceManger.getTemplateId());
                        // Type 13 clips become effect type 2; the remaining type 3 clips become
                        // effect type 1.
                        if (clip.getType() == 13) {
                            task.setEffectType(2);
                        } else {
                            task.setEffectType(1);
                        }
                        task.setResConfig(shumergeInfo);
                        clips.add(task);
                    }
                }
            }
            // Each downloaded item becomes a task carrying its local folder, local thumbnail and
            // the item itself.
            for (EffectItem clip : results) {
                EffectDownloadTask task = new EffectDownloadTask(bean.getOnlyKey(), clip.getLocalDir(), clip.getId(),
                        bean.getId(), clip.getName(), bean.getName(), null, clip.getLocalThumbnail());
                task.setMarketBean(bean);
                task.setEffect(clip);
                task.setSearchKey(clip.getSearchKey());
                clips.add(task);
            }
            group.setItems(clips);
            groups.add(group);
        }
        return groups;
    }

    /**
     * For a limited-free bean, stores a local purchase record whose expiry is now plus the
     * remaining seconds in milliseconds, and marks the only key unlocked. For example, 3600
     * seconds left gives now + 3,600,000 ms. Returns quietly on null.
     */
    public final void applyLimitedFree(MarketCommonBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.isLimitedFree()) {
            BillingManager.getInstance().saveLocalRecord(bean.getAndroid_purchase_id(), 0L,
                    System.currentTimeMillis() + (bean.getRemainingTimeForFree() * 1000L));
            ResourceStateManager2.getInstance().addUnlockedId(bean.getOnlyKey());
        }
    }

    /**
     * Requests one item per page: tab id "0" uses the featured endpoint, and any other tab queries
     * by its category only key. An empty page while current_page is below total, or a single item
     * the tab already holds, moves the shared counter on and recurses. Returns the item, or null
     * when pages run out or more than one item comes back.
     */
    public final MarketCommonBean fetchNextPageMaterial(TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pair, int page, int tabIndex) throws Exception {
        Response<MarkCloudBaseRes<MarkCloudListBean>> res;
        if (TextUtils.equals("0", pair.first.getId())) {
            res = NewMarketCallFactory.getInstance().getFeaturedListWithType(6, page, 1).execute();
        } else {
            res = NewMarketCallFactory.getInstance().getResourceWithCategory(6, page, 1
                    , pair.first.getOnlyKey()).execute();
        }
        MarkCloudListBean listBean = res.body().getData();
        ArrayList<MarketCommonBean> allList = MarkBeanAdapter.fromMarkCloudList(listBean);
        if (allList.size() == 0) {
            if (listBean.current_page < listBean.total) {
                synchronized (pageNumbers) {
                    // Takes the next unused page and stores the one after. For example, if
                    // loadTabPage requested 3 and stored 4, this requests 4 and stores 5.
                    page = pageNumbers.get(tabIndex);
                    pageNumbers.put(tabIndex, page + 1);
                }
                return fetchNextPageMaterial(pair, page, tabIndex);
            }
            return null;
        } else if (allList.size() == 1) {
            MarketCommonBean bean = allList.get(0);
            // A duplicate is judged against the snapshot taken in loadPageAsync, by only key.
            if (bean != null && containsMaterial(pair, bean.getOnlyKey())) {
                synchronized (pageNumbers) {
                    page = pageNumbers.get(tabIndex);
                    pageNumbers.put(tabIndex, page + 1);
                }
                return fetchNextPageMaterial(pair, page, tabIndex);
            }
            return bean;
        }
        return null;
    }

    public final boolean containsMaterial(TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pair, String bean) {
        // Groups without a bean are skipped. The result is true as soon as one group shares the
        // given only key.
        for (MarketEffectGroup effect: pair.second) {
            if (effect.getBean() == null) {
                continue;
            }
            if (TextUtils.equals(effect.getBean().getOnlyKey(), bean)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions at or past the category count belong to the store tab, which its own touch
        // listener handles.
        if (tab.getPosition() >= categories.size()) {
            // 选择的是商店，不处理
            return;
        }
        // Moves the pager, then logs the category name to both tracking calls.
        viewPager.setCurrentItem(tab.getPosition());
        TrackEventUtils.logEvent("Effect_Data", "Effect_Type", "" + categories.get(tab.getPosition()).first.getName());
        TrackEventUtils.trackEvent("effect_tab", "et_tab_name", "" + categories.get(tab.getPosition()).first.getName());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onRelease() {
        releaseListeners();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (sourceType == 2701) {
            return;
        }
        Clip clip = EditorManager.getEditManager().getClipById(getClipId());
        if (clip == null) {
            return;
        }
        if (getOriginalClip() == null) {
            EditorManager.getEditManager().deleteClip(clip, true);
        } else {
            EditorManager.getEditManager().removeClip(clip);
            // The layout param is built from the original clip's level and position, plus 6.
            ClipLayoutParam param = new ClipLayoutParam(getOriginalClip().getLevel(), getOriginalClip().getPosition(), 6);
            EditorManager.getEditManager().addClipAt(getOriginalClip(), param);
        }
        EditorManager.getEditManager().refreshAll(true);
    }

    /**
     * Call before the view is created, since initView reads getClipId to highlight the current
     * path.
     */
    public void setSelectedClip(Clip clip, int sourceType) {
        setClip(clip);
        this.sourceType = sourceType;
    }

    /**
     * The adapter passed in is cast to StickerAdapter.
     */
    private void onAdapterItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        this.handleItemClick((StickerAdapter) adapter, position);
    }

    public final void handleItemClick(final StickerAdapter adapter, final int position) {
        // Ignores empty data and out-of-range positions, so a stale retry index does nothing.
        if (CollectionUtils.isEmpty(adapter.getData()) || position >= adapter.getData().size() || position < 0) {
            return ;
        }
        EffectDownloadTask material = adapter.getItem(position);
        // An item without a resource is downloaded; one with a resource is previewed and applied.
        if (!material.hasResource()) {
            if (EditionChecker.isLiteEdition()) {
                // The dialog and its listener are created once and reused. Retry re-enters
                // handleItemClick with the stored downloading adapter and position. Cancel cancels
                // the active task only when one is recorded, because clearDownloadingState
                // dereferences it.
                if (downloadDialog == null) {
                    downloadDialog = DownloadAdDialog.newInstance();
                    downloadDialog.setListener(new DownloadAdDialog.DownloadListenerAdapter() {
                        @Override
                        public void onRetry() {
                            // 重试点击下载
                            performItemClick(BottomEffectDialog.this, getDownloadingAdapter(BottomEffectDialog.this), getDownloadingIndex(BottomEffectDialog.this));
                        }

                        @Override
                        public void onCancel() {
                            if (getDownloadingMaterialOf(BottomEffectDialog.this) != null) {
                                resetDownloadState(BottomEffectDialog.this);
                            }
                        }
                    });
                }
                downloadDialog.showWithIconUrl(getChildFragmentManager(), material.getDisplayName());
            }

            // Records the download target before the request starts, so retry, cancel and the
            // download-list callback all see it.
            downloadingAdapter = adapter;
            downloadingIndex = position;
            downloadingMaterial = material;
            downloading = true;
            trackElementClick(position, material);
            // Payload 0 redraws only this item's state.
            adapter.notifyItemChanged(position, 0);
            downloadMaterial(material, position, adapter);
        } else {
            // Only the apply path is debounced; download clicks are not.
            if (!ClickUtil.isFastClick()) {
                //点击效果实际应用
                trackElementClick(position, material);
                playPreview(material, position, adapter);
                // Restores the effect title on the toolbar after a pick.
                setTitle(ResourceUtils.getString(R.string.bottom_toolbar_effect));

                trackEvent(buildMaterialJson(material, position));
            }
        }
        // A usage record is written on the shared executor for every valid click, downloads
        // included.
        AppContext.getInstance().getExecutor().execute(() -> saveMaterialRecord(material));
    }


    /**
     * Builds the detail tracking object. is_pro_material is "0" when the item is accessible and
     * "1" otherwise, the position is 1-based, and the channel falls back to "1". Returns null if
     * JSON building throws.
     */
    public final JSONObject buildMaterialJson(EffectDownloadTask material, int position) {
        try {
            JSONObject object = new JSONObject();
            object.put("is_pro_material",
                    ResourceStateManager2.getInstance().isAccessible(material.getMarketBean(), material.getSearchKey(),
                            6) ? "0" : "1");
            object.put("material_element_loc", "" + (position + 1));
            object.put("element_unique_id", material.getSearchKey());
            object.put("material_unique_id", material.getResId());
            object.put("material_name", material.getThumbnail());
            MarketSelectedBean marketSelectedBean = MarketManager.getInstance().getSelectedBean(6);
            if (marketSelectedBean != null && !TextUtils.isEmpty(marketSelectedBean.getChannle())) {
                object.put("material_channel", marketSelectedBean.getChannle());
            } else {
                object.put("material_channel", "1");
            }
            object.put("material_type", TrackMaterialBean.getTypeName(6));
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs off the main thread. It reads the adapter item at the current pager page as a category
     * pair and records that category's only key with the task's res id and type 6; any failure is
     * only printed.
     */
    private void saveMaterialRecord(EffectDownloadTask info) {
        try {
            AppDatabase.getInstance(AppContext.getInstance().getContext()).recordDao()
                    .insertRecord(((MarkCloudCategoryListBean) ((TypedPair) adapter.getItem(viewPager.getCurrentItem())).first).getOnlyKey(),
                            info.getResId(), 6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the download list by package id and title. The first item's download_url goes into
     * setSaveDir, progress is observed, and the download starts. It stops early if the view is
     * gone, the list is empty, or the downloading flag was cleared by a cancel in the meantime.
     */
    public final void downloadMaterial(final EffectDownloadTask effect, final int position, final StickerAdapter stickerAdapter) {
        MarketEffectJob.startQuery(effect.getPackageId(), effect.getTitle(), new MarketEffectJob.EmptyCallback() {
            @Override
            public void onDownloadListLoaded(boolean isSuc, MarkCloudDownListBean bean) {
                if (getView() == null) {
                    return;
                }
                if (bean != null) {
                    if (CollectionUtils.isEmpty(bean.items)) {
                        return;
                    } else if (!isDownloading(BottomEffectDialog.this)) {
                        return;
                    }
                    effect.setSaveDir(bean.items.get(0).download_url);
                    // Observing with the view lifecycle owner stops progress updates once the view
                    // is destroyed.
                    effect.getProgress().observe(getViewLifecycleOwner(),
                            progress -> updateItemProgress(stickerAdapter, position, progress));
                    effect.startDownload();
                    // The flag is cleared once the download starts, so a cancel after this point
                    // no longer blocks anything here.
                    setDownloading(BottomEffectDialog.this, false);
                }
            }

            // Each value redraws the item through a progress payload. At 1 or more, the click is
            // replayed for the same position: after the ad dialog is dismissed if one exists,
            // otherwise at once. Below 1, the ad dialog's progress bar is updated.
            private void updateItemProgress(final StickerAdapter stickerAdapter, final int position, final Float progress) {
                stickerAdapter.notifyItemChanged(position, progress);
                if (progress >= 1f) {
                    if (getDownloadDialog(BottomEffectDialog.this) != null) {
                        getDownloadDialog(BottomEffectDialog.this).setProgressInternal(1f,
                        new DownloadAdDialog.DownloadListenerAdapter() {
                            @Override
                            public void onDismissed() {
                                performItemClick(BottomEffectDialog.this, stickerAdapter, position);
                            }
                        });
                    } else {
                        LogDispatcher.warn("1718test", "onReqEffectItemDownResult: 下载成功 == " + position);
                        performItemClick(BottomEffectDialog.this, stickerAdapter, position);
                    }
                } else if (getDownloadDialog(BottomEffectDialog.this) != null) {
                    getDownloadDialog(BottomEffectDialog.this).setProgress2(progress);
                }
            }
        });
    }

    /**
     * Stores the pick as pending and registers the player listener on first use. With a prepared
     * player it sets the wait flag and refreshes, and the listener applies on status 103. Without
     * one it applies at once. Does nothing while the dialog is hidden.
     */
    public final void playPreview(EffectDownloadTask material, int index, StickerAdapter stickerAdapter) {
        if (!isVisible()) {
            return;
        }
        pendingMaterial = material;
        pendingIndex = index;
        pendingAdapter = stickerAdapter;

        if (playbackListener == null) {
            playbackListener = new MediaPlayerWrapper.EmptyProgressListener() {
                @Override
                public void onPlayStatusChanged2(long status) {
                    // Only status 103 while waiting triggers the apply; the flag is cleared first,
                    // so one refresh applies only once.
                    if (103L == status
                            && isWaitingForPlayer(BottomEffectDialog.this)) {
                        setWaitingForPlayer(BottomEffectDialog.this, false);
                        applyMaterial(BottomEffectDialog.this, getPendingMaterial(BottomEffectDialog.this),
                                getPendingIndex(BottomEffectDialog.this), getPendingAdapter(BottomEffectDialog.this));
                    }
                }
            };
            PlaybackController.getInstance().setCallback(playbackListener);
        }
        if (PlaybackController.getInstance().isPrepared()) {
            //播放器已经准备就绪
            this.waitingForPlayer = true;
            PlaybackController.getInstance().refresh();
        } else {
            this.waitingForPlayer = false;
            applyEffectToTimeline(pendingMaterial, pendingIndex, pendingAdapter);
        }
    }

    /**
     * Removes the clip listener from the current data source and hands the playback listener to
     * removeCallbackAsync. Both fields are nulled, so the next pick registers fresh listeners.
     */
    public final void releaseListeners() {
        final NonLinearEditingDataSource dataSource = EditorManager.getEditManager().getDataSource();
        if (dataSource != null) {
            dataSource.removeClipDataSourceListener(clipListener);
        }
        clipListener = null;
        PlaybackController.getInstance().removeCallbackAsync(playbackListener);
        playbackListener = null;
    }
    // 素材应用到时间线

    public final void applyEffectToTimeline(EffectDownloadTask material, int index, StickerAdapter stickerAdapter) {
        if (!isVisible()) {
            return;
        }

        registerClipListener();
        if (sourceType == 2701) {
            applying = true;
            // appliedIndex comes from pendingIndex, which equals index on the path through
            // playPreview.
            appliedIndex = pendingIndex;
            if (BraviNixHelper2.addClip(material, index) < 0) {
                applying = false;
            } else {
                sourceType = 2702;
            }
        } else if (!applying) {
            applying = true;
            appliedIndex = pendingIndex;
            BraviNixHelper2.replaceClip(material, index, getClipId());
        }
        // Both the group adapter and the item adapter now mark this path as selected.
        adapter.setSelectedPath(material.getPath());
        stickerAdapter.setSelectedId(material.getPath());
        // The selected position is bounds-checked before the redraw, because it may be outside the
        // item range.
        if (stickerAdapter.getSelectedPosition() >= 0 && stickerAdapter.getSelectedPosition() < stickerAdapter.getItemCount()) {
            stickerAdapter.notifyItemChanged(stickerAdapter.getSelectedPosition());
        }
        stickerAdapter.notifyItemChanged(index);
    }

    /**
     * Registers once. Clip-added callbacks are posted onto the tab strip's view thread and dropped
     * after onDestroy has cleared tabLayout.
     */
    public final void registerClipListener() {
        if (clipListener != null) {
            return;
        }
        clipListener = new OnClipDataSourceListener.SimpleAdapter() {

            @Override
            public void onClipAdded(NonLinearEditingDataSource dataSource, final List<Clip> clips) {
                if (getTabLayout(BottomEffectDialog.this) == null) {
                    return;
                }
                getTabLayout(BottomEffectDialog.this).post(() -> processClipAdded(clips));
            }

            // Clears applying. If the user picked another item since the last apply, that item is
            // applied next. For example: pick 2 (applied 2), then pick 5 before the callback, so
            // pending is 5; the callback sees 5 ≠ 2 and replaces with 5. When the indexes match,
            // the first added clip is announced for selection and playback.
            private void processClipAdded(List<Clip> clips) {
                setApplying(BottomEffectDialog.this, false);
                if (getPendingIndex(BottomEffectDialog.this) != getAppliedIndex(BottomEffectDialog.this)) {
                    setApplying(BottomEffectDialog.this, true);
                    setAppliedIndex(BottomEffectDialog.this, getPendingIndex(BottomEffectDialog.this));
                    BraviNixHelper2.replaceClip(getPendingMaterial(BottomEffectDialog.this), getPendingIndex(BottomEffectDialog.this),
                            BottomEffectDialog.this.getClipId());
                } else {
                    // An empty clip list means there is nothing to select, so no event is posted.
                    if (CollectionUtils.isEmpty(clips)) {
                        return;
                    }
                    ToSelectNewClipEvent event = new ToSelectNewClipEvent(clips.get(0), false);
                    event.setPlayClip(true);
                    LiveEventBus.get(ToSelectNewClipEvent.class)
                            .post(event);
                }
            }
        };
        EditorManager.getEditManager().getDataSource().addClipDataSourceListener(clipListener);
    }

    /**
     * Accessors like this one let the anonymous listeners read and write the dialog's fields.
     */
    public static EffectDownloadTask getPendingMaterial(BottomEffectDialog bottomEffectDialog) {
        return bottomEffectDialog.pendingMaterial;
    }

    public static int getPendingIndex(BottomEffectDialog bottomEffectDialog) {
        return bottomEffectDialog.pendingIndex;
    }

    public static StickerAdapter getPendingAdapter(BottomEffectDialog bottomEffectDialog) {
        return bottomEffectDialog.pendingAdapter;
    }

    /**
     * Sends two events for one click: a simple log with a fixed tab label and a 0-based position,
     * then a detailed JSON event with a 1-based position and the current tab's only key. A failure
     * while building the JSON skips only the second event.
     */
    public final void trackElementClick(int position, EffectDownloadTask material) {
        TrackEventUtils.logEvent("Effect_Data", "effect_element_click", "{\"tab_name\":\"预置\",\"loc\":" + position + "}");
        TrackMaterialBean bean = new TrackMaterialBean();
        bean.element_unique_id = material.getSearchKey();
        bean.material_unique_id = material.getResId();
        bean.material_name = material.getThumbnail();
        bean.material_type = TrackMaterialBean.getTypeName(6);
        bean.material_element_loc = "" + (position + 1);
        TrackEventUtils.logEvent("material","material_edit_click", com.cydalin.common.json.JsonUtils.toJson(bean));
        //详细埋点
        JSONObject object = new JSONObject();
        try {
            object.put("is_pro_material",
                    ResourceStateManager2.getInstance().isAccessible(material.getMarketBean(), bean.material_unique_id,
                            6) ? "0" : "1");
            object.put("material_element_loc", bean.material_element_loc);
            object.put("element_unique_id", bean.element_unique_id);
            object.put("material_unique_id", bean.material_unique_id);
            object.put("material_name", bean.material_name);
            object.put("material_type", bean.material_type);
            // The tab key comes from the category at the current pager page.
            object.put("material_tab", categories.get(viewPager.getCurrentItem()).first.getOnlyKey());
            MarketSelectedBean marketSelectedBean = MarketManager.getInstance().getSelectedBean(6);
            if (marketSelectedBean != null && !TextUtils.isEmpty(marketSelectedBean.getChannle())) {
                object.put("material_channel", marketSelectedBean.getChannle());
            } else {
                object.put("material_channel", "1");
            }
            TrackEventUtils.trackJsonEvent("material_edit_click", object);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * Set before the view is created, because initView reads it.
     */
    public void setFromSource(String from) {
        this.fromSource = from;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tabLayout = null;
        if (adapter != null) {
            adapter.release();
        }
        releaseListeners();
    }

    /**
     * Reads the market selection for type 6. With none, the tab follows the current clip.
     * Otherwise the matching category is found, falling back to index 0, and its group is moved to
     * the top when already loaded, or fetched and put first when not.
     */
    public void refreshSelectedTab() {
        if (adapter == null) {
            return;
        }
        final MarketSelectedBean bean = MarketManager.getInstance().getSelectedBean(6);
        if (bean == null) {
            scheduleTabSelection();
            return;
        }

        // Replaces the cached selection only when it differs by equals.
        if (selectedBean == null || !selectedBean.equals(bean)) {
            selectedBean = bean;
        }

        if (this.categories == null || this.categories.isEmpty()) {
            return;
        }

        // An empty category id leaves the first tab as the target.
        final String categoryId = bean.getCategoryId();
        int tabIndex = 0;
        final TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pairDef = this.categories.get(0);
        TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pair = pairDef;
        if (TextUtils.isEmpty(categoryId)) {
            pair = pairDef;
        } else {
            for (int i = 0; i < this.categories.size(); i++) {
                final TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pairTemp = this.categories.get(i);
                if (TextUtils.equals(pairTemp.first.getId(), categoryId)) {
                    pair = pairTemp;
                    tabIndex = i;
                    break;
                }
            }
        }
        // Tab selection is posted, so it runs after the current rebuild.
        scheduleTabSelection();

        // Returns right after the move, so iteration does not continue over the changed list.
        for (MarketEffectGroup group : pair.second) {
            if (TextUtils.equals(group.getBean().getOnlyKey(), bean.getGroupOnlyKey())) {
                pair.second.remove(group);
                pair.second.add(0, group);
                adapter.moveGroupToTop(tabIndex, group);
                return;
            }
        }

        // Copies into final locals for use inside the lambdas.
        final int pageTemp = tabIndex;
        final String id = bean.getId();
        final String packId = bean.getPackId();
        final TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pairTemp = pair;
        Observable.<MarketEffectGroup>create(emitter -> fetchMaterialDetail(id, packId, emitter))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(pageMaterial -> onMaterialPrepended(pairTemp, pageTemp, pageMaterial), Throwable::printStackTrace);
    }

    /**
     * With no cached selection, only type 3 or 13 clips pick a tab, by path. Either way the work
     * is posted to the tab strip.
     */
    public final void scheduleTabSelection() {
        if (this.selectedBean == null) {
            final Clip clip = EditorManager.getEditManager().getClipById(getClipId());
            if (clip == null) {
                return;
            }
            if (clip.getType() != 3 && clip.getType() != 13) {
                return;
            }
            final String path = clip.getPath();
            tabLayout.post(() -> selectTabForClip(path));
        } else {
            tabLayout.post(() -> selectTabForSelected());
        }
    }

    /**
     * Emits one group built by buildMaterial from the given id and package id.
     */
    private void fetchMaterialDetail(String id, String packId, ObservableEmitter<MarketEffectGroup> emitter) throws Exception {
        emitter.onNext(buildMaterial(id, packId));
    }

    /**
     * Puts the fetched group first in both the model list and the adapter page for that tab.
     */
    private void onMaterialPrepended(TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pair, int tabIndex, MarketEffectGroup pageMaterial) throws Exception {
        pair.second.add(0, pageMaterial);
        adapter.prependGroup(tabIndex, pageMaterial);
    }

    /**
     * Selects the first tab whose category id equals the cached selection's category id, then
     * flags the selection with setShowId(true).
     */
    private void selectTabForSelected() {
        if (CollectionUtils.isEmpty(this.categories) || this.selectedBean == null) {
            return;
        }
        for (int i = 0; i < this.categories.size(); i++) {
            TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pair = this.categories.get(i);
            if (pair == null) {
                continue;
            }
            MarkCloudCategoryListBean bean = pair.first;
            if (bean == null) {
                continue;
            }

            if (TextUtils.equals(bean.getId(), this.selectedBean.getCategoryId())) {
                tabLayout.selectTab(tabLayout.getTabAt(i));
                selectedBean.setShowId(true);
                break;
            }
        }
    }

    /**
     * Finds the downloaded group holding an item with this path, then selects the tab for that
     * group's category. If no group holds it, categoryId stays null and only a category whose id
     * is null would match.
     */
    private void selectTabForClip(String path) {
        String categoryId = null;

        // 如果还没有加载素材列表，则不处理
        if (CollectionUtils.isEmpty(categories)) {
            return;
        }
        List<EffectGroup> groups = ResourceManager.getInstance().getFilterModule().getGroups();
        // 特效未下载
        if (CollectionUtils.isEmpty(groups)) {
            return;
        }
        // The labelled break leaves both loops at the first matching item.
        outer:
        for (EffectGroup group : groups) {
            if (group == null) {
                continue;
            }
            if (group.getItems() == null) {
                continue;
            }
            for (EffectItem item : group.getItems()) {
                if (TextUtils.equals(path, item.getPath())) {
                    categoryId = group.getCategoryId();
                    break outer;
                }
            }
        }
        for (int i = 0; i < categories.size(); i++) {
            TypedPair<MarkCloudCategoryListBean, List<MarketEffectGroup>> pair = categories.get(i);
            if (pair == null) {
                continue;
            }
            if (TextUtils.equals(pair.first.getId(), categoryId)) {
                tabLayout.selectTab(tabLayout.getTabAt(i));
                break;
            }
        }
    }

    public static boolean isWaitingForPlayer(BottomEffectDialog bottomEffectDialog) {
        return bottomEffectDialog.waitingForPlayer;
    }

    /**
     * Setters like this one return the value they assign.
     */
    public static boolean setWaitingForPlayer(BottomEffectDialog bottomEffectDialog, boolean waitingForPlayer) {
        return bottomEffectDialog.waitingForPlayer = waitingForPlayer;
    }

    public static EffectDownloadTask getDownloadingMaterialOf(BottomEffectDialog dialog) {
        return dialog.downloadingMaterial;
    }

    public static void applyMaterial(BottomEffectDialog dialog, EffectDownloadTask material, int index, StickerAdapter stickerAdapter) {
        dialog.applyEffectToTimeline(material, index, stickerAdapter);
    }

    public static boolean setApplying(BottomEffectDialog dialog, boolean applying) {
        return dialog.applying = applying;
    }

    public static int getAppliedIndex(BottomEffectDialog dialog) {
        return dialog.appliedIndex;
    }

    public static int setAppliedIndex(BottomEffectDialog dialog, int appliedIndex) {
        return dialog.appliedIndex = appliedIndex;
    }

    public static boolean isDownloading(BottomEffectDialog dialog) {
        return dialog.downloading;
    }

    public static boolean setDownloading(BottomEffectDialog dialog, boolean downloading) {
        return dialog.downloading = downloading;
    }

    public static DownloadAdDialog getDownloadDialog(BottomEffectDialog dialog) {
        return dialog.downloadDialog;
    }

    /**
     * Delegates to clearDownloadingState, which expects a recorded download task.
     */
    public static void resetDownloadState(BottomEffectDialog bottomEffectDialog) {
        bottomEffectDialog.clearDownloadingState();
    }

    public static StickerAdapter getDownloadingAdapter(BottomEffectDialog dialog) {
        return dialog.downloadingAdapter;
    }

    public static int getDownloadingIndex(BottomEffectDialog dialog) {
        return dialog.downloadingIndex;
    }

    public static TabLayout getTabLayout(BottomEffectDialog dialog) {
        return dialog.tabLayout;
    }

    /**
     * Cancels the task and clears the flag, so a download-list response still on its way starts
     * nothing.
     */
    public final void clearDownloadingState() {
        downloadingMaterial.cancelDownload();
        downloading = false;
    }

    /**
     * Re-runs the normal click handling, used after a retry or a finished download.
     */
    public static void performItemClick(BottomEffectDialog bottomEffectDialog, StickerAdapter stickerAdapter, int downloadingIndex) {
        bottomEffectDialog.handleItemClick(stickerAdapter, downloadingIndex);
    }
}
