/*
 * Loads audio resource groups and items in the background. Each static request method creates a
 * job with a task type and arguments and starts it. doWork runs the matching loader, which stores
 * its list with setResult, and deliverResult casts that result and calls the callback method for
 * that task type. requestSoundLists starts a local job reported with isComplete true and a network
 * job reported with false. Group lists join timeline template groups, stored groups and, from the
 * network, recommended cloud packages; item lists merge cloud package items with stored items of
 * the same group. Network failures are logged and return before any result is set.
 */
package app.audio.effect;

import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.soldaza.phone.ui.edit.TimelineEditableTemplateResourceManger;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

import app.sticker.ResourceGroup2;
import app.sticker.ResourceItem;

import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.market.adapter.MarkBeanAdapter;
import app.resource3.ResourceManager;
import sysutil.FileCheckUtils;

public final class ResourceLoadJob extends BaseJob<ResourceLoadJob.ResourceLoadCallback> {

    /**
     * Task type ids; doWork and deliverResult both switch on them, so a new type needs a case in
     * each.
     */
    private static final int TASK_MAKE_GROUPS = 0;
    private static final int TASK_REQ_GROUPS = 1;
    private static final int TASK_REQ_PACKAGE = 2;
    private static final int TASK_REQ_GROUP_ITEMS = 3;
    private static final int TASK_REQ_ITEM_DOWNLOAD = 4;
    private static final int TASK_REQ_LOCAL_FILES = 5;

    public ResourceLoadJob(ResourceLoadCallback callback, int taskId, Object... args) {
        super(callback, taskId, args);
    }

    /**
     * 加载音频资源组。
     */
    public static void requestSoundLists(ResourceLoadCallback callback) {
        new ResourceLoadJob(callback, TASK_MAKE_GROUPS, true).start();
        new ResourceLoadJob(callback, TASK_REQ_GROUPS, false).start();
    }

    /**
     * 同步本地音频资源组下面文件。
     */
    public static void requestGroupItems(String groupOnlyKey, ResourceLoadCallback callback) {
        new ResourceLoadJob(callback, TASK_REQ_GROUP_ITEMS, groupOnlyKey).start();
    }

    /**
     * 请求基本信息。
     */
    public static void requestPackageDetail(MarketCommonBean marketBean, ResourceLoadCallback callback) {
        new ResourceLoadJob(callback, TASK_REQ_PACKAGE, marketBean).start();
    }

    /**
     * fetchItemDownload parses groupId and itemId as integers. deliverResult passes itemId and
     * index back with the result, so the caller can match the response to its row.
     */
    public static void requestItemDownload(String groupId, String itemId, int index, ResourceLoadCallback callback) {
        new ResourceLoadJob(callback, TASK_REQ_ITEM_DOWNLOAD, groupId, itemId, index).start();
    }

    /**
     * 加载模板内置音频资源。
     */
    public static void requestLocalTemplateSounds(String onlKey, ResourceLoadCallback callback) {
        new ResourceLoadJob(callback, TASK_REQ_LOCAL_FILES, onlKey).start();
    }

    @Override
    public void deliverResult(ResourceLoadCallback callback) {
        super.deliverResult(callback);
        if (callback == null)
            return;
        switch (getTaskType()) {
            case TASK_MAKE_GROUPS:
                callback.onGroupsLoaded((ArrayList<ResourceListItem>) getResult(0), true);
                break;
            case TASK_REQ_GROUPS:
                callback.onGroupsLoaded((ArrayList<ResourceListItem>) getResult(0), false);
                break;
            case TASK_REQ_GROUP_ITEMS:
            case TASK_REQ_PACKAGE:
            case TASK_REQ_LOCAL_FILES:
                // Package detail items are delivered with isComplete false; group items and
                // template sounds are delivered with true.
                callback.onItemsLoaded((ArrayList<ResourceItemViewModel>) getResult(0), getTaskType() != TASK_REQ_PACKAGE);
                break;
            case TASK_REQ_ITEM_DOWNLOAD:
                callback.onItemDownloaded((String) getArg(1), (Integer) getArg(2), (MarkCloudDownListBean) getResult(0));
                break;
        }
    }

