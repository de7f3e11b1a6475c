/*
 * Runs one market list request per instance and passes the outcome to a ListCallback. The static
 * helpers start a loader with a mode and positional parameters. runInBackground calls
 * fetchAndDeliver, which uses fetchResponse to choose the remote call, converts the reply into
 * MarketItemData and stores it with setResult. deliverResult sends that list to onRefreshed for
 * first-page modes or to onLoadedMore for paging modes. In the featured first-page mode, preset
 * templates come before the remote items and are still reported if the request fails.
 */
package app.market6;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;

import java.util.ArrayList;

import app.market.adapter.MarkBeanAdapter;
import app.core.job.BaseJob;
import retrofit2.Response;

/**
 * Loads market resource lists in the background.
 * Modes: 0 category first page, 1 common/featured first page, 2 category page, 3 common/featured page.
 */
public final class MarketListLoader extends BaseJob<MarketListLoader.ListCallback> {
    /**
     * params are read back by position with getParam, so the order each factory below passes them
     * in fixes the indices that fetchResponse and fetchAndDeliver cast to.
     */
    public MarketListLoader(ListCallback cb, int mode, Object... params) {
        super(cb, mode, params);
    }

    public interface ListCallback {
        void onRefreshed(boolean succeed, ArrayList<MarketItemData> list);
        void onLoadedMore(boolean succeed, ArrayList<MarketItemData> list);
    }

    /**
     * Paging request with params (listType, page, hasPreset): true selects the common resource
     * list, false the featured list, and no presets are merged in this mode.
     */
    public static void loadCommonResources(ListCallback listener, int listType, int page, boolean hasPreset) {
        MarketListLoader loader = new MarketListLoader(listener,3,listType, page, hasPreset);
        loader.start();
    }
    public static void loadCategoryResources(ListCallback listener, int categoryId, int page, String category) {
        MarketListLoader loader = new MarketListLoader(listener,2,categoryId, page, category);
        loader.start();
    }

    /**
     * First-page request with params (listType, hasPreset); when hasPreset is false, presets from
     * MarkBeanAdapter are put ahead of the featured list.
     */
    public static void loadCommonFirstPage(ListCallback listener, int listType, boolean hasPreset) {
        MarketListLoader loader = new MarketListLoader(listener,1,listType, hasPreset);
        loader.start();
    }
    public static void loadCategoryFirstPage(ListCallback listener, int categoryId, String category) {
        MarketListLoader loader = new MarketListLoader(listener,0,categoryId, category);
        loader.start();
    }


    /**
     * The parent's delivery runs first, and a mode outside 0 to 3 reaches no callback. The
     * unchecked cast relies on fetchAndDeliver storing an ArrayList of MarketItemData as result 0.
     */
    @Override
    public void deliverResult(ListCallback listener) {
        super.deliverResult(listener);
        if (listener == null) {
            return;
        }
        int mode = getType();
        if (mode == 1 || mode == 0) {
            listener.onRefreshed(isSuccess(), (ArrayList<MarketItemData>) getResult(0));
        } else if (mode == 3 || mode == 2) {
            listener.onLoadedMore(isSuccess(), (ArrayList<MarketItemData>) getResult(0));
        }
    }

    /**
     * Returns null for a mode outside 0 to 3, or when a call or a parameter cast throws, so
     * callers treat null like a failed reply. Every request asks for 50 items, and first-page
     * modes pass page 1.
     */
    public final Response<MarkCloudBaseRes<MarkCloudListBean>> fetchResponse() {
        Response<MarkCloudBaseRes<MarkCloudListBean>> response = null;
        try {
            final int PER_PAGE = 50;

            int mode = getType();
            if (mode == 0) {
                response = NewMarketCallFactory.getInstance().getResourceWithCategory((Integer) getParam(0), 1, PER_PAGE, (String) getParam(1)).execute();
            } else if (mode == 1) {
                if ((Boolean) getParam(1)) {
                    response = NewMarketCallFactory.getInstance().getCommonResourceList((Integer) getParam(0), 1, PER_PAGE).execute();
                } else {
                    response = NewMarketCallFactory.getInstance().getFeaturedListWithType((Integer) getParam(0), 1, PER_PAGE).execute();
                }
            } else if (mode == 2) {
                response = NewMarketCallFactory.getInstance().getResourceWithCategory((Integer) getParam(0), (Integer) getParam(1), PER_PAGE, (String) getParam(2)).execute();
            } else if (mode == 3) {
                if ((Boolean) getParam(2)) {
                    response = NewMarketCallFactory.getInstance().getCommonResourceList((Integer) getParam(0), (Integer) getParam(1), PER_PAGE).execute();
                } else {
                    response = NewMarketCallFactory.getInstance().getFeaturedListWithType((Integer) getParam(0), (Integer) getParam(1), PER_PAGE).execute();
                }
            }
        } catch (Exception e) {
            // a failed request leaves the response null
        }
        return response;
    }

    public final void fetchAndDeliver() {
        ArrayList<MarketCommonBean> beans = null;
        // Presets are built only for mode 1 with the flag false, and before the network call, so
        // they can stand in for a failed request.
        if (getType() == 1 && !(Boolean) getParam(1)) {
            final int category = (Integer) getParam(0);
            beans = MarkBeanAdapter.presetTemplates(category);
        }

        Response<MarkCloudBaseRes<MarkCloudListBean>> response = fetchResponse();
        // A reply fails if it is missing, has a non-2xx HTTP status, has no body, or its body's
        // isSuc() is false.
        boolean failed = response == null || !response.isSuccessful() || response.body() == null || !response.body().isSuc();
        // 加载失败返回
        if (failed) {
            // On failure with presets, the presets alone are reported as a success. Without
            // presets no result is set, so delivery reports whatever isSuccess() and
            // getResult(0) hold by default.
            if (beans != null) {
                ArrayList<MarketItemData> results = new ArrayList<>(beans.size());
                for (MarketCommonBean bean : beans) {
                    MarketItemData item = new MarketItemData(bean);
                    results.add(item);
                }
                setResult(true, results);
            }
            return;
        }

        MarkCloudBaseRes<MarkCloudListBean> body = response.body();
        // On success presets come first and remote items follow; for example, 4 presets and 50
        // remote beans give 54 entries before null beans are dropped.
        if (beans == null) {
            beans = MarkBeanAdapter.fromMarkCloudList(body.getData());
        } else {
            beans.addAll(MarkBeanAdapter.fromMarkCloudList(body.getData()));
        }
        ArrayList<MarketItemData> results = new ArrayList<>(beans.size());
        for (MarketCommonBean bean : beans) {
            if (bean == null) continue;
            MarketItemData item = new MarketItemData(bean);
            results.add(item);
        }
        setResult(true, results);
    }


    /**
     * Does the fetching and result setting only; the callback is reached through deliverResult.
     */
    @Override
    public void runInBackground() {
        fetchAndDeliver();
    }

}
