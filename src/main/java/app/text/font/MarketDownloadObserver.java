/*
 * Tracks the download of one market font item and reports it through a progress LiveData. The
 * constructor looks up any font already stored under the item's key. startDownload builds a
 * resource node and asks the download module for a task with that key, while resumeDownload
 * reattaches to an unfinished task that already exists. In both cases this object observes the
 * task's LiveData forever, and onChanged turns each state into a progress value, detaching once
 * the task pauses, cancels or succeeds.
 */
package app.text.font;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.ui.base2.AppContext;
import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import app.task2.TaskManager;
import app.task2.TaskState;
import app.user.UserStateManager;

import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.common.gson.GsonHelper;

public final class MarketDownloadObserver implements Observer<TaskState> {

    /**
     * Set only when the constructor gets a null bean, in which case the other fields stay null.
     */
    public boolean invalid;
    /**
     * Non-null once the font is known to be stored; filled by loadLocalResource or by a successful
     * task.
     */
    public ResourceBase localResource;
    public MarketCommonBean material;
    public String onlyKey;
    /**
     * The task being observed, or null while detached.
     */
    public LiveData<? extends TaskState> liveData;
    /**
     * Holds 0 at start, the task's progress while running, 1 on success, and -1 after a pause, a
     * cancel or a null state.
     */
    public MutableLiveData<Float> progress;
    public TaskManager repository;

    public MarketDownloadObserver(MarketCommonBean marketCommonBean) {
        if (marketCommonBean == null) {
            this.invalid = true;
            return;
        }
        this.material = marketCommonBean;
        this.onlyKey = marketCommonBean.getOnlyKey();
        loadLocalResource();
        this.progress = new MutableLiveData();
        this.repository = ResourceManager.getInstance().getDownloadModule();
    }

    /**
     * Runs the null-state branch of onChanged, which detaches and posts -1, but only while
     * attached and only when the module reports the key as downloaded.
     */
    public void cancelDownload() {
        if (this.liveData != null && this.repository.isDownloaded(this.onlyKey)) {
            onChanged(null);
        }
    }

    public final ResourceNode buildDownloadRequest() {
        String id = this.material.getId();
        // 1 when isOnlyLockModeFree is true, otherwise 2; the value is passed to
        // createResourceNode unchanged.
        int i = this.material.isOnlyLockModeFree() ? 1 : 2;
        return ResourceManager.getInstance().getFontModule().createResourceNode(id,
                i,
                this.material.getDownloadUrl(),
                this.material.getPicture(),
                this.material.getName(),
                1,
                GsonHelper.toJson(this.material),
                String.valueOf(UserStateManager.getInstance().getUserId()),
                this.material.getPicture(),
                this.material.getVersion(),
                this.material.getOnlyKey());
    }

    public MarketCommonBean getMaterial() {
        return this.material;
    }

    public LiveData<Float> getProgressLiveData() {
        return this.progress;
    }

    /**
     * An invalid instance reports true, so resumeDownload returns false for it. With no cached
     * resource it looks again, so a font stored since the last lookup is found.
     */
    public boolean isDownloaded() {
        if (this.invalid) {
            return true;
        }
        if (this.localResource != null) {
            return true;
        }
        loadLocalResource();
        return this.localResource != null;
    }

    /**
     * Returns true when already attached or after attaching to a running task. Returns false when
     * the font is present or no unfinished task exists.
     */
    public boolean resumeDownload() {
        if (isDownloaded()) {
            return false;
        }
        if (this.liveData != null) {
            return true;
        }
        LiveData<? extends TaskState> liveData = this.repository.getTaskLiveData(onlyKey);
        if (liveData != null) {
            TaskState value = liveData.getValue();
            // Attaches only to an unfinished task that already exists; removing first keeps the
            // observer from being registered twice.
            if (value != null && !value.isFinished()) {
                this.liveData = liveData;
                liveData.removeObserver(this);
                this.liveData.observeForever(this);
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isDownloaded, this checks only the cached localResource and does not query the font
     * module again.
     */
    public boolean startDownload() {
        if (this.invalid || this.material == null) {
            return false;
        }
        if (this.localResource != null) {
            return false;
        }
        LiveData<? extends TaskState> liveData = this.liveData;
        if (liveData != null) {
            TaskState value = liveData.getValue();
            // A running task is kept as it is; any other state is detached and restarted.
            if (value != null && !value.isFinished()) {
                return true;
            }
            this.liveData.removeObserver(this);
        }
        ResourceNode buildDownloadRequest = buildDownloadRequest();
        if (buildDownloadRequest == null) {
            return false;
        }
        this.liveData = this.repository.startTask(this.onlyKey, new DownloadRequest(AppContext.get(), this.material.getDownloadUrl(),
                this.material.getMd5(), this.material.getPicture(), this.material.getName(), 1), buildDownloadRequest);
        if (this.liveData != null) {
            // Resets listeners to 0 before the first task state arrives. LiveData.setValue and
            // observeForever must both run on the main thread.
            this.progress.setValue(0f);
            this.liveData.removeObserver(this);
            this.liveData.observeForever(this);
            return true;
        }
        return false;
    }

    public boolean hasNoDownloadUrl() {
        return TextUtils.isEmpty(this.material.getDownloadUrl());
    }

    /**
     * Changes the shared bean, so a later startDownload uses the new URL for both the node and the
     * request.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.material.setDownloadUrl(downloadUrl);
    }


    public final void loadLocalResource() {
        if (!this.invalid && this.material != null) {
            this.localResource = ResourceManager.getInstance().getFontModule().getResource(this.material.getOnlyKey());
        }
    }

    @Override
    public  void onChanged(TaskState taskState) {
        // The null case comes from cancelDownload and relies on liveData being non-null there.
        if (taskState == null || taskState.isPaused() || taskState.isCanceled()) {
            this.liveData.removeObserver(this);
            this.liveData = null;
            this.progress.setValue(-1.0f);
        } else if (taskState.isSuccess()) {
            // Keeps what getError returns as the local resource, so isDownloaded is true
            // afterwards without a new lookup.
            this.localResource = taskState.getError();
            this.liveData.removeObserver(this);
            this.liveData = null;
            this.progress.setValue(1.0f);
            LiveEventBus.get("store_filter_notify_downloaded_update").post(Boolean.TRUE);
        } else {
            this.progress.setValue(Float.valueOf(taskState.getProgress()));
        }
    }
}
