/*
 * Background job that fetches promotion configs from the cloud and reports them to a
 * PromotionListener. A job is built with a request type and optional params, and onRun dispatches
 * on the type to a blocking Retrofit call that ends in setResult. onCallback later reads that
 * result and calls the matching listener method. Pop configs are sorted by descending order and
 * have their frequency and product filters cleared in place when local counts or purchases satisfy
 * them; banner configs get the same treatment and are then pruned to those PromotionManager
 * reports available. Every failure, including exceptions, is reported as an unsuccessful result.
 */
package app.promotion;

import android.util.Log;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;
import com.soldaza.phone.business.promotion.bean.PromotionConfig.FilterConfigBean;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;

import app.billing4.BillingManager;
import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.util2.TimeFormat;
import app.ui.base2.AppContext;
import app.db.ProjectDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

public class PromotionJob extends BaseJob<PromotionJob.PromotionListener> {
    private static final String TAG = "PromotionJob";
    /**job的请求类型*/
    public static final int REQ_TYPE_HOME_BANNER = 110;
    public static final int REQ_TYPE_LAUNCH_POP = 120;

    /**
     * Sorts in descending order because the second argument's order is compared with the first's:
     * orders 1, 5, 3 sort as 5, 3, 1, so the highest order comes first.
     */
    public static int compareByOrder(PromotionConfig one, PromotionConfig  anthor) {
        return Integer.compare(anthor.getOrder(), one.getOrder());
    }

    /**
     * 设置数据的回调
     */
    public interface PromotionListener {

        void onBannerConfigLoaded(boolean isSuc, ArrayList<PromotionConfig> promotions);

        void onPopConfigLoaded(boolean isSuc, ArrayList<PromotionConfig> promotionBeans);

    }

    /**
     * The varargs are passed to BaseJob as params; requestBanner supplies the banner type as param
     * 0, which onRun reads back with getParam(0), while requestPop supplies none.
     */
    public PromotionJob(PromotionListener listener, int jobType,
                        Object... arg) {
        super(listener, jobType, arg);
    }

    /**
     * 发送请求Pop
     * @param listener PromotionListener
     */
    public static void requestPop(PromotionListener listener) {
        new PromotionJob(listener, REQ_TYPE_LAUNCH_POP).start();
    }

    /**
     * 发送Banner推广信息请求
     * @param listener PromotionListener
     * @param type 请求类型
     */
    public static void requestBanner(PromotionListener listener, int type) {
        new PromotionJob(listener, REQ_TYPE_HOME_BANNER, type).start();
    }

    /**
     * 回调数据
     * <p>
     * 根据不同类型进行回调
     *
     * @param listener PromotionListener
     */
    @Override
    public void onCallback(PromotionListener listener) {
        super.onCallback(listener);
        if (listener == null) {
            return;
        }
        // Any other type falls through without calling the listener; on failure the listener still
        // receives isSuccess() false together with whatever getResult(0) yields.
        int reqType = getType();
        switch (reqType) {
            case REQ_TYPE_HOME_BANNER:
                listener.onBannerConfigLoaded(isSuccess(), (ArrayList<PromotionConfig>) getResult(0));
                break;
            case REQ_TYPE_LAUNCH_POP:
                listener.onPopConfigLoaded(isSuccess(), (ArrayList<PromotionConfig>) getResult(0));
                break;
        }
    }

    /**
     * 根据请求类型执行对应的网络请求
     */
    @Override
    public void onRun() {
        switch (getType()) {
            case REQ_TYPE_HOME_BANNER:
                requestBannerConfig((int) getParam(0));
                break;
            case REQ_TYPE_LAUNCH_POP:
                requestPopConfig();
                break;
        }
    }

    /**
     * 通过网络请求拿到对应的广告配置信息，这些信息包含需要展示的封面图/链接的落网页等信息。
     * */
    public final void requestBannerConfig(int type) {
        try {
            // execute() makes the HTTP call synchronously, so this blocks the thread running onRun
            // until a response or an exception arrives.
            Response<MarkCloudBaseRes<ArrayList<PromotionConfig>>> response = NewMarketCallFactory.getInstance().getBannerConfig(type).execute();
            if (response.isSuccessful()) {
                MarkCloudBaseRes<ArrayList<PromotionConfig>> body = response.body();
                if (body != null) {
                    if (body.isSuc()) {
                        ArrayList<PromotionConfig> info = body.getData();
                        if (!CollectionUtils.isEmpty(info)) {
                            LogDispatcher.debug(TAG, "BannerConfig = " + JsonUtils.toJson(info));
                            // Filtering runs before setResult, so the listener receives the pruned
                            // list; success is still reported even if filtering removed every
                            // entry.
                            filterPromotions(info);
                            setResult(true, info);
                        } else {
                            LogDispatcher.error(TAG, "reqBanner cloud suc but data is null");
                            setResult(false);
                        }
                    } else {
                        LogDispatcher.error(TAG, "reqBanner cloud err code == " + body.getCode() + ", msg == " + body.getMessage());
                        setResult(false);
                    }
                } else {
                    setResult(false);
                    LogDispatcher.error(TAG, "reqBanner: body is null");
                }
            } else {
                setResult(false);
                LogDispatcher.error(TAG, "reqBanner: cloud err == " + response.code() + ", msg == " + response.message());
            }
        } catch (Exception e) {
            LogDispatcher.error(TAG, "reqBanner: err == " + Log.getStackTraceString(e));
            setResult(false);
        }
    }

