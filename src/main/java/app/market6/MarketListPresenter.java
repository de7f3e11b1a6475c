/*
 * Keeps the item list for one market tab and fills it through MarketListLoader or, for list type
 * -1, through RecommendationLoader. It exposes each item's fields to views through the
 * MarketDataProvider accessors. loadNext and refresh start requests and set loading, which blocks
 * overlapping requests until the matching callback clears it. The callbacks update items, page,
 * loaded, succeeded and lastCount, then notify the attached MarketListDetailPresenter if there is
 * one. An empty keyword selects the common or featured endpoints; otherwise listType is sent as
 * the category id. Incoming items pass through filterTemplates before they are stored.
 */
package app.market6;

import app.ui2.RecommendationLoader;

import android.text.TextUtils;

import com.soldaza.phone.business.api.bean.MarkCloudRecommendationBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketDetailPreviewsBean;
import com.soldaza.phone.ui.market.featured.MarketFeaturedDataItem;
import com.cydalin.mid.utils.CollectionUtils;

import app.util2.DeviceInfo;
import app.user.ResourceStateManager2;
import app.ui.base2.BasePresenterHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MarketListPresenter extends BasePresenterHolder<MarketListDetailPresenter> implements MarketDataProvider, MarketListLoader.ListCallback, RecommendationLoader.MarketFeaturedCallback{
    /**
     * Changed in place by the callbacks; getItems returns this same list.
     */
    public final ArrayList<MarketItemData> items = new ArrayList<>();

    public final boolean commonOnly;
    public final int listType;
    public final String keyword;

    /**
     * loading blocks a second request. loaded becomes true after a successful refresh or a
     * non-empty load-more and is never cleared. succeeded mirrors the latest callback. lastCount
     * is how many items the latest load-more added.
     */
    public boolean loading;
    public boolean loaded;
    public boolean succeeded;
    public int page;
    public int lastCount;

    public MarketListPresenter(String keyword, boolean commonOnly, int listType, ArrayList<MarketCommonBean> beans) {
        this.loading = false;
        this.loaded = false;
        this.succeeded = false;
        // Page 1 comes from refresh, so paging starts at 2, and resetPage restores this after each
        // successful refresh.
        this.page = 2;
        this.lastCount = 0;
        this.keyword = keyword;
        this.commonOnly = commonOnly;
        this.listType = listType;
        if (!CollectionUtils.isEmpty(beans)) {
            for (MarketCommonBean bean : beans) {
                this.items.add(new MarketItemData(bean));
            }
        }
    }
    /**
     * Builds a type -1 presenter with no keyword, which isPageable rejects, so its items come only
     * from these featured entries or, when that list is empty, from recommendations fetched by
     * refresh.
     */
    public static MarketListPresenter fromFeaturedItems(ArrayList<MarketFeaturedDataItem> items) {
        MarketListPresenter seed = new MarketListPresenter(null,true,-1, null);
        if (items == null || items.isEmpty()) {
            return seed;
        }
        for (MarketFeaturedDataItem item : items) {
            MarketCommonBean bean = item.getBean();
            MarketItemData item2 = new MarketItemData(bean);
            item2.setPromotionConfig(item.getPromotionConfig());
            seed.items.add(item2);
        }
        return seed;
    }


    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Ignored while a load is running or for non-pageable types, except that an empty featured
     * list (type -1) fetches its recommendations. An empty list restarts from page 1, so the first
     * loadNext on an empty tab fetches the first page.
     */
    public void loadNext() {
        // refresh may start the recommendation request; the pageable check below then returns,
        // because type -1 is never pageable.
        if (this.listType == -1 && this.items.isEmpty()) {
            refresh();
        }
        if (this.loading || !this.isPageable()) {
            return;
        }
        this.loading = true;
        if (this.items.isEmpty()) {
            this.page = 1;
        }
        // commonOnly is passed as the loader's hasPreset flag, so false pages the featured list.
        if (TextUtils.isEmpty(this.keyword)) {
            MarketListLoader.loadCommonResources(this, this.listType, this.page, this.commonOnly);
        }
        else {
            MarketListLoader.loadCategoryResources(this, this.listType, this.page, this.keyword);
        }
    }

    public void refresh() {
        if (this.loading) {
            return;
        }
        // Without a view, non-pageable types return at once; type 1001 does nothing here in any
        // case.
        if (!this.isPageable()) {
            if (this.getView() == null) {
                return;
            }
            if (this.listType == -1) {
                if (CollectionUtils.isEmpty(items)) {
                    this.loading = true;
                    RecommendationLoader.start(this);
                    return;
                }
                // A non-empty type -1 list needs no request: it is filtered and marked loaded and
                // successful at once, and the view is not notified.
                filterTemplates(this.items);
                this.resetPage();
                this.loaded = true;
                this.loading = false;
                this.succeeded = true;
            }
            return;
        }
        this.loading = true;
        if (TextUtils.isEmpty(this.keyword)) {
            MarketListLoader.loadCommonFirstPage(this, this.listType, this.commonOnly);
        } else {
            MarketListLoader.loadCategoryFirstPage(this, this.listType, this.keyword);
        }
    }
    public final void resetPage() {
        this.page = 2;
    }
    @Override
    public void onRecommendationsLoaded(boolean succeed, List<MarkCloudRecommendationBean> recommendations) {
        if (succeed) {
            if (recommendations != null && !recommendations.isEmpty()) {
                this.items.clear();
                for (MarkCloudRecommendationBean recommendation : recommendations) {
                    MarketCommonBean mocked = new MarketCommonBean();
                    mocked.setType(recommendation.getRes_type());
                    mocked.setId(recommendation.getRes_id());
                    mocked.setPicture(recommendation.getPic_url());
                    mocked.setReplaceName(recommendation.getTitle());
                    mocked.setOnlyKey(recommendation.getSlug());
                    MarketItemData converted = new MarketItemData(mocked);
                    this.items.add(converted);
                }
                this.filterTemplates(this.items);
            }
            this.resetPage();
            this.loaded = true;
        }
        this.loading = false;
        this.succeeded = succeed;
        MarketListDetailPresenter presenter = getView();
        if (presenter == null) {
            return;
        }
        presenter.onLoadStateChanged(!this.succeeded, null);
    }

    @Override
    public void onRefreshed(boolean succeed, ArrayList<MarketItemData> list) {
        if (succeed) {
            if (list != null && !list.isEmpty()) {
                filterTemplates(list);
                this.items.clear();
                this.items.addAll(list);
            }
            this.resetPage();
            this.loaded = true;
        }
        this.loading = false;
        this.succeeded = succeed;
        MarketListDetailPresenter presenter = getView();
        if (presenter == null) {
            return;
        }
        presenter.onLoadStateChanged(!this.succeeded, null);
    }
    @Override
    public void onLoadedMore(boolean succeed, final ArrayList<MarketItemData> list) {
        this.loading = false;
        this.lastCount = 0;
        this.succeeded = succeed;
        if (list != null && !list.isEmpty()) {
            this.loaded = true;
            ++this.page;
            filterTemplates(list);
            this.lastCount = list.size();
            this.items.addAll(list);
        }
        MarketListDetailPresenter presenter = getView();
        if (presenter == null) {
            return;
        }
        presenter.onTabSelected(this.succeeded, this.lastCount);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list or for any position outside 0 to size-1.
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }
        if (position >= 0 && position < this.items.size()) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public int getType(Object data) {
        if (data instanceof MarketItemData) {
            return ((MarketItemData) data).getBean().getType();
        }
        return 0;
    }

    /**
     * Reports the bean's remaining free time as the item type.
     */
    @Override
    public int getItemType(Object data) {
        if (data instanceof MarketItemData) {
            return ((MarketItemData) data).getBean().getRemainingTimeForFree();
        }
        return 0;
    }

    /**
     * Users who are VIP never get the limited-free mark; for all others it follows the bean's
     * limited-free flag.
     */
    @Override
    public boolean isSelected(Object data) {
        if (ResourceStateManager2.getInstance().isVip()) {
            return false;
        }
        if (data instanceof MarketItemData) {
            return ((MarketItemData) data).getBean().isLimitedFree();
        }
        return false;
    }

    /**
     * Sets the bean's limited free time to -1; data that is not an item is ignored.
     */
    public void clearFreeTime(Object data) {
        if (data instanceof MarketItemData) {
            ((MarketItemData) data).getBean().setLimitedFreeTime(-1);
        }
    }

    @Override
    public String getCoverUrl(Object data) {
        if (data instanceof MarketItemData) {
            return ((MarketItemData) data).getBean().getPicture();
        }
        return null;
    }

    @Override
    public String getName(Object data) {
        // Returns the first preview's URL, or null when there are no previews, the first one is
        // null, or data is not an item.
        if (data instanceof MarketItemData) {
            MarketCommonBean bean = ((MarketItemData) data).getBean();
            List<MarketDetailPreviewsBean> previews = bean.getPreviews();
            if (!CollectionUtils.isEmpty(previews) && previews.get(0) != null) {
                return previews.get(0).getUrl();
            }
        }
        return null;
    }

    @Override
    public String getTitle(Object data) {
        if (data instanceof MarketItemData) {
            return ((MarketItemData) data).getBean().getName();
        }
        return null;
    }

    @Override
    public MarketCommonBean getBean(Object data) {
        if (data instanceof MarketItemData) {
            return ((MarketItemData) data).getBean();
        }
        return null;
    }

    @Override
    public String getDescription(Object data) {
        if (data instanceof MarketItemData) {
            return ((MarketItemData) data).getBean().getId();
        }
        return null;
    }

    public void onStateChanged(boolean error) {
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    // For list types 9 and 1001, when DeviceInfo.is32Bit() holds, items with template mode 2 or 3 are removed.
    public final void filterTemplates(final ArrayList<MarketItemData> items) {
        if ((this.listType == 9 || this.listType == 1001) && DeviceInfo.is32Bit())
        {
            // Removal goes through the iterator so the list can shrink while it is walked; entries
            // with a null bean are kept.
            final Iterator<MarketItemData> iterator = items.iterator();
            while (iterator.hasNext()) {
                final MarketItemData data = iterator.next();
                if (data.getBean() != null && (data.getBean().getTemplateMode() == 2 || data.getBean().getTemplateMode() == 3)) {
                    iterator.remove();
                }
            }
        }
    }

    public String getItemKey(Object data) {
        if (data instanceof MarketItemData) {
            MarketCommonBean bean = ((MarketItemData) data).getBean();
            // Ad beans get an "ad" suffix, so an ad and a regular item with the same key get
            // distinct keys.
            if (bean.isGxAdBean()) {
                return bean.getOnlyKey() + "ad";
            }
            return bean.getOnlyKey();
        }
        return null;
    }

    public List<MarketItemData> getItems() {
        return this.items;
    }

    /**
     * Only types other than 1001 and -1 go through MarketListLoader.
     */
    public boolean isPageable() {
        return this.listType != 1001 && this.listType != -1;
    }
}