    @Override
    public void doWork() {
        switch (getTaskType()) {
            case TASK_MAKE_GROUPS:
                loadLocalSoundGroups();
                break;
            case TASK_REQ_GROUPS:
                fetchCloudSoundList();
                break;
            case TASK_REQ_PACKAGE:
                fetchPackageDetail();
                break;
            case TASK_REQ_GROUP_ITEMS:
                loadGroupItems();
                break;
            case TASK_REQ_LOCAL_FILES:
                collectLocalSounds();
                break;
            case TASK_REQ_ITEM_DOWNLOAD:
                fetchItemDownload();
                break;
        }
    }

    /**
     * 从网络获取资源的下载信息。
     */
    public final void fetchItemDownload() {
        LogDispatcher.error("1718test", "handleReqItemDownload: ");
        // Both ids must be decimal integer strings: "12" parses, but "a12" throws, and that is
        // caught with the network errors, ending the job without a result.
        final String packageId = (String) getArg(0);
        final String downloadCode = (String) getArg(1);
        Response<MarkCloudBaseRes<MarkCloudDownListBean>> response;
        try {
            final int parsePackageId = Integer.parseInt(packageId);
            final int parseDownloadCode = Integer.parseInt(downloadCode);
            response = NewMarketCallFactory.getInstance().getResourceItemDownload(parsePackageId, parseDownloadCode).execute();
        } catch (Exception e) {
            final String err = Log.getStackTraceString(e);
            LogDispatcher.error("AudioSoundsJob", "handleReqItemDownload: err == " + err);
            return;
        }
        // HTTP errors and an empty body return without a log; only a body whose isSuc is false is
        // logged.
        if (!response.isSuccessful())
            return;
        final MarkCloudBaseRes res = response.body();
        if (res == null)
            return;
        if (res.isSuc()) {
            setResult(true, res.getData());
        } else {
            final String err = "cloud err code == " + res.getCode() + ", msg == " + res.getMessage();
            LogDispatcher.error("AudioSoundsJob", err);
        }
    }

    /**
     * 从时间轴上扫描模板内置的音频资源。
     */
    public final void collectLocalSounds() {
        final String onlyKey = (String) getArg(0);
        final ArrayList<ResourceItemViewModel> modes = new ArrayList<>();
        final NonLinearEditingDataSource dataSources = TimelineEditableTemplateResourceManger.INSTANCE.getDataSource();
        if (dataSources != null && !CollectionUtils.isEmpty(dataSources.getClips())) {
            final ArraySet<String> uniquePaths = new ArraySet<>();
            for (Clip clip : dataSources.getClips()) {
                final int type = clip.getType();
                // A clip is kept only if its type is 4, its file exists and its path contains a
                // "sounds" directory segment built with the platform separator.
                if (type != 4)
                    continue;
                // A path is recorded only after every check passes at the add below, so a rejected
                // path is checked again if it appears in a later clip.
                if (uniquePaths.contains(clip.getPath()))
                    continue;
                if (!FileCheckUtils.exists(clip.getPath()))
                    continue;
                final String soundPath = File.separator + "sounds" + File.separator;
                if (!clip.getPath().contains(soundPath))
                    continue;
                final TemplateConfig.ResConfig res = TimelineEditableTemplateResourceManger.INSTANCE.getResConfig(clip.getPath());
                // Keeps configs whose group slug equals the requested key; TextUtils.equals treats
                // two nulls as equal.
                if (res == null || !TextUtils.equals(onlyKey, res.getGroupSlug()))
                    continue;
                uniquePaths.add(clip.getPath());
                final ResourceItemViewModel model = new ResourceItemViewModel();
                model.bindTemplate(res);
                modes.add(model);
            }
        }
        // The result is set even when there is no data source, which gives an empty list.
        setResult(true, modes);
    }

