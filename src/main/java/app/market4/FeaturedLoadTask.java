/*
 * Runs market featured-content requests as a background job and reports the results through
 * Callback2. Each instance carries a command code and arguments. runInBackground chooses the
 * request by that code and stores values with setResult, and deliverResult later maps the same
 * code to one callback method. A listing stores featureId, banners (or null) and the item list in
 * result slots 0 to 2, while a download stores only its list in slot 0. Every failure path returns
 * without calling setResult, and deliverResult sends the failure form of the callback when
 * isSuccess is false.
 */
package app.market4;

import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.market.adapter.MarkBeanAdapter;
import app.market.banner.MarketBannerCache;

import android.util.Log;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.market.bean.MarketBannerBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.ui.market.featured.MarketFeaturedDataItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 精选数据加载。
 */
public final class FeaturedLoadTask extends BaseJob<FeaturedLoadTask.Callback2> {
    /**
     * 加载精选数据。
     */
    private static final int CMD_LOAD_FEATURE_DATA = 0;
    /**
     * 下载指定资源。
     */
    private static final int CMD_DOWNLOAD_RESOURCE = 2;
    /**
     * 加载精选列表数据。
     */
    private static final int CMD_LOAD_FEATURED_LIST = 1;
    /**
     * 加载 List 精选数据。
     */
    private static final int CMD_LOAD_FEATURED_LIST2 = 3;

    /**
     * Arguments are read back by index with getArg, and their meaning depends on cmd.
     * CMD_LOAD_FEATURED_LIST takes a page number and CMD_LOAD_FEATURED_LIST2 takes a feature id.
     * CMD_DOWNLOAD_RESOURCE takes a numeric string media id plus an integer list id.
     */
    public FeaturedLoadTask(Callback2 callback, int cmd, Object... args) {
        super(callback, cmd, args);
    }

    /**
     * Requests page 1 with a page size of 5 for the given feature id, with no banners.
     */
    public static void launch(Callback2 callback, int featureId) {
        new FeaturedLoadTask(callback, CMD_LOAD_FEATURED_LIST2, featureId).start();
    }

    @Override
    public void deliverResult(Callback2 callback) {
        super.deliverResult(callback);
        if (callback == null) {
            return;
        }
        switch (getType()) {
            // Both commands use the banner callback. For CMD_LOAD_FEATURED_LIST2 the banner slot
            // is null, because that command passes false for banners.
            case CMD_LOAD_FEATURE_DATA:
            case CMD_LOAD_FEATURED_LIST2:
                if (isSuccess()) {
                    callback.onFeaturedListWithBanners(true, (Integer) getResult(0),
                            (List<MarketBannerBean>) getResult(1),
                            (ArrayList<MarketFeaturedDataItem>) getResult(2));
                } else {
                    callback.onFeaturedListWithBanners(false, 0, null, null);
                }
                break;
            case CMD_LOAD_FEATURED_LIST:
                if (isSuccess()) {
                    // Only slot 2, the item list, is passed on here; the feature id in slot 0 is
                    // not used.
                    callback.onFeaturedListLoaded(true, (ArrayList<MarketFeaturedDataItem>) getResult(2));
                } else {
                    callback.onFeaturedListLoaded(false, null);
                }
                break;
            case CMD_DOWNLOAD_RESOURCE:
                if (isSuccess()) {
                    // The list id comes from argument 1, not from the result, so it reaches the
                    // caller even on failure.
                    callback.onResourceDownloaded(true, (MarkCloudDownListBean) getResult(0), (Integer) getArg(1));
                } else {
                    callback.onResourceDownloaded(false, null, (Integer) getArg(1));
                }
                break;
        }
    }

    @Override
    public void runInBackground() {
        switch (getType()) {
            case CMD_LOAD_FEATURE_DATA:
                // Loads feature id 0, page 1, 50 items, with cached banners attached.
                queryFeaturedList(0, 1, 50, true);
                break;
            case CMD_LOAD_FEATURED_LIST:
                // Argument 0 is the page number; the feature id is fixed at 0.
                queryFeaturedList(0, (Integer) getArg(0), 50, false);
                break;
            case CMD_DOWNLOAD_RESOURCE:
                downloadResource();
                break;
            case CMD_LOAD_FEATURED_LIST2:
                queryFeaturedList((Integer) getArg(0), 1, 5, false);
                break;
        }
    }

