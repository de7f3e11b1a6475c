/*
 * Fetches the category list for one store type from the market service and hands it to a
 * MarketCategoryCallback. launch builds a job whose only parameter is the store type. doWork maps
 * that type to a market key with categoryKeyFor, runs the request synchronously through Retrofit's
 * execute, and stores the first group's list with setResult. onResult reads that stored value back
 * at index 0 and passes it, with the success flag, to the callback.
 */
package market;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.cydalin.mid.utils.CollectionUtils;

import app.log.LogDispatcher;
import app.core.job.BaseJob;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public final class MarketCategoryJob extends BaseJob<MarketCategoryJob.MarketCategoryCallback> {
    // job type: 获取贴纸、特效、模板的分类列表
    private static final int JOB_TYPE_TEMPLATE_CATEGORY = 101;


    /**
     * A null callback is skipped after the base class has handled the result; only the category
     * job type is forwarded, with result index 0 cast to the list that queryCategories stored.
     */
    @Override public void onResult(MarketCategoryCallback cb) {
        super.onResult(cb);

        if (cb == null) {
            return;
        }
  if (getType() == JOB_TYPE_TEMPLATE_CATEGORY) {
          cb.onCategories(isSuccess(), (ArrayList<MarkCloudCategoryListBean>) getResult(0));
        }

    }

    @Override public void doWork() {
        if (getType() == JOB_TYPE_TEMPLATE_CATEGORY) {
            queryCategories();
        }
    }

    public MarketCategoryJob(MarketCategoryCallback callback, int jobType, Object... params) {
        super(callback, jobType, params );
    }

    /**
     * execute blocks until the response arrives. A transport exception, a non-2xx status, a null
     * body, a service error flag or an empty data list each ends the method without calling
     * setResult. Only the exception, service error and empty cases are logged.
     */
    public final void queryCategories() {
        String  categoryKey = categoryKeyFor((Integer)getParam(0));
        Response<MarkCloudBaseRes<List<MarkCloudCategoryListBean>>> execute;

        try {
            Call<MarkCloudBaseRes<List<MarkCloudCategoryListBean>>> call =
                    NewMarketCallFactory.getInstance().getCategoryList(categoryKey);
            execute = call.execute();
        } catch (Exception e) {
            LogDispatcher.error("MarketListJob", "category request failed, onlyKey == " + categoryKey + ", e == " + e);
            return;
        }

            if (!execute.isSuccessful()) {

                return;
            }

            MarkCloudBaseRes<List<MarkCloudCategoryListBean>> markCloudRes = execute.body();
            if (markCloudRes == null) {
                return;
            }

            if (!markCloudRes.isSuc()) {

                LogDispatcher.error("MarketListJob", "cloud err code == " + markCloudRes.getCode() + ", msg == " + markCloudRes.getMessage());
                return;
            }

            List<MarkCloudCategoryListBean> categoryListWithLan = markCloudRes.getData();
            if (CollectionUtils.isEmpty(categoryListWithLan)) {


                LogDispatcher.error("MarketListJob", "MarkCloudCategoryListBean is empty !! onlyKey == " + categoryKey);
                return;
            }

                // Only the first group's inner list is reported: if the data holds groups A and B,
                // the callback receives A's list and B is dropped.
                setResult(true, categoryListWithLan.get(0).getList());
    }
    /**
     * The store type becomes parameter 0, which queryCategories reads back to pick the market key.
     */
    public static void launch( MarketCategoryCallback callBack,int categoryType) {

        new MarketCategoryJob(callBack, JOB_TYPE_TEMPLATE_CATEGORY,categoryType).start();
        }

    /**
     * The market key of the store types 2 (stickers), 6 (effects), 9 (templates) and 23 (themes).
     * Any other type gives null.
     */
    public final String categoryKeyFor(int categoryType) {
        switch (categoryType) {
            case 2:
                return "Sticker_a";
            case 23:
                return "Theme_a";
            case 6:
                return "Effect_a";
            case 9:
                return "Template_a";
            default:
                return null;
        }
    }

    public interface MarketCategoryCallback {
        void onCategories(boolean isSuccess, ArrayList<MarkCloudCategoryListBean> categories);
    }
}