    /**
     * 从网络获取"推荐音频"资源，并同时将获取到的supplier写入结果列表。
     */
    public final void fetchCloudSoundList() {
        Response<MarkCloudBaseRes<List<MarkCloudDetailBean>>> response;
        try {
            response = NewMarketCallFactory.getInstance().requestRecommendEditList(17).execute();
        } catch (Exception e) {
            LogDispatcher.error("AudioSoundsJob", "handleReqGroups: err == " + Log.getStackTraceString(e));
            return;
        }
        if (!response.isSuccessful())
            return;
        final MarkCloudBaseRes res = response.body();
        if (res == null)
            return;
        if (!res.isSuc()) {
            LogDispatcher.error("AudioSoundsJob", "cloud err code == " + res.getCode() + ", msg == " + res.getMessage());
            return;
        }
        // A null or empty list returns without a result, so the local groups are not delivered
        // from this job either.
        final List<MarkCloudDetailBean> suppliers = (List<MarkCloudDetailBean>) res.getData();
        if (CollectionUtils.isEmpty(suppliers))
            return;

        // The order is template groups first, then cloud packages, then stored groups not already
        // present as a cloud package.
        final ArrayList<ResourceListItem> groups = collectTimelineSoundGroups();
        final ArrayList<MarketCommonBean> beanArrayList = MarkBeanAdapter.fromMarkCloudDetails(suppliers);
        // Used only as a set of cloud onlyKeys; the stored value is not read.
        final HashMap<String, String> checker = new HashMap<>(beanArrayList.size());
        /// 添加云端下载的包（推荐音频）。
        for (MarketCommonBean bean : beanArrayList) {
            groups.add(new ResourceListItem(bean));
            checker.put(bean.getOnlyKey(), "cloud");
        }
        /// 添加本地扩展的内置资源包。
        final List<ResourceGroup2> localSounds = ResourceManager.getInstance().getStickerModule().getGroups();
        for (ResourceGroup2 localSound : localSounds) {
            // A stored group matching a cloud package is skipped, so the package appears once, in
            // its cloud form.
            if (checker.get(localSound.getOnlyKey()) != null)
                continue;
            final ResourceListItem groupItem = new ResourceListItem(localSound);
            // This one stored group goes to the front, ahead of the template groups; for example
            // [sound1, cloudA] becomes [that group, sound1, cloudA].
            if ("internal_sound_effect_old".equals(localSound.getOnlyKey()))
                groups.add(0, groupItem);
            else
                groups.add(groupItem);
        }
        setResult(true, groups);
    }

    /**
     * 检查构建本地文件的分组信息。
     */
    public final ArrayList<ResourceListItem> collectTimelineSoundGroups() {
        final ArrayList<ResourceListItem> groups = new ArrayList<>();
        final ArraySet<String> uniqueGroups = new ArraySet<>();
        final NonLinearEditingDataSource dataSources = TimelineEditableTemplateResourceManger.INSTANCE.getDataSource();
        if (dataSources != null && !CollectionUtils.isEmpty(dataSources.getClips())) {
            // Distinct template groups are named in order of first appearance: the first slug is
            // "sound1", the second "sound2". The counter grows only when a group is added.
            int index = 1;
            for (Clip clip : dataSources.getClips()) {
                final int type = clip.getType();
                if (type != 4)
                    continue;
                if (!FileCheckUtils.exists(clip.getPath()))
                    continue;
                final String soundPath = File.separator + "sounds" + File.separator;
                if (!clip.getPath().contains(soundPath))
                    continue;
                final TemplateConfig.ResConfig res = TimelineEditableTemplateResourceManger.INSTANCE.getResConfig(clip.getPath());
                if (res == null)
                    continue;
                // Deduplicated by group slug rather than by path, so several clips from one
                // template group give a single entry.
                if (uniqueGroups.contains(res.getGroupSlug()))
                    continue;
                uniqueGroups.add(res.getGroupSlug());
                final ResourceListItem item = new ResourceListItem(res, "sound" + index);
                groups.add(item);
                index++;
            }
        }
        return groups;
    }

    /**
     * 分组信息立即提供给外部。
     */
    public final void loadLocalSoundGroups() {
        // Unlike fetchCloudSoundList, every stored group is added with no deduplication or
        // reordering, and no network call is made.
        final ArrayList<ResourceListItem> groups = collectTimelineSoundGroups();
        /// 添加本地资源包。
        final List<ResourceGroup2> localSounds = ResourceManager.getInstance().getStickerModule().getGroups();
        for (ResourceGroup2 localSound : localSounds) {
            final ResourceListItem item = new ResourceListItem(localSound);
            groups.add(item);
        }
        setResult(true, groups);
    }