    /**
     * 通过网络请求拿到对应的Pop配置信息，这些信息包含需要展示的封面图/链接的落网页等信息。
     * */
    public final void requestPopConfig() {
        try {
            // Unlike the banner path, a failed HTTP response or a null body sets the failure
            // result without logging.
            Response<MarkCloudBaseRes<ArrayList<PromotionConfig>>> response = NewMarketCallFactory.getInstance().getPopConfig().execute();
            if (!response.isSuccessful()) {
                setResult(false);
                return;
            }
            MarkCloudBaseRes<ArrayList<PromotionConfig>> body = response.body();
            if (body == null) {
                setResult(false);
                return;
            }
            if (!body.isSuc()) {
                LogDispatcher.error(TAG, "reqPop cloud err code == " + body.getCode() + ", msg == " + body.getMessage());
                setResult(false);
                return;
            }
            ArrayList<PromotionConfig> info = body.getData();
            if (CollectionUtils.isEmpty(info)) {
                LogDispatcher.error(TAG, "reqPop cloud suc but data is null");
                setResult(false);
                return;
            }
            // 由大到小排序
            info.sort((a, b) -> compareByOrder(a, b));
            // At this point info is sorted with the highest order first, and findPromotionForPage
            // later scans the list in that order and returns the first page match.
            LogDispatcher.debug(TAG, "PopConfig = " + JsonUtils.toJson(info));

            // 基于天数的频次限制
            applyFrequencyLimit(info);

            // 基于商品ID的限制
            filterByProductIds(info);

            // Pop entries are only adjusted here, never removed; each one is judged later, per
            // page, by PromotionManager.passesPopLimits.
            setResult(true, info);
        } catch (Exception e) {
            LogDispatcher.error(TAG, "reqPop: err == " + Log.getStackTraceString(e));
            setResult(false);
        }
    }

    /**
     * 过滤不可用的推广
     * */
    public final void filterPromotions(ArrayList<PromotionConfig> info) {
        if (CollectionUtils.isEmpty(info)) {
            return;
        }
        PromotionManager promotionManager = PromotionManager.getInstance();
        // The two in-place adjustments must run before the availability loop, because isAvailable
        // treats a cleared frequency or product filter as unrestricted. An entry is kept when it
        // has time remaining and at least one of the two filters is cleared or absent.
        applyFrequencyLimit(info);
        filterByProductIds(info);
        for (Iterator<PromotionConfig> iterator = info.iterator(); iterator.hasNext(); ) {
            PromotionConfig item = iterator.next();
            if (!promotionManager.isAvailable(item)) {
                iterator.remove();
            }
        }
    }

    /**
     * 基于商品ID的推广产品限制
     * */
    public final void filterByProductIds(ArrayList<PromotionConfig> info) {
        BillingManager billingManager = BillingManager.getInstance();
        List<String> sukList = billingManager.getPurchasedSkus();
        for (PromotionConfig one : info) {
            PromotionConfig.FilterConfigBean filter = one.getFilter_config();
            if (filter == null) {
                continue;
            }
            List<String> productIds = filter.getProduct_id();
            // A config with no product restriction is skipped, since hasNoProductFilter already
            // treats it as unrestricted.
            if (productIds == null || productIds.size() <= 0) {
                continue;
            }
            // When nothing has been purchased, the product id list is cleared, which lifts the
            // restriction.
            if (sukList == null || sukList.size() <= 0) {
                LogDispatcher.debug(TAG, "sukList empty");
                productIds.clear();
                continue;
            }
            // The intersection is taken on a copy, so the purchased list is left unchanged.
            // Purchased [a, b] against products [b, c] leaves [b], so the list is cleared;
            // purchased [a] against [c] leaves nothing, so the restriction stays.
            List<String> bought = new ArrayList<>(sukList);
            boolean change = bought.retainAll(productIds);
            if (bought.size() > 0) {
                // change is only logged; the decision depends on the size of the intersection.
                LogDispatcher.debug(TAG, "isRetain:" + change);
                productIds.clear();
            }
        }
    }

    /**
     * 基于天数的频次限制检测
     * */
    public final void applyFrequencyLimit(ArrayList<PromotionConfig> info) {
        for (PromotionConfig one : info) {
            PromotionConfig.FilterConfigBean filter = one.getFilter_config();
            if (filter == null) {
                continue;
            }

            // 活动频次限制（时间）
            FilterConfigBean.ActiveFrequencyBean activeFrequency = filter.getActive_frequency();
            if (activeFrequency == null) {
                continue;
            }
            // Math.abs makes the window and the bounds independent of sign and field order. A zero
            // window or a zero maximum means no frequency limit, matching hasNoFrequencyLimit.
            int dayDval = Math.abs(activeFrequency.getDay_max() - activeFrequency.getDay_min());
            int countMax = Math.abs(activeFrequency.getCount_max());
            int countMin = Math.abs(activeFrequency.getCount_min());
            if ((dayDval == 0) || (countMax == 0)) {
                continue;
            }

            ProjectDao projectDao = AppDatabase.getInstance(AppContext.getAppContext()).getProjectDao();
            // Window example: day_min 1 and day_max 8 give 7, so the count covers the date 7 days
            // back through today.
            String oldDate = TimeFormat.getDateOffset(-dayDval);
            String currentDate = TimeFormat.getDateOffset(0);
            int sum = projectDao.countBetween(oldDate, currentDate);
            LogDispatcher.info(TAG, "oldDate:" + oldDate + " currentDate:" + currentDate + " sum:" + sum + " countMin:" + countMin + "countMax: " + countMax);
            // Both bounds are inclusive. With count_min 2 and count_max 10, a sum of 5 zeroes all
            // four fields, so hasNoFrequencyLimit returns true; a sum of 12 or 1 leaves the limit
            // in place.
            if ((sum >= countMin) && (sum <= countMax)) {
                activeFrequency.setCount_max(0);
                activeFrequency.setCount_min(0);
                activeFrequency.setDay_max(0);
                activeFrequency.setDay_min(0);
            }
        }
    }
}
