/*
 * Presents a market material list. An inner MarketListPresenter, set by the constructor or by
 * create, holds the items and answers the item queries, which this class forwards unchanged.
 * Load-state and tab callbacks are passed on to the view bound through attachView, if one is
 * present. trackExposure is the analytics entry point: it works out the visible adapter range from
 * a grid or staggered-grid layout manager, then hands off to a per-layout method that reports each
 * newly visible item, using exposedIds as the shared record of material ids already reported.
 * Event payloads are built with buildExposeJson and getMaterialTypeName.
 */
package app.market6;

import app.log.LogDispatcher;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.check.EditionChecker;
import app.user.ResourceStateManager2;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.market.featured.MarketFeaturedDataItem;
import com.minovik.sdk.ad.nativead.NativeAdView;

import com.cydalin.common.json.JsonUtils;

import app.ui.base2.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing MarketListDetailView lets this class receive the view callbacks and relay them to
 * the bound view, while the MarketDataProvider methods are answered by the inner presenter.
 */
public final class MarketListDetailPresenter extends BasePresenter<MarketListDetailView, MarketListPresenter> implements MarketListDetailView, MarketDataProvider{
    /**
     * Material ids already reported as exposed, each mapped to true. The map is created on the
     * first trackExposure call that gets past the position checks, and both tracking methods
     * consult it, so an id seen again, even at another position, is not reported twice while the
     * map is kept.
     */
    public HashMap<Object, Object> exposedIds = null;

    /**
     * Builds the inner presenter from the tab label, the all-tab flag, the material type id and
     * the initial items.
     */
    public MarketListDetailPresenter(String label, boolean all, int typeId, ArrayList<MarketCommonBean> items) {
        setPresenter(new MarketListPresenter(label, all, typeId, items));
    }

    /**
     * Factory for featured content: starts from the empty constructor and then installs an inner
     * presenter converted from the featured items, so the result can be used like one from the
     * main constructor.
     */
    public static MarketListDetailPresenter create(ArrayList<MarketFeaturedDataItem> items){
        MarketListDetailPresenter detailed = new  MarketListDetailPresenter();
        detailed.setPresenter(MarketListPresenter.fromFeaturedItems(items));
        return detailed;
    }

    /** Binds the list page's view LiveData (bindLiveData), typed for the caller's chain. */
    public MarketListDetailPresenter attachView(androidx.lifecycle.LiveData<? extends app.ui.base2.BaseView> view) {
        bindLiveData(view);
        return this;
    }

    @Override
    public String getTitle(Object bannerBean) {
        return getPresenter().getTitle(bannerBean);
    }

    @Override
    public boolean hasMore() {
        return getPresenter().hasMore();
    }

    @Override
    public void onLoadStateChanged(boolean ok, String msg) {
        final MarketListDetailView view = getLiveDataValue();
        // If no view value is bound, the load result is dropped; nothing is kept for a view bound
        // later.
        if (view == null) {
            return;
        }
        view.onLoadStateChanged(ok, msg);
    }

    @Override
    public int getType(Object banner) {
        return getPresenter().getType(banner);
    }

    @Override
    public String getCoverUrl(Object bannerBean) {
        return getPresenter().getCoverUrl(bannerBean);
    }

    public void removeItem(Object item) {
        getPresenter().clearFreeTime(item);
    }

    /**
     * The inner presenter's item key serves as the material id in the payloads and as the key in
     * exposedIds.
     */
    public String getMaterialId(Object bannerBean){
        return getPresenter().getItemKey(bannerBean);
    }

    public List<MarketItemData> getBanners(){
        return getPresenter().getItems();
    }

