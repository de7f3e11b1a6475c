/*
 * Holds the display fields and download state of one audio entry, filled from one of three
 * sources: a stored ResourceItem (bindItem), a template resource config (bindTemplate), or market
 * data (bindPackage, then bindDownloadBean, which sets downloadUrl and cacheKey). For a
 * market-only entry, startDownload builds a resource node, starts a task in the download module
 * under cacheKey, and registers this object as a forever observer of the task's TaskState
 * LiveData. onChanged turns each state into a progress value and, on success, rebinds the entry to
 * the newly stored item. Because observeForever has no lifecycle owner, observation ends only
 * through cancelDownload or a finishing state in onChanged.
 */
package app.audio.effect;

import android.text.TextUtils;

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

import app.sticker.ResourceGroup2;
import app.sticker.ResourceItem;

import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;
import app.resource4.ResourceNode;
import app.task2.TaskManager;
import app.task2.TaskState;
import app.user.UserStateManager;

import app.ui.base2.AppContext;

import app.core.FileUtils;
import timeline.ruler.TimeFormatter;

public final class ResourceItemViewModel implements Observer<TaskState> {

    public String itemId;
    public String itemSlug;
    public String name;
    public String version;
    public String groupId;
    public String groupOnlyKey;
    /**
     * Lookup key for the task in the download manager, set by bindDownloadBean as the market
     * onlyKey, an underscore and itemSlug; for example "pack_a" and "boom" give "pack_a_boom".
     */
    public String cacheKey;
    public String thumbnail;
    public String downloadUrl;
    /**
     * Read from the media file whenever an item or template is bound, and read again after a
     * successful download.
     */
    public long duration;
    /**
     * Holds -1 when no download is shown, 0 when a task starts, the task fraction while it runs,
     * and 1 after success.
     */
    public final MutableLiveData<Float> progress = new MutableLiveData<>();
    /**
     * Taken from the ResourceManager singleton when the object is constructed.
     */
    public final TaskManager downloadManager = ResourceManager.getInstance().getDownloadModule();
    /**
     * Non-null only while this object observes a task; it is cleared on cancel, on a null, paused
     * or canceled state, and on success.
     */
    public LiveData<? extends TaskState> downloadData;

    /**
     * Set only by a successful task; isDownloaded also counts a bound stored item or template.
     */
    public boolean downloaded = false;
    public ResourceItem item;
    public TemplateConfig.ResConfig templateRes;
    public MarketCommonBean marketBean;
    public MarkCloudPackageBean packageBean;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setItemSlug(String itemSlug) {
        this.itemSlug = itemSlug;
    }

    public void bindItem(ResourceItem item) {
        if (item == null)
            return;
        this.item = item;
        // The duration comes from the item's file, not from item metadata.
        duration = FileUtils.getMediaDuration(item.getPath());

        setItemId(item.getId());
        setThumbnail(item.getThumbnail());
        setItemSlug(item.getOnlyKey());
        setGroupOnlyKey(item.getGroupOnlyKey());
        setName(item.getName());
        setVersion(item.getVersion());
    }

    public void bindTemplate(TemplateConfig.ResConfig templateRes) {
        if (templateRes == null)
            return;
        this.templateRes = templateRes;
        duration = FileUtils.getMediaDuration(templateRes.getPath());

        setItemId(templateRes.getItemId());
        setThumbnail(templateRes.getItemThumbnail());
        setItemSlug(templateRes.getItemSlug());
        setGroupOnlyKey(templateRes.getGroupSlug());
        setGroupId(templateRes.getGroupId());

        setName(templateRes.getItemName());
        // A fixed version string is stored because this method takes no version from the config.
        setVersion("1.0.0");
    }

    public void refreshStatus() {
        // Replays the current state only when a task is being observed and the cache key is
        // already downloaded. The task's current value is passed to onChanged.
        if (downloadData != null && downloadManager.isDownloaded(cacheKey)) {
            onChanged(downloadData.getValue());
        }
    }

    /** A download was started and has not finished yet. */
    public boolean isDownloading() {
        // A task that the manager holds but this object does not observe is not counted;
        // attachExistingDownload is what picks such a task up.
        if (downloadData == null)
            return false;
        final TaskState value = downloadData.getValue();
        // A task with no state posted yet is treated as still running.
        return value == null || !value.isFinished();
    }

    /** Stops following the running download; the item shows no progress any more. */
    public void cancelDownload() {
        if (downloadData != null) {
            downloadData.removeObserver(this);
            downloadData = null;
        }
        // Set even when nothing was observed, so the row always ends up showing no progress.
        progress.setValue(-1F);
    }

    public boolean hasDownloadUrl(){
        return !TextUtils.isEmpty(downloadUrl);
    }

    public void startDownload() {
        // Only a market entry with a URL and no stored item or template is downloaded; the other
        // cases return without changing anything.
        if (TextUtils.isEmpty(downloadUrl))
            return;

        if (item != null || templateRes != null)
            return;

        if (downloadData != null) {
            final TaskState value = downloadData.getValue();
            // A running task is kept as it is. Otherwise the old observer is detached before a
            // new task replaces downloadData.
            if (value != null && !value.isFinished())
                return;
            downloadData.removeObserver(this);
        }

        final ResourceNode node = createDownloadTask();
        if (node == null)
            return;
        // marketBean must already be set by bindPackage: its name goes into the request, and
        // createDownloadTask dereferences it as well.
        final DownloadRequest request = new DownloadRequest(AppContext.getContext(), downloadUrl, null, null, marketBean.getName(), 1);
        // If startTask returns null, downloadData stays null and progress is not reset.
        downloadData = downloadManager.startTask(cacheKey, request, node);

        if (downloadData != null) {
            progress.setValue(0F);
            // Removing first keeps a single registration if the manager hands back a LiveData this
            // object already observes; observeForever then delivers the current state at once if
            // one is set.
            downloadData.removeObserver(this);
            downloadData.observeForever(this);
        }
    }

