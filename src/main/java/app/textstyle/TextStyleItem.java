/*
 * Models one text style that can come from three sources: a template's local config, a downloaded
 * cloud resource, or a market entry still to be downloaded. Market entries need bindMarket before
 * bindDownloadList and before startDownload, because both of those read commonBean. A download
 * runs through the shared task manager under uniqueKey. While it runs, this item observes the
 * task's state and turns it into progress: -1 when stopped, the task's fraction while running, and
 * 1 on success. release removes the observer and drops progress.
 */
package app.textstyle;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.soldaza.phone.business.api.bean.MarkCloudDownDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import app.resource3.ResourceManager;

import app.resource3.DownloadRequest;

import app.resource4.ResourceNode;

import app.task2.TaskManager;

import app.task2.TaskState;

import app.user.UserStateManager;

import app.ui.base2.AppContext;

import app.cloud.CloudResource;

import app.cloud.CloudResourceGroup;

/**
 * Wraps a text style resource and its download state behaviour.
 */
public final class TextStyleItem implements Observer<TaskState> {
    /**
     * The version given to every style bound from a template config.
     */
    private static final String LOCAL_VERSION = "1.0.0";

    public final TaskManager downloader = ResourceManager.getInstance().getDownloadModule();

    /**
     * Non-null only while this item observes a download task.
     */
    public LiveData<? extends TaskState> downloadLiveData;
    /**
     * Set to null by release, which is why each write checks for null first.
     */
    public MutableLiveData<Float> progress = new MutableLiveData<>();

    @Nullable
    public CloudResource cloudItem;
    @Nullable
    public TemplateConfig.ResConfig localConfig;
    @Nullable
    public MarketCommonBean commonBean;
    @Nullable
    public MarkCloudPackageBean packageBean;

    public String itemId;
    public String itemName;
    public String groupId;
    public String thumbnail;
    public String slug;
    public String groupSlug;
    public String name;
    public String version;
    public String downloadUrl;   // 资源的下载地址
    public String uniqueKey;     // 唯一标识 groupSlug_slug
    public boolean vipOnly;
    /**
     * Set on a successful download. It keeps the item counted as local even when the result held
     * no resource matching the slug.
     */
    public boolean finished = false;

    public boolean isLocal() {
        return cloudItem != null || localConfig != null || finished;
    }