    @Override
    public int getCount() {
        return getPresenter().getCount();
    }
    /**
     * Builds the legacy exposure payload as JSON, with fields in insertion order. The tab is
     * tabName when given, otherwise "all" or "featured" from the all flag; for example, a null
     * tabName with all false gives "featured". The position is the raw 0-based adapter position,
     * and the type name comes from getMaterialTypeName, which is null for an unmapped type.
     */
    public String buildExposeJson(Object o, int position, String tabName, boolean all, int type){
        final Map<String,Object> map = new LinkedHashMap<>(5);
        map.put("material_unique_id",  getMaterialId(o));
        map.put("material_name",  getTitle(o));
        map.put("material_tab", tabName != null ? tabName : all ? "all" : "featured");
        map.put("material_type", getMaterialTypeName(type));
        map.put("material_position",  position);
        return JsonUtils.toJson(map);
    }
    @Override
    public MarketCommonBean getBean(Object bannerBean) {
        return getPresenter().getBean(bannerBean);
    }

    @Override
    public void onTabSelected(boolean isAllTab, int typeId) {
        final MarketListDetailView view = getLiveDataValue();
        // Same rule as onLoadStateChanged: without a bound view value the tab change is ignored.
        if (view == null) {
            return;
        }
        view.onTabSelected(isAllTab, typeId);
    }

    @Override
    public String getDescription(Object data) {
        return getPresenter().getDescription(data);
    }

    public boolean hasNextPage() {
        return getPresenter().isPageable();
    }
    public boolean isEmptyState() {
        return getPresenter().isLoaded();
    }

    /**
     * refreshData calls loadNext on the inner presenter, whereas reload below calls its refresh.
     */
    public void refreshData() {
        getPresenter().loadNext();
    }

    @Override
    public Object getItem(int pos) {
        return getPresenter().getItem(pos);
    }

    public void reload() {
        getPresenter().refresh();
    }

    @Override
    public int getItemType(Object banner) {
        return getPresenter().getItemType(banner);
    }

    public void setRefreshing(boolean fresh) {
        getPresenter().onStateChanged(fresh);
    }

    /**
     * rvTop is the top the first visible child is expected to have. Tracking runs only when the
     * first visible item's view exists and passes the top check; after that, the per-layout method
     * reports the items in the visible range.
     */
    public void trackExposure(RecyclerView rv, String tabName, String subTabName, int typeId, boolean isAllTab, int rvTop) {
        int firstVisiblePos,lastVisiblePos,spanCount;
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
            // The range is widened to the smallest first and largest last across spans.
            spanCount = manager.getSpanCount();
            int[] fp = new int[spanCount];
            int[] lp = new int[spanCount];
            manager.findFirstVisibleItemPositions(fp);
            manager.findLastVisibleItemPositions(lp);
            // Starting from MAX_VALUE and 0 lets the loops take the minimum and the maximum. For
            // example, with two spans, first positions {3, 4} and last positions {7, 8} give the
            // range 3 to 8.
            firstVisiblePos = Integer.MAX_VALUE;
            lastVisiblePos = 0;
            for (int i = 0; i < spanCount; i++) {
                firstVisiblePos = Math.min(firstVisiblePos, fp[i]);
            }
            for (int i = 0; i < spanCount; i++) {
                lastVisiblePos = Math.max(lastVisiblePos, lp[i]);
            }
        } else {
            // Any layout manager that is not staggered is cast to GridLayoutManager here, so only
            // these two kinds are expected.
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            spanCount = manager.getSpanCount();
            firstVisiblePos = manager.findFirstVisibleItemPosition();
            lastVisiblePos = manager.findLastVisibleItemPosition();
        }
        // With an empty list the first position is NO_POSITION, no view is found, and the method
        // returns without tracking.
        View child = layoutManager.findViewByPosition(firstVisiblePos);
        if (child == null) {
            return;
        }
        // Tracking goes ahead only when the first child's top multiplied by its position plus one
        // equals rvTop. For example, at position 0 a child top of 0 matches an rvTop of 0, while
        // at position 2 a top of 10 needs an rvTop of 30.
        if (child.getTop()*(firstVisiblePos+1) != rvTop) {
            return;
        }
        // Sized to the current item count on first use and kept between calls, so later scrolls
        // add to the same record.
        if (exposedIds == null) {
            exposedIds = new HashMap<>(rv.getAdapter().getItemCount());
        }

