/*
 * A background job with two modes chosen by job id. The list mode merges the locally installed
 * canvas style resources with the cloud catalogue into ResourceItemData entries. The download mode
 * fetches the download URL for one item id. doWork runs the selected query, which stores its
 * outcome with setResult: a success flag followed by values. dispatchResult then reads those
 * values back with getResult by index and calls the matching listener method. Jobs are started
 * through the Companion starter.
 */
package canvas.style;

import app.log.LogDispatcher;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.api.bean.MarkCloudMediaDownDetailBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import app.core.job.BaseJob;
import app.download.item.ResourceItemData;
import app.market.adapter.MarkBeanAdapter;
import app.resource3.ResourceManager;
import app.resource4.ResourceWithEntry;
import app.resource6.Resource2;
import app.resource6.ResourceGroup2;
import app.resource6.ResourceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import retrofit2.Response;

/**
 * Description: 画布风格
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class CanvasStyleCloudJob extends BaseJob<CanvasStyleCloudJob.CloudJobListener> {

    // Shared starter; launchList and launchDownload create a job and start it.
    public static final CloudJobStarter Companion = new CloudJobStarter();

    private static final String TAG_CANVAS_STYLE = "CanvasStyleCloudJob";

    @SuppressWarnings("unused")
    public CanvasStyleCloudJob(CloudJobListener callback, int jobId, @NonNull Object... args) {
        super(callback, jobId, args);
    }

    @Override
    public void doWork() {
        // An unknown job id matches neither case, so the job does nothing.
        switch (getJobId()) {
            case JOB_ID_FETCH_LIST:
                queryCanvasStyleList();
                break;
            case JOB_ID_FETCH_DOWNLOAD_URL:
                queryCanvasStyleDownloadUrl();
                break;
        }
    }

    /**
     * 将发送结果投递给监听器
     * @param listener 任务的监听器
     */
    @Override
    public void dispatchResult(@Nullable CanvasStyleCloudJob.CloudJobListener listener) {
        super.dispatchResult(listener);
        switch (getJobId()) {
            case JOB_ID_FETCH_LIST:
                if (listener != null) {
                    //noinspection unchecked
                    ArrayList<ResourceItemData> list = (ArrayList<ResourceItemData>) getResult(0);
                    // The list is read from result slot 0, which queryCanvasStyleList fills only
                    // when it succeeds.
                    listener.onListLoaded(isSuccess(), list);
                }
                break;
            case JOB_ID_FETCH_DOWNLOAD_URL:
                if (listener != null) {
                    // Slot 0 holds the download URL, which is null on failure. Slot 1 holds the
                    // tag passed at launch, so callers can match the answer to their request even
                    // when it failed.
                    String url = (String) getResult(0);
                    String tag = (String) getResult(1);
                    listener.onUrlLoaded(url, tag);
                }
                break;
        }
    }

    /**
     * 从云端获取画布风格列表
     */
    @WorkerThread
    public void queryCanvasStyleList() {
        // Keyed by each resource's only key, in the group's order. Cloud items are looked up here
        // by slug, and matched entries are removed.
        LinkedHashMap<String, Resource2> resourceMap = new LinkedHashMap<>();
        // Keyed by the holder's key. As a HashMap it does not keep the group order, so the
        // local-only list below comes out in hash order.
        HashMap<String, ResourceHolder> locGroupsMap = new HashMap<>();
        ResourceGroup2 group = ResourceManager.getInstance().getSampleTertiary();
        // The merge runs only when a group exists and its first resource is absent or is a
        // ResourceWithEntry. Otherwise the job only logs an error and sets no result.
        if (group != null && (group.getResourceAt(0) == null || group.getResourceAt(0) instanceof ResourceWithEntry)) {
            List<ResourceHolder> groupList = group.getResourceList();
            if (groupList != null && groupList.size() > 0) {
                for (ResourceHolder holder : groupList) {
                    String key = holder.getOnlyKey();
                    locGroupsMap.put(key, holder);

                    Resource2 resource = holder.getResource();
                    String singleKey = resource.getOnlyKey();
                    resourceMap.put(singleKey, holder.getResource());
                }
            }
            MarkCloudListBean listBean = null;
            try {
                // getCloudDataList already catches failures of the call itself and returns null,
                // so the null check below is the usual cloud failure path.
                listBean = getCloudDataList();
            } catch (Exception e) {
                if (locGroupsMap.size() == 0) {
                    // 当网络请求异常的时候，本地列表又为空，直接返回错误状态
                    LogDispatcher.error(TAG_CANVAS_STYLE, "queryCanvasStyleList(), net error and local group is empty");
                    setResult(false);
                    return;
                }
            }
            // The job fails only when there is neither cloud data nor any local resource. A cloud
            // answer with an empty list and no local resources still succeeds with an empty list.
            if (listBean == null && locGroupsMap.size() == 0) {
                LogDispatcher.error(TAG_CANVAS_STYLE, "queryCanvasStyleList(), cloud data unavailable and local group is empty");
                setResult(false);
                return;
            }
            ArrayList<ResourceItemData> updatedList = new ArrayList<>();
            // 本地化资源数据
            // 同步云端与本地的数据，更新本地列表状态
            // 列表为空，详细信息为空，以本地数据为主
            if (CollectionUtils.isEmpty(listBean == null ? null : listBean.data)) {
                if (locGroupsMap.size() > 0) {
                    for (Entry<String, ResourceHolder> item : locGroupsMap.entrySet()) {
                        ResourceHolder holder = item.getValue();
                        Resource2 entry = holder.getResource();
                        ResourceItemData cloudItem = new ResourceItemData();

                        // 本地资源
                        cloudItem.setLoc(true);
                        cloudItem.setOnlyKey(entry.getOnlyKey());
                        cloudItem.setResId(entry.getId());
                        cloudItem.setItemName(entry.getName());
                        cloudItem.setIcon(entry.getIcon());
                        cloudItem.setVersion(entry.getVersion());
                        cloudItem.setResFilePath(entry.getTitle());
                        cloudItem.setCloudMode(false);

                        // The market details come from JSON stored with the holder. A bean that
                        // cannot be parsed, or has no only key, leaves the item without market
                        // data and with VIP status 0.
                        MarketCommonBean commonBean = GsonHelper.fromJson(holder.getMarketBeanJson(), MarketCommonBean.class);
                        if (commonBean != null && !TextUtils.isEmpty(commonBean.getOnlyKey())) {
                            cloudItem.setMarketCommonBean(commonBean);
                            cloudItem.setVipStatus(getVipStatus(commonBean));
                        } else {
                            cloudItem.setVipStatus(0);
                        }
                        updatedList.add(cloudItem);
                    }
                }
            } else if (listBean != null) {
                // Output follows the cloud order. An item whose slug matches a local resource
                // takes its fields from the local copy and is marked local; otherwise it is built
                // from the cloud fields.
                for (MarkCloudDetailBean cloudDetailBean : listBean.data) {
                    //如果有相同data 则用本地的
                    Resource2 entry = resourceMap.get(cloudDetailBean.slug);
                    ResourceItemData cloudItem = new ResourceItemData();
                    if (entry == null) {
                        // 云端资源
                        cloudItem.setLoc(false);
                        cloudItem.setOnlyKey(cloudDetailBean.slug);
                        cloudItem.setResId(cloudDetailBean.id);
                        cloudItem.setItemName(cloudDetailBean.language);
                        ArrayList<String> thumbNailUrlList = cloudDetailBean.thumbnail_url;
                        // Uses the first thumbnail URL; a non-null but empty list gives no
                        // icon.
                        cloudItem.setIcon(thumbNailUrlList == null || thumbNailUrlList.isEmpty() ? null : thumbNailUrlList.get(0));
                        cloudItem.setVersion(cloudDetailBean.version);
                        cloudItem.setCloudMode(false);
                    } else {
                        // 本地资源
                        cloudItem.setLoc(true);
                        cloudItem.setOnlyKey(entry.getOnlyKey());
                        cloudItem.setResId(entry.getId());
                        cloudItem.setItemName(entry.getName());
                        cloudItem.setIcon(entry.getIcon());
                        cloudItem.setVersion(entry.getVersion());
                        cloudItem.setResFilePath(entry.getTitle());
                        cloudItem.setCloudMode(false);
                        // Removing the match means a later cloud item with the same slug is built
                        // from cloud data. Local resources never matched are not added to the
                        // result.
                        resourceMap.remove(entry.getOnlyKey());
                    }

                    // Every item, local or cloud, gets its market data and VIP status from the
                    // cloud detail.
                    MarketCommonBean commonBean = MarkBeanAdapter.fromMarkCloudDetail(cloudDetailBean);
                    if (commonBean != null && !TextUtils.isEmpty(commonBean.getOnlyKey())) {
                        cloudItem.setMarketCommonBean(commonBean);
                        cloudItem.setVipStatus(getVipStatus(commonBean));
                    } else {
                        cloudItem.setVipStatus(0);
                    }

                    updatedList.add(cloudItem);
                }
            }
            // A success result is stored only on this path, with the merged list in slot 0.
            setResult(true, updatedList);
        } else {
            // No setResult is called here, so the listener sees no list stored by this method.
            LogDispatcher.error(TAG_CANVAS_STYLE,"queryCanvasStyleList(), resourceManager data error");
        }
    }


    /**
     * 请求云端的画布风格列表的数据
     *
     * @return 画布风格列表的数据，失败时为 null
     */
    public MarkCloudListBean getCloudDataList() {
        Response response = null;
        try {
            // The query uses fixed category arguments. A request that throws is logged, and
            // response stays null.
            response = NewMarketCallFactory.getInstance().getResourceWithCategory(25,1,127, "CanvasBackgroud_a").execute();
        } catch (Exception exception) {
            LogDispatcher.error(TAG_CANVAS_STYLE, "getCloudDataList(), execute err: " + exception.getMessage() + ", log: " + Log.getStackTraceString(exception));
        }
        MarkCloudBaseRes res;
        MarkCloudListBean data;
        // Data is returned only when the HTTP call succeeded, the body exists, the server reports
        // success and the data is non-null. Each other case is logged and yields null.
        if (response != null) {
            if (response.isSuccessful()) {
                res = (MarkCloudBaseRes) response.body();
                if (res != null) {
                    if (res.isSuc()) {
                        data = (MarkCloudListBean) res.getData();
                        if (data != null) {
                            return data;
                        } else {
                            LogDispatcher.error(TAG_CANVAS_STYLE, "getCloudDataList(), data is null");
                        }
                    } else {
                        LogDispatcher.error(TAG_CANVAS_STYLE, "getCloudDataList(), gxCloud err code: " + res.getCode() + ", msg: " + res.getMessage());
                    }
                } else {
                    LogDispatcher.error(TAG_CANVAS_STYLE, "getCloudDataList(), response body is null");
                }
            } else {
                LogDispatcher.error(TAG_CANVAS_STYLE, "getCloudDataList(), cloud err code: " + response.code() + " , msg: " + response.message());

            }
        } else {
            LogDispatcher.error(TAG_CANVAS_STYLE, "getCloudDataList(), response is null");
        }
        return null;
    }


    // A free item gets 0 and a limited-free item gets 2, both checked in that order; any other
    // item gets 1.
    public int getVipStatus(MarketCommonBean commonBean) {
        int vipStatus = 0;
        if (commonBean.isFree()) {
            vipStatus = 0;
        } else if (commonBean.isLimitedFree()) {
            vipStatus = 2;
        } else {
            vipStatus = 1;
        }
        return vipStatus;
    }

    /**
     * 请求云端的画布风格下载链接
     */
    @WorkerThread
    public void queryCanvasStyleDownloadUrl() {
        Response response;

        MarkCloudMediaDownDetailBean detailBean;
        // Slot 1 of the launch args is the item id, passed as a String.
        String itemId = (String) getParam(1);

        // The id is parsed inside the try, so a null or non-numeric id is logged and fails the
        // same way as a network error.
        try {
            response = NewMarketCallFactory.getInstance().getResourceDownloadForMediaV2(Integer.parseInt(itemId)).execute();
        } catch (Exception exception) {
            LogDispatcher.error(TAG_CANVAS_STYLE, "queryCanvasStyleDownloadUrl(), err == " + exception.getMessage() + ", log == " + Log.getStackTraceString(exception));
            setResult(false, null, getParam(2));
            return;
        }

        // Each failure below stores false, a null URL and the launch tag, so dispatchResult still
        // reports the tag.
        if (!response.isSuccessful()) {
            LogDispatcher.error(TAG_CANVAS_STYLE, "queryCanvasStyleDownloadUrl(), cloud err == " + response.code() + ", msg == " + response.message());
            setResult(false, null, getParam(2));
            return;
        }

        MarkCloudBaseRes body = (MarkCloudBaseRes) response.body();
        if (body == null) {
            LogDispatcher.error(TAG_CANVAS_STYLE, "queryCanvasStyleDownloadUrl(), body is null");
            setResult(false, null, getParam(2));
            return;
        }

        if (!body.isSuc()) {
            LogDispatcher.error(TAG_CANVAS_STYLE, "queryCanvasStyleDownloadUrl(), cloud err code == " + body.getCode() + ", msg == " + body.getMessage());
            setResult(false, null, getParam(2));
            return;
        }

        detailBean = (MarkCloudMediaDownDetailBean) body.getData();

        if (detailBean == null) {
            LogDispatcher.error(TAG_CANVAS_STYLE, "queryCanvasStyleDownloadUrl: data is null or items is empty");
            setResult(false, null, getParam(2));
            return;
        }

        // The URL goes into result slot 0 and the tag into slot 1, the order dispatchResult reads
        // them in.
        setResult(true, detailBean.download_url, getParam(2));
    }

    public static final class CloudJobStarter {
        public CloudJobStarter() {
        }

        /**
         * 发起任务用于获取画布风格列表
         *
         * @param callback 任务处理完成后的回调方法
         */
        public void launchList(CloudJobListener callback) {
            // A list job takes no extra args.
            new CanvasStyleCloudJob(callback, JOB_ID_FETCH_LIST).start();
        }

        /**
         * groupId is stored as arg 0 but not read by queryCanvasStyleDownloadUrl.
         */
        public void launchDownload(CloudJobListener callback, String groupId, String itemId, String tag) {
            new CanvasStyleCloudJob(callback, JOB_ID_FETCH_DOWNLOAD_URL, groupId, itemId, tag).start();
        }
    }

    /**
     * 获取画布风格列表的状态监听器
     */
    public interface CloudJobListener {
        /**
         * 画布风格列表获取的监听器方法
         * @param result 结果是否成功
         * @param list 有效的画布风格数据（仅当 {@code result} 为 {@code true} 时有效）
         */
        void onListLoaded(boolean result, @Nullable ArrayList<ResourceItemData> list);

        /**
         * 画布风格下载链接获取的监听器方法
         * @param url 下载地址
         * @param tag 发起任务时传入的附加参数
         */
        void onUrlLoaded(String url, String tag);
    }

    // --------------------------------- Job ID 定义区域 -------------------------------

    private static final int JOB_ID_FETCH_LIST = 2;

    // Both job ids are private, so jobs can be created only through the starter or the constructor
    // with matching ids.
    private static final int JOB_ID_FETCH_DOWNLOAD_URL = 4;

}
