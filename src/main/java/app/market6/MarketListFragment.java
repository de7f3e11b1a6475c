/*
 * Shows one market category as a paged grid, or a list of featured items handed in through the
 * arguments, and sends item clicks to detail screens, a subscribe dialog or a promotion callback,
 * logging analytics events on the way. onViewCreated runs initData, which builds the presenter and
 * the adapter from the arguments, then wires the RecyclerView, the refresh layout, two scroll
 * listeners and a VIP observer, and requests the first page. The presenter reports back through
 * onTabSelected and onLoadStateChanged, which update the loading, error and list views. Exposure
 * reports are posted one second after resume, after an idle scroll and after each load. For
 * resource type 1001 in the lite edition, a floating add icon owned by the host activity slides
 * off while scrolling and back when idle, with its animation state kept in a tag on that icon.
 */
package app.market6;

import app.log.LogDispatcher;
import app.check.EditionChecker;
import app.market.MarketTemplateCache;
import app.market3.MarketFragmentFactory;
import app.subscribe.SubscribeDialog;
import app.user.ResourceStateManager2;
import app.ui.base2.AppContext;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;
import base.BaseFragment;
import glide.GlideHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudType;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.soldaza.phone.ui.market.details.CommonParameterBean;
import com.soldaza.phone.ui.market.featured.MarketFeaturedDataItem;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.soldaza.phone.ui.templates.details.TemplatesDetailActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a list of a certain type of resources
 */
public class MarketListFragment extends BaseFragment implements MarketListDetailView, MarketItemViewHolder.ItemListener {

    /**
     * Set by computeScrollOffset each time scrolling goes idle and passed to every exposure
     * report; it stays 0 until the first idle scroll.
     */
    private int scrollOffset;
    private MarketAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * May stay null, in which case clicks on promotion items do nothing.
     */
    private PromotionListener promotionListener;
    /**
     * Used only if it is set before setupRecyclerView runs in onViewCreated; setting it later has
     * no effect on the current list.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Created in initData from the arguments; it owns the list data and paging state, and the
     * adapter reads its items from it.
     */
    private MarketListDetailPresenter dataManager;
    private ImageView addIcon;
    /**
     * Read once when the fragment is constructed; only type 1001 lists use it.
     */
    private boolean showAddIcon = EditionChecker.isLiteEdition();
    /**
     * True from onResume until onPause; it stops delayed exposure reports and add-icon animations
     * while the fragment is not in the foreground.
     */
    private boolean resumed;
    private View loadingView;
    private View errorView;
    private SmartRefreshLayout refreshLayout;
    /**
     * -1 marks a list built from passed featured items, and the default is 2 when the argument is
     * missing; the value picks the layout, the column count and the click route.
     */
    private int resourceType;
    private String categorySlug;
    private String categoryId;
    private String categoryName;

    /**
     * Both flags come straight from the arguments: reqType goes to the presenter and the tracking
     * data, and fromType goes to MarketFragmentFactory.
     */
    private boolean reqType;
    private boolean fromType;