        // GridLayoutManager is checked first. StaggeredGridLayoutManager is not a subclass of it,
        // so each manager reaches exactly one method.
        if (layoutManager instanceof GridLayoutManager) {
            trackGridExposure(rv, tabName, subTabName, typeId, isAllTab, layoutManager, spanCount, firstVisiblePos, lastVisiblePos, child);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            trackStaggeredExposure(rv, tabName, subTabName, typeId, isAllTab, layoutManager, firstVisiblePos, lastVisiblePos);
        }
    }

    /**
     * Walks the visible range one position at a time and reports only items whose on-screen height
     * covers their full measured height; the loop stops at the first position without a laid-out
     * view. Each new id goes once to the legacy event, then to one NLA event chosen by kind:
     * template, promotion banner or plain material.
     */
    public final void trackStaggeredExposure(RecyclerView rv, String tabName, String subTabName, int typeId, boolean isAllTab, RecyclerView.LayoutManager layoutManager, int firstVisiblePos, int lastVisiblePos) {
        MarketAdapter adapter = (MarketAdapter) rv.getAdapter();
        for (; firstVisiblePos <= lastVisiblePos; firstVisiblePos++) {
            View itemView = layoutManager.findViewByPosition(firstVisiblePos);
            if (itemView == null) {
                break;
            }
            Rect globalRect = new Rect();
            boolean isExposed = itemView.getGlobalVisibleRect(globalRect);

            // A partly clipped item, such as 300 of 400 measured pixels on screen, fails this
            // check and is not marked, so a later call can still report it.
            boolean isCompleteExposeV = globalRect.height() >= itemView.getMeasuredHeight();
            if (isExposed && isCompleteExposeV) {
                Object obj = adapter.getItem(firstVisiblePos);

                final String id = getMaterialId(obj);
                if (exposedIds.get(id) == null) {
                    LogDispatcher.debug(
                            "MarketListDetailPresent",
                            "trackStaggeredGridLayoutExpose(), index: " + firstVisiblePos + ", id == " + id
                    );
                    // The id is marked before the events are sent, so a failure while building
                    // them still leaves the item counted as reported.
                    exposedIds.put(id, true);
                    TrackEventUtils.trackEvent(
                            "material",
                            "material_list_expose",
                            buildExposeJson(obj, firstVisiblePos, tabName, isAllTab, typeId)
                    );
                    JSONObject nlaParam = new JSONObject();
                    try {
                        MarketCommonBean bean = getBean(obj);
                        // types 9 and 1001 are templates
                        boolean isTemplate = bean != null && (bean.getType() == 9 ||
                                bean.getType() == 1001);
                        if (isTemplate) {
                            // Lite-edition ad entries in the template list also report ad timing,
                            // and they report an ad show only when the ad container's first child
                            // is a NativeAdView. The ad position is sent 1-based, unlike the
                            // 0-based positions in the other payloads.
                            if (EditionChecker.isLiteEdition() && bean.isGxAdBean()) {

                                LiteTrackManager.getInstance().trackEvent("home_native_timing");

                                RelativeLayout layoutAd = itemView.findViewById(R.id.rl_ad);
                                if (layoutAd.getChildCount() > 0) {
                                    if (layoutAd.getChildAt(0) instanceof NativeAdView) {
                                        LiteTrackManager.getInstance().trackEvent("ad_home_native_show");
                                        LiteTrackManager.getInstance().trackNativeAdShow("template_feed", subTabName, firstVisiblePos + 1);
                                    }
                                }
                            }
                            try {
                                nlaParam.put("template_name", bean.getName());
                                nlaParam.put("template_clips", bean.getTemplateClipSize());
                                // Lock mode 1 is reported as not pro; any other lock mode counts
                                // as pro.
                                nlaParam.put("is_pro_template", bean.getLockMode() != 1 ? "1" : "0");
                                nlaParam.put("template_channel", "0");
                                // GX templates with extra data use groupName_id as both the
                                // template id and the beatly id, and the group name as the type.
                                // Other templates send the plain id and the sub-tab as the type.
                                if (bean.isGXTemplate() && bean.getCustomGXExtraBean() != null) {
                                    nlaParam.put("template_id", bean.getCustomGXExtraBean().getGroupName() + "_" + bean.getId());
                                    nlaParam.put("beatly_id", bean.getCustomGXExtraBean().getGroupName() + "_" + bean.getId());
                                    nlaParam.put("template_type", bean.getCustomGXExtraBean().getGroupName());
                                } else {
                                    nlaParam.put("template_id", bean.getId());
                                    nlaParam.put("template_type", subTabName);
                                }
                                nlaParam.put("is_edit_template", bean.isTimelineEditableTemplate() ? "1" : "0");
                                TrackEventUtils.trackNlaEvent("template_expose", nlaParam);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (obj instanceof MarketItemData && ((MarketItemData) obj).getPromotionConfig() != null) {
                            try {
                                nlaParam.put("banner_id", ((MarketItemData) obj).getPromotionConfig().getId());
                                nlaParam.put("banner_scene", "material");
                                TrackEventUtils.trackNlaEvent("promotion_banner_expose", nlaParam);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The pro flag is the inverse of accessibility: accessible material is
                            // sent as "0".
                            boolean isAccessible = ResourceStateManager2.getInstance().isAccessible(bean, null, typeId);
                            nlaParam.put("is_pro_material", isAccessible ? "0" : "1");
                            nlaParam.put("material_type", getMaterialTypeName(typeId));
                            nlaParam.put("material_tab", tabName == null ? (isAllTab ? "all" : "featured") : tabName);
                            nlaParam.put("material_unique_id", id);
                            nlaParam.put("material_name", getTitle(obj));
                            TrackEventUtils.trackNlaEvent("material_list_expose", nlaParam);

                            // A second event reports the same item as a pack exposure, reusing the
                            // id, the title and the type name.
                            JSONObject packObj = new JSONObject();
                            packObj.put("pack_id", id);//素材包id
                            packObj.put("pack_name", getTitle(obj));//素材包名称
                            packObj.put("pack_type", getMaterialTypeName(typeId));//素材类型
                            packObj.put("is_pro_material", isAccessible);//是否pro素材包
                            packObj.put("status", "status:expose");//状态
                            TrackEventUtils.trackNlaEvent("materials_pack_interaction", packObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Grid variant: walks the range one row at a time, stepping by spanCount from the first
     * visible position, and within each row reports up to spanCount items that are not beyond
     * lastVisiblePos. A 200-pixel margin around the list bounds decides which rows are skipped or
     * where the walk ends. The payloads match the staggered method, but without the lite ad
     * events.
     */
    public final void trackGridExposure(RecyclerView rv, String tabName, String subTabName, int typeId, boolean isAllTab, RecyclerView.LayoutManager layoutManager, int spanCount, int firstVisiblePos, int lastVisiblePos,
                                   View child) {
        MarketAdapter adapter = (MarketAdapter) rv.getAdapter();
        int rcTotalHeight = rv.getHeight();

        // Example: spanCount 3 and a range of 4 to 9 give rows starting at 4 and 7, covering 4-6
        // and 7-9. The index is also kept below the adapter's item count.
        for (int i = firstVisiblePos; (i < adapter.getItemCount() && i <= lastVisiblePos); i += spanCount) {
            //完全可见的item的top值和rv的top 值差距超过200像素，视为不可见
            if (i == firstVisiblePos && child.getTop() < -200) {
                continue;
            }
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView == null) {
                break;
            }
            // A row whose bottom lies more than 200 pixels below the list's height ends the walk,
            // so the later rows wait for a later call.
            if (itemView.getBottom() > (rcTotalHeight + 200)) {
                break;
            }
            //分别曝光i->i+spanCount
            for (int j = 0; j < spanCount; j++) {
                // Guards a partial last row; for example, a range ending at 8 stops row 7 after
                // items 7 and 8.
                if ((i + j) > lastVisiblePos) {
                    break;
                }
                Object obj = adapter.getItem(i + j);

                final String mId = getMaterialId(obj);
                if (exposedIds.get(mId) == null) {
                    LogDispatcher.debug(
                            "1718test",
                            "notifyRecycleViewExposureTrackEvent: 埋点 == " + (i + j) + ", id == " + mId
                    );
                    exposedIds.put(mId, true);
                    TrackEventUtils.trackEvent(
                            "material",
                            "material_list_expose",
                            buildExposeJson(obj, i + j, tabName, isAllTab, typeId)
                    );
                    JSONObject nlaParam = new JSONObject();
                    try {
                        MarketCommonBean bean = getBean(obj);
                        // types 9 and 1001 are templates
                        boolean isTemplate = bean != null && (bean.getType() == 9 ||
                                bean.getType() == 1001);
                        if (isTemplate) {
                            try {
                                nlaParam.put("template_name", bean.getName());
                                nlaParam.put("template_clips", bean.getTemplateClipSize());
                                nlaParam.put("is_pro_template", bean.getLockMode() != 1 ? "1" : "0");
                                nlaParam.put("template_channel", "0");
                                if (bean.isGXTemplate() && bean.getCustomGXExtraBean() != null) {
                                    nlaParam.put("template_id", bean.getCustomGXExtraBean().getGroupName() + "_" + bean.getId());
                                    nlaParam.put("beatly_id", bean.getCustomGXExtraBean().getGroupName() + "_" + bean.getId());
                                    nlaParam.put("template_type", bean.getCustomGXExtraBean().getGroupName());
                                } else {
                                    nlaParam.put("template_id", bean.getId());
                                    nlaParam.put("template_type", subTabName);
                                }
                                nlaParam.put("is_edit_template", bean.isTimelineEditableTemplate() ? "1" : "0");
                                TrackEventUtils.trackNlaEvent("template_expose", nlaParam);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Moves on to the next item in the row, skipping the material events
                            // below.
                            continue;
                        }

                        if (obj instanceof MarketItemData && ((MarketItemData) obj).getPromotionConfig() != null) {
                            try {
                                nlaParam.put("banner_id", ((MarketItemData) obj).getPromotionConfig().getId());
                                nlaParam.put("banner_scene", "material");
                                TrackEventUtils.trackNlaEvent("promotion_banner_expose", nlaParam);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        boolean isAccessible = ResourceStateManager2.getInstance().isAccessible(bean, null, typeId);
                        nlaParam.put("is_pro_material", isAccessible ? "0" : "1");
                        nlaParam.put("material_type", getMaterialTypeName(typeId));
                        nlaParam.put("material_tab", tabName == null ? (isAllTab ? "all" : "featured") : tabName);
                        nlaParam.put("material_unique_id", mId);
                        nlaParam.put("material_name", getTitle(obj));
                        TrackEventUtils.trackNlaEvent("material_list_expose", nlaParam);

                        JSONObject packObj = new JSONObject();
                        packObj.put("pack_id", mId);//素材包id
                        packObj.put("pack_name", getTitle(obj));//素材包名称
                        packObj.put("pack_type", getMaterialTypeName(typeId));//素材类型
                        packObj.put("is_pro_material", isAccessible);//是否pro素材包
                        packObj.put("status", "status:expose");//状态
                        TrackEventUtils.trackNlaEvent("materials_pack_interaction", packObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Leaves the inner presenter unset; create fills it in before returning.
     */
    public MarketListDetailPresenter() {}

    /**
     * Maps a material type id to the name used in payloads. Ids 9 and 1001, which the tracking
     * methods treat as templates, map to the template names, and any other unlisted id yields
     * null.
     */
    public String getMaterialTypeName(int typeId) {
        switch (typeId) {
            case -1:
                return "recommend";
            case 9:
                return "template";
            case 1001:
                return "template_gx";
            case 5:
                return "transition";
            case 6:
                return "effect";
            case 2:
                return "sticker";
            case 19:
                return "subtitle";
            case 23:
                return "theme";
            case 4:
                return "function";
            case 1:
                return "filter";
            default:
                break;
        }
        return null;
    }

    @Override
    public String getName(Object o) {
        return getPresenter().getName(o);
    }

    @Override
    public boolean isSelected(Object obj) {
        return getPresenter().isSelected(obj);
    }
}
