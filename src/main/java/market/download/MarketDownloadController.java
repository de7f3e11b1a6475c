/*
 * Tracks the download and local availability of one market item and publishes its progress through
 * a LiveData. setDownloadListBean takes the URL, version and item key from the first download
 * item, and setItemKey derives cacheKey from the bean's only-key and the item key. startDownload
 * builds a resource node from the market and package beans and starts a task under cacheKey; the
 * controller then observes that task until it pauses, cancels or succeeds. Progress is -1 when
 * stopped, 1 on success, and otherwise the task's own value. Call setItemKey and setPackageBean
 * before startDownload, because cacheKey and the serialized package come from them.
 */
package market.download;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.soldaza.phone.business.api.bean.MarkCloudDownDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import app.global.GlobalVar;
import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;
import app.resource4.ResourceNode;
import app.task2.TaskManager;
import app.task2.TaskState;
import app.user.UserStateManager;

import app.resource.local.LocalResource2;
import app.resource.local.LocalResourceRecord;

public final class MarketDownloadController implements Observer<TaskState> {
    public MarketCommonBean marketBean;
    public MutableLiveData<Float> progress;
    /**
     * Taken from the first item of the download list; while it is empty, startDownload returns
     * false.
     */
    public String downloadUrl;
    public String itemKey;
    public String version;
    /**
     * Built as "<onlyKey>_<itemKey>"; it is the key under which tasks are started and looked up in
     * the download module.
     */
    public String cacheKey;
    /**
     * Non-null only while this controller observes a task; it is cleared in onChanged once the
     * task reaches a terminal state.
     */
    public LiveData<? extends TaskState> downloadTask;
    public TaskManager downloadManager;
    public LocalResource2 localResource;
    public MarkCloudPackageBean packageBean;
    public MarkCloudDownListBean downloadListBean;


    /**
     * With a null bean every field stays null, including progress and downloadManager.
     */
    public MarketDownloadController(MarketCommonBean bean) {
        if (bean != null) {
            this.marketBean = bean;
            progress = new MutableLiveData<>();
            downloadManager = ResourceManager.getInstance().getDownloadModule();
        }
    }

    /**
     * When a task is held but the module already reports cacheKey as downloaded, the null-state
     * branch of onChanged runs: the observer is detached and progress becomes -1.
     */
    public void refreshDownloadState() {
        if (downloadTask != null && downloadManager.isDownloaded(cacheKey)) {
            onChanged(null);
        }
    }

    /**
     * 启动下载 成功返回true
     */
    public boolean startDownload() {
        if (TextUtils.isEmpty(downloadUrl)) {
            return false;
        }
        // An item that is already present locally is not downloaded again.
        if (localResource != null){
            return false;
        }
        // A finished or stateless task is dropped and replaced by a new one, so only one task
        // is observed at a time.
        if (downloadTask != null) {
            TaskState value = downloadTask.getValue();
            // A null or finished state means the old task is over, so its observer is removed
            // before a new task is started below; a task that is still running is kept and counts
            // as success.
            if (value == null || value.isFinished()) {
                downloadTask.removeObserver(this);
            } else {
                return true;
            }
        }
        ResourceNode res = buildDownloadRequest();
        if (res == null) {
            return false;
        }
        // The name passed with the request is the market bean's display name.
        downloadTask = downloadManager.startTask(cacheKey, new DownloadRequest(GlobalVar.getContext(), downloadUrl, null,
                        null, marketBean.getName(), 1),
                res);
        if (downloadTask != null) {
            progress.setValue(0F);
            // The observer is removed first, so it is never registered twice when the module
            // returns a LiveData this controller already observes.
            downloadTask.removeObserver(this);
            downloadTask.observeForever(this);
            return true;
        }
        return false;
    }

