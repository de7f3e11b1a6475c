/*
 * Tracks one downloadable market resource item and drives its download through the shared task
 * manager, exposing progress as LiveData. startDownload checks getDownloadState, builds a download
 * request plus a resource node (cloud or per-type catalog, chosen by useCloudPackage), starts the
 * task under the item's onlyKey and observes the returned state LiveData forever. onChanged
 * forwards progress and, on completion, calls loadResourceInfo to fill in local path, icon and
 * name and set loc. getDownloadState and observeCurrentDownload reattach to a task already running
 * under the same key. The downloadStatus field marks registration: non-null means this object is
 * observing, and stopObserving plus the end branches of onChanged remove the observer and null it.
 */
package app.download.item;

import app.log.LogDispatcher;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.common.gson.GsonHelper;

import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;
import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceEntry;
import app.resource4.ResourceBase;
import app.resource4.ResourceCatalog;
import app.resource4.ResourceGroup2;
import app.resource4.ResourceItemInfo;
import app.resource4.ResourceNode;
import app.resource4.ResourceNodeFactory;
import app.resource6.Resource2;
import app.resource6.ResourceHolder;
import app.task2.TaskInfo;
import app.task2.TaskManager;
import app.task2.TaskState;
import app.user.UserStateManager;

import app.ui.base2.AppContext;

public class ResourceItemData implements Observer<TaskState> {
    public String resId;
    public String onlyKey;
    public String itemName;
    public String icon;
    public String version;
    public String downloadUrl;
    public String resFilePath;
    public String tag;

    public int vipStatus = 0;

    public MarketCommonBean marketCommonBean;
    public MarkCloudPackageBean marketPackageBean;

    /**
     * Download fraction from 0 to 1, set to -1 on failure or cancel and to 1 on completion;
     * created lazily by getProgress, startDownload and observeCurrentDownload.
     */
    public MutableLiveData<Float> progress;
    /**
     * Assigned lazily in observeCurrentDownload; startDownload and resumeObserving reach it only
     * after getDownloadState has run that method, so it is set by then.
     */
    public TaskManager downloader;
    /**
     * Non-null exactly while this object is registered as an observer of a task's state.
     */
    public LiveData<? extends TaskState> downloadStatus;
    /**
     * Once true, getDownloadState returns 1 without looking at tasks or the URL.
     */
    public boolean loc = false;

    /**
     * Set by setDownloadUrl; getDownloadState treats a URL older than 120000 ms as unusable for
     * most types.
     */
    public long downloadUrlUpdateTime;
    /**
     * Chooses createCloudTask over createResourceTask, and makes marketPackageBean required.
     */
    public boolean useCloudPackage = true;

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setOnlyKey(String onlyKey) {
        this.onlyKey = onlyKey;
    }

