/*
 * Tracks the download of one item from a market template package and publishes its progress as
 * LiveData. Callers construct it with a market bean, then call setCloudPackage, setItemKey and
 * setDownloadPath before startDownload, because buildRequest reads the package items and the item
 * key, and startDownload needs the path. startDownload or resumeTask registers this object as a
 * permanent observer of the task's state LiveData. onChanged turns each state into a progress
 * value and, on success, resolves currentResource. The observer is detached whenever a state ends
 * the task.
 */
package app.texttemplate;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;
import app.resource4.ResourceNode;
import app.task2.TaskManager;
import app.task2.TaskState;

import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.common.gson.GsonHelper;

import app.resource.tree2.ResourceGroup;
import model.resource.ResourceItem;

import app.ui.base2.AppContext;

import app.user.UserStateManager;

public final class TemplateDownloader implements Observer<TaskState> {
    /**
     * When the constructor gets null, this field, progress and downloadManager all stay null, and
     * startDownload returns false at its first check.
     */
    public MarketCommonBean commonBean;
    public MarkCloudPackageBean cloudPackage;
    /**
     * Matched against itemOnlyKey in buildRequest, and used to pick the item out of the downloaded
     * group.
     */
    public String itemKey;
    public String downloadPath;
    /**
     * Built by setItemKey from the bean's only key, an underscore and the item key; for example
     * "pkg" and "title" give "pkg_title". It names the task in the download manager.
     */
    public String taskKey;
    /**
     * 当前模板项的下载进度
     */
    public MutableLiveData<Float> progress;
    public TaskManager downloadManager;
    /**
     * Non-null only while this object is registered on a task; onChanged sets it back to null on a
     * terminal state.
     */
    public LiveData<? extends TaskState> liveTask;
    /**
     * Once non-null, startDownload and isDownloaded return true without asking the download
     * manager.
     */
    public ResourceItem currentResource;

    public TemplateDownloader(MarketCommonBean marketBean) {
        if (marketBean != null) {
            commonBean = marketBean;
            progress = new MutableLiveData<>();
            progress.setValue(0f);
            downloadManager = ResourceManager.getInstance().getDownloadModule();
        }
    }

    /**
     * 刷新下载状态
     */
    public void refresh() {
        // When the manager already reports the task as downloaded, this runs the null-status
        // branch of onChanged, which detaches the observer and sets progress to -1.
        if (liveTask != null && downloadManager.isDownloaded(taskKey)) {
            onChanged(null);
        }
    }

    /**
     * 开始下载
     * @return true代表开始下载或者已经下载
     */
    public boolean startDownload() {
        if (commonBean == null || TextUtils.isEmpty(downloadPath)) {
            return false;
        }
        if (currentResource != null) {
            return true;
        }
        if (liveTask != null) {
            TaskState currentValue = liveTask.getValue();
            // A running task counts as started; a finished one is detached and replaced below.
            if (currentValue != null && !currentValue.isFinished()) {
                return true;
            }
            // 下载任务失败了，或者旧的下载任务又不对了
            liveTask.removeObserver(this);
        }

        // A null node means no package item matches itemKey, so no task is started.
        ResourceNode singleResource = buildRequest();
        if (singleResource == null) {
            return false;
        }

        // 添加开始下载
        liveTask = downloadManager.startTask(taskKey, new DownloadRequest(AppContext.getContext(), downloadPath, null, null, commonBean.getName(),
                1), singleResource);
        if (liveTask != null) {
            progress.setValue(0f);
            // Removing the observer before observeForever keeps a single registration. The fresh
            // registration also delivers the task's current state to onChanged straight away.
            liveTask.removeObserver(this);
            liveTask.observeForever(this);
            return true;
        }
        return false;
    }