    public final ResourceNode createDownloadTask() {
        final String id = marketBean.getId();
        // Lock mode 1 when the market bean reports only-lock-mode free, otherwise 2.
        final int lockMode = marketBean.isOnlyLockModeFree() ? 1 : 2;
        final int type = 1;
        final String extra = GsonHelper.toJson(marketBean);
        final String extraJson = GsonHelper.toJson(packageBean);
        final String appId = String.valueOf(UserStateManager.getInstance().getUserId());
        // The node carries the package id, version and onlyKey, this item's slug and version, both
        // beans serialized to JSON, and the current user id as text.
        return ResourceManager.getInstance().getStickerModule().createResourceNode(id, lockMode, type, extra, appId, extraJson, marketBean.getVersion(), marketBean.getOnlyKey(), itemSlug, version);
    }

    public MarketCommonBean getMarketBean() {
        return marketBean;
    }

    public LiveData<Float> getProgress() {
        return progress;
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationText() {
        // Stored items supply their own duration text, templates format the measured duration, and
        // market-only entries return null.
        if (item != null)
            return item.getDuration();
        if (templateRes != null)
            return TimeFormatter.formatDuration(getDuration());
        return null;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupOnlyKey() {
        return groupOnlyKey;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemSlug() {
        return itemSlug;
    }

    public String getItemName() {
        return name;
    }

    public String getPath() {
        if (item != null)
            return item.getPath();
        if (templateRes != null)
            return templateRes.getPath();
        return null;
    }

    public boolean isDownloaded() {
        return item != null || downloaded || templateRes != null;
    }

    /**
     * Returns true when a download is in progress for this entry. If no task is observed yet, a
     * running task found under cacheKey is attached, so an entry built after the task started
     * still shows its progress.
     */
    public boolean attachExistingDownload() {
        if (isDownloaded())
            return false;
        if (downloadData != null) {
            /// 下载中状态。
            return true;
        } else {
            final LiveData<? extends TaskState> data = downloadManager.getTaskLiveData(cacheKey);
            if (data != null) {
                final TaskState state = data.getValue();
                // Only a running task is attached. A finished task found under the same key is
                // left unobserved here.
                if (state != null && !state.isFinished()) {
                    /// 下载中状态。
                    downloadData = data;
                    downloadData.removeObserver(this);
                    downloadData.observeForever(this);

                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFree() {
        if (templateRes != null)
            return templateRes.getLockMode() == 1;
        // Without a template, an entry with no market bean counts as free.
        return marketBean == null || marketBean.isFree();
    }

    @Override
    public void onChanged(TaskState state) {
        // A null, paused or canceled state ends observation and hides progress; a paused task
        // resumes showing progress only through a new startDownload or attachExistingDownload.
        if (state == null || state.isPaused() || state.isCanceled()) {
            /// 状态为空、已暂停或已取消：结束观察。
            downloadData.removeObserver(this);
            downloadData = null;
            progress.setValue(-1F);
            return;
        }

        if (state.isSuccess()) {
            downloaded = true;
            /// 下载完成。
            final ResourceGroup2 group = ResourceManager.getInstance().getStickerModule().getGroup(groupOnlyKey);
            final ResourceItem item = group.findItem(itemSlug);
            bindItem(item);
            downloadData.removeObserver(this);
            downloadData = null;
            progress.setValue(1F);
            duration = FileUtils.getMediaDuration(getPath());
            return;
        }

        // Values of 1 or more are not posted here, so progress reaches 1 only through the success
        // branch above.
        if (state.getProgress() < 1F)
            /// 下载中。
            progress.setValue(state.getProgress());
    }

    public void bindPackage(MarkCloudPackageBean packageBean, MarketCommonBean marketBean) {
        this.packageBean = packageBean;
        this.marketBean = marketBean;
        // The group keys come from the market bean, so marketBean must be non-null.
        setGroupOnlyKey(this.marketBean.getOnlyKey());
        setGroupId(this.marketBean.getId());
    }

    public void bindDownloadBean(MarkCloudDownListBean bean) {
        if (bean != null && !CollectionUtils.isEmpty(bean.items)) {
            // Only the first download detail in the list is used.
            final MarkCloudDownDetailBean item = bean.items.get(0);
            setItemId(item.item_id + "");
            setThumbnail(item.icon);
            setItemSlug(item.item_onlyKey);
            setName(bean.getItemName(item.name));
            setVersion(item.version);
            downloadUrl = item.download_url;
            // Built from the itemSlug set just above, so it depends on that order, and it needs
            // marketBean from an earlier bindPackage.
            cacheKey = marketBean.getOnlyKey() + "_" + itemSlug;
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupOnlyKey(String groupOnlyKey) {
        this.groupOnlyKey = groupOnlyKey;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