    public void refreshState() {
        if (downloadLiveData != null && downloader.isDownloaded(uniqueKey)) {
            onChanged(null);
        }
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * A cloud resource's path wins over a template config's path. A market entry not yet
     * downloaded has no path, so nothing can match it in updateList.
     */
    public String getPath() {
        if (cloudItem != null) {
            return cloudItem.getLocalPath();
        }
        if (localConfig != null) {
            return localConfig.getPath();
        }
        return null;
    }

    public LiveData<Float> getProgress() {
        return progress;
    }

    public void release() {
        if (downloadLiveData != null) {
            downloadLiveData.removeObserver(this);
            downloadLiveData = null;
        }
        if (progress != null) {
            progress = null;
        }
    }

    public boolean hasDownloadUrl() {
        return !TextUtils.isEmpty(downloadUrl);
    }

    /**
     * 开始下载任务
     */
    public void startDownload() {
        // A download needs a URL and is skipped for styles that are already local. A task that is
        // still running is left alone, and a stale one is detached before a new one starts.
        if (TextUtils.isEmpty(downloadUrl)) return;
        if (cloudItem != null || localConfig != null) return;

        if (downloadLiveData != null) {
            TaskState state = downloadLiveData.getValue();
            if (state == null || !state.isRunning()) {
                downloadLiveData.removeObserver(this);
            } else {
                return;
            }
        }

        ResourceNode request = buildDownloadRequest();
        if (request == null) return;

        // The task is keyed by uniqueKey, so bindDownloadList must have run first. The request
        // also uses commonBean's name.
        downloadLiveData = downloader.startTask(uniqueKey, new DownloadRequest(AppContext.getContext(), downloadUrl, null, null, commonBean.getName(),1), request);

        if (downloadLiveData != null) {
            if (progress != null)
            progress.setValue(0f);
            // Removing first avoids registering twice if the manager hands back a LiveData this
            // item already observes.
            downloadLiveData.removeObserver(this);
            downloadLiveData.observeForever(this);
        }
    }

    public final ResourceNode buildDownloadRequest() {

        String id = commonBean.getId();
        // Picks 1 for free entries and 2 for the rest. The data label is always 1.
        int funcId = commonBean.isFree() ? 1 : 2;
        int dataLabel = 1;
        String extra = GsonHelper.toJson(commonBean);
        String packageJson = GsonHelper.toJson(packageBean);
        String userId = String.valueOf(UserStateManager.getInstance().getUserId());
        String commonVersion = commonBean.getVersion();
        String onlyKey = commonBean.getOnlyKey();
        String slug = this.slug;
        String version = this.version;
        return ResourceManager.getInstance().getResourceProvider().createResourceNode(id, funcId, dataLabel, extra, userId, packageJson, commonVersion, onlyKey, slug, version);
    }

    /**
     * Returns true when a download for this style is already observed or still running under
     * uniqueKey, and attaches to the running one. Returns false for local styles and when no task
     * is running.
     */
    public boolean tryAttachDownloading() {
        if (isLocal()) {
            return false;
        }
        if (downloadLiveData != null) {
            return true;
        }
        // reattach to a download task that is already running for this key
        LiveData data = downloader.getTaskLiveData(uniqueKey);
        if (data != null) {
            TaskState state = (TaskState) data.getValue();
            if (state != null && state.isRunning()) {
                downloadLiveData = data;
                data.removeObserver(this);
                downloadLiveData.observeForever(this);
                return true;
            }
        }
        return false;
    }


    /* -------- State observation -------- */

    @Override
    public void onChanged(@Nullable TaskState state) {
        // A missing, paused or cancelled state ends observation and reports -1. A later
        // startDownload can then begin again.
        if (state == null || state.isPaused() || state.isCanceled()) {
            downloadLiveData.removeObserver(this);
            downloadLiveData = null;
            if (progress != null)
            progress.setValue(-1F);
            return;
        }
        if (state.isSuccess()) {
           finished = true;
            // The result is read as a resource group and searched by this item's slug. A null
            // match leaves cloudItem unset, but finished still marks the item local.
            CloudResourceGroup result = (CloudResourceGroup) state.getResult();
            CloudResource cloud = result.findBySlug(slug);
            bindCloudItem(cloud);
            downloadLiveData.removeObserver(this);
            downloadLiveData = null;
            if (progress != null)
            progress.setValue(1F);
            return;
        }
        // While running, the task's own fraction is passed on; for example, 0.35 is shown as 0.35.
        if (progress != null)
        progress.setValue(state.getProgress());
    }


    /* -------- Binding -------- */

    public void bindMarket(MarkCloudPackageBean resPackageBean, MarketCommonBean bean) {
        this.packageBean = resPackageBean;
        this.commonBean = bean;
        // The package's only-key serves as the group slug. bindDownloadList uses the same key as
        // the prefix of uniqueKey.
        setGroupSlug(bean.getOnlyKey());
        setGroupId(commonBean.getId());
        setItemName(commonBean.getName());
        setVipOnly(commonBean.isVipOnly());
    }

    public void bindDownloadList(MarkCloudDownListBean markCloudDownListBean) {
        if (markCloudDownListBean == null || CollectionUtils.isEmpty(markCloudDownListBean.items)) return;
        // Only the first detail entry is used. A null or empty list leaves every field unchanged.
        MarkCloudDownDetailBean detailBean = markCloudDownListBean.items.get(0);
        setItemId(""+detailBean.item_id);
        setSlug(detailBean.item_onlyKey);
        setName(markCloudDownListBean.getItemName(detailBean.name));
        setVersion(detailBean.version);
        this.downloadUrl = detailBean.download_url;
        // With only-key "pack" and slug "s1", the key is "pack_s1". The download manager tracks
        // the task under this key.
        this.uniqueKey = commonBean.getOnlyKey() + "_" + this.slug; // 生成唯一Key
    }

    public String getSlug() {
        return slug;
    }

    public void bindCloudItem(@Nullable CloudResource item) {
        if (item == null) return;
        // Group fields and item name are left unchanged, so values from bindMarket survive a
        // finished download.
        this.cloudItem = item;
        setItemId(item.getId());
        setThumbnail(item.getThumbnail());
        setSlug(item.getSlug());
        setName(item.getName());
        setVersion(item.getVersion());
    }

    public void bindResConfig(@Nullable TemplateConfig.ResConfig config) {
        if (config == null) return;
        this.localConfig = config;
        setItemId(config.getItemId());
        setThumbnail(config.getItemThumbnail());
        setSlug(config.getItemSlug());
        setName(config.getItemName());
        setGroupSlug(config.getGroupSlug());
        setGroupId(config.getGroupId());
        setItemName(config.getItemName());
        // Only lock mode 1 leaves the style free; any other value marks it VIP-only.
        setVipOnly(config.getLockMode() != 1);
        setVersion(LOCAL_VERSION);
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getGroupSlug() {
        return groupSlug;
    }

    public void setGroupSlug(String groupSlug) {
        this.groupSlug = groupSlug;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isVipOnly() {
        return vipOnly;
    }

    public void setVipOnly(boolean vipOnly) {
        this.vipOnly = vipOnly;
    }

    public String getItemName() {
        return itemName;
    }
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
