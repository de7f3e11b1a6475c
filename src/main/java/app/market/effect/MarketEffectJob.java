/*
 * Runs market effect queries on the BaseJob framework and reports them through
 * MarketEffectCallback. doWork picks a query by job type. Each query either stores its data with
 * setResult or returns early on a network, HTTP or cloud error. dispatchResult then forwards
 * result slot 0 to the callback method for the same type. The recommended query merges cloud
 * results with locally known entries, the local query wraps the catalog's groups, and the other
 * two return cloud beans directly.
 */
package app.market.effect;

import android.util.Log;
import android.util.SparseArray;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import app.market.adapter.MarkBeanAdapter;

import app.effect.EffectCatalog;
import app.effect.EffectGroup;

import app.core.job.BaseJob;

import app.log.LogDispatcher;

import app.market7.MarketManager;
import market.MarketSelectionInfo;

import app.resource3.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MarketEffectJob extends BaseJob<MarketEffectJob.MarketEffectCallback> {
    public MarketEffectJob(MarketEffectCallback callback, int type, Object... args) {
        super(callback, type, args);
    }

    // Job types: 1 local effects, 2 recommended list, 3 item download, 1010 package detail.
    @Override
    public void doWork() {
        // Any other type does no work.
        switch (getType()) {
            case 2:
                queryRecommendList();
                break;
            case 3:
                queryItemDownload();
                break;
            case 1010:
                queryResourcePackage();
                break;
            case 1:
                loadLocalEffects();
                break;
        }
    }

    @Override
    public void dispatchResult(MarketEffectCallback callback) {
        super.dispatchResult(callback);
        // With a null callback the base class still dispatches, but no typed method is called.
        if (callback == null) return;
        switch (getType()) {
            case 2:
            case 1:
                // Types 1 and 2 share onListLoaded, which receives the type so one callback can
                // tell them apart.
                callback.onListLoaded(getType(), isSuccess(), (List<MarketEffectGroup>) getResult(0));
                break;
            case 1010:
                callback.onPackageLoaded(isSuccess(), (MarkCloudPackageBean) getResult(0));
                break;
            case 3:
                callback.onDownloadListLoaded(isSuccess(), (MarkCloudDownListBean) getResult(0));
                break;
        }
    }

    private void queryRecommendList() {
        // Groups are keyed by the hashCode of the bean's only key. A repeated key updates the
        // existing group in place, so the list keeps first-seen order with one entry per key.
        SparseArray<MarketEffectGroup> set = new SparseArray<>();
        List<MarketEffectGroup> list = new ArrayList<>();
        Response<MarkCloudBaseRes<List<MarkCloudDetailBean>>> response;
        try {
            response = NewMarketCallFactory.getInstance().requestRecommendEditList(6).execute();
        } catch (Exception e) {
            return;
        }
        if (!response.isSuccessful()) return;
        MarkCloudBaseRes<List<MarkCloudDetailBean>> result = response.body();
        if (result == null) return;
        if (!result.isSuc()) {
            LogDispatcher.error("MarketEffectJob", "cloud err code == " + result.getCode() + ", msg == " + result.getMessage());
            return;
        }
        List<MarketCommonBean> commonBeans = MarkBeanAdapter.fromMarkCloudDetails(result.getData());
        for (MarketCommonBean bean : commonBeans) {
            if (bean == null) continue;
            int key = bean.getOnlyKey().hashCode();
            MarketEffectGroup group = set.get(key);
            if (group != null) {
                group.updateBean(bean);
            } else {
                group = new MarketEffectGroup(bean);
                set.put(key, group);
                list.add(group);
            }
        }
        // Also fetch the locally known entries that the recommended list does not contain.
        ArrayList<MarketSelectionInfo> infos = MarketManager.getInstance().getListByType(6);
        // Ids of local entries whose key is not already present are joined with commas. The count
        // check runs before each append, so at most 31 ids are collected.
        if (!CollectionUtils.isEmpty(infos)) {
            StringBuilder builder = new StringBuilder();
            int count = 0;
            for (MarketSelectionInfo info : infos) {
                if (count > 30) {
                    break;
                }
                MarketEffectGroup group = set.get(info.getOnlyKey().hashCode());
                if (group == null) {
                    builder.append(info.getId());
                    builder.append(",");
                    count++;
                }
            }
            if (builder.length() > 0) {
                // Drops the trailing comma, so "12,34," becomes "12,34".
                builder.deleteCharAt(builder.length() - 1);
                queryResourceList(builder.toString(), list);
            }
        }
        // Reached whether or not the secondary lookup added any groups.
        setResult(true, list);
    }

    private void queryItemDownload() {
        Response<MarkCloudBaseRes<MarkCloudDownListBean>> call;
        try {
            // Both arguments arrive as strings and are parsed inside the try. A non-numeric value
            // is therefore logged and the job returns just like a failed request.
            call = NewMarketCallFactory.getInstance()
                    .getResourceItemDownload(Integer.parseInt((String) getArg(0)), Integer.parseInt((String) getArg(1))).execute();
        } catch (Exception e) {
            LogDispatcher.error("MarketEffectJob", "queryItemDownload: err == " + Log.getStackTraceString(e));
            return;
        }
        if (!call.isSuccessful()) return;
        MarkCloudBaseRes<MarkCloudDownListBean> result = call.body();
        if (result == null) return;
        if (!result.isSuc()) return;
        setResult(true, result.getData());
    }

    private void queryResourcePackage() {
        // Argument 0 is the package id. The request passes 6, the same value the recommended query
        // uses.
        String packageId = (String) getArg(0);
        Response<MarkCloudBaseRes<MarkCloudPackageBean>> response;
        try {
            response = NewMarketCallFactory.getInstance().getResourcePackageDetail(packageId, 6).execute();
        } catch (Exception e) {
            LogDispatcher.error("MarketEffectJob", "queryResPackage: err == " + Log.getStackTraceString(e));
            return;
        }
        if (!response.isSuccessful()) return;
        MarkCloudBaseRes<MarkCloudPackageBean> result = response.body();
        if (result == null) return;
        if (!result.isSuc()) {
            String message = "queryEffectResPackage: cloud err code == " + result.getCode() + ", message == " + result.getMessage();
            LogDispatcher.error("MarketEffectJob", message);
            return;
        }
        setResult(true, result.getData());
    }

    private void loadLocalEffects() {
        EffectCatalog module = ResourceManager.getInstance().getFilterModule();
        List<MarketEffectGroup> jobList = new ArrayList<>();
        List<? extends EffectGroup> list = module.getResources();
        if (!CollectionUtils.isEmpty(list)) {
            for (EffectGroup group : list) {
                // When parsing yields null, the wrapper still exists with a null bean, because the
                // constructor ignores null.
                MarketCommonBean bean = GsonHelper.fromJson(group.getMarketJson(), MarketCommonBean.class);
                MarketEffectGroup job = new MarketEffectGroup(bean);
                // Links the catalog group directly, replacing whatever the constructor's lookup
                // found.
                job.setResult(group);
                // Beans without a language take the group's name as their replacement name.
                if (bean != null && bean.getLanguage() == null) {
                    bean.setReplaceName(group.getGroupName());
                }
                // The internal preset group is always listed first.
                if ("effect_internal_preset_a".equals(group.getGroupKey())) {
                    // If several groups carried this key, the last one processed would end up
                    // first.
                    jobList.add(0, job);
                } else {
                    jobList.add(job);
                }
            }
        }
        // An empty catalog still reports success, with an empty list.
        setResult(true, jobList);
    }

    private void queryResourceList(String ids, List<MarketEffectGroup> list) {
        try {
            // Requests page 1 with up to 50 entries for the comma-separated ids. Each returned
            // bean is appended as a new group after the recommended ones, with no duplicate check.
            Response<MarkCloudBaseRes<MarkCloudListBean>> response = NewMarketCallFactory.getInstance()
                    .getResourceListFromId(1, 50, ids).execute();
            if (!response.isSuccessful()) {
                return;
            }
            MarkCloudBaseRes<MarkCloudListBean> result = response.body();
            if (result == null) return;
            if (!result.isSuc()) {
                return;
            }
            ArrayList<MarketCommonBean> commonBeans = MarkBeanAdapter.fromMarkCloudList(result.getData());
            if (CollectionUtils.isEmpty(commonBeans)) {
                return;
            }
            for (MarketCommonBean bean : commonBeans) {
                list.add(new MarketEffectGroup(bean));
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the adapter, records a false result.
            setResult(false);
        }
    }

    /**
     * Creates a type 3 job whose two string arguments become the integers of the download-list
     * request, then starts it.
     */
    public static void startQuery(String path, String pid, MarketEffectCallback callback) {
        MarketEffectJob job = new MarketEffectJob(
                callback,
                3,
                path,
                pid
        );
        job.start();
    }

    /**
     * Each method receives the job's success flag and its result slot 0, cast to the type's data
     * class.
     */
    public interface MarketEffectCallback {
        void onListLoaded(int type, boolean success, List<MarketEffectGroup> list);

        void onPackageLoaded(boolean success, MarkCloudPackageBean data);

        void onDownloadListLoaded(boolean success, MarkCloudDownListBean data);
    }

    /**
     * A no-op callback for callers that start a job without handling its result.
     */
    public static class EmptyCallback implements MarketEffectCallback {
        @Override
        public void onListLoaded(int type, boolean success, List<MarketEffectGroup> list) {

        }

        @Override
        public void onPackageLoaded(boolean success, MarkCloudPackageBean data) {

        }

        @Override
        public void onDownloadListLoaded(boolean success, MarkCloudDownListBean data) {

        }
    }
}
