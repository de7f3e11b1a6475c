/*
 * Loads the text-style list and fetches per-item download info as background jobs, reporting to a
 * JobCallback. Each static starter builds a job with a request type and args. doInBackground
 * routes on that type, and notifyResult sends the stored result to the matching callback method.
 * The cloud load calls the market list, then the package detail, then merges local resources of
 * the same group; any failure along that chain falls back to the first local group. The download
 * request parses the group and item ids, calls the item-download endpoint and stores its data, or
 * stores nothing on failure.
 */
package app.textstyle;

import android.util.Log;

import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.market.adapter.MarkBeanAdapter;
import app.resource.catalog.LocalResourceGroup;
import app.resource.LocalResourceItem;
import app.resource3.ResourceManager;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * The request type chosen by a static starter selects both the background work and the callback
 * method that receives the result.
 */
public final class TextStyleJob extends BaseJob<TextStyleJob.JobCallback> {

    private static final String TAG = "AudioSoundsJob";
    /**
     * Neither starter here passes this type; the local path is reached only as a fallback inside
     * loadCloudStyles.
     */
    private static final int REQUEST_LOAD_LOCAL = 0;
    private static final int REQUEST_LOAD_STYLE = 1;
    private static final int REQUEST_DOWNLOAD_ITEM = 4;

    public TextStyleJob(TextStyleJob.JobCallback listener, int reqType, Object... args) {
        super(listener, reqType, args);
    }

    public static void loadStyleList(JobCallback listener) {
        // The extra false becomes the job's only arg, and nothing in this class reads it.
        TextStyleJob job = new TextStyleJob(listener, REQUEST_LOAD_STYLE, false);
        job.start();
    }

    public static void downloadItem(String groupId, String itemId, int position, JobCallback listener) {
        // Args are stored in order: 0 group id, 1 item id, 2 position. downloadItemFromCloud and
        // notifyResult read them by these indexes.
        TextStyleJob job = new TextStyleJob(listener, REQUEST_DOWNLOAD_ITEM, groupId, itemId, position);
        job.start();
    }

