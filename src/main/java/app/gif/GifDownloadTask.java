/*
 * Tracks the download of one GIF detail. It first looks the resource up in the GIF catalog by the
 * detail's only key. If the resource is absent, it starts or reattaches to a task in the task
 * manager, keyed by a hash of the download URL, and observes that task's TaskState forever. Each
 * state becomes a float on progressLiveData: the task's progress while running, 1 on success, and
 * -1 when the state is null, paused or canceled. On 1 or -1 the observer is removed and the task
 * reference dropped, so a later startDownload starts a new task.
 */
package app.gif;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.soldaza.phone.business.giphy.bean.GifDetailBean;
import com.cydalin.common.gson.GsonHelper;

import app.user.UserStateManager;

import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;

import app.resource4.ResourceBase;
import app.resource4.ResourceCatalog;
import app.resource4.ResourceNode;

import app.task2.TaskManager;
import app.task2.TaskState;

import app.ui.base2.AppContext;

public class GifDownloadTask implements Observer<TaskState> {

    public final GifDetailBean gifDetail;
    /**
     * Non-null once the GIF catalog holds this resource; isReady and startDownload then treat the
     * GIF as already downloaded.
     */
    public ResourceBase downloadRequest;
    public final MutableLiveData<Float> progressLiveData;
    public final String taskKey;
    private final TaskManager downloadManager;

    /**
     * The task's state stream this object observes, or null when none is attached; startDownload
     * and attachCachedTask reuse it rather than starting a second task.
     */
    private LiveData<? extends TaskState> downloadLiveData;

    public GifDownloadTask(GifDetailBean detailBean) {
        progressLiveData = new MutableLiveData<>();
        downloadManager = ResourceManager.getInstance().getDownloadModule();
        this.gifDetail = detailBean;
        // The download URL must be non-null here, and details with the same URL get the same task
        // key.
        this.taskKey = String.valueOf(detailBean.getDownloadUrl().hashCode());
        this.downloadRequest = getDownloadRequest();
    }

    private ResourceBase getDownloadRequest() {
        final GifDetailBean detail = gifDetail;
        if (detail == null) {
            return null;
        }
        ResourceCatalog downloadModule = getDownloadService();
        if (downloadModule == null) {
            return null;
        }

        // The lookup uses the detail's only key; null means the GIF is not stored yet.
        return downloadModule.findResourceById(detail.getOnlyKey());
    }

    public LiveData<Float> getProgressLiveData() {
        return progressLiveData;
    }

    private ResourceCatalog getDownloadService() {
        return ResourceManager.getInstance().getGifModule();
    }

    /**
     * True when there is nothing to download or the resource is already available locally.
     */
    public boolean isReady() {
        if (isUrlEmpty()) {
            return true;
        }
        if (downloadRequest != null) {
            return true;
        }
        // While the resource is missing, each call repeats the catalog lookup and keeps the first
        // hit.
        downloadRequest = getDownloadRequest();
        return downloadRequest != null;
    }

    /**
     * Reattaches to a running task already known to the task manager. Returns false when already
     * ready or when no running task exists.
     */
    public boolean attachCachedTask() {
        if (isReady()) {
            return false;
        }
        if (downloadLiveData != null) {
            return true;
        }
        LiveData<? extends TaskState> taskLiveData = downloadManager.getTaskLiveData(taskKey);
        TaskState state = taskLiveData == null ? null : taskLiveData.getValue();
        // A missing state or a finished one leaves nothing to follow, so nothing is attached and
        // the caller gets false.
        if (state == null || state.isFinished()) {
            return false;
        }
        downloadLiveData = taskLiveData;
        // Removing before observeForever keeps this object registered at most once on the stream.
        taskLiveData.removeObserver(this);
        taskLiveData.observeForever(this);
        return true;
    }

    public boolean isUrlEmpty() {
        return TextUtils.isEmpty(gifDetail.getDownloadUrl());
    }

    /**
     * Returns false when there is no URL, the resource exists, or no request or task could be
     * made; true when a running task exists or a new one starts.
     */
    public boolean startDownload() {
        final GifDetailBean detail = this.gifDetail;
        if (detail == null || TextUtils.isEmpty(detail.getDownloadUrl())) {
            return false;
        }
        if (downloadRequest != null) {
            return false;
        }
        // An attached task that is still running is reused, so repeated taps do not start a
        // duplicate download.
        if (downloadLiveData != null) {
            TaskState state = downloadLiveData.getValue();
            if (state != null && !state.isFinished()) {
                return true;
            } else {
                // Drops a finished or stateless earlier task before starting a new one under the
                // same key.
                downloadLiveData.removeObserver(this);
            }
        }

        ResourceNode request = buildRequest();
        if (request == null) {
            return false;
        }
        // Registering under taskKey lets attachCachedTask on a new GifDownloadTask for the same
        // URL find this task later.
        downloadLiveData = downloadManager.startTask(taskKey,
                new DownloadRequest(AppContext.getContext(), detail.getDownloadUrl(), null, detail.getName(), 2), request);
        if (downloadLiveData != null) {
            // Progress is reset to 0 before observing, so a -1 or 1 left from an earlier run is
            // replaced at once.
            progressLiveData.setValue(0.0F);
            downloadLiveData.removeObserver(this);
            downloadLiveData.observeForever(this);
            return true;
        }
        return false;
    }

    private ResourceNode buildRequest() {
        String type = gifDetail.getGifId();
        // The detail serialized with Gson and the current user id as text go into the node, along
        // with the GIF id, URL, name and only key.
        String categoryId = GsonHelper.toJson(gifDetail);
        String categoryName = String.valueOf(UserStateManager.getInstance().getUserId());

        ResourceNode request = ResourceManager.getInstance().getGifModule()
                .createResourceNode(type, 1, gifDetail.getDownloadUrl(),
                        null, gifDetail.getName(), 1, categoryId, categoryName,
                        null, null, gifDetail.getOnlyKey());
        return request;
    }

    @Override
    public void onChanged(TaskState state) {
        // A null, paused or canceled state ends this run: the observer is removed,
        // downloadLiveData is cleared so startDownload can start again, and -1 is posted for the
        // view's retry state.
        if (state == null || state.isPaused() || state.isCanceled()) {
            downloadLiveData.removeObserver(this);
            downloadLiveData = null;
            progressLiveData.setValue(-1.0F);
            return;
        }
        // On success the task reference is dropped and 1 is posted, which the view treats as
        // completion.
        if (state.isSuccess()) {
            downloadRequest = state.getError();
            downloadLiveData.removeObserver(this);
            downloadLiveData = null;
            progressLiveData.setValue(1.0F);
        } else {
            progressLiveData.setValue(state.getProgress());
        }
    }
}