    public final ResourceNode buildDownloadRequest() {
        String onlyKey = marketBean.getId();
        // The category argument is 1 when the bean reports the only-lock-mode-free flag and 2
        // otherwise.
        int catId = marketBean.isOnlyLockModeFree() ? 1 : 2;//是否是纯锁免
        String packageBeanStr = GsonHelper.toJson(packageBean);
        String desBeanStr = GsonHelper.toJson(marketBean);

        String userId = String.valueOf(UserStateManager.getInstance().getUserId());
        return ResourceManager.getInstance().getPictureModule()
                .createResourceNode(onlyKey, catId, 1, desBeanStr,
                        userId, packageBeanStr, marketBean.getVersion(),
                        marketBean.getOnlyKey(), itemKey, version);
    }

    public MarketCommonBean getMarketBean() {
        return marketBean;
    }

    public LiveData<Float> getProgress() {
        return progress;
    }

    public LocalResource2 getLocalResource() {
        return localResource;
    }

    public boolean hasDownloadList(){
        return downloadListBean != null;
    }

    /**
     * Reports a cached resource without touching the store; otherwise it tries to load the
     * resource once and reports the result.
     */
    public boolean isResourceReady() {
        if (localResource != null) {
            return true;
        }
        loadLocalResource();
        return localResource != null;
    }

    /**
     * Returns true only when an observed task exists or a running task is found under cacheKey.
     * A finished task in the manager is not attached here.
     */
    public boolean resumeExistingDownload() {
        // A resource that is already local means there is nothing to resume.
        if (isResourceReady()) {
            return false;
        }
        if (downloadTask != null) {
            return true;
        }
        LiveData<? extends TaskState> task = downloadManager.getTaskLiveData(cacheKey);
        if (task != null) {
            TaskState state = task.getValue();
            // Only an unfinished task is adopted, matching the rule in startDownload that finished
            // tasks are replaced.
            if (state != null && !state.isFinished()) {
                downloadTask = task;
                downloadTask.removeObserver(this);
                downloadTask.observeForever(this);
                return true;
            }
        }
        return false;
    }

    public final void loadLocalResource() {
        // Once localResource is set it is never reloaded, so a later item key change does not
        // replace it.
        if (marketBean == null || localResource != null) {
            return;
        }
        LocalResourceRecord record = ResourceManager.getInstance().getPictureModule().getLocalRecord(marketBean.getOnlyKey());
        if (record == null) {
            localResource = null;
            return;
        }
        // The record is looked up by the bean's only-key, and the resource inside it by itemKey.
        localResource = record.getResource(itemKey);
    }


    @Override
    public void onChanged(TaskState state) {
        // Every branch that ends observation also nulls downloadTask, so startDownload and
        // resumeExistingDownload will create or adopt a fresh task.
        if (state == null || state.isPaused() || state.isCanceled()) {
            // 暂停/取消/空状态
            downloadTask.removeObserver(this);
            downloadTask = null;
            progress.setValue(-1.0F);
            return;
        }
        if (state.isSuccess()) {
            // The local resource is loaded before progress reaches 1, so observers of that value
            // can read getLocalResource.
            loadLocalResource();
            downloadTask.removeObserver(this);
            downloadTask = null;
            progress.setValue(1.0f);
            return;
        }
        // Any other state only forwards the task's progress and keeps observing.
        progress.setValue(state.getProgress());
    }

    public void setDownloadListBean(MarkCloudDownListBean downloadListBean) {
        this.downloadListBean = downloadListBean;
        // Only the first item is used; a null bean or an empty list stores the bean but keeps the
        // previous URL, version and keys.
        if(downloadListBean != null && !CollectionUtils.isEmpty(this.downloadListBean.items)){
            MarkCloudDownDetailBean markCloudDownDetailBean =
                    this.downloadListBean.items.get(0);
            downloadUrl = markCloudDownDetailBean.download_url;
            version = markCloudDownDetailBean.version;
            setItemKey(markCloudDownDetailBean.item_onlyKey);
            // Runs after setItemKey so that cacheKey is set when a running task is looked up.
            resumeExistingDownload();
        }
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
        // For example, only-key "m12" and item key "a3" give "m12_a3"; a null item key is
        // concatenated as "null".
        this.cacheKey = marketBean.getOnlyKey() + "_"+ itemKey;
        loadLocalResource();
    }

    public void setPackageBean(MarkCloudPackageBean packageBean) {
        this.packageBean = packageBean;
    }

}