    /**
     * 从网络获取组详情，并同时将获取到的suppliers写入结果列表。
     */
    public final void fetchPackageDetail() {
        final MarketCommonBean marketBean = (MarketCommonBean) getArg(0);
        Response<MarkCloudBaseRes<MarkCloudPackageBean>> response;
        try {
            // Any exception from building or executing the call is caught, logged, and ends the
            // job without a result.
            response = NewMarketCallFactory.getInstance().getResourcePackageDetail(marketBean.getPackageId(), 17).execute();
        } catch (Exception e) {
            LogDispatcher.error("AudioSoundsJob", "handleReqPackage: err == " + Log.getStackTraceString(e));
            return;
        }
        if (!response.isSuccessful())
            return;
        MarkCloudBaseRes res = response.body();
        if (res == null)
            return;
        if (!res.isSuc()) {
            LogDispatcher.error("AudioSoundsJob", "handleReqPackage: cloud err code == " + res.getCode() + ", message == " + res.getMessage());
            return;
        }
        final MarkCloudPackageBean bean = (MarkCloudPackageBean) res.getData();
        // A package with no items gives no result, even when the group has stored items.
        if (CollectionUtils.isEmpty(bean.items)) {
            LogDispatcher.error("AudioSoundsJob", "handleReqPackage: items null");
            return;
        }

        // One model per cloud item, bound to the package and market bean so it can start a
        // download later; checker maps each item onlyKey to its model, and with duplicate keys the
        // later model wins.
        final ArrayList<ResourceItemViewModel> items = new ArrayList<>(bean.items.size());
        final HashMap<String, ResourceItemViewModel> checker = new HashMap<>();
        for (MarkCloudPackageBean.MarkCloudPackageItemBean shown : bean.items) {
            final ResourceItemViewModel item = new ResourceItemViewModel();
            item.bindPackage(bean, marketBean);
            item.setItemId(shown.itemId + "");
            item.setThumbnail(shown.getImageUrl());
            item.setName(shown.getLanguageName());
            item.setItemSlug(shown.itemOnlyKey);
            items.add(item);
            checker.put(shown.itemOnlyKey, item);
        }

        final ResourceGroup2 local = ResourceManager.getInstance().getStickerModule().getGroup(marketBean.getOnlyKey());
        if (local != null) {
            final List<ResourceItem> locals = local.getItems();
            for (ResourceItem localItem : locals) {
                // A stored item that matches a cloud item rebinds that model in place, so it keeps
                // its list position and counts as downloaded. Stored items without a match are
                // appended after all cloud items.
                final ResourceItemViewModel navyItem = checker.get(localItem.getOnlyKey());
                if (navyItem != null) {
                    /// 云端和本地都有时优选本地。
                    navyItem.bindItem(localItem);
                    continue;
                }
                final ResourceItemViewModel access = new ResourceItemViewModel();
                access.bindPackage(bean, marketBean);
                access.bindItem(localItem);
                items.add(access);
            }
        }
        setResult(true, items);
    }

    /**
     * 加载本地音频包下的资源。
     */
    public final void loadGroupItems() {
        final String onlyKey = (String) getArg(0);
        final ResourceGroup2 local = ResourceManager.getInstance().getStickerModule().getGroup(onlyKey);
        // An unknown group key returns without a result.
        if (local == null)
            return;
        final ArrayList<ResourceItemViewModel> items = new ArrayList<>(local.getItemCount());
        final List<ResourceItem> localItems = local.getItems();
        for (ResourceItem item : localItems) {
            final ResourceItemViewModel access = new ResourceItemViewModel();
            access.bindItem(item);
            // Overrides the group key copied from the item with the group's own key, and adds the
            // group id, which bindItem does not set.
            access.setGroupOnlyKey(local.getOnlyKey());
            access.setGroupId(local.getId());
            items.add(access);
        }
        setResult(true, items);
    }

    /**
     * Methods are called from deliverResult with the casted result for the finished task type.
     */
    public interface ResourceLoadCallback {

        void onGroupsLoaded(ArrayList<ResourceListItem> groups, boolean isComplete);

        void onItemsLoaded(ArrayList<ResourceItemViewModel> items, boolean isComplete);

        void onItemDownloaded(String itemId, int index, MarkCloudDownListBean res);
    }

    /**
     * All three methods do nothing, so a caller can subclass this and override only the callbacks
     * it uses.
     */
    public static class ResourceLoadCallbackAdapter implements ResourceLoadCallback {

        @Override
        public void onGroupsLoaded(ArrayList<ResourceListItem> groups, boolean isComplete) {

        }

        @Override
        public void onItemsLoaded(ArrayList<ResourceItemViewModel> items, boolean isComplete) {

        }

        @Override
        public void onItemDownloaded(String itemId, int index, MarkCloudDownListBean res) {

        }
    }
}