    @Override
    public void notifyResult(TextStyleJob.JobCallback listener) {
        super.notifyResult(listener);
        if (listener == null) {
            return;
        }
        switch (getReqType()) {
            case REQUEST_LOAD_LOCAL: {
                listener.onItemsLoaded((ArrayList<TextStyleItem>) getResult(0), true);
                break;
            }
            case REQUEST_LOAD_STYLE:{
                // Reports end as false even when loadCloudStyles fell back to local items, because
                // the switch is on the request type, not on where the data came from.
                listener.onItemsLoaded((ArrayList<TextStyleItem>) getResult(0), false);
                break;
            }
            case REQUEST_DOWNLOAD_ITEM: {
                // Hands back arg 1 and the row position from arg 2 so the caller can find the row;
                // the list bean is whatever downloadItemFromCloud stored.
                listener.onItemDownloaded((String) getArg(1), (Integer) getArg(2), (MarkCloudDownListBean) getResult(0));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void doInBackground() {
        int reqType = getReqType();
        switch (reqType) {
            case REQUEST_LOAD_LOCAL:
                loadLocalStyles();
                break;
            case REQUEST_LOAD_STYLE:
                loadCloudStyles();
                break;
            case REQUEST_DOWNLOAD_ITEM:
                downloadItemFromCloud();
                break;
            default:
                break;
        }
    }

    /**
     * Each early return calls loadLocalStyles, so a thrown exception, HTTP failure, empty body,
     * server error code or empty list still yields local items when any exist.
     */
    public final void loadCloudStyles() {
        Response<MarkCloudBaseRes<MarkCloudListBean>> response;
        try {
            response = NewMarketCallFactory.getInstance().getTextStyle(1, 1).execute();
        } catch (Exception e) {
            loadLocalStyles();
            return;
        }
        if (!response.isSuccessful()) {
            loadLocalStyles();
            return;
        }
        MarkCloudBaseRes<MarkCloudListBean> resBody = response.body();
        if (resBody == null) {
            loadLocalStyles();
            return;
        }
        if (!resBody.isSuc()) {
            LogDispatcher.error(TAG, "cloud err code == " + resBody.getCode() + ", msg == " + resBody.getMessage());
            loadLocalStyles();
            return;
        }
        MarkCloudListBean cloudListBean = resBody.getData();
        if (cloudListBean == null) {
            LogDispatcher.error(TAG, "cloud err code == " + resBody.getCode() + ", msg == " + resBody.getMessage());
            loadLocalStyles();
            return;
        }
        ArrayList<MarkCloudDetailBean> detailBeans = cloudListBean.data;
        if (CollectionUtils.isEmpty(detailBeans)) {
            loadLocalStyles();
            return;
        }
        // Only the first entry of the returned list is used as the style group.
        MarkCloudDetailBean detailBean = detailBeans.get(0);
        MarketCommonBean listBean = MarkBeanAdapter.fromMarkCloudDetail(detailBean);
        if (listBean == null) {
            loadLocalStyles();
            return;
        }
        // 获取资源详情
        MarkCloudPackageBean markPkgDetailBean = queryPackage(listBean.getPackageId());
        // queryPackage returns null for any failure, and this check sends that case and an empty
        // item list to the local fallback.
        if (markPkgDetailBean == null || CollectionUtils.isEmpty(markPkgDetailBean.items)) {
            loadLocalStyles();
            return;
        }
        ArrayList<TextStyleItem> items = new ArrayList<>(markPkgDetailBean.items.size());
        // Indexes cloud items by itemOnlyKey so local resources can be matched to them below; with
        // a duplicate key the later item wins in the map, while both stay in the list.
        HashMap<String, TextStyleItem> map = new HashMap<>();
        for (MarkCloudPackageBean.MarkCloudPackageItemBean itemBean : markPkgDetailBean.items) {
            TextStyleItem item = new TextStyleItem();
            item.bindMarket(markPkgDetailBean, listBean);
            item.setItemId("" + itemBean.itemId);
            item.setThumbnail(itemBean.getImageUrl());
            item.setName(itemBean.getLanguageName());
            item.setSlug(itemBean.itemOnlyKey);
            items.add(item);
            map.put(itemBean.itemOnlyKey, item);
        }
        // Merges downloaded resources of the same group. A local item whose key matches a cloud
        // item is bound onto it, and one with no match is appended. With cloud keys a, b and local
        // keys a, c the result is a (bound to local), b, c (local only).
        LocalResourceGroup groupBean = ResourceManager.getInstance().getTextStyleModule().getGroup(listBean.getOnlyKey());
        if (groupBean != null) {
            for (LocalResourceItem localBean : groupBean.getItems()) {
                TextStyleItem item = map.get(localBean.getOnlyKey());
                if (item != null) {
                    item.bindCloudItem(localBean);
                } else {
                    item = new TextStyleItem();
                    item.bindMarket(markPkgDetailBean, listBean);
                    item.bindCloudItem(localBean);
                    items.add(item);
                }
            }
        }
        setResult(true, items);
    }

    /**
     * Returns the package data, or null on a thrown exception, HTTP failure, empty body or server
     * error code; callers treat null as no package.
     */
    public final MarkCloudPackageBean queryPackage(String resourceGroupId) {
        Response<MarkCloudBaseRes<MarkCloudPackageBean>> response;
        try {
            response = NewMarketCallFactory.getInstance().getResourcePackageDetail(resourceGroupId, 24).execute();
        } catch (Exception e) {
            LogDispatcher.error(TAG, "queryPackage: err == " + Log.getStackTraceString(e));
            return null;
        }
        if (!response.isSuccessful()) {
            return null;
        }
        MarkCloudBaseRes<MarkCloudPackageBean> resBody = response.body();
        if (resBody == null) {
            return null;
        }
        if (!resBody.isSuc()) {
            LogDispatcher.error(TAG, "queryPackage: cloud err code == " + resBody.getCode() + ", message == " + resBody.getMessage());
            return null;
        }
        return resBody.getData();
    }

    /**
     * Each failure path below returns without setting a result.
     */
    public final void downloadItemFromCloud() {
        LogDispatcher.error("1718test", "handleReqItemDownload: ");
        String pkgId = (String) getArg(0);
        String itemId = (String) getArg(1);
        Response<MarkCloudBaseRes<MarkCloudDownListBean>> response;
        try {
            // Integer.parseInt runs inside the try, so a non-numeric group or item id is logged
            // and handled like a failed request.
            response = NewMarketCallFactory.getInstance().getResourceItemDownload(Integer.parseInt(pkgId), Integer.parseInt(itemId)).execute();
        } catch (Exception e) {
            String stack = Log.getStackTraceString(e);
            LogDispatcher.error(TAG, "handleReqItemDownload: err == " + stack);
            return;
        }
        if (!response.isSuccessful()) {
            return;
        }
        MarkCloudBaseRes<MarkCloudDownListBean> resbody = response.body();
        if (resbody == null) {
            return;
        }
        if (!resbody.isSuc()) {
            LogDispatcher.error(TAG, "cloud err code == " + resbody.getCode() + ", msg == " + resbody.getMessage());
            return;
        }
        MarkCloudDownListBean downListBean = resbody.getData();
        setResult(true, downListBean);
    }

    /**
     * Builds items only from the first local group and copies group-level fields onto each item;
     * with no groups it returns without setting a result.
     */
    public final void loadLocalStyles() {
        List<? extends LocalResourceGroup> groups = ResourceManager.getInstance().getTextStyleModule().getGroups();
        if (CollectionUtils.isEmpty(groups)) {
            return;
        }
        LocalResourceGroup groupBean = groups.get(0);
        ArrayList<TextStyleItem> items = new ArrayList<>(groupBean.getItemCount());
        for (LocalResourceItem localBean : groupBean.getItems()) {
            TextStyleItem item = new TextStyleItem();
            item.bindCloudItem(localBean);
            item.setGroupSlug(groupBean.getOnlyKey());
            item.setGroupId(groupBean.getId());
            item.setItemName(groupBean.getGroupName());
            // Group level 2 marks every item of the group as VIP-only.
            item.setVipOnly(groupBean.getLevel() == 2);
            items.add(item);
        }
        setResult(true, items);
    }

    /**
     * Implemented by TextStylePresenter. Loads report whole lists and downloads report a single
     * row.
     */
    public interface JobCallback {
        void onItemsLoaded(ArrayList<TextStyleItem> items, boolean end);

        void onItemDownloaded(String groupId, int pos, MarkCloudDownListBean listBean);
    }
}
