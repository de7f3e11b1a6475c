/*
 * Tracks one downloadable filter: its market identity, the local path it downloads into and, once
 * finished, the local resource or template config it resolved to. startDownload builds a resource
 * node from bean and packageBean, starts a task under taskKey and observes its state.
 * isDownloading can instead adopt a running task under the same key. onChanged turns state updates
 * into the progress LiveData and, on success, keeps the child resource whose item matches onlyKey
 * before posting a bus event. bean, localPath and taskKey must be set before a download starts.
 */
package market.filter;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import app.ui.base2.AppContext;
import app.resource.model.Resource2;
import app.resource.model.ResourceList;
import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;
import app.resource4.GroupResourceEntry;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import app.task2.TaskManager;
import app.task2.TaskState;
import app.user.UserStateManager;

import java.util.List;

public class FilterDownloadItem implements Observer<TaskState> {
    public String id;
    public String name;
    public String packageId;
    public String item;
    public String thumbnail;
    public String onlyKey;
    public String language;

    public String localPath;
    public String fileName;
    public String cloudId;
    public String taskKey;

    /**
     * This and the other transient fields below are skipped by Java serialization and by Gson's
     * default settings, so only the plain string fields above survive a round trip.
     */
    public transient MarketCommonBean bean;
    public transient MarkCloudPackageBean packageBean;

    /**
     * Holds 0 when a task starts and the task's own values while it runs. It becomes 1 on success
     * and -1 when the task fails, is canceled or reports null.
     */
    public final transient MutableLiveData<Float> progress = new MutableLiveData<>();
    public final transient TaskManager downloadModule = ResourceManager.getInstance().getDownloadModule();

    public transient Resource2 resource;
    public transient TemplateConfig.ResConfig resConfig;

    /**
     * Non-null while this item observes a task, and cleared on every terminal state in onChanged;
     * isDownloading treats a non-null value as a running download.
     */
    public transient LiveData<? extends TaskState> taskData;

    /**
     * @return 是否可以进入下载的状态
     */
    public boolean startDownload() {
        // Without a target path the caller gets false and no task is created.
        if (isLocalPathEmpty()) {
            return false;
        }

        if (this.resource != null) {
            return false;
        }

        // A task that is still running is reused, so a second call does not start another
        // download; a finished or stopped one is detached before a new task replaces it.
        if (taskData != null) {
            TaskState state = taskData.getValue();
            if (state != null && state.isRunning()) {
                return true;
            }

            taskData.removeObserver(this);
        }

        // buildNode reads bean directly, so bean must be set before this call or it throws
        // NullPointerException.
        final ResourceNode node = buildNode();
        if (node == null) {
            return false;
        }

        taskData = downloadModule.startTask(
                taskKey,
                new DownloadRequest(
                        AppContext.getContext(), localPath, fileName, bean.getName(), 1
                ),
                node
        );

        if (taskData != null) {
            // Resetting to 0 clears the -1 or 1 left by an earlier attempt, and removing before
            // observeForever keeps this item registered only once.
            progress.setValue(0F);
            taskData.removeObserver(this);
            taskData.observeForever(this);
            return true;
        }

        return false;
    }

    public final ResourceNode buildNode() {
        // String.valueOf turns a null packageId into the text "null" instead of failing; the user
        // id is converted the same way.
        String pkgId = String.valueOf(packageId);
        String itemId = cloudId;
        // Type 1 marks a bean free only in lock mode, 2 every other bean.
        int type = bean.isOnlyLockModeFree() ? 1 : 2;
        String beanJson = GsonHelper.toJson(bean);
        String userId = String.valueOf(UserStateManager.getInstance().getUserId());
        String pJson = GsonHelper.toJson(packageBean);

        return ResourceManager.getInstance().getTemplateModule().createResourceNode(
                pkgId, type, 1,
                beanJson, userId, pJson, itemId,
                this.id, onlyKey, itemId
        );
    }

    public FilterDownloadItem()
    {
    }

    public FilterDownloadItem(String mid, String filePath, String nameNew, String packageId, String item, String thumbnail, String onlyKey, String language) {
        this.id = mid;
        this.name = nameNew;
        this.packageId = packageId;
        this.item = item;
        this.thumbnail = thumbnail;
        this.onlyKey = onlyKey;
        this.language = language;
    }

    public String getPath() {
        // The downloaded resource takes precedence over the template config; the result is null
        // exactly when isDownloaded is false.
        final GroupResourceEntry entry = resource;
        if (entry != null) {
            return entry.getPath();
        }

        final TemplateConfig.ResConfig config = resConfig;
        return config != null ? config.getPath() : null;
    }

