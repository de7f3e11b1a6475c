/*
 * Tracks the download of one market effect resource and exposes its progress as LiveData. A caller
 * fills in the market bean, package bean, ids, download key and save directory through the
 * setters, then calls startDownload. startDownload builds a request node from those values and
 * hands it to the shared download module. The task then observes the returned state stream with
 * observeForever, and onChanged turns each state into a progress value. On success, onChanged also
 * picks the matching EffectItem out of the downloaded group. Java and default Gson serialization
 * skip transient fields, so only the plain string fields and effectType persist.
 */
package app.market.effect;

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

import app.effect.EffectGroup;
import app.effect.EffectItem;

import app.resource4.ResourceBase;
import app.resource4.ResourceNode;

import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;

import app.task2.TaskManager;
import app.task2.TaskState;

import app.user.ResourceStateManager2;
import app.user.UserStateManager;

import java.util.List;

public class EffectDownloadTask implements Observer<TaskState> {
    public transient TemplateConfig.ResConfig resConfig;
    public transient MarketCommonBean marketBean;
    public transient MarkCloudPackageBean packageBean;
    public transient EffectItem effect;
    public String downloadKey;
    public String resId;
    public String saveDir;
    public String fileName;
    public String sourceId;
    public String title;
    /**
     * Starts at 1 and is overwritten by setEffect, by setEffectType or by the item chosen in
     * onChanged.
     */
    public int effectType = 1;
    public String displayName;
    public String searchKey;
    public String packageId;
    public String thumbnail;
    public String categoryId;
    /**
     * State stream of the running download, set by startDownload and cleared in onChanged once a
     * terminal state arrives. onChanged dereferences it, so it must be non-null whenever onChanged
     * runs.
     */
    public transient LiveData<? extends TaskState> liveData;
    /**
     * Progress seen by observers: 0 when a download starts, the task's own value while it runs, 1
     * on success, and -1 when it is paused, canceled or ended through cancelDownload.
     */
    public final transient MutableLiveData<Float> progress = new MutableLiveData<>();
    /**
     * Taken from the ResourceManager singleton when the object is built. It is used to start tasks
     * and to check the download key.
     */
    public final transient TaskManager downloader = ResourceManager.getInstance().getDownloadModule();

    public EffectDownloadTask() {
    }

