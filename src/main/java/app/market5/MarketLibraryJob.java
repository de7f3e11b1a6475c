/*
 * Runs market queries as background jobs and reports each result to a QueryCallback. The action
 * code given to the constructor selects both the work in doWork and the callback method in
 * onComplete. Actions 1 and 2 build MarketItem lists, 3 fetches the download list of one item, and
 * 1010 fetches a resource package. Each query stores its outcome through setResult, and onComplete
 * hands result 0 and the success flag to the callback. Network calls run synchronously inside
 * doWork through execute on the market call factory.
 */
package app.market5;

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

import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.market.adapter.MarkBeanAdapter;
import app.market7.MarketManager;
import market.MarketSelectionInfo;
import app.resource3.ResourceManager;
import app.tree.TreeNode;
import app.tree.TreeRoot;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Transition query
 */
public class MarketLibraryJob extends BaseJob<MarketLibraryJob.QueryCallback> {
    /**
     * bySelf carries the job's success flag from isSuccess.
     */
    public interface QueryCallback {
        void onItemDownload(boolean bySelf, MarkCloudDownListBean list);

        void onList(int cate, boolean bySelf, List<MarketItem> list);

        void onResPackage(boolean bySelf, MarkCloudPackageBean list);
    }

    /**
     * No-op callback for callers that only need a job to run.
     */
    public static class EmptyQueryCallback implements MarketLibraryJob.QueryCallback {

        @Override
        public void onItemDownload(boolean bySelf, MarkCloudDownListBean list) {

        }

        @Override
        public void onList(int cate, boolean bySelf, List<MarketItem> list) {

        }

        @Override
        public void onResPackage(boolean bySelf, MarkCloudPackageBean list) {

        }
    }

    /**
     * Starts two separate jobs; onList is then called once with cate 1 for the local list and once
     * with cate 2 for the cloud list.
     */
    public static void queryAll(final QueryCallback callback) {
        new MarketLibraryJob(callback, 1).start();
        new MarketLibraryJob(callback, 2).start();
    }

    /**
     * Both ids travel as string args and are parsed to ints in queryItemDownload.
     */
    public static void startItemDownload(String itemType, String itemId, final QueryCallback callback) {
        new MarketLibraryJob(callback, 3, itemType, itemId).start();
    }

    public static void startResPackageQuery(final String packageId, final QueryCallback callback) {
        new MarketLibraryJob(callback, 1010, packageId).start();
    }

    /**
     * Set by queryResourceList when its request throws, so queryTransitionList can report the
     * whole list as failed.
     */
    private boolean mResourceListFailed;

    public MarketLibraryJob(QueryCallback callback, int action, Object... args) {
        super(callback, false, action, args);
    }

    @Override
    public void onComplete(QueryCallback callback) {
        // The base class runs first; with no callback there is nothing to report.
        super.onComplete(callback);
        if (callback == null) {
            return;
        }

        int action = getAction();
        switch (action) {
            case 1:
            case 2:
                // The action code itself is passed as cate, letting one callback tell the local
                // list (1) from the cloud list (2).
                callback.onList(getAction(), isSuccess(), (List<MarketItem>) getResult(0));
                break;
            case 3:
                callback.onItemDownload(isSuccess(), (MarkCloudDownListBean) getResult(0));
                break;
            case 1010:
                callback.onResPackage(isSuccess(), (MarkCloudPackageBean) getResult(0));
                break;
            default:
        }
    }

    @Override
    public void doWork() {
        int action = getAction();
        switch (action) {
            case 1:
                queryMarketList();
                break;
            case 2:
                queryTransitionList();
                break;
            case 3:
                queryItemDownload();
                break;
            case 1010:
                queryResPackage();
                break;
            default:
        }
    }

    public final void queryItemDownload() {
        Response<MarkCloudBaseRes<MarkCloudDownListBean>> resp;
        try {
            // Parsing sits inside the try, so a non-numeric id is logged like a network failure
            // and the job ends without setting a result.
            resp = NewMarketCallFactory.getInstance()
                    .getResourceItemDownload(Integer.parseInt((String) getArg(0)), Integer.parseInt((String) getArg(1))).execute();
        } catch (Exception e) {
            LogDispatcher.error("TransitionLibraryJob", "queryItemDownload: err == " + Log.getStackTraceString(e));
            return;
        }

        // An HTTP failure, an empty body or a body not marked successful all end the query
        // silently without setting a result.
        if (!resp.isSuccessful()) {
            return;
        }

        MarkCloudBaseRes<MarkCloudDownListBean> body = resp.body();
        if (body == null) {
            return;
        }

        if (!body.isSuc()) {
            return;
        }

        setResult(true, body.getData());
    }