    /**
     * 加载指定 id 的 精选数据
     */
    private void queryFeaturedList(int featureId, int page, int pageSize, boolean needToRequestBanner) {
        ArrayList<MarketFeaturedDataItem> dataItems;
        Response<MarkCloudBaseRes<MarkCloudListBean>> response;
        try {
            // execute runs the request synchronously on the job's background thread.
            Call<MarkCloudBaseRes<MarkCloudListBean>> call = NewMarketCallFactory.getInstance()
                    .getFeaturedListWithType(featureId, page, pageSize);
            response = call.execute();
        } catch (Exception e) {
            LogDispatcher.error("MarketFeatured", "queryFeatureList: err == " + e.getMessage() + ", log == " + Log.getStackTraceString(e));
            return;
        }

        if (!response.isSuccessful()) {
            LogDispatcher.error("MarketFeatured", "queryFeatureList: cloud err == " + response.code() + ", msg == " + response.message());
            return;
        }

        MarkCloudBaseRes<MarkCloudListBean> resp = response.body();
        if (resp == null) {
            LogDispatcher.error("MarketFeatured", "queryFeatureList: body is null");
            return;
        }
        // HTTP success alone is not enough; the response body carries its own success flag and
        // error code.
        if (!resp.isSuc()) {
            LogDispatcher.error("MarketFeatured", "cloud err code == " + resp.getCode() + ", msg == " + resp.getMessage());
            return;
        }

        List<MarketCommonBean> dataList = MarkBeanAdapter.fromMarkCloudList(resp.getData());
        dataItems = new ArrayList<>(dataList.size());
        for (MarketCommonBean item : dataList) {
            // Null beans are skipped, so three beans with one null give two items.
            if (item == null) {
                continue;
            }
            dataItems.add(new MarketFeaturedDataItem(item));
        }
        if (needToRequestBanner) {
            // Banners come from MarketBannerCache, not from a network request made here.
            List<MarketBannerBean> bannerBeans = MarketBannerCache.getBanners();
            setResult(true, featureId, bannerBeans, dataItems);
        } else {
            setResult(true, featureId, null, dataItems);
        }
    }

    /**
     * 下载资源。
     */
    private void downloadResource() {
        int mediaId;
        try {
            // A missing, non-string or non-numeric media id ends the job quietly, because the
            // exception is swallowed and no result is set.
            mediaId = Integer.parseInt((String) getArg(0));
        } catch (Exception e) {
            return;
        }
        Response<MarkCloudBaseRes<MarkCloudDownListBean>> response;
        try {
            Call<MarkCloudBaseRes<MarkCloudDownListBean>> call = NewMarketCallFactory.getInstance().getResourceDownload(mediaId);
            response = call.execute();
        } catch (Exception e) {
            return;
        }

        if (!response.isSuccessful()) {
            return;
        }
        MarkCloudBaseRes<MarkCloudDownListBean> body = response.body();
        if (body == null) {
            return;
        }

        if (!body.isSuc()) {
            LogDispatcher.error("MarketFeatured", "cloud err code == " + body.getCode() + ", msg == " + body.getMessage());
            return;
        }

        MarkCloudDownListBean downList = body.getData();
        // Stored in slot 0, which deliverResult reads with getResult(0).
        setResult(true, downList);
    }

    /**
     * 精选后台任务回调。
     */
    public interface Callback2 {
        /**
         * 就绪资源已下载。
         *
         * @param success 是否成功。
         * @param list    就绪资源列表。
         * @param id      资源列表 id。
         */
        void onResourceDownloaded(boolean success, MarkCloudDownListBean list, int id);

        /**
         * 精选数据已加载。
         *
         * @param success 是否成功。
         * @param list    精选列表。
         */
        void onFeaturedListLoaded(boolean success, ArrayList<MarketFeaturedDataItem> list);

        /**
         * 精选数据已加载。
         *
         * @param success 是否成功。
         * @param banners  banner 列表。
         * @param list    精选列表。
         */
        void onFeaturedListWithBanners(boolean success, int featureId, List<MarketBannerBean> banners, ArrayList<MarketFeaturedDataItem> list);
    }
}
