/*
 * Tracks the download of one market item and turns its task state into progress LiveData: 0 on
 * start, the task's fraction while running, 1 on success, -1 when paused and -2 when canceled or
 * without state. setDownloadList supplies the URL, version and item key, which derives taskKey and
 * looks for a local copy, and then tries to attach to an unfinished task. startDownload starts a
 * new task. Observation is forever, so detachObserver or a final state must remove it. A null bean
 * leaves item, progress and downloader null.
 */
package app.sticker;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.soldaza.phone.business.api.bean.MarkCloudDownDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import app.media.tree.MediaGroup;
import app.media.tree.MediaItem;
import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;
import app.resource4.ResourceNode;
import app.task2.TaskManager;
import app.task2.TaskState;
import app.user.UserStateManager;

import app.ui.base2.AppContext;

public final class MarketDownloadTask implements Observer<TaskState> {
    public MarketCommonBean item;
    public MarkCloudPackageBean packageInfo;
    public MarkCloudDownListBean downloadList;
    /**
     * Task state being observed; null when no download is attached.
     */
    public LiveData<? extends TaskState> liveData;
    public MutableLiveData<Float> progress;
    public TaskManager downloader;

    public String taskKey;
    public String downloadUrl;
    public String version;
    public String itemKey;
    /**
     * Copy already downloaded; once found it is kept, and it blocks new downloads.
     */
    public MediaItem localResource;

    public MarketDownloadTask(@Nullable MarketCommonBean bean) {
        if (bean != null) {
            this.item = bean;
            progress = new MutableLiveData<>();
            downloader = ResourceManager.getInstance().getTaskManager();
        }
    }

    /**
     * Replays the current state only when attached and the downloader reports the task done;
     * otherwise onChanged(null) detaches and posts -2.
     */
    public void refresh() {
        if (liveData != null && downloader.isDownloaded(taskKey)) {
            onChanged(liveData.getValue());
        } else {
            onChanged(null);
        }
    }

    /**
     * False without a URL, with a local copy, or when no request or task can be made; true when a
     * task is already running or one was started.
     */
    public boolean startDownload() {
        if (TextUtils.isEmpty(downloadUrl)) {
            return false;
        }
        if (localResource != null) {
            return false;
        }
        if (liveData != null) {
            TaskState state = liveData.getValue();
            if (state != null && !state.isFinished()) {
                return true;
            }
            // A finished task is dropped before starting over.
            liveData.removeObserver(this);
        }
        ResourceNode request = buildRequest();
        if (request == null) {
            return false;
        }
        liveData = downloader.startTask(taskKey,
                new DownloadRequest(AppContext.getContext(), downloadUrl, null, null, item.getName(), 1), request);
        if (liveData != null) {
            progress.setValue(0f);
            // Removing first keeps this observer registered only once.
            liveData.removeObserver(this);
            liveData.observeForever(this);
            return true;
        }
        return false;
    }

    public final ResourceNode buildRequest() {
        final String category = item.getId();
        // 1 when only the lock mode is free, otherwise 2.
        final int lockMode = item.isOnlyLockModeFree() ? 1 : 2;
        final String content = GsonHelper.toJson(item);
        final String expEntity = GsonHelper.toJson(packageInfo);
        final String userId = String.valueOf(UserStateManager.getInstance().getUserId());
        final String parentKey = item.getOnlyKey();
        final String version = item.getVersion();
        // The local version is the item's; the version field from the download list goes last.
        return ResourceManager.getInstance().getMarketRepository().createResourceNode(category, lockMode, 1, content, userId, expEntity, version, parentKey, itemKey, this.version);
    }

    public LiveData<Float> getProgress() {
        return progress;
    }

    public MarketCommonBean getItem() {
        return item;
    }

    public MediaItem getLocalResource() {
        return localResource;
    }

    public boolean hasDownloadList() {
        return downloadList != null;
    }

    public boolean hasLocalResource() {
        if (localResource != null) {
            return true;
        }
        loadLocalResource();
        return localResource != null;
    }

    /**
     * Attaches to a running task left from an earlier run; true also when already attached.
     */
    public boolean resumeExistingTask() {
        if (hasLocalResource()) {
            return false;
        }
        if (liveData != null) {
            return true;
        }
        LiveData<? extends TaskState> liveData = downloader.getTaskLiveData(taskKey);
        if (liveData != null) {
            TaskState state = liveData.getValue();
            // Only an unfinished task is adopted; a finished or absent one leaves this detached.
            if (state != null && !state.isFinished()) {
                this.liveData = liveData;
                liveData.removeObserver(this);
                this.liveData.observeForever(this);
                return true;
            }
        }
        return false;
    }

    public void loadLocalResource() {
        // Runs only while item is set and nothing is found yet; a missing group or item leaves
        // localResource null.
        if (item != null && localResource == null) {
            MediaGroup group = ResourceManager.getInstance().getMarketRepository().getGroup(item.getOnlyKey());
            if (group == null) {
                localResource = null;
                return;
            }
            localResource = group.getItemById(itemKey);
        }
    }

    @Override
    public void onChanged(@Nullable TaskState state) {
        // Paused posts -1, canceled or null posts -2; both detach.
        if (state == null || state.isPaused() || state.isCanceled()) {
            if (liveData != null) {
                liveData.removeObserver(this);
                liveData = null;
            }
            if (state != null && !state.isCanceled()) {
                progress.setValue(-1f);
            } else {
                progress.setValue(-2f);
            }
        } else if (state.isSuccess()) {
            // Looks up the new local copy before posting 1.
            loadLocalResource();
            liveData.removeObserver(this);
            liveData = null;
            progress.setValue(1f);
        } else {
            progress.setValue(state.getProgress());
        }
    }

    public void detachObserver() {
        if (liveData != null) {
            liveData.removeObserver(this);
            liveData = null;
        }
    }

    public void setDownloadList(MarkCloudDownListBean bean) {
        this.downloadList = bean;
        if (bean != null && !CollectionUtils.isEmpty(bean.items)) {
            // Only the first entry of the list is used.
            MarkCloudDownDetailBean detail = downloadList.items.get(0);
            this.downloadUrl = detail.download_url;
            this.version = detail.version;
            setItemKey(detail.item_onlyKey);
            resumeExistingTask();
        }
    }

    public void setItemKey(String key) {
        this.itemKey = key;
        // Item only key "pkg" and key "a1" give "pkg_a1".
        this.taskKey = item.getOnlyKey() + "_" + key;
        loadLocalResource();
    }

    public void setPackageInfo(MarkCloudPackageBean bean) {
        this.packageInfo = bean;
    }
}