    /**
     * Builds the list from installed transition resources without any network access; an empty
     * tree still yields a successful empty list.
     */
    public final void queryMarketList() {
        TreeRoot module = ResourceManager.getInstance().getTransitionModule();
        List<MarketItem> result = new ArrayList<>();

        List parents = module.getResources();
        if (CollectionUtils.isEmpty(parents)) {
            setResult(true, result);
            return;
        }

        for (TreeNode node : (List<TreeNode>) parents) {
            // Each node stores its market bean as JSON. Nodes whose JSON does not parse are
            // skipped, and the bean's only key and picture are overwritten from the node.
            MarketCommonBean bean = GsonHelper.fromJson(node.getMarketJson(), MarketCommonBean.class);
            if (bean == null) {
                continue;
            }

            bean.setOnlyKey(node.getOnlyKey());
            bean.setPicture(node.getPicture());
            MarketItem item = new MarketItem(bean);
            item.setResource(node);
            // When the bean has no language, the node's group name is set as its replacement name.
            if (bean.getLanguage() == null) {
                bean.setReplaceName(node.getGroupName());
            }

            result.add(item);
        }
        setResult(true, result);
    }

    public final void queryTransitionList() {
        // Keyed by the hashCode of each only key, so repeated entries merge into one item.
        SparseArray<MarketItem> cache = new SparseArray<>();
        List<MarketItem> result = new ArrayList<>();

        Response<MarkCloudBaseRes<List<MarkCloudDetailBean>>> resp;
        try {
            resp = NewMarketCallFactory.getInstance().requestRecommendEditList(5).execute();
        } catch (Exception e) {
            LogDispatcher.error("TransitionLibraryJob", "queryTransitionList: err == " + Log.getStackTraceString(e));
            return;
        }

        if (!resp.isSuccessful()) {
            return;
        }

        MarkCloudBaseRes<List<MarkCloudDetailBean>> body = resp.body();
        if (body == null) {
            return;
        }

        if (!body.isSuc()) {
            return;
        }

        for (MarketCommonBean bean : MarkBeanAdapter.fromMarkCloudDetails(body.getData())) {
            if (bean == null) {
                continue;
            }

            int hash = bean.getOnlyKey().hashCode();
            MarketItem old = cache.get(hash);
            // A repeated only key refreshes the first item's market, and with it the looked-up
            // resource, instead of adding a second entry; the first position is kept.
            if (old != null) {
                old.setMarket(bean);
                continue;
            }

            MarketItem item = new MarketItem(bean);
            cache.put(hash, item);
            result.add(item);
        }


        // Local selections of type 5 that the recommended list did not include are fetched by id
        // in one batch request.
        ArrayList<MarketSelectionInfo> fractions = MarketManager.getInstance().queryByType(5);
        if (!CollectionUtils.isEmpty(fractions)) {
            StringBuilder keys = new StringBuilder();
            int count = 0;
            for (MarketSelectionInfo fraction : fractions) {
                // Checked before appending, so at most 31 ids are collected: counts 0 through 30
                // append, and the loop breaks once count reaches 31.
                if (count > 30) {
                    break;
                }

                if (cache.get(fraction.getOnlyKey().hashCode()) != null) {
                    continue;
                }
                keys.append(fraction.getId()).append(",");
                count++;
            }

            if (keys.length() > 0){
                // The trailing comma is dropped; for example, "7,9," becomes "7,9".
                queryResourceList(keys.deleteCharAt(keys.length() - 1).toString(), result);
            }
        }

        // The list built so far is reported even when the batch request threw; only the success
        // flag changes.
        setResult(!mResourceListFailed, result);
    }

    public final void queryResourceList(String keys, List<MarketItem> result) {
        try {
            Response<MarkCloudBaseRes<MarkCloudListBean>> resp;
            // Requests the first page, with up to 50 entries, for the joined ids.
            resp = NewMarketCallFactory.getInstance().getResourceListFromId(1, 50, keys).execute();
            // Unlike a thrown exception, an unsuccessful response here leaves mResourceListFailed
            // unset, so the list is still reported as successful.
            if (!resp.isSuccessful()) {
                return;
            }

            MarkCloudBaseRes<MarkCloudListBean> body = resp.body();
            if (body == null) {
                return;
            }

            if (!body.isSuc()) {
                return;
            }

            ArrayList<MarketCommonBean> beans = MarkBeanAdapter.fromMarkCloudList(body.getData());
            if (CollectionUtils.isEmpty(beans)) {
                return;
            }

            for (MarketCommonBean bean : beans) {
                result.add(new MarketItem(bean));
            }
        } catch (Exception e) {
            // Records the failure for queryTransitionList, which sets the final result afterwards.
            mResourceListFailed = true;
            setResult(false);
        }
    }

    public final void queryResPackage() {
        String packageId = (String) getArg(0);
        Response<MarkCloudBaseRes<MarkCloudPackageBean>> resp;
        try {
            resp = NewMarketCallFactory.getInstance().getResourcePackageDetail(packageId, 5).execute();
        } catch (Exception e) {
            LogDispatcher.error("TransitionLibraryJob", "queryResPackage: err == " + Log.getStackTraceString(e));
            return;
        }

        if (!resp.isSuccessful()) {
            return;
        }

        MarkCloudBaseRes<MarkCloudPackageBean> body = resp.body();
        if (body == null) {
            return;
        }

        if (!body.isSuc()) {
            // Only this query logs the server's code and message when the body is not marked
            // successful.
            LogDispatcher.error("TransitionLibraryJob", "queryTransitionResPackage: cloud err code == " + body.getCode() + ", message == " + body.getMessage());
            return;
        }

        setResult(true, body.getData());
    }

}