    public boolean isDownloaded() {
        return this.resource != null || this.resConfig != null;
    }

    public LiveData<Float> getProgress() {
        return progress;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public MarketCommonBean getBean() {
        return bean;
    }

    public String getItem() {
        return item;
    }

    public String getOnlyKey() {
        return onlyKey;
    }

    public TemplateConfig.ResConfig getResConfig() {
        return resConfig;
    }

    /**
     * @return 是否处在下载状态
     */
    public boolean isDownloading() {
        if (isDownloaded()) {
            return false;
        }

        // A task this item started or adopted counts as running until onChanged clears taskData.
        if (taskData != null) {
            return true;
        }

        // Otherwise the registry is asked by taskKey, which also finds a task started by another
        // item with the same key; a running one is adopted and observed so this item's progress
        // follows it.
        LiveData<? extends TaskState> state = downloadModule.getTaskLiveData(taskKey);
        if (state != null) {
            TaskState value = state.getValue();
            if (value != null && value.isRunning()) {
                taskData = state;
                taskData.removeObserver(this);
                taskData.observeForever(this);
                return true;
            }
        }
        return false;
    }

    /**
     * 本地路径是否为空
     */
    public boolean isLocalPathEmpty() {
        return TextUtils.isEmpty(localPath);
    }

    @Override
    public void onChanged(TaskState state) {
        // Null, failed and canceled states end the task alike: detach, forget it and publish -1,
        // after which startDownload may begin a new one.
        if (state == null || state.isFailed() || state.isCanceled()) {
            // 任务停止
            taskData.removeObserver(this);
            taskData = null;
            progress.setValue(-1F);
            return;
        }
        // 下载完成
        if (state.isSucceeded()) {
            // Only a ResourceList result is searched, and the first non-null child whose item
            // equals onlyKey becomes resource. For example, children with items a and b and
            // onlyKey b pick the second; with no match resource stays null.
            ResourceBase load = state.getResult();
            if (load instanceof ResourceList) {
                List<Resource2> children = (List<Resource2>) ((ResourceList) load).getChildren();
                if (!CollectionUtils.isEmpty(children)) {
                    for (Resource2 child : children) {
                        if (child == null) {
                            continue;
                        }
                        if (TextUtils.equals(child.getItem(), onlyKey)) {
                            resource = child;
                            break;
                        }
                    }
                }
            }
            // Detaching, progress 1 and the bus post happen even when no child matched, so
            // observers should check isDownloaded.
            taskData.removeObserver(this);
            taskData = null;
            progress.setValue(1F);

            // Broadcasts true on a fixed LiveEventBus key, telling every observer of that key that
            // a filter finished downloading.
            LiveEventBus.get("store_filter_notify_downloaded_update").post(true);
            return;
        }
        // 下载进度
        progress.setValue(state.getProgress());
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public void setLocalPath(String filePath) {
        this.localPath = filePath;
    }

    public void setName(String nameNew) {
        name = nameNew;
    }

    public void setBean(MarketCommonBean bean) {
        this.bean = bean;
    }

    public void setPackageBean(MarkCloudPackageBean b) {
        packageBean = b;
    }

    public void setOnlyKey(String item) {
        this.onlyKey = item;
    }

    public void setResource(Resource2 res) {
        this.resource = res;
    }

    public void setResConfig(TemplateConfig.ResConfig res) {
        this.resConfig = res;
    }

    public void setCloudId(String id) {
        this.cloudId = id;
    }

    // The names the filter panel reads the item under: the file, the cover (the panel hands the
    // thumbnail URL in as the last constructor argument), the display name (the item), the
    // material key, the package (group) id and the downloaded state.
    public String getFilePath() { return getPath(); }
    public String getGroupName() { return getLanguage(); }
    public String getPackageName() { return getItem(); }
    public String getFilterKey() { return getOnlyKey(); }
    public String getResourceId() { return getPackageId(); }
    public boolean hasLocalResource() { return isDownloaded(); }

    // The filter panel's names: the cloud item id (title, empty until the package details are
    // fetched), the market group it belongs to (category) and the downloaded resource.
    public transient String title;
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setFilterKey(String key) { setOnlyKey(key); }
    public void setLocalItem(Resource2 res) { setResource(res); }
    public String getCategoryId() { return getPackageId(); }
    public LiveData<Float> getProgressLiveData() { return getProgress(); }
}
