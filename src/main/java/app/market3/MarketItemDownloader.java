/*
 * Downloads the resource behind one market item and publishes download progress as
 * LiveData<Float>. The constructor resolves the item's resource catalog (getHeaders) and looks for
 * an already stored resource (refreshTask). getId starts a task on the download TaskManager with a
 * node built by getFile, then observes the task's state LiveData with observeForever. onChanged
 * turns each state into a progress value and detaches the observer when the task stops or
 * succeeds. setPackageBean and saveDownloadList only affect a download started after them, since
 * getFile and the request read the package bean and child URL at start time.
 */
package app.market3;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.common.gson.GsonHelper;

import app.ui.base2.AppContext;
import app.market.adapter.MarkBeanAdapter;
import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceBase;
import app.resource4.ResourceCatalog;
import app.resource4.ResourceNode;
import app.task2.TaskManager;
import app.task2.TaskState;
import app.user.UserStateManager;

public final class MarketItemDownloader implements Observer<TaskState> {

    /**
     * Values: 0 when a download starts, the task's progress while it runs, 1 on success, -1 when
     * the state is null, paused or cancelled.
     */
    public final MutableLiveData<Float> progressLiveData = new MutableLiveData<>();
    public final MarketCommonBean item;
    public final TaskManager downloadManager;
    public final String itemKey;

    /**
     * Non-null means the catalog already holds this resource; getId then refuses to start a
     * download.
     */
    public ResourceBase task;
    public MarkCloudPackageBean packageBean;
    /**
     * Kept so the forever-observer can be removed later; reset to null once the task stops or
     * succeeds.
     */
    public LiveData<? extends TaskState> downloadLiveData;

    public MarketItemDownloader(MarketCommonBean item) {
        this.item = item;
        downloadManager = ResourceManager.getInstance().getDownloadModule();
        this.itemKey = String.valueOf(item.getOnlyKey());

        refreshTask();
    }

    /**
     * Returns true when a download is still running or a new one was started, and false when
     * the item is already installed or cannot be downloaded.
     */
    public boolean getId() {
        if (item == null || isChildEmpty()) {
            return false;
        }
        if (task != null) {
            return false;
        }
        // A previous download that is still unfinished counts as running, so true is returned
        // without starting a second one.
        if (downloadLiveData != null) {
            TaskState TaskState = downloadLiveData.getValue();
            if (TaskState != null && !TaskState.isFinished()) {
                return true;
            }
            // Detaches from a finished or stateless previous download before starting a new one,
            // so this observer is never registered twice.
            downloadLiveData.removeObserver(this);
        }

        ResourceNode node = getFile();
        if (node == null) {
            return false;
        }
        // The item's only key is the task id, so a repeated start for the same item reuses that
        // id.
        downloadLiveData = downloadManager.startTask(itemKey,
                new DownloadRequest(AppContext.getContext(), item.getChildDownloadUrl(), item.getMd5(), item.getName(), 1), node);
        if (downloadLiveData != null) {
            // LiveData.setValue must be called on the main thread, so getId must be called from it
            // too.
            progressLiveData.setValue(0f);

            downloadLiveData.removeObserver(this);//don't observe again
            // observeForever ignores lifecycles, which is why onChanged removes the observer
            // itself on every terminal state.
            downloadLiveData.observeForever(this);
            return true;
        }
        return false;
    }

    public final ResourceNode getFile() {
        String key = item.getId();
        // Free items use location 1 and all others use 2.
        int fileLoc = item.isFree() ? 1 : 2;
        String json = GsonHelper.toJson(item);
        // Without a package bean the node records an empty package string.
        String packageStr = packageBean != null ? GsonHelper.toJson(packageBean) : "";

        String timelineUserId = String.valueOf(UserStateManager.getInstance().getUserId());
        ResourceCatalog headers = getHeaders();
        // Only a catalog that is a GroupResourceFactory can build the node; any other catalog, or
        // none, yields null, and getId then returns false.
        if (headers instanceof GroupResourceFactory) {
            GroupResourceFactory factory = (GroupResourceFactory) headers;
            return factory.createGroupNode(key,
                    fileLoc, 1, json, timelineUserId, packageStr, item.getVersion(), item.getOnlyKey());
        }

        return null;
    }

    public LiveData<Float> getDirectory() {
        return progressLiveData;
    }

    public final ResourceCatalog getHeaders() {
        // The checks run in this order and the first match wins; types 9 and 1001 are matched by
        // number, and any other kind returns null, leaving task unset.
        if (item.isFilter()) {
            return ResourceManager.getInstance().getTemplateModule();
        } else if (item.isSticker()) {
            return ResourceManager.getInstance().getEffectModule();
        } else if (item.isEffect()) {
            return ResourceManager.getInstance().getFilterModule();
        } else if (item.isTransition()) {
            return ResourceManager.getInstance().getTransitionModule();
        } else if (item.isTextTemplate()) {
            return ResourceManager.getInstance().getOverlayModule();
        } else if (item.getType() == 9) {
            return ResourceManager.getInstance().getWatermarkModule();
        } else if (item.getType() == 1001) {
            return ResourceManager.getInstance().getColorModule();
        }
        return null;
    }

    public boolean isChildEmpty() {
        return item.isChildDownloadEmpty();
    }

    public final void refreshTask() {
        if (item == null) {
            return;
        }
        ResourceCatalog headers = getHeaders();
        if (headers != null) {
            // Looked up by the same only key that getId uses as the download task id.
            task = headers.findResourceById(item.getOnlyKey());
        }
    }

    @Override
    public void onChanged(TaskState taskState) {
        // Clearing downloadLiveData after a stop lets the next getId call start a fresh download
        // instead of waiting on the stopped one.
        if (taskState == null || taskState.isPaused() || taskState.isCanceled()) {
            downloadLiveData.removeObserver(this);
            downloadLiveData = null;
            progressLiveData.setValue(-1f);
            return;
        }
        if (taskState.isSuccess()) {
            // Setting task here makes later getId calls return false, the same as for an item
            // found by refreshTask.
            task = taskState.getError();
            downloadLiveData.removeObserver(this);
            downloadLiveData = null;
            progressLiveData.setValue(1f);
        } else {
            progressLiveData.setValue(taskState.getProgress());
        }
    }

    public void saveDownloadList(MarkCloudDownListBean bean) {
        if (bean != null) {
            // Rewrites the item's child download URLs; these feed both the isChildEmpty check and
            // the URL in getId's download request.
            MarkBeanAdapter.setChildDownloadUrls(item, bean);
        }
    }

    public void setPackageBean(MarkCloudPackageBean packageBean) {
        this.packageBean = packageBean;
    }
}
