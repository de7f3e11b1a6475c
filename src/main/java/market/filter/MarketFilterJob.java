/*
 * Runs one market filter request chosen by its type code and hands the result to a Listener. Type
 * 1 (CUSTOM) lists locally stored groups, 2 (RECOMMEND) fetches the recommended list topped up
 * with selected items, 3 an item's download list and 1010 a package's details. execute2 dispatches
 * to the worker method, which stores its output with setResult. deliverResult then reads result 0
 * and calls the listener method for the same type. Parameters travel through the constructor's
 * varargs and are read back by position with getParam.
 */
package market.filter;

import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.market.adapter.MarkBeanAdapter;
import app.resource.model.ResourceGroup2;
import app.resource.model.ResourceList;
import app.resource3.ResourceManager;
import app.market7.MarketManager;
import market.MarketSelectionInfo;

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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MarketFilterJob extends BaseJob<MarketFilterJob.Listener> {
    public MarketFilterJob(Listener listener, int type, Object... args) {
        super(listener, type, args);
    }

    // type
    private static final int CUSTOM = 1;
    private static final int RECOMMEND = 2;

    /**
     * Starts two independent jobs, both reporting through onList; the type argument tells the
     * listener which list arrived.
     */
    public static void enqueueFilterLoad(Listener listener) {
        new MarketFilterJob(listener, CUSTOM).start();
        new MarketFilterJob(listener, RECOMMEND).start();
    }

    /**
     * Both ids travel as strings and are parsed to integers only when the job runs.
     */
    public static void enqueueItemDownload(String item, String packageId, Listener listener) {
        new MarketFilterJob(listener, 3, item, packageId).start();
    }

    public static void enqueueResPackage(String packageId, Listener listener) {
        new MarketFilterJob(listener, 1010, packageId).start();
    }

    /**
     * 远端数据结果务必以该对象返回
     */
    public interface Listener {

        /**
         * package info data
         *
         * @param result 结果
         * @param data   数据
         */
        void onPackage(boolean result, MarkCloudPackageBean data);

        /**
         * filter item download
         *
         * @param result 结果
         * @param data   数据
         */
        void onDownloadList(boolean result, MarkCloudDownListBean data);

        /**
         * filter list
         *
         * @param type   type
         * @param result 结果
         * @param list   列表数据
         */
        void onList(int type, boolean result, List<FilterItem> list);
    }

    /**
     * Ignores every callback.
     */
    public static class EmptyListener implements Listener {

        @Override
        public void onPackage(boolean result, MarkCloudPackageBean data) {

        }

        @Override
        public void onDownloadList(boolean result, MarkCloudDownListBean data) {

        }

        @Override
        public void onList(int type, boolean result, List<FilterItem> list) {

        }
    }

    @Override
    public void deliverResult(Listener listener) {
        super.deliverResult(listener);
        if (listener == null) {
            return;
        }
        // Each cast must match what that type's worker stored: a List<FilterItem> for types 1 and
        // 2, a download list for 3 and a package bean for 1010.
        int type = getType();
        switch (type) {
            case CUSTOM:
            case RECOMMEND:
                listener.onList(getType(), isSuccess(), (List<FilterItem>) getResult(0));
                break;
            case 3:
                listener.onDownloadList(isSuccess(), (MarkCloudDownListBean) getResult(0));
                break;
            case 1010:
                listener.onPackage(isSuccess(), (MarkCloudPackageBean) getResult(0));
                break;
        }
    }

    public final void queryRecommendList() {
        // Keyed by the hash of each onlyKey, so a bean whose onlyKey repeats, or collides,
        // refreshes the existing item instead of adding a duplicate; newList keeps first-seen
        // order.
        SparseArray<FilterItem> viewed = new SparseArray<>();
        List<FilterItem> newList = new ArrayList<>();

        Response<MarkCloudBaseRes<List<MarkCloudDetailBean>>> response;
        // A failed request, HTTP error, empty body or server error code returns without setResult,
        // so no list is stored for delivery.
        try {
            response = NewMarketCallFactory.getInstance()
                    .requestRecommendEditList(1).execute();
        } catch (Exception ignore) {
            return;
        }
        if (!response.isSuccessful()) {
            return;
        }
        MarkCloudBaseRes<List<MarkCloudDetailBean>> firstBase = response.body();
        if (firstBase == null) {
            return;
        }
        if (!firstBase.isSuc()) {
            String ferr = "cloud err code == " + firstBase.getCode()
                    + ", msg == " + firstBase.getMessage();
            LogDispatcher.error("MarketFilterJob", ferr);
            return;
        }
        // 基础服务端数据
        List<MarketCommonBean> list = MarkBeanAdapter.fromMarkCloudDetails(firstBase.getData());
        for (MarketCommonBean bean : list) {
            if (bean == null) {
                continue;
            }
            int key = bean.getOnlyKey().hashCode();

            FilterItem item = viewed.get(key);
            if (item != null) {
                item.setBean(bean);
            } else {
                item = new FilterItem(bean);
                viewed.put(key, item);
                newList.add(item);
            }
        }
        // 补充查询列表中还没有的资源
        List<MarketSelectionInfo> infos = MarketManager.getInstance().getSelections(1);
        if (!CollectionUtils.isEmpty(infos)) {
            StringBuilder builder = new StringBuilder();

            int cnt = 0;
            for (MarketSelectionInfo info : infos) {
                // cnt counts only appended ids and is checked before the next one, so up to 31 ids
                // are sent: after the 31st, cnt is 31 and the loop stops.
                if (cnt > 30) {
                    break;
                }

                int key = info.getOnlyKey().hashCode();
                FilterItem item = viewed.get(key);

                if (item == null) {
                    builder.append(info.getId());
                    builder.append(",");
                    // 防止无限增加
                    cnt++;
                }
            }
            if (builder.length() > 0) {
                // Drops the trailing comma, e.g. ids 5 and 9 give "5,9," and then "5,9".
                builder.deleteCharAt(builder.length() - 1);
                queryResourceList(builder.toString(), newList);
            }
        }

        // Overrides setResult(false) from queryResourceList, so the merged list is delivered as a success even
        // after queryResourceList fails.
        setResult(true, newList);
    }

    public final void queryItemDownload() {
        String itemId = (String) getParam(0);
        String packageId = (String) getParam(1);

        Response<MarkCloudBaseRes<MarkCloudDownListBean>> response;
        try {
            // parseInt sits inside the try, so a non-numeric id is caught and logged, and it
            // leaves no result, just like a network failure.
            response = NewMarketCallFactory.getInstance().getResourceItemDownload(
                    Integer.parseInt(itemId), Integer.parseInt(packageId)
            ).execute();
        } catch (Exception e) {
            LogDispatcher.error("MarketFilterJob", "queryItemDownload: err == "
                    + Log.getStackTraceString(e));
            return;
        }
        if (!response.isSuccessful()) {
            return;
        }
        MarkCloudBaseRes<MarkCloudDownListBean> base = response.body();
        if (base == null) {
            return;
        }
        if (!base.isSuc()) {
            return;
        }
        setResult(true, base.getData());
    }

    public final void loadLocalGroups() {
        ResourceGroup2 module = ResourceManager.getInstance().getTemplateModule();
        List<FilterItem> newList = new ArrayList<>();

        // Each stored group becomes an item whose resource is the group itself; setResource runs
        // after the constructor's lookup, so it replaces whatever findResource returned.
        List<? extends ResourceList> list = module.getGroups();
        if (!CollectionUtils.isEmpty(list)) {
            for (ResourceList group : list) {
                // A group whose market JSON yields null still produces an item, with a null bean
                // and an empty onlyKey.
                MarketCommonBean bean = GsonHelper.fromJson(group.getMarketJson(), MarketCommonBean.class);
                FilterItem item = new FilterItem(bean);
                item.setResource(group);

                // Beans without a language take the local group name as their replacement name.
                if (bean != null && bean.getLanguage() == null) {
                    bean.setReplaceName(group.getGroupName());
                }
                newList.add(item);
            }
        }

        setResult(true, newList);
    }

    /**
     * Appends to the caller's list, reading page 1 with up to 50 entries for the comma-separated
     * ids. Non-success responses return quietly and leave the list unchanged, while an exception
     * calls setResult(false).
     */
    public final void queryResourceList(String ids, List<FilterItem> newList) {
        try {
            Response<MarkCloudBaseRes<MarkCloudListBean>> response = NewMarketCallFactory
                    .getInstance().getResourceListFromId(1, 50, ids)
                    .execute();

            if (!response.isSuccessful()) {
                return;
            }
            MarkCloudBaseRes<MarkCloudListBean> base = response.body();
            if (base == null) {
                return;
            }
            if (!base.isSuc()) {
                return;
            }

            ArrayList<MarketCommonBean> list = MarkBeanAdapter.fromMarkCloudList(base.getData());
            if (CollectionUtils.isEmpty(list)) {
                return;
            }
            for (MarketCommonBean bean : list) {
                newList.add(new FilterItem(bean));
            }
        } catch (Exception ignore) {
            setResult(false);
        }
    }

    /**
     * The package id is sent as the string received, unlike queryItemDownload, which parses its
     * ids.
     */
    public final void queryResPackage() {
        String packageId = (String) getParam(0);

        Response<MarkCloudBaseRes<MarkCloudPackageBean>> response;
        try {
            response = NewMarketCallFactory.getInstance().getResourcePackageDetail(
                    packageId, 1).execute();
        } catch (Exception e) {
            LogDispatcher.error("MarketFilterJob", "queryResPackage: err == "
                    + Log.getStackTraceString(e));
            return;
        }
        if (!response.isSuccessful()) {
            return;
        }
        MarkCloudBaseRes<MarkCloudPackageBean> base = response.body();
        if (base == null) {
            return;
        }
        if (!base.isSuc()) {
            String ferr = "cloud err code == " + base.getCode()
                    + ", message == " + base.getMessage();
            LogDispatcher.error("MarketFilterJob", "queryEffectResPackage: " + ferr);
            return;
        }
        setResult(true, base.getData());
    }

    /**
     * An unknown type matches no case and does nothing; deliverResult likewise ignores it.
     */
    @Override
    public void execute2() {
        switch (getType()) {
            case CUSTOM:
                loadLocalGroups();
                break;
            case RECOMMEND:
                queryRecommendList();
                break;
            case 3:
                queryItemDownload();
                break;
            case 1010:
                queryResPackage();
                break;
        }
    }
}
