/*
 * Runs background jobs for the progress bar style market. A type 2 job builds the style list by
 * merging installed style resources with the cloud list, and a type 4 job fetches the download URL
 * for one item. The Companion methods create and start each kind, and run picks the query by type.
 * Each query stores its outcome through setResult, and dispatchResult turns that outcome into the
 * matching Callback method. Network calls use execute, so they block the thread that runs the job.
 */
package app.progress;

import android.text.TextUtils;
import android.util.Log;

import app.log.LogDispatcher;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.api.bean.MarkCloudMediaDownDetailBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.download.item.ResourceItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.resource3.ResourceManager;

import app.resource4.ResourceItemInfo;
import app.resource4.StyleResource;

import retrofit2.Response;

import app.market.adapter.MarkBeanAdapter;

import app.core.job.BaseJob;

import app.resource6.Resource2;
import app.resource6.ResourceGroup2;
import app.resource6.ResourceHolder;

public final class StyleCloudJob extends BaseJob<StyleCloudJob.Callback> {
    public static final Companion Companion = new Companion(null);

    /**
     * onStyleList receives the success flag and the merged items, and onDownloadUrl receives the
     * URL and the caller's extra string.
     */
    public interface Callback {
        void onDownloadUrl(String url, String extra);

        void onStyleList(boolean success, ArrayList<ResourceItemData> items);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Type 2 takes no parameters. Type 4 below stores its three arguments in order, so
         * queryDownloadUrl reads the item id at index 1 and the extra value at index 2.
         */
        public static void startStyleQuery(Callback callback) {
            new StyleCloudJob(callback, 2, new Object[0]).start();
        }

        public static void startDownloadQuery(Callback callback, String requestKey, String itemId, String extra) {
            new StyleCloudJob(callback, 4, Arrays.copyOf(new Object[]{requestKey, itemId, extra}, 3)).start();
        }
    }

    /**
     * The type selects the query in run; params are copied and later read by index through
     * getParams.
     */
    public StyleCloudJob(Callback callback, int type, Object... params) {
        super(callback, type, Arrays.copyOf(params, params.length));
        Intrinsics.checkNotNullParameter(params, "params");
    }

    // 0: free, 1: paid, 2: limited free
    public final int getPriceType(MarketCommonBean marketCommonBean) {
        // Free is checked first, so a bean that is both free and limited free maps to 0.
        if (marketCommonBean.isFree()) {
            return 0;
        }
        return marketCommonBean.isLimitedFree() ? 2 : 1;
    }

    /**
     * Fetches the cloud style list synchronously. Every failure is logged and gives null: the call
     * throwing, a failed HTTP status, a missing body, a server-reported failure or absent data.
     * Callers therefore need only a null check.
     */
    public final MarkCloudListBean fetchCloudList() {
        Response<MarkCloudBaseRes<MarkCloudListBean>> response;
        try {
            response = NewMarketCallFactory.getInstance().getResourceWithCategory(25, 1, 127, "ProgressBar_a").execute();
        } catch (Exception e) {
            LogDispatcher.error("CanvasStyleCloudJob", "getCloudDataList(), execute err: " + e.getMessage() + ", log: " + Log.getStackTraceString(e));
            response = null;
        }
        if (response == null) {
            LogDispatcher.error("CanvasStyleCloudJob", "getCloudDataList(), response is null");
            return null;
        } else if (!response.isSuccessful()) {
            LogDispatcher.error("CanvasStyleCloudJob", "getCloudDataList(), cloud err code: " + response.code() + " , msg: " + response.message());
            return null;
        } else {
            MarkCloudBaseRes<MarkCloudListBean> body = response.body();
            if (body == null) {
                LogDispatcher.error("CanvasStyleCloudJob", "getCloudDataList(), response body is null");
                return null;
            } else if (!body.isSuc()) {
                LogDispatcher.error("CanvasStyleCloudJob", "getCloudDataList(), gxCloud err code: " + body.getCode() + ", msg: " + body.getMessage());
                return null;
            } else {
                MarkCloudListBean data = body.getData();
                if (data != null) {
                    return data;
                }
                LogDispatcher.error("CanvasStyleCloudJob", "getCloudDataList(), data is null");
                return null;
            }
        }
    }