    // The second argument is not used.
    public EffectDownloadTask(String resId, String savePath, String title, String packageId, String categoryId, String thumbnail, String searchKey, String displayName) {
        this.resId = resId;
        this.title = title;
        this.packageId = packageId;
        this.categoryId = categoryId;
        this.thumbnail = thumbnail;
        this.searchKey = searchKey;
        this.displayName = displayName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMarketBean(MarketCommonBean bean) {
        this.marketBean = bean;
    }

    public void setPackageBean(MarkCloudPackageBean data) {
        this.packageBean = data;
    }

    public void setCategoryId(String id) {
        this.categoryId = id;
    }

    public void setSearchKey(String key) {
        this.searchKey = key;
    }

    public void setEffect(EffectItem data) {
        this.effect = data;
        // Copying the type here keeps getEffectType in step with the attached item. A null
        // argument throws at this call.
        this.effectType = data.getEffectType();
    }

    public void setResConfig(TemplateConfig.ResConfig data) {
        this.resConfig = data;
    }

    public void cancelDownload() {
        // Acts only while a stream is attached and the download module reports the key as
        // downloaded. onChanged(null) then detaches this observer and publishes -1.
        if (liveData != null && downloader.isDownloaded(downloadKey)) {
            onChanged(null);
        }
    }

    /**
     * Starts or resumes the download and subscribes this task to its state. Returns false when
     * there is no save directory, when an effect is already attached, or when no request node can
     * be built. Returns true without restarting when the previous task is still running.
     */
    public boolean startDownload() {
        if (isSaveDirEmpty()) {
            return false;
        }
        if (effect != null) {
            return false;
        }
        // A previous stream whose latest state is unfinished is kept as is. A finished or empty
        // one is detached before a new task replaces it.
        if (liveData != null) {
            TaskState result = liveData.getValue();
            if (result != null && !result.isFinished()) {
                return true;
            }
            liveData.removeObserver(this);
        }
        ResourceNode request = buildRequest();
        if (request == null) {
            return false;
        }
        // marketBean must already be set, because both buildRequest and the DownloadRequest read
        // it.
        liveData = downloader.startTask(
                downloadKey,
                new DownloadRequest(AppContext.getContext(), saveDir, fileName, marketBean.getName(), 1),
                request
        );
        if (liveData != null) {
            progress.setValue(0f);
            // Removing before adding keeps this task registered only once on the returned stream.
            liveData.removeObserver(this);
            liveData.observeForever(this);
            return true;
        }
        return false;
    }

    public final ResourceNode buildRequest() {
        // Market type is 1 for beans that are free only in lock mode and 2 otherwise. The market
        // and package beans travel as JSON strings together with the current user id.
        int marketType = marketBean.isOnlyLockModeFree() ? 1 : 2;
        String bean = GsonHelper.toJson(marketBean);
        String userid = String.valueOf(UserStateManager.getInstance().getUserId());
        String pack = GsonHelper.toJson(packageBean);
        return ResourceManager.getInstance().getFilterModule()
                .createResourceNode(String.valueOf(packageId), marketType, 1, bean, userid, pack, sourceId, resId, searchKey, sourceId);
    }

    /**
     * Prefers the attached effect's target path, then the resource config path, and returns null
     * when neither is attached.
     */
    public String getPath() {
        if (effect != null) {
            return effect.getTargetPath();
        }
        if (resConfig != null) {
            return resConfig.getPath();
        }
        return null;
    }

    public LiveData<Float> getProgress() {
        return progress;
    }

    public int getEffectType() {
        return effectType;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getResId() {
        return resId;
    }

    /**
     * An explicit display name wins unless it is null or empty. After that come the effect's file
     * path, then null.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        if (effect != null) {
            return effect.getFilePath();
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public MarketCommonBean getMarketBean() {
        return marketBean;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public TemplateConfig.ResConfig getResConfig() {
        return resConfig;
    }

    public boolean hasResource() {
        return effect != null || resConfig != null;
    }

    public boolean isSaveDirEmpty() {
        return TextUtils.isEmpty(saveDir);
    }

    public boolean isLocked() {
        // A resource config decides by its lock mode, where 1 means locked. Otherwise the result
        // is what ResourceStateManager2.isAccessible returns for the market bean and resource id
        // with 6.
        if (resConfig != null) {
            return resConfig.getLockMode() == 1;
        }
        MarketCommonBean bean = getMarketBean();
        String guidStr = getResId();
        return ResourceStateManager2.getInstance().isAccessible(bean, guidStr, 6);
    }

    @Override
    public void onChanged(TaskState value) {
        // Null arrives from cancelDownload. Null, paused and canceled states all end observation
        // and publish -1.
        if (value == null || value.isPaused() || value.isCanceled()) {
            liveData.removeObserver(this);
            liveData = null;
            progress.setValue(-1f);
            return;
        }
        if (value.isSuccess()) {
            ResourceBase result = value.getError();
            // Only a group result can yield an item. Any other result still counts as success but
            // leaves effect unchanged.
            if (result instanceof EffectGroup) {
                List list = ((EffectGroup) result).getChildren();
                if (!CollectionUtils.isEmpty(list)) {
                    // Pick the downloaded item that matches this task's search key.
                    for (Object child : list) {
                        // Each child is cast to EffectItem, and the first whose item string equals
                        // searchKey wins. With searchKey X and child items A, X, X, the second
                        // child is kept.
                        EffectItem item = (EffectItem) child;
                        if (item != null && TextUtils.equals(item.getItem(), searchKey)) {
                            this.effect = item;
                            this.effectType = item.getEffectType();
                            break;
                        }
                    }
                }
            }
            // Detaching here means a later startDownload finds no stream. If an item was found,
            // that call also returns false because effect is now set.
            liveData.removeObserver(this);
            liveData = null;
            progress.setValue(1f);
        } else {
            // Unfinished states forward their own progress value unchanged.
            progress.setValue(value.getProgress());
        }
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