    /**
     * Packs every value under the keys that initData reads back, so any key renamed here must also
     * be renamed there.
     */
    public static MarketListFragment newInstance(String categoryId, String categorySlug, String categoryName, int resourceType, boolean reqType, boolean fromType) {
        Bundle bundle = new Bundle();
        bundle.putString("key_category_id", categoryId);
        bundle.putString("key_category_slug", categorySlug);
        bundle.putString("key_category_name", categoryName);
        bundle.putBoolean("key_req_type", reqType);
        bundle.putBoolean("key_from_type", fromType);
        bundle.putInt("key_resource_type", resourceType);
        MarketListFragment fragment = new MarketListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a type -1 list from the given items with reqType true; category id, slug and name are
     * left unset, so initData derives the name from type -1 and the slug stays null.
     */
    public static MarketListFragment newInstanceForItems(ArrayList<MarketFeaturedDataItem> dataItems) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_req_type", true);
        bundle.putBoolean("key_from_type", false);
        bundle.putInt("key_resource_type", -1);
        bundle.putParcelableArrayList("key_data_items", dataItems);
        MarketListFragment fragment = new MarketListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_sticker, container, false);
    }

    /**
     * Releases what the adapter holds and the shared AdManager instance, balancing the loadAd call
     * in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.releaseAll();
        }
        AdManager.getInstance().release();
    }

    /**
     * Drops the state views so the fragment does not keep them after its view is gone;
     * recyclerView and addIcon are not cleared here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingView = null;
        errorView = null;
        refreshLayout = null;
    }

    /**
     * Clearing resumed makes an exposure check that is still pending skip its report when it runs.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        LogDispatcher.debug("MarketListDetailFragment", "onPause()");
    }

    /**
     * Posts an exposure check for one second later and resumes the adapter, pairing with pauseAll
     * in onStop. The adapter exists only if arguments were set by one of the factory methods.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        scheduleExposureCheck();
        LogDispatcher.debug("MarketListDetailFragment", "onResume()");
        adapter.resumeAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.pauseAll();
        LogDispatcher.debug("MarketListDetailFragment", "onStop()");
    }

    /**
     * The order matters: initData comes first because setupRecyclerView needs the adapter and
     * setupRefresh needs the presenter, and the state views are looked up before setupRecyclerView
     * because it puts the retry click on errorView. loadMoreData runs last, so the first page is
     * requested only once everything is wired.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        loadingView = findView(R.id.v_sticker_loading);
        errorView = findView(R.id.v_sticker_error);
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl_sticker_refresh);
        errorView.setVisibility(View.GONE);
        // Other types show the loading view until the first load reports back, but a featured list
        // that already has its items hides it at once because no request is needed. Type 1001
        // removes the loading view from the root, which assumes the root is a ViewGroup.
        if (resourceType != 1001) {
            loadingView.setVisibility(View.VISIBLE);
            ArrayList<MarketFeaturedDataItem> datas = getArguments().getParcelableArrayList("key_data_items");
            if (resourceType == -1 && !CollectionUtils.isEmpty(datas)) {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            ((ViewGroup) view).removeView(loadingView);
        }
        setupRecyclerView();
        setupRefresh();
        super.initMvp(this);
        setupScrollListener();
        observeVipStatus();
        loadMoreData();
    }

    /**
     * Reads the arguments, falls back to a type-derived category name, creates the presenter and
     * an adapter backed by it, and always starts an ad load, even when there are no arguments.
     */
    public void initData() {
        if (getArguments() != null) {
            categoryId = getArguments().getString("key_category_id");
            categorySlug = getArguments().getString("key_category_slug");
            categoryName = getArguments().getString("key_category_name");
            resourceType = getArguments().getInt("key_resource_type", 2);
            if (categoryName == null) {
                categoryName = MarkCloudType.intTypeToStringType(resourceType);
            }

            reqType = getArguments().getBoolean("key_req_type");
            fromType = getArguments().getBoolean("key_from_type");

            // A featured list gets its presenter from the passed items. Every other type passes
            // slug, reqType and type, plus whatever MarketTemplateCache holds under the slug,
            // which is null until onItemClicked saves something there.
            if (resourceType == -1) {
                ArrayList<MarketFeaturedDataItem> datas = getArguments().getParcelableArrayList("key_data_items");
                dataManager = MarketListDetailPresenter.create(datas).attachView(getBaseView());
            } else {
                dataManager = new MarketListDetailPresenter(categorySlug, reqType, resourceType, MarketTemplateCache.getInstance().getTemplates(categorySlug)).attachView(getBaseView());
            }
            adapter = new MarketAdapter(this, resourceType).setDataSource(dataManager);
        }
        AdManager.getInstance().loadAd(null);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.rv_sticker_content);
        errorView.setOnClickListener(this::onEmptyRetryClick);
        final int spacing = ResourceUtils.getDimensionPixelSize(R.dimen.market_list_item_margin);
        // Types 9, 1001 and 23 use a two-column staggered grid with gap handling switched off; all
        // other types use a fixed-size grid whose column count comes from getColumnCount.
        final boolean useStaggeredLayout =
                resourceType == 9
                        || resourceType == 1001
                        || resourceType == 23;
        if (useStaggeredLayout) {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            recyclerView.setLayoutManager(layoutManager);
            // The floating add icon is wired only for type 1001, and only when the lite-edition
            // check passed.
            if (resourceType == 1001 && showAddIcon) {
                initAddIcon();
            }
        } else {
            recyclerView.setHasFixedSize(true);
            final int spanCount = getColumnCount();
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
            if(spanCount > 1) {
                // An item takes the full two-column row when its bean type is 2 or it carries a
                // promotion config; positions past the end and items that are not MarketItemData
                // take one column. For example, a promotion item at position 4 sits alone on its
                // row.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (position < adapter.getItemCount()) {
                            Object object = adapter.getItem(position);
                            if (object instanceof MarketItemData) {
                                MarketItemData itemData = (MarketItemData) object;
                                if (itemData.getBean() != null) {
                                    if (itemData.getBean().getType() == 2 || itemData.getPromotionConfig() != null) {
                                        return 2;
                                    }
                                    return 1;
                                }
                            }
                        }
                        return 1;
                    }
                });
            }
            recyclerView.setLayoutManager(layoutManager);
        }
        // Every item gets bottom spacing, and the gap between columns is split in half: a
        // full-width item gets no side inset, span index 0 gets half the spacing on its right, and
        // any other column gets half on its left. With spacing 16, that is 8 + 8 = 16 between
        // columns. Staggered items count as span 1, and unknown params fall into the span index 0
        // case.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                final ViewGroup.LayoutParams lp = view.getLayoutParams();
                final int spanSize;
                final int position;
                if (lp instanceof GridLayoutManager.LayoutParams) {
                    GridLayoutManager.LayoutParams p = ((GridLayoutManager.LayoutParams) lp);
                    position = p.getSpanIndex();
                    spanSize = p.getSpanSize();
                } else if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                    spanSize = 1;
                    position = p.getSpanIndex();
                } else {
                    spanSize = position = 0;
                }
                if (spanSize == 2) {
                    outRect.set(0, 0, 0, spacing);
                } else if (position == 0) {
                    outRect.set(0, 0, spacing >> 1, spacing);
                } else {
                    outRect.set(spacing >> 1, 0, 0, spacing);
                }
            }
        });
        // Image requests are paused while the list is dragged or settling and resumed in every
        // other state. While resumed, an idle list slides the add icon back in and any other state
        // slides it out.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING && newState != RecyclerView.SCROLL_STATE_SETTLING) {
                    GlideHelper.withView(recyclerView).resumeRequestsRecursive();
                } else {
                    GlideHelper.withView(recyclerView).pauseRequestsRecursive();
                }
                LogDispatcher.warn("MarketListDetailFragment", "onScrollStateChanged : " + newState);
                if (resumed) {
                    handleAddIconView(newState == RecyclerView.SCROLL_STATE_IDLE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }
        });
        // A shared pool also cuts this list's own view cache to one holder, so recycled holders go
        // back to the pool.
        if (recycledViewPool != null) {
            recyclerView.setRecycledViewPool(recycledViewPool);
            recyclerView.setItemViewCacheSize(1);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Decided once, at view creation: if the presenter has no next page at that point,
     * pull-to-refresh and load-more are switched off for good and no listener is set. Otherwise
     * load-more goes through loadMoreData and a pull goes through refreshData.
     */
    private void setupRefresh() {
        if (!dataManager.hasNextPage()) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableAutoLoadMore(false);
            return;
        }
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                loadMoreData();
            }

            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                refreshData();
            }
        });
    }

    /**
     * Pull-to-refresh path; it asks the presenter to reload from the start.
     */
    private void refreshData() {
        dataManager.reload();
    }

    /**
     * Does nothing before setupRecyclerView has run. Each call posts its own delayed report, so
     * calls close together lead to several reports.
     */
    private void scheduleExposureCheck() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.postDelayed(MarketListFragment.this::reportExposure, 1000);
    }

    /**
     * Checks again when the delayed call runs, because the fragment may have paused or lost its
     * layout manager during the one-second wait.
     */
    private void reportExposure() {
        if (recyclerView != null && resumed && recyclerView.getLayoutManager() != null) {
            dataManager.trackExposure(recyclerView, categorySlug, categoryName, resourceType, reqType, scrollOffset);
        }
    }

    /**
     * A status change rebinds every visible item, so badges and locks show the new status; false
     * events are ignored.
     */
    private void onVipStatusChanged(Boolean vipChanged) {
        if (vipChanged && adapter != null) {
            LogDispatcher.debug("MarketListDetailFragment", "initVipChange()");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A second scroll listener that tracks the presenter's refreshing flag: dragging sets it and
     * idle clears it, while settling leaves it as it is. Idle also records the scroll offset and
     * schedules an exposure report.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollOffset = computeScrollOffset();
                    scheduleExposureCheck();
                    dataManager.setRefreshing(false);
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dataManager.setRefreshing(true);
                }
            }
        });
    }

    /**
     * Bound to the view lifecycle owner, so the observer stops when the view is destroyed and is
     * added again on the next onViewCreated.
     */
    public void observeVipStatus() {
        LiveEventBus.get("vip_status_changed", Boolean.class)
                .observe(getViewLifecycleOwner(), this::onVipStatusChanged);
    }

    /**
     * Multiplies the top of the first visible view by its position plus one; for example, position
     * 3 with a top of -40 gives -40 × 4 = -160. In a staggered grid the smallest first position
     * across the spans is used, so {5, 4} picks 4. Returns -1 when no view is found for that
     * position or the layout manager is of another kind.
     */
    private int computeScrollOffset() {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager gLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItorPos = gLayoutManager.findFirstVisibleItemPosition();
            View firstView = gLayoutManager.findViewByPosition(firstVisibleItorPos);
            return firstView != null ? firstView.getTop() * (firstVisibleItorPos + 1) : -1;
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            int spanCount = staggeredLayoutManager.getSpanCount();
            int[] firstPosArr = new int[spanCount];
            staggeredLayoutManager.findFirstVisibleItemPositions(firstPosArr);
            int min = Integer.MAX_VALUE;
            for (int i = 0; i < spanCount; i++) {
                min = Math.min(min, firstPosArr[i]);
            }
            View firstView = staggeredLayoutManager.findViewByPosition(min);
            return firstView != null ? firstView.getTop() * (min + 1) : -1;
        }
        return -1;
    }

    /**
     * Presenter callback after a page has been appended, with whether more pages remain and how
     * many rows were added; it stops both refresh indicators before updating the footer and the
     * rows.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onTabSelected(boolean hasNextPage, int appendSize) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (refreshLayout.getRefreshFooter() != null) {
            // The footer is told no more data exists when no page remains or nothing was added.
            refreshLayout.getRefreshFooter().setNoMoreData(!hasNextPage || appendSize == 0);
        }
        // The appended rows are inserted from itemCount minus appendSize; e.g. 30 items after
        // appending 10 insert 20..29.
        if (appendSize > 0) {
            adapter.notifyItemRangeInserted(adapter.getItemCount() - appendSize, appendSize);
        }
    }

    /**
     * Presenter callback after a load finishes. It rebinds the whole list and shows the error view
     * only when the load failed and the presenter is not in its empty state; otherwise the list is
     * shown, even after an error.
     */
    @Override
    public void onLoadStateChanged(boolean error, String msg) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        adapter.notifyDataSetChanged();
        LogDispatcher.debug("MarketListDetailFragment", "onRefreshFinished(), error: " + error);
        if (error && !dataManager.isEmptyState()) {
            LogDispatcher.debug("MarketListDetailFragment", "onRefreshFinished(), show error view");
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        scheduleExposureCheck();
    }

    /**
     * Routes a click in order: a promotion item goes to promotionListener, an ad template bean
     * opens the subscribe dialog, and anything else builds a CommonParameterBean and branches on
     * the resource type, to the template detail screen (9, 1001), the add-resource screen (23) or
     * a material fragment (all others).
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onItemClicked(MarketItemViewHolder viewHolder) {
        final int position = viewHolder.getBindingAdapterPosition();
        MarketItemData bean = (MarketItemData) adapter.getItem(position);
        if (bean.getPromotionConfig() != null) {
            if (promotionListener != null) {
                promotionListener.onPromotionClick(bean.getPromotionConfig());
            }
            return;
        }
        if (bean.getBean() != null
                && bean.getBean().isGxAdBean()) {
            SubJumpBean subJumpBean = new SubJumpBean();
            subJumpBean.setResourceTypeName("gx_template");
            subJumpBean.setCategoryName(categoryName);
            subJumpBean.setTemplateId(bean.getBean().getOnlyKey());
            subJumpBean.setResInDex(position);
            subJumpBean.setResourceOnlyKey(bean.getBean().getCategoryId());
            subJumpBean.setTrackEventType("template_feed");
            SubscribeDialog.newInstance(subJumpBean).show(getChildFragmentManager(), null);
            return;
        }
        CommonParameterBean commonParameterBean = new CommonParameterBean();
        commonParameterBean.setName(dataManager.getName(bean));
        commonParameterBean.setId(dataManager.getDescription(bean));
        commonParameterBean.setCoverUrl(dataManager.getCoverUrl(bean));
        commonParameterBean.setTitle(dataManager.getTitle(bean));
        commonParameterBean.setMaterialId(dataManager.getMaterialId(bean));
        commonParameterBean.setCategoryId(categoryId);
        // a featured item (type -1) opens its own type's page
        commonParameterBean.setType(resourceType == -1 ? bean.getBean().getType() : resourceType);
        commonParameterBean.setPosition(position);
        commonParameterBean.setFree(dataManager.getBean(bean).isFree());
        commonParameterBean.setFromDataList(resourceType == -1);
        // The template detail screen is opened by slug, so the current banner beans are saved
        // under that slug first; this happens only when nothing is cached yet, so a list that is
        // already cached is not replaced.
        if (resourceType == 9 || resourceType == 1001) {
            final ArrayList<MarketCommonBean> marketCommonBeans = new ArrayList<>();
            List<MarketItemData> banners = dataManager.getBanners();
            for (MarketItemData itemData : banners) {
                marketCommonBeans.add(itemData.getBean());
            }
            if (MarketTemplateCache.getInstance().getTemplates(categorySlug) == null) {
                MarketTemplateCache.getInstance().saveTemplates(categorySlug, marketCommonBeans);
            }
            TemplatesDetailActivity.start(
                    requireContext(),
                    position,
                    categorySlug,
                    categoryName,
                    resourceType == 1001
            );
            // The tracking category is normally the list's own name, but a GX template with extra
            // data reports its group name instead.
            MarketCommonBean itemBean = dataManager.getBean(bean);
            String categoryName = this.categoryName;
            if (itemBean.isGXTemplate()) {
                if (itemBean.getCustomGXExtraBean() != null) {
                    categoryName = itemBean.getCustomGXExtraBean().getGroupName();
                }
            }
            LiteTrackManager.getInstance().trackTemplateClick(categoryName, position + 1, itemBean.isFree(), commonParameterBean.getId());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("template_name", itemBean.getName());
                jsonObject.put("template_clips", itemBean.getTemplateClipSize());
                // is_pro_template is "0" when the lock mode is 1 and "1" otherwise.
                jsonObject.put("is_pro_template", itemBean.getLockMode() == 1 ? "0" : "1");
                jsonObject.put("template_channel", "0");
                if (itemBean.isGXTemplate() && itemBean.getCustomGXExtraBean() != null) {
                    jsonObject.put("template_id", itemBean.getCustomGXExtraBean().getGroupName() + "_" + itemBean.getId());
                    jsonObject.put("beatly_id", itemBean.getCustomGXExtraBean().getGroupName() + "_" + itemBean.getId());
                    jsonObject.put("template_type", itemBean.getCustomGXExtraBean().getGroupName());
                } else {
                    jsonObject.put("template_id", itemBean.getId());
                    jsonObject.put("template_type", categoryName);
                }
                // 点击时上报是否是剪辑模板
                jsonObject.put("is_edit_template", itemBean.isTimelineEditableTemplate() ? "1" : "0");
                TrackEventUtils.trackEventJson("template_click", jsonObject);
            } catch (Exception e) {
                // Tracking errors are only printed; the detail screen has already been started by
                // this point.
                e.printStackTrace();
            }
        } else if (resourceType == 23) {
            // This changes the shared bean's onlyKey to the category slug before it is handed to
            // the add-resource screen.
            bean.getBean().setOnlyKey(categorySlug);
            AddResourceActivity.start(getContext(), bean.getBean());
        } else {
            // Material path: the click is tracked, the detail fragment is opened through
            // MarketFragmentFactory with fromType, and then two JSON events are sent.
            LiteTrackManager.getInstance().trackMaterialClick(categoryName, commonParameterBean.getPosition() + 1, commonParameterBean.getCategoryId());
            MarketFragmentFactory.createFragment(getChildFragmentManager(), fromType, commonParameterBean);
            TrackEventUtils.trackEvent("material", "material_list_click", dataManager.buildExposeJson(bean, position, categorySlug, reqType, resourceType));
            JSONObject jsonObjectMaterial = new JSONObject();
            JSONObject jsonObjectPack = new JSONObject();
            try {
                // Pro means the resource is not accessible to the current user according to
                // ResourceStateManager2.
                boolean isPro = !ResourceStateManager2.getInstance().isAccessible(dataManager.getBean(bean), null, commonParameterBean.getResourceType());
                jsonObjectMaterial.put("is_pro_material", isPro ? "1" : "0");
                jsonObjectMaterial.put("material_type", dataManager.getMaterialTypeName(resourceType));
                // The tab reported is the slug when there is one, else "all" when reqType is set,
                // else "featured".
                String categoryToTrack = null;
                if (categorySlug != null) {
                    categoryToTrack = categorySlug;
                } else if (reqType) {
                    categoryToTrack = "all";
                } else {
                    categoryToTrack = "featured";
                }
                jsonObjectMaterial.put("material_tab", categoryToTrack);
                jsonObjectMaterial.put("material_unique_id", commonParameterBean.getId());
                jsonObjectMaterial.put("material_name", commonParameterBean.getName());
                TrackEventUtils.trackEventJson("material_list_click", jsonObjectMaterial);
                jsonObjectPack.put("pack_id", commonParameterBean.getId());
                jsonObjectPack.put("pack_name", commonParameterBean.getName());
                jsonObjectPack.put("pack_type", dataManager.getMaterialTypeName(resourceType));
                // This event stores the pro flag as a boolean, while material_list_click above
                // stores it as "1" or "0".
                jsonObjectPack.put("is_pro_material", isPro);
                jsonObjectPack.put("status", "status:click");
                TrackEventUtils.trackEventJson("materials_pack_interaction", jsonObjectPack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for the first load, for the retry button and for load-more; it calls the presenter's
     * refreshData.
     */
    private void loadMoreData() {
        dataManager.refreshData();
    }

    /**
     * Shows only the loading view until onLoadStateChanged reports the result of the new request.
     */
    @SensorsDataInstrumented
    private void onEmptyRetryClick(View view) {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadMoreData();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onItemRecycled(MarketItemViewHolder viewHolder) {
        // A holder whose free time has ended clears the item's free time and rebinds its badge
        // against the current data.
        dataManager.removeItem(viewHolder.getItem());
        viewHolder.bindSubscript(dataManager);
    }

    /**
     * Types 2 and 4 use a single column, so setupRecyclerView sets no span lookup for them; every
     * other grid type uses two columns.
     */
    private int getColumnCount() {
        if (resourceType == 2 || resourceType == 4) {
            return 1;
        }
        return 2;
    }

    /**
     * The add-icon state lives in a tag on the activity's icon view, so it is shared by every
     * fragment that uses that icon. Returns 4 when there is no icon, and sets and returns 1 on the
     * first read; handleAddIconView writes 0, 1 and 2.
     */
    private int getAddIconState() {
        if (addIcon == null) {
            return 4;
        }
        Integer first = (Integer) addIcon.getTag(R.id.tag_first);
        if (first == null) {
            addIcon.setTag(R.id.tag_first, 1);
            return 1;
        }
        return first;
    }

    /**
     * Acts only when the icon exists, its scaleX is exactly 1 and the state is neither 3 nor 4.
     * Sliding in sets state 2 and takes time in proportion to the current offset: with screen
     * width 1080, left 960 and icon width 120, finalX is 70, so an offset of 35 gives 35 × 600 /
     * 70 = 300 ms after a one-second delay. Sliding out sets state 1 and takes (x − offset) × 500
     * / x ms, so 500 ms from rest.
     */
    private void handleAddIconView(boolean isVisible) {
        int addIconAnimationState = getAddIconState();
        if (addIcon != null && addIcon.getScaleX() == 1 && addIconAnimationState != 3 && addIconAnimationState != 4) {
            LogDispatcher.warn("MarketListDetailFragment", "handleAddIconView: " + isVisible + ", state == " + addIconAnimationState);
            if (isVisible) {
                if (addIconAnimationState != 2) {
                    addIcon.setTag(R.id.tag_first, 2);
                    LogDispatcher.warn("MarketListDetailFragment", "reset start getTranslationX == " + addIcon.getTranslationX());
                    // 图标最终位置距屏幕右侧10像素的位置
                    int finalX = ScreenUtils.getScreenWidth(AppContext.getInstance().getContext()) - addIcon.getLeft() - addIcon.getWidth() / 2 + 10;
                    int time = (int) ((addIcon.getTranslationX() * 600) / finalX);
                    LogDispatcher.warn("MarketListDetailFragment", "reset time == " + time);
                    // A zero duration means the icon is already at rest, so the state is set
                    // straight to 0 and no animation starts.
                    if (time <= 0) {
                        LogDispatcher.warn("MarketListDetailFragment", "reset: 0time onAnimationEnd");
                        addIcon.setTag(R.id.tag_first, 0);
                        return;
                    }
                    addIcon.animate().translationX(0).setDuration(time)
                            .setStartDelay(1000).setInterpolator(new AccelerateDecelerateInterpolator())
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    LogDispatcher.warn("MarketListDetailFragment", "reset: onAnimationEnd");
                                    addIcon.setTag(R.id.tag_first, 0);
                                }
                            }).start();
                }
            } else {
                if (addIconAnimationState != 1) {
                    addIcon.setTag(R.id.tag_first, 1);
                    addIcon.animate().cancel();
                    int x = ScreenUtils.getScreenWidth(AppContext.getInstance().getContext()) - addIcon.getLeft() - addIcon.getWidth() / 2 + 10;
                    LogDispatcher.warn("MarketListDetailFragment", "hide x: " + x + ", getTranslationX == " + addIcon.getTranslationX());
                    int time = (int) ((x - addIcon.getTranslationX()) * 500 / x);
                    LogDispatcher.warn("MarketListDetailFragment", "hide time == " + time);
                    // A zero duration means the icon is already fully off to the side, so no
                    // animation starts.
                    if (time <= 0) {
                        LogDispatcher.warn("MarketListDetailFragment", "hide: 0time onAnimationEnd");
                        return;
                    }
                    addIcon.animate().translationX(x).setDuration(time)
                            .setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            LogDispatcher.warn("MarketListDetailFragment", "hide: onAnimationEnd");
                        }
                    }).start();
                }
            }
        } else {
            LogDispatcher.warn("MarketListDetailFragment", "打回: mAddIconAnimationState == " + addIconAnimationState);
        }
    }

    /**
     * Works only when the host activity is HomePageActivityNewSinceV570; the icon slides in right
     * away when its state is 1, which includes the first lookup.
     */
    private void initAddIcon() {
        if (!(getActivity() instanceof HomePageActivityNewSinceV570)) {
            return;
        }
        addIcon = getActivity().findViewById(R.id.iv_home_lite_add_btn);
        if (getAddIconState() == 1) {
            handleAddIconView(true);
        }
    }

    /**
     * Receives the promotion config of a clicked promotion item.
     */
    public interface PromotionListener {
        void onPromotionClick(PromotionConfig config);
    }

    public void setPromotionListener(PromotionListener promotionListener) {
        this.promotionListener = promotionListener;
    }

    /**
     * Returns 0 before initData has created the adapter.
     */
    public int getAdapterItemCount() {
        return adapter != null ? adapter.getItemCount() : 0;
    }

    /**
     * Takes effect only if called before the fragment's view is created.
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        this.recycledViewPool = pool;
    }

}