    /**
     * 创建要下载的资源范围
     * @return 创建下载任务的原始资源项
     */
    public final ResourceNode buildRequest() {
        String commonKey = commonBean.getId();
        // Beans that are free only in lock mode are sent as type 1; all others are sent as type 2.
        int resourceBigType = commonBean.isOnlyLockModeFree() ? 1 : 2;
        String marketJson = GsonHelper.toJson(commonBean);
        String packageJson = GsonHelper.toJson(cloudPackage);
        String userId = String.valueOf(UserStateManager.getInstance().getUserId());
        // Returns the node for the first item whose itemOnlyKey equals itemKey. With items keyed
        // "a" and "b" and itemKey "b", the node carries the second item's attributes version.
        // Requires cloudPackage to be set.
        for (MarkCloudPackageBean.MarkCloudPackageItemBean item : cloudPackage.items) {
            if (item.itemOnlyKey.equals(itemKey)) {
                return ResourceManager.getInstance()
                        .getOverlayModule()
                        .buildItemNode(commonKey, resourceBigType, 1, marketJson, userId, packageJson, commonBean.getVersion(), commonBean.getOnlyKey(), itemKey, item.attributes.version);
            }

        }
        return null;
    }

    public MarketCommonBean getCommonBean() {
        return commonBean;
    }

    public LiveData<Float> getProgress() {
        return progress;
    }

    public ResourceItem getResource() {
        return currentResource;
    }

    /**
     * 资源是否已下载
     * @return true表示已下载
     */
    public boolean isDownloaded() {
        if (currentResource != null) {
            return true;
        }

        // Re-reads the overlay group so that an item stored since the last check is picked up.
        updateResource();

        return currentResource != null;
    }

    /**
     * Returns true only when this object is now observing a running task. False means either the
     * item is already downloaded or nothing is running, and callers tell these apart with
     * isDownloaded.
     */
    public boolean resumeTask() {
        if (isDownloaded()) {
            return false;
        }
        if (liveTask != null) {
            return true;
        }

        LiveData<? extends TaskState> taskStateLiveData = downloadManager.getTaskLiveData(taskKey);
        if (taskStateLiveData != null) {
            TaskState currentValue = taskStateLiveData.getValue();
            // Only a running existing task is adopted; any other state returns false, leaving the
            // caller to start a new download.
            if (currentValue != null && !currentValue.isFinished()) {
                liveTask = taskStateLiveData;
                liveTask.removeObserver(this);
                liveTask.observeForever(this);
                return true;
            }
        }
        return false;
    }

    public final void updateResource() {
        if (commonBean == null) {
            return;
        }
        // The group is keyed by the bean's only key and the item inside it by itemKey, so
        // setItemKey must run first.
        ResourceItemGroup storyGroup = ResourceManager.getInstance().getOverlayModule().getGroup(commonBean.getOnlyKey());
        if (storyGroup == null) {
            // 没有下载
            currentResource = null;
            return;
        }
        currentResource = storyGroup.getItem(itemKey);
    }

    /**
     * 任务状态变化
     */
    @Override
    public void onChanged(TaskState status) {
        // Null, paused and canceled states all end observation the same way, with -1 as the
        // stopped marker for progress observers.
        if (status == null || status.isPaused() || status.isCanceled()) {
            liveTask.removeObserver(this);
            liveTask = null;
            progress.setValue(-1f);
            return;
        }
        // Progress 1 is set only after currentResource has been resolved, so an observer that
        // reacts to 1 can read getResource.
        if (status.isSuccess()) {
            if (status.getError() != null) {
                currentResource = ((ResourceItemGroup) status.getError()).getItem(itemKey);
            } else {
                updateResource();
            }
            liveTask.removeObserver(this);
            liveTask = null;
            progress.setValue(1f);
            return;
        }
        progress.setValue(status.getProgress());
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;

        // Because taskKey is computed here, the item key must be set before startDownload or
        // resumeTask look up the task. This call also needs commonBean to be non-null.
        taskKey = commonBean.getOnlyKey() + "_" + itemKey;

        updateResource();
    }

    public void setCloudPackage(MarkCloudPackageBean cloudPackage) {
        this.cloudPackage = cloudPackage;
    }
}