    public void setResFilePath(String resFilePath) {
        this.resFilePath = resFilePath;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public void setMarketCommonBean(MarketCommonBean marketCommonBean) {
        this.marketCommonBean = marketCommonBean;
    }

    public void setMarketPackageBean(MarkCloudPackageBean marketPackageBean) {
        this.marketPackageBean = marketPackageBean;
    }

    /**
     * Returns true only when a task was started and this object is observing it; every other path
     * returns false with no task started.
     */
    public boolean startDownload() {
        //未下载，才能新起下载
        if (getDownloadState() != 0)  {
            return false;
        }

        // The common bean is always needed; the package bean only in cloud mode.
        if (marketCommonBean == null || (marketPackageBean == null && useCloudPackage)) {
            return false;
        }

        if (downloadStatus != null) {
            downloadStatus.removeObserver(this);
        }

        // The request carries URL and display name, while the node carries the metadata the
        // catalog stores.
        TaskInfo downloadRequest = createDownloadInfo();
        //下载
        ResourceNode resourceNode = useCloudPackage ? createCloudTask() : createResourceTask();
        //下载发起失败


        if (resourceNode == null) {
            return false;
        }

        if (progress == null) {
            progress = new MutableLiveData<>();
        }

        // The task is keyed by onlyKey, so any item with the same key can later find it through
        // getTaskLiveData.
        downloadStatus = downloader.startTask(getOnlyKey(), downloadRequest, resourceNode);

        //下载启动失败
        if (downloadStatus == null) {
            return false;
        }

        //下载成功启动，开始监听
        progress.setValue(0f);
        downloadStatus.removeObserver(this);
        downloadStatus.observeForever(this);

        return true;
    }

    /**
     * Only detaches; the task keeps running, and a later getDownloadState may reattach through
     * observeCurrentDownload.
     */
    public void  stopObserving() {
        if (downloadStatus != null) {
            downloadStatus.removeObserver(this);
            downloadStatus = null;
        }
    }

    /**
     * Returns null unless the type's catalog is a ResourceNodeFactory; passes 1 when the bean is
     * only-lock-mode-free and 2 otherwise, the bean as JSON via GsonHelper and the current user id
     * as a string.
     */
    public final ResourceNode createResourceTask() {
        ResourceCatalog resourceSource = resolveSource(marketCommonBean.getType());
        if (!(resourceSource instanceof ResourceNodeFactory)) {
            return null;
        }

        String userId = String.valueOf(UserStateManager.getInstance().getUserId());

        String sku = null;
        String dataContent = GsonHelper.toJson(marketCommonBean);

        return ((ResourceNodeFactory) resourceSource).createResourceNode(marketCommonBean.getId(),
                marketCommonBean.isOnlyLockModeFree() ? 1 : 2,
                downloadUrl,
                marketCommonBean.getPicture(),
                marketCommonBean.getName(),
                1, dataContent, userId, sku,
                marketCommonBean.getVersion(), marketCommonBean.getOnlyKey());
    }

    /**
     * Lazily created so callers can observe before any download starts.
     */
    public MutableLiveData<Float> getProgress() {
        if (progress == null) {
            progress = new MutableLiveData<>();
        }

        return progress;
    }


    // 1: local, 2: downloading, 3: download failed, 0: download url usable, 4: no usable download url
    public int getDownloadState() {
        if (loc) {
            return 1;
        }

        // May attach to a running or failed task and set downloadStatus, so the check below sees
        // it.
        observeCurrentDownload();


        if (downloadStatus != null) {
            if (downloadStatus.getValue() != null && downloadStatus.getValue().isFailed()) {
                return 3;
            }
            return 2;
        }

        // 下载地址无效  大于120s下载地址也无效
        int downloadType = marketCommonBean != null ? marketCommonBean.getType() : 0;
        // 2 * 60 * 1000 is 120000 ms; types 1003 and 1002, the watermark and effect catalogs in
        // resolveSource, are exempt from this expiry.
        if (TextUtils.isEmpty(downloadUrl) || (System.currentTimeMillis() - downloadUrlUpdateTime > 2 * 60 * 1000 &&
                (downloadType != 1003 && downloadType != 1002))) {
            return 4;
        }

        return 0;
    }

    public boolean isLoc() {
        return loc;
    }

    public final String getOnlyKey() {
        return this.onlyKey;
    }

    public String getIcon() {
        return icon;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemOnlyKey() {
        return this.onlyKey;
    }

    public String getResFilePath() {
        return resFilePath;
    }

    public String getResId() {
        return resId;
    }

    public String getTag() {
        return tag;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public MarketCommonBean getMarketCommonBean() {
        return marketCommonBean;
    }

    /**
     * Returns null unless the catalog is a CloudResourceSource; passes both beans as JSON, and
     * this item's onlyKey and version beside the bean's own onlyKey and version.
     */
    public final ResourceNode createCloudTask() {

        ResourceCatalog resourceSource = resolveSource(marketCommonBean.getType());
        if (!(resourceSource instanceof CloudResourceSource)) {
            return null;
        }

        String userId = String.valueOf(UserStateManager.getInstance().getUserId());

        String cloudPackageJson = GsonHelper.toJson(marketPackageBean);
        String dataContent = GsonHelper.toJson(marketCommonBean);
        return ((CloudResourceSource) resourceSource).createResourceNode(marketCommonBean.getId(),
                marketCommonBean.isOnlyLockModeFree() ? 1 : 2,
                1,
                dataContent, userId, cloudPackageJson, marketCommonBean.getVersion(), marketCommonBean.getOnlyKey(), onlyKey, version);
    }

    /**
     * The icon is passed only for type 1003, and the name falls back to an empty string.
     */
    public final TaskInfo createDownloadInfo() {
        return new DownloadRequest(AppContext.getContext(),
                this.downloadUrl, null,
                marketCommonBean.getType() == 1003 ? icon: null,
                marketCommonBean != null ? marketCommonBean.getName() : "",
                1);
    }

    /**
     * Maps a type code to a ResourceManager catalog, for example 28 to the sticker catalog;
     * unlisted codes give null, which makes both task builders return null and loadResourceInfo
     * stop.
     */
    public final ResourceCatalog resolveSource(int type) {
        switch (type) {
            case 1003:
                return ResourceManager.getInstance().getWatermarkSource();
            case 1002:
                return ResourceManager.getInstance().getEffectSource();
            case 28:
                return ResourceManager.getInstance().getStickerSource();
            case 20:
                return ResourceManager.getInstance().getFilterSource();
            case 2:
                return ResourceManager.getInstance().getTransitionSource();
            case 27:
                return ResourceManager.getInstance().getMosaicSource();
            case 24:
                return ResourceManager.getInstance().getTextTemplateSource();
            case 25:
                return ResourceManager.getInstance().getBorderSource();
            case 17:
                return ResourceManager.getInstance().getMotionTrackingSource();
            case 6:
                return ResourceManager.getInstance().getMaskSource();
            case 19:
                return ResourceManager.getInstance().getFontSource();
            case 8:
                return ResourceManager.getInstance().getProjectSource();
            case 5:
                return ResourceManager.getInstance().getMusicSource();
            case 1:
                return ResourceManager.getInstance().getAfSource();
        }
        return null;
    }

    /**
     * Sets loc first, so the item reports state 1 even when the lookup below finds nothing.
     */
    public final void loadResourceInfo() {

        loc = true;

        ResourceCatalog resourceSource = resolveSource(marketCommonBean.getType());
        if (resourceSource == null) {
            return;
        }
        // The bean's onlyKey finds the entry; a group then yields the item matching this object's
        // onlyKey, while a holder yields its single resource.
        ResourceBase resourceBase = resourceSource.findResourceById(marketCommonBean.getOnlyKey());
        if (resourceBase instanceof ResourceGroup2) {
            ResourceItemInfo resourceItemInfo = ((ResourceGroup2) resourceBase).getItemById(onlyKey);
            if (!(resourceItemInfo instanceof GroupResourceEntry)) {
                return;
            }
            resFilePath = ((GroupResourceEntry) resourceItemInfo).getTargetPath();
            icon = resourceItemInfo.getFilePath();
            itemName = resourceItemInfo.getName();
            return;
        }

        if (resourceBase instanceof ResourceHolder) {
            Resource2 resource = ((ResourceHolder) resourceBase).getResource();
            if (!(resource instanceof Resource2)) {
                return;
            }

            resFilePath = resource.getTitle();
            icon = resource.getIcon();
            itemName = resource.getName();
            return;
        }
    }

    /**
     * Finds the task under onlyKey and attaches only while it is running or failed, then pushes
     * its current progress.
     */
    public final void observeCurrentDownload() {
        if (downloader == null) {
            downloader = ResourceManager.getInstance().getTaskManager();
        }

        LiveData<? extends TaskState> downloadStatus = downloader.getTaskLiveData(getOnlyKey());
        if (downloadStatus == null) {
            return;
        }

        if (progress == null) {
            progress = new MutableLiveData<>();
        }

        TaskState currentState = downloadStatus.getValue();

        // Completed or idle tasks are not attached, so getDownloadState falls through to the URL
        // checks for them.
        if (currentState == null || (!currentState.isRunning() && !currentState.isFailed())) {
            return;
        }

        //已经再监听，直接退出
        if (this.downloadStatus != null && this.downloadStatus == downloadStatus) {
            return;
        }

        this.downloadStatus = downloadStatus;
        this.downloadStatus.removeObserver(this);
        this.downloadStatus.observeForever(this);

        // postValue hands the value to the main thread rather than setting it at once.
        this.progress.postValue(currentState.getProgress());
    }


    /**
     * True exactly when getDownloadState returns 1.
     */
    public boolean isDownloading() {
        return getDownloadState() == 1;
    }

    @Override
    public String toString() {
        return "ResourceItemData{" +
                "itemResId='" + resId + '\'' +
                ", itemOnlyKey='" + onlyKey + '\'' +
                ", itemName='" + itemName + '\'' +
                ", itemIcon='" + icon + '\'' +
                ", itemVersion='" + version + '\'' +
                ", itemDownloadUrl='" + downloadUrl + '\'' +
                ", itemResFilePath='" + resFilePath + '\'' +
                ", itemVipStatus=" + vipStatus +
                ", marketCommonBean=" + marketCommonBean +
                ", marketPackageBean=" + marketPackageBean +
                ", mProgress=" + progress +
                ", mDownloader=" + downloader +
                ", mDownloadStatus=" + downloadStatus +
                ", mIsLoc=" + loc +
                ", mDownloadUrlUpdateTime=" + downloadUrlUpdateTime +
                '}';
    }

    /**
     * Returns true when already observing or when it attaches to a running task; false for state
     * 1, for no task, or for a task that is not running.
     */
    public  boolean resumeObserving() {
        if (isDownloading()) {
            return false;
        }

        //存在同一个监听，不做重复处理
        if (downloadStatus != null) {
            return true;
        }

        LiveData<? extends TaskState> downloadStatus = downloader.getTaskLiveData(getOnlyKey());
        if (downloadStatus == null) {
            return false;
        }

        TaskState currentState = downloadStatus.getValue();
        // Unlike observeCurrentDownload, a failed task is not reattached here.
        if (currentState == null || !currentState.isRunning()) {
            return false;
        }

        //下载成功启动，开始监听
        this.downloadStatus = downloadStatus;
        this.downloadStatus.removeObserver(this);
        this.downloadStatus.observeForever(this);

        return true;
    }

    @Override
    public void onChanged(TaskState taskStatus) {
        //下载取消了，不能被观察
        if (downloadStatus == null) {
            return;
        }
        LogDispatcher.e("ResourceItemData", "onChanged(), status: " + taskStatus.toString());

        // -1 tells progress observers the download ended without a file; clearing downloadStatus
        // lets getDownloadState judge the URL again.
        if (taskStatus.isFailed() || taskStatus.isCanceled()) {
            progress.setValue(-1f);

            downloadStatus.removeObserver(this);
            downloadStatus = null;
            return;
        }

        if (taskStatus.isCompleted()) {
            //获取文件路径， 设置为已经下载
            loadResourceInfo();

            downloadStatus.removeObserver(this);
            downloadStatus = null;

            //进度100
            progress.setValue(1f);
            return;
        }

        // Any other state just forwards the task's progress.
        progress.setValue(taskStatus.getProgress());
    }

    public void setLoc(boolean isLoc) {
        this.loc = isLoc;
    }

    public void setCloudMode(boolean cloudMode) {
        this.useCloudPackage = cloudMode;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        // Each new URL restarts the 120000 ms validity window used by getDownloadState.
        this.downloadUrlUpdateTime = System.currentTimeMillis();
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