    public final void queryStyleList() {
        MarkCloudListBean markCloudListBean;
        // Keyed by each resource's own key and kept in insertion order, so a cloud entry's slug
        // can be matched to an installed resource.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // Keyed by the holder's key; in the cloud branch only its size is used, to tell whether
        // any local style exists.
        HashMap hashMap = new HashMap();
        ResourceGroup2 sampleTertiary = ResourceManager.getInstance().getSampleTertiary();
        // Proceeds only when the group exists and its first resource is either absent or a style
        // resource; otherwise the job logs and returns without calling setResult.
        if (sampleTertiary != null && (sampleTertiary.getResourceAt(0) == null || (sampleTertiary.getResourceAt(0) instanceof StyleResource))) {
            List<ResourceHolder> groups = sampleTertiary.getResourceList();
            if (groups != null && groups.size() > 0) {
                for (ResourceHolder group : groups) {
                    String onlyKey = group.getOnlyKey();
                    Intrinsics.checkNotNullExpressionValue(onlyKey, "group.onlyKey");
                    Intrinsics.checkNotNullExpressionValue(group, "group");
                    hashMap.put(onlyKey, group);
                    String resourceOnlyKey = group.getResource().getOnlyKey();
                    Intrinsics.checkNotNullExpressionValue(resourceOnlyKey, "group.resource.onlyKey");
                    Resource2 resource = group.getResource();
                    Intrinsics.checkNotNullExpressionValue(resource, "group.resource");
                    linkedHashMap.put(resourceOnlyKey, resource);
                }
            }
            // fetchCloudList already turns its own failures into null. This catch covers anything
            // else it throws, and it fails the job only when there is no local style to fall back
            // on.
            try {
                markCloudListBean = fetchCloudList();
            } catch (Exception e) {
                if (hashMap.size() == 0) {
                    LogDispatcher.error("CanvasStyleCloudJob", "queryCanvasStyleList(), net error and local group is empty");
                    setResult(false);
                    return;
                }
                markCloudListBean = null;
            }
            // The job fails only when both sources are empty: no cloud bean and no local holders.
            // A cloud bean with an empty list and no local holders passes this check and ends as a
            // successful empty list.
            if (markCloudListBean == null && hashMap.size() == 0) {
                LogDispatcher.error("CanvasStyleCloudJob", "queryStyleList(), cloud data unavailable and local group is empty");
                setResult(false);
                return;
            }
            ArrayList<ResourceItemData> arrayList = new ArrayList<>();
            // An absent or empty cloud list falls back to the local holders only, in HashMap value
            // order, which is unspecified.
            if (CollectionUtils.isEmpty(markCloudListBean == null ? null : markCloudListBean.data)) {
                if (hashMap.size() > 0) {
                    Collection<ResourceHolder> values = hashMap.values();
                    Intrinsics.checkNotNullExpressionValue(values, "locGroupsMap.values");
                    for (ResourceHolder localGroup : values) {
                        Resource2 localResource = localGroup.getResource();
                        ResourceItemData resourceItemData = new ResourceItemData();
                        resourceItemData.setLoc(true);
                        resourceItemData.setOnlyKey(localResource.getOnlyKey());
                        resourceItemData.setResId(localResource.getId());
                        resourceItemData.setItemName(localResource.getName());
                        resourceItemData.setIcon(localResource.getFilePath());
                        resourceItemData.setVersion(localResource.getVersion());
                        resourceItemData.setResFilePath(localResource.getTitle());
                        resourceItemData.setCloudMode(false);
                        // Stored market JSON that is missing or has a blank key counts as free
                        // (0); otherwise the price type decides.
                        MarketCommonBean marketBean = GsonHelper.fromJson(localGroup.getMarketBeanJson(), MarketCommonBean.class);
                        if (marketBean == null || TextUtils.isEmpty(marketBean.getOnlyKey())) {
                            resourceItemData.setVipStatus(0);
                        } else {
                            resourceItemData.setMarketCommonBean(marketBean);
                            resourceItemData.setVipStatus(getPriceType(marketBean));
                        }
                        arrayList.add(resourceItemData);
                    }
                }
            } else {
                if (markCloudListBean != null) {
                    // Each cloud entry gives one item, in cloud order. Example: cloud slugs a and
                    // b, with only a installed, give a from local data (loc true, local icon and
                    // path) and b from cloud data (loc false, first thumbnail). Installed
                    // resources absent from the cloud list are not added.
                    for (MarkCloudDetailBean markCloudDetailBean : markCloudListBean.data) {
                        ResourceItemInfo resourceItemInfo = (ResourceItemInfo) linkedHashMap.get(markCloudDetailBean.slug);
                        ResourceItemData cloudItemData = new ResourceItemData();
                        if (resourceItemInfo == null) {
                            cloudItemData.setLoc(false);
                            cloudItemData.setOnlyKey(markCloudDetailBean.slug);
                            cloudItemData.setResId(markCloudDetailBean.id);
                            cloudItemData.setItemName(markCloudDetailBean.language);
                            ArrayList<String> thumbnails = markCloudDetailBean.thumbnail_url;
                            // Takes only the first thumbnail; a list that is present but empty
                            // gives no icon.
                            cloudItemData.setIcon(thumbnails == null || thumbnails.isEmpty() ? null : thumbnails.get(0));
                            cloudItemData.setVersion(markCloudDetailBean.version);
                            cloudItemData.setCloudMode(false);
                        } else {
                            cloudItemData.setLoc(true);
                            cloudItemData.setOnlyKey(resourceItemInfo.getOnlyKey());
                            cloudItemData.setResId(resourceItemInfo.getId());
                            cloudItemData.setItemName(resourceItemInfo.getName());
                            cloudItemData.setIcon(resourceItemInfo.getFilePath());
                            cloudItemData.setVersion(resourceItemInfo.getVersion());
                            Resource2 localResource = (Resource2) resourceItemInfo;
                            cloudItemData.setResFilePath(localResource.getTitle());
                            cloudItemData.setCloudMode(false);
                            // Removing the match means a later cloud entry with the same slug
                            // finds nothing and is built as a cloud-only item.
                            linkedHashMap.remove(localResource.getOnlyKey());
                        }
                        // The VIP status always comes from the cloud entry, even when the item's
                        // other fields come from the local resource; a missing bean or a blank key
                        // counts as free.
                        MarketCommonBean fromMarkCloudDetail = MarkBeanAdapter.fromMarkCloudDetail(markCloudDetailBean);
                        if (fromMarkCloudDetail == null || TextUtils.isEmpty(fromMarkCloudDetail.getOnlyKey())) {
                            cloudItemData.setVipStatus(0);
                        } else {
                            cloudItemData.setMarketCommonBean(fromMarkCloudDetail);
                            cloudItemData.setVipStatus(getPriceType(fromMarkCloudDetail));
                        }
                        arrayList.add(cloudItemData);
                    }
                }
            }
            setResult(true, arrayList);
            return;
        }
        LogDispatcher.error("CanvasStyleCloudJob", "queryCanvasStyleList(), resourceManager data error");
    }

