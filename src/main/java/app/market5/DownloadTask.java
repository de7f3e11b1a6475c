/*
 * Describes one downloadable market resource item and drives its download through the shared
 * download module. startDownload checks for a save path and an existing local copy, then builds a
 * resource node from the market and cloud-package beans. It starts the task under taskKey and
 * observes the task's TaskState LiveData forever. onChanged turns each state into a progress value
 * and, on success, picks the downloaded TreeItem whose item name matches, after which isLocal
 * reports true. The setters for market, taskKey, savePath and the other inputs must run before
 * startDownload, because it reads these fields directly.
 */
package app.market5;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import app.ui.base2.AppContext;
import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;
import app.resource4.CloudResourceSource;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import app.task2.TaskManager;
import app.task2.TaskState;
import app.tree.TreeItem;
import app.tree.TreeNode;
import app.user.UserStateManager;

import java.util.List;

/**
 * Start downloading resource
 */
public class DownloadTask implements Observer<TaskState> {
    public String id;
    public String onlyKey;
    public String savePath;
    public String name;
    public String packageId;
    public String cover;
    public String version;
    public String itemName;
    public String language;
    public String taskKey;
    public String pictureUrl;
    /**
     * These references are marked transient, so Java serialization and Gson's default settings
     * leave them out; only the plain string fields carry over.
     */
    public transient TreeItem localItem;
    public transient TemplateConfig.ResConfig resConfig;
    public transient MarketCommonBean market;
    public transient MarkCloudPackageBean cloudPackage;
    /**
     * Download module fetched once from ResourceManager in the constructor; every startDownload
     * call goes through it.
     */
    public final transient TaskManager repository;
    /**
     * Progress stream for the UI: 0 when a task starts, the task's own progress while it runs, 1
     * on success, and -1 when the task is paused, canceled or reports a null state.
     */
    public final transient MutableLiveData<Float> progress = new MutableLiveData<>();
    /**
     * LiveData of the current task, or null when none is running; startDownload and onChanged both
     * use it to know whether this object is still registered as an observer.
     */
    public transient LiveData<? extends TaskState> liveData;

    public DownloadTask(String id, String templateId, String name, String packageId, String version, String cover,
                        String itemName, String onlyKey) {
        this.id = id;
        this.name = name;
        this.packageId = packageId;
        this.version = version;
        this.cover = cover;
        this.itemName = itemName;
        this.onlyKey = onlyKey;
        this.repository = ResourceManager.getInstance().getDownloadModule();
    }

    public LiveData<Float> getProgressLiveData() {
        return progress;
    }

    /**
     * Returns false when savePath is empty or the item is already local. Returns true without
     * starting anything when the earlier task is still running.
     */
    public boolean startDownload() {
        if (isSavePathEmpty()) {
            return false;
        }

        if (isLocal()) {
            return false;
        }
        // If the previous task's latest state is not finished, that task is left running and true
        // is returned so callers treat it as started; a finished task is detached before a new one
        // replaces it.
        if (liveData != null) {
            TaskState state = liveData.getValue();
            if (state != null && !state.isFinished()) {
                return true;
            }
            liveData.removeObserver(this);
        }

        // Needs market to be set, because buildRequest and the DownloadRequest below both read it;
        // a null node ends the call with false.
        ResourceNode request = buildRequest();
        if (request == null) {
            return false;
        }

        liveData = repository.startTask(taskKey, new DownloadRequest(AppContext.getContext(),
                savePath, language, market.getName(), 1), request);
        if (liveData != null) {
            progress.setValue(0.0f);
            // Removing first keeps this object registered only once, even when startTask hands
            // back a LiveData it already observes.
            liveData.removeObserver(this);
            liveData.observeForever(this);
            return true;
        }
        return false;
    }

    public final ResourceNode buildRequest() {
        // The index is 1 for a market whose lock mode is free only and 2 otherwise. The market and
        // cloud-package beans travel as JSON strings, and String.valueOf turns a null packageId
        // into the text "null".
        int index = market.isOnlyLockModeFree() ? 1 : 2;
        String marketBean = GsonHelper.toJson(market);
        String uid = String.valueOf(UserStateManager.getInstance().getUserId());
        String cloudPackageStr = GsonHelper.toJson(cloudPackage);
        CloudResourceSource module = ResourceManager.getInstance().getTransitionModule();
        return module.createResourceNode(String.valueOf(packageId), index,
                1, marketBean, uid, cloudPackageStr,
                pictureUrl, id, itemName,
                pictureUrl);
    }

    /**
     * A downloaded TreeItem takes priority over the template ResConfig; with neither set there is
     * no local path and null is returned.
     */
    public String getLocalPath() {
        if (localItem != null) {
            return localItem.getTargetPath();
        }

        if (resConfig != null) {
            return resConfig.getPath();
        }
        return null;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getCover() {
        return cover;
    }

    /**
     * True once either a local tree item or a template config is attached; a successful onChanged
     * marks the download as done in the same way.
     */
    public boolean isLocal() {
        return localItem != null || resConfig != null;
    }

    public boolean isSavePathEmpty() {
        return TextUtils.isEmpty(savePath);
    }


    public String getId() {
        return id;
    }

    public String getOnlyKey() {
        return onlyKey;
    }

    public String getName() {
        return name;
    }

    public MarketCommonBean getMarket() {
        return market;
    }

    public String getVersion() {
        return version;
    }

    public String getItemName() {
        return itemName;
    }

    public TemplateConfig.ResConfig getResConfig() {
        return resConfig;
    }

    @Override
    public void onChanged(TaskState state) {
        // A null, paused or canceled state ends observation and clears liveData, so the next
        // startDownload starts a new task; -1 tells progress observers that it stopped.
        if (state == null || state.isPaused() || state.isCanceled()) {
            liveData.removeObserver(this);
            liveData = null;
            progress.setValue(-1f);
            return;
        }

        if (state.isSuccess()) {
            // On success the state's getError value carries the resulting resource. When it is a
            // TreeNode, its children are scanned for the first TreeItem whose item equals
            // itemName; for example, itemName "b" among items "a" and "b" picks the second.
            ResourceBase resource = state.getError();
            if (resource instanceof TreeNode) {
                List childs = ((TreeNode) resource).getChildren();
                if (!CollectionUtils.isEmpty(childs)) {
                    for (Object child : childs) {
                        TreeItem item = (TreeItem) child;
                        if (item == null) {
                            continue;
                        }

                        if (TextUtils.equals(item.getItem(), itemName)) {
                            localItem = item;
                            break;
                        }
                    }
                }
            }
            // Detached only after the item search, so when the progress value of 1 arrives,
            // localItem is already set for observers that call isLocal or getLocalPath.
            liveData.removeObserver(this);
            liveData = null;
            progress.setValue(1f);
        } else {
            // Any other state only forwards its progress, and observation continues.
            progress.setValue(state.getProgress());
        }
    }

    public void setMarket(MarketCommonBean market) {
        this.market = market;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setOnlyKey(String onlyKey) {
        this.onlyKey = onlyKey;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setResConfig(TemplateConfig.ResConfig resConfig) {
        this.resConfig = resConfig;
    }

    public void setCloudPackage(MarkCloudPackageBean cloudPackage) {
        this.cloudPackage = cloudPackage;
    }

    public void setLocalItem(TreeItem localItem) {
        this.localItem = localItem;
    }
}
