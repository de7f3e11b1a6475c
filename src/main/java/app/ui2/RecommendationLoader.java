/*
 * Fetches the featured recommendation list from the cloud market API on a background job and hands
 * it to a MarketFeaturedCallback. start resets the shared retry counter and runs a job of load
 * type 3. doInBackground performs the blocking request and records the outcome with setResult.
 * deliverResult later passes the success flag and result slot 0 to the callback. When remote flags
 * supply a list of home material slugs, only matching items are kept.
 */
package app.ui2;

import app.log.LogDispatcher;

import android.util.Log;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudRecommendationBean;
import com.cydalin.mid.utils.CollectionUtils;

import app.core.job.BaseJob;
import app.profeature.RemoteFlags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * <pre>
 *     desc   : featured市场加载agent
 * </pre>
 */
public final class RecommendationLoader extends BaseJob<RecommendationLoader.MarketFeaturedCallback> {


    /**
     * Static, so every loader shares it; start resets it so that each fresh load allows one retry
     * after an IOException.
     */
    public static int retryCount = 0;

    public RecommendationLoader(MarketFeaturedCallback callback, int loadType, Object... params) {
        super(callback, loadType, params);
    }

    public static void start(MarketFeaturedCallback callback) {
        retryCount = 0;
        RecommendationLoader loader = new RecommendationLoader(
                callback, 
                3);
        loader.execute();
    }

    @Override
    public void deliverResult(MarketFeaturedCallback callback) {
        super.deliverResult(callback);
        if (callback == null) {
            return;
        }
        final int loadType = getType();
        // Load type 3 is the only type this loader acts on; other types deliver nothing.
        if (loadType == 3) {
            // 远程加载首页列表完成
            callback.onRecommendationsLoaded(
                    isSuccess(),
                    (List<MarkCloudRecommendationBean>) getResult(0));
        }
    }

    @Override
    public void doInBackground() {
        int loadType = getType();
        if (loadType == 3) {
            fetchRecommendations();
        }
    }

    //请求云端featured列表
    public final void fetchRecommendations() {
        Response<MarkCloudBaseRes<List<MarkCloudRecommendationBean>>> response;
        try {
            // execute() is Retrofit's synchronous call, which is why this runs from
            // doInBackground.
            response = NewMarketCallFactory.getInstance().requestRecommendationHomeList(50).execute();
        } catch (Exception e) {
            LogDispatcher.error("MarketFeatured",
                    "requestHomeRecommendation: err == " + e.getMessage() + ", log == " + Log.getStackTraceString(e));
            // Only the first IOException triggers one recursive retry, and a second failure or any
            // other exception records failure. The retry sets the result itself, hence the return
            // afterwards.
            if(retryCount==0&&e instanceof IOException){
                LogDispatcher.error("MarketFeatured", "requestHomeRecommendation: timeout try again");
                retryCount++;
                fetchRecommendations();
            }else {
                setResult(false);
            }
            return;
        }
        // An HTTP failure, a null body, an unsuccessful cloud code or null data each end as an
        // unsuccessful result with no list.
        if (!response.isSuccessful()) {
            setResult(false);
            LogDispatcher.error("MarketFeatured",
                    "requestHomeRecommendation: cloud err == " + response.code() +
                            ", msg == " + response.message());
            return;
        }
        final MarkCloudBaseRes<List<MarkCloudRecommendationBean>> res = response.body();
        if (res == null) {
            setResult(false);
            LogDispatcher.error("MarketFeatured", "requestHomeRecommendation: body is null");
            return;
        }
        if (!res.isSuc()) {
            LogDispatcher.error("MarketFeatured",
                    "cloud err code == " + res.getCode() +
                            ", msg == " + res.getMessage());
            setResult(false);
            return;
        }
        List<MarkCloudRecommendationBean> list = res.getData();
        if (list == null) {
            setResult(false);
            return;
        }

        List<String> homeMaterialList = RemoteFlags.getHomeMaterialList();
        // An empty or missing slug list means no filtering, so the full list is returned.
        if (CollectionUtils.isEmpty(homeMaterialList)) {
            setResult(true, list);
        } else {
            List<MarkCloudRecommendationBean> filterList = new ArrayList<>();
            // Order follows the cloud list, not the slug list: items with slugs a, b, c filtered
            // by [c, a] give a, c. Null entries are dropped.
            for (MarkCloudRecommendationBean listBean : list) {
                //添加首页过滤逻辑
                if (listBean != null && homeMaterialList.contains(listBean.getSlug())) {
                    filterList.add(listBean);
                }
            }
            setResult(true, filterList);
        }
    }
    
    public interface MarketFeaturedCallback {
        void onRecommendationsLoaded(
                boolean success,
                List<MarkCloudRecommendationBean> recommendHome);
    }
}