    public final void queryDownloadUrl() {
        // Index 1 holds the item id as a string; a value that is not a number throws inside the
        // try below and ends as a failure.
        String itemId = (String) getParams(1);
        Response<MarkCloudBaseRes<MarkCloudMediaDownDetailBean>> response;
        try {
            NewMarketCallFactory instance = NewMarketCallFactory.getInstance();
            Intrinsics.checkNotNullExpressionValue(itemId, "itemId");
            response = instance.getResourceDownloadForMediaV2(Integer.parseInt(itemId)).execute();
            Intrinsics.checkNotNullExpressionValue(response, "{\n            NewMarketC…     .execute()\n        }");
        } catch (Exception e) {
            LogDispatcher.error("CanvasStyleCloudJob", "queryCanvasStyleDownloadUrl(), err == " + e.getMessage() + ", log == " + Log.getStackTraceString(e));
            // Every failure path sets a null URL with the caller's extra value, so the callback
            // still receives the extra it passed in.
            setResult(false, null, getParams(2));
            return;
        }
        if (!response.isSuccessful()) {
            LogDispatcher.error("CanvasStyleCloudJob", "queryCanvasStyleDownloadUrl(), cloud err == " + response.code() + ", msg == " + response.message());
            setResult(false, null, getParams(2));
            return;
        }
        MarkCloudBaseRes<MarkCloudMediaDownDetailBean> body = response.body();
        if (body == null) {
            LogDispatcher.error("CanvasStyleCloudJob", "queryCanvasStyleDownloadUrl(), body is null");
            setResult(false, null, getParams(2));
            return;
        }
        if (!body.isSuc()) {
            LogDispatcher.error("CanvasStyleCloudJob", "queryCanvasStyleDownloadUrl(), cloud err code == " + body.getCode() + ", msg == " + body.getMessage());
            setResult(false, null, getParams(2));
            return;
        }
        MarkCloudMediaDownDetailBean markCloudMediaDownDetailBean = body.getData();
        if (markCloudMediaDownDetailBean == null) {
            LogDispatcher.error("CanvasStyleCloudJob", "queryCanvasStyleDownloadUrl: data is null or items is empty");
            setResult(false, null, getParams(2));
            return;
        }
        setResult(true, markCloudMediaDownDetailBean.download_url, getParams(2));
    }

    @Override // app.core.job.BaseJob
    public void dispatchResult(Callback callback) {
        super.dispatchResult(callback);
        int type = getType();
        if (type == 2) {
            if (callback != null) {
                callback.onStyleList(isSuccess(), (ArrayList) getResult(0));
            }
        } else if (type == 4 && callback != null) {
            // The type 4 callback has no success flag; a failed query arrives as a null URL
            // together with the extra value from parameter 2.
            String url = (String) getResult(0);
            Object extra = getResult(1);
            Intrinsics.checkNotNullExpressionValue(extra, "getResult(1)");
            callback.onDownloadUrl(url, (String) extra);
        }
    }

    // type 2 queries the style list, type 4 queries a download url
    @Override // app.core.job.BaseJob
    public void run() {
        // Any other type runs no query and sets no result.
        int type = getType();
        if (type == 2) {
            queryStyleList();
        } else if (type == 4) {
            queryDownloadUrl();
        }
    }
}
