/*
 * Tracks running resource downloads by file path. startTask reuses the LiveData of a download that
 * is still running, or else creates a DownloadTask, records it in taskMap, liveDataMap and
 * startTimes, starts it and logs a start event. The task reports back through the DownloadCallback
 * methods, which drop the three entries and pass the outcome to every listener. On success the
 * manager also logs the elapsed time, and for non-VIP users it may grant a limited-free trial and
 * delete the stored record on the shared executor. The tracking helpers build a TrackMaterialBean
 * and a JSON payload, querying the database off the main thread for media and effect catalogs.
 */
package app.concurrent;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.ui.base2.AppContext;

import app.billing4.BillingManager;
import app.billing4.VipManager;

import camerasticker.CameraStickerCatalog;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.common.json.JsonUtils;

import app.effect.EffectCatalog;

import element.ElementInfo;

import elementresource.ElementResource;

import filter.FilterCatalog;

import app.filter.model.FilterResourceRepository;

import inspiration.InspirationResource;

import java.util.ArrayList;

import model.resource.list.ResourceListModel;

import app.resource3.ResourceManager;

import app.market7.MarketManager;

import app.sink.TreeMarker;

import app.media.tree.MediaRoot;

import app.resource.media.MediaResourceTree;

import app.model.StickerItem;

import org.json.JSONObject;

import app.resource4.ResourceBase;
import app.resource4.ResourceCatalog;
import app.resource4.ResourceCollection;
import app.resource4.ResourceGroup2;
import app.resource4.ResourceNode;
import app.resource4.ResourceWithEntry;

import app.gif.SoundMaterial;
import sound.SpecialSoundMaterial;

import soundeffect.SoundEffectResource;

import stock.StockVideoCatalog;

import app.task2.TaskInfo;
import app.task2.TaskListener;
import app.task2.TaskManager;
import app.task2.TaskState;

import theme.ThemeResource;

import transition.TransitionCatalog;

import app.tree.TreeRoot;

import app.user.ResourceStateManager2;

public class ResourceDownloadManager implements TaskManager, DownloadTask.DownloadCallback {
    /**
     * Listeners that receive each outcome; the list is locked on itself while the listeners are
     * called.
     */
    public final ArrayList<TaskListener> listeners = new ArrayList<>();
    /**
     * Status stream for each path that callers observe; an entry exists only while the task is
     * known here, so getTaskLiveData returns null once the task has ended.
     */
    public final ArrayMap<String, LiveData<DownloadStatus>> liveDataMap = new ArrayMap<>();
    /**
     * Task for each path; whether an entry is present is what isDownloaded reports.
     */
    public final ArrayMap<String, DownloadTask> taskMap = new ArrayMap<>();
    /**
     * Wall-clock start time for each path, read once in onSuccess to compute the cost event.
     */
    public final ArrayMap<String, Long> startTimes = new ArrayMap<>();

    /** Whether this manager holds a task for the path (entries go once the task ends). */
    @Override
    public boolean isDownloaded(String filePath) {
        synchronized (taskMap) {
            return taskMap.containsKey(filePath);
        }
    }

    @Override
    public boolean cancelTask(String filePath) {
        synchronized (liveDataMap) {
            synchronized (taskMap) {
                DownloadTask task = taskMap.get(filePath);
                // Bookkeeping is removed only when tryCancel succeeds; if the task refuses, all
                // maps stay as they are and the method returns false.
                if (task != null && task.tryCancel()) {
                    taskMap.remove(filePath);
                    liveDataMap.remove(filePath);
                    // liveDataMap and startTimes are changed here under their own locks, taken in
                    // the same order as startTask.
                    synchronized (startTimes) {
                        startTimes.remove(filePath);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public LiveData<? extends TaskState> startTask(final String path, final TaskInfo taskInfo,
                                                   final ResourceNode node) {
        // An existing stream is reused while its download is running or before its first value has
        // arrived, so repeated calls for one path share one task. A finished status falls through
        // and starts a new task.
        LiveData<? extends TaskState> liveData = getTaskLiveData(path);
        if (liveData != null) {
            TaskState status = liveData.getValue();
            if (status == null || status.isDownloading()) {
                return liveData;
            }
        }
        synchronized (liveDataMap) {
            MutableLiveData<DownloadStatus> statusLiveData = new MutableLiveData<>();
            statusLiveData.postValue(DownloadStatus.downloading(0f));
            // The task gets this manager as its callback and the same LiveData it will update.
            DownloadTask task = DownloadTask.newInstance(this, path, taskInfo, node, statusLiveData);
            synchronized (taskMap) {
                taskMap.put(path, task);
            }
            liveDataMap.put(path, statusLiveData);
            synchronized (startTimes) {
                // The start time is stored before start() so that a task that finishes quickly
                // finds it in onSuccess.
                startTimes.put(path, System.currentTimeMillis());
            }
            // The task starts while liveDataMap is still locked. A callback on another thread
            // blocks on that lock until startTask returns, so the callback cannot remove entries
            // that are still being added.
            task.start();

            // Start tracking also runs while the liveDataMap lock is held.
            trackDownloadStart(taskInfo, node);

            return statusLiveData;
        }
    }

    @Override
    public void onSuccess(String path, TaskInfo taskInfo, ResourceNode node) {
        synchronized (taskMap) {
            taskMap.remove(path);
        }
        synchronized (liveDataMap) {
            liveDataMap.remove(path);
        }
        synchronized (startTimes) {
            // remove returns null when no start time was recorded, and trackDownloadCost then
            // returns without logging anything.
            trackDownloadCost(startTimes.remove(path), node);
        }

        /*
         * 非 VIP 用户下载素材成功后，限时免费素材授予试用，并删除对应记录
         */
        boolean isVip = ResourceStateManager2.getInstance().isVip() && VipManager.getInstance().syncProProperties();
        // Only source 1 with level-2 nodes qualifies; level 2 is the level the tracking code marks
        // as pro.
        if (!isVip && taskInfo.getSource() == 1
                && node.getLevel() == 2) {
            final MarketCommonBean bean = GsonHelper.fromJson(node.getDataJson(), MarketCommonBean.class);
            if (bean != null && !TextUtils.isEmpty(bean.getAndroid_purchase_id())) {
                // The trial is granted only for a limited-free bean that is accessible, but the
                // record is removed for any bean that has a purchase id.
                if (ResourceStateManager2.getInstance().isAccessible(bean, null, bean.getType()) && bean.isLimitedFree()) {
                    AppContext.getInstance().getExecutor().execute(() -> grantFreeTrial(bean));
                }
                AppContext.getInstance().getExecutor().execute(() -> removeDownloadRecord(bean));
            }
        }
        // Listeners are called after the maps are cleared, so isDownloaded already returns false
        // inside their callbacks.
        notifySuccess(path, taskInfo, node);
    }

    @Override
    public void onError(String path, TaskInfo taskInfo, ResourceNode node, int error) {
        synchronized (taskMap) {
            taskMap.remove(path);
        }
        synchronized (liveDataMap) {
            liveDataMap.remove(path);
        }
        synchronized (startTimes) {
            startTimes.remove(path);
        }
        // A failure clears the same three entries as success but logs no cost event and never
        // touches the trial.
        notifyError(path, taskInfo, node, error);
    }

    @Override
    public void onCancel(String path, TaskInfo taskInfo, ResourceNode node) {
        synchronized (taskMap) {
            taskMap.remove(path);
        }
        synchronized (liveDataMap) {
            liveDataMap.remove(path);
        }
        synchronized (startTimes) {
            startTimes.remove(path);
        }
        // Cancellation by the task gets the same cleanup as an error, then calls onCancel on each
        // listener.
        notifyCancelled(path, taskInfo, node);
    }

    @Override
    public LiveData<? extends TaskState> getTaskLiveData(final String path) {
        synchronized (liveDataMap) {
            return liveDataMap.get(path);
        }
    }

    public final void notifyCancelled(String path, TaskInfo taskInfo, ResourceNode node) {
        synchronized (listeners) {
            // Listeners run on the callback's thread while the list is locked, so a slow listener
            // holds up the others and blocks any other notification.
            for (TaskListener listener : listeners) {
                listener.onCancel(this, path, taskInfo, node);
            }
        }
    }

    public final void notifyError(String path, TaskInfo taskInfo, ResourceNode node, int error) {
        synchronized (listeners) {
            for (TaskListener listener : listeners) {
                listener.onError(this, path, taskInfo, node, error);
            }
        }
    }

    public final void notifySuccess(String path, TaskInfo taskInfo, ResourceNode node) {
        synchronized (listeners) {
            for (TaskListener listener : listeners) {
                listener.onSuccess(this, path, taskInfo, node);
            }
        }
    }

    /**
     * 下载统计：开始下载
     */
    public final void trackDownloadStart(TaskInfo info, ResourceNode node) {
        // Nothing is logged when the catalog is null or when it is a MediaResourceTree or a
        // FilterResourceRepository.
        ResourceCatalog group = node.getCatalog();
        if (group == null) {
            return;
        }
        if ((group instanceof MediaResourceTree) || (group instanceof FilterResourceRepository)) {
            return;
        }

        final TrackMaterialBean bean = new TrackMaterialBean();
        // If the data JSON does not parse, the unique id and the name stay null.
        MarketCommonBean mcb = GsonHelper.fromJson(node.getDataJson(), MarketCommonBean.class);
        if (mcb != null) {
            bean.material_unique_id = mcb.getOnlyKey();
            bean.material_name = mcb.getName();
        }
        if (node instanceof ResourceCollection) {
            bean.element_unique_id = ((ResourceCollection) node).getDescription();
        }
        int level = node.getLevel();
        // Level 2 marks the material as pro, the same rule used in onSuccess and
        // trackDownloadCost.
        bean.is_pro_material = bean.getProValue(level == 2);

        // The first matching instanceof sets the code, so the order of the branches matters. An
        // unmatched catalog keeps 0, and its type name then comes from
        // TrackMaterialBean.getTypeName(0).
        int materialType = 0;
        if (group instanceof MediaRoot) {
            materialType = 2;
        } else if (group instanceof FilterCatalog) {
            materialType = 1;
        } else if (group instanceof TransitionCatalog) {
            materialType = 5;
        } else if (group instanceof EffectCatalog) {
            materialType = 6;
        } else if (group instanceof InspirationResource) {
            materialType = 24;
        } else if (group instanceof effect.model.ResourceManager) {
            materialType = 19;
        } else if (group instanceof ElementResource) {
            materialType = 8;
        } else if (group instanceof CameraStickerCatalog) {
            materialType = 15;
        } else if (group instanceof TreeMarker) {
            materialType = 20;
        } else if (group instanceof ThemeResource) {
            materialType = 17;
        } else if (group instanceof SoundEffectResource) {
            materialType = 9;
        } else if (group instanceof TreeRoot) {
            materialType = 1001;
        } else if (group instanceof ResourceListModel) {
            materialType = 27;
        } else if (group instanceof StickerItem) {
            materialType = 28;
        } else if (group instanceof SoundMaterial) {
            materialType = 2;
            bean.material_name = "gipjy";
        } else if (group instanceof StockVideoCatalog) {
            materialType = 18;
            bean.material_type = "stock_video";
            // This branch uses the only key as the name when the data JSON parses.
            if (mcb != null) {
                bean.material_name = mcb.getOnlyKey();
            }
        }
        if (bean.material_type == null) {
            bean.material_type = TrackMaterialBean.getTypeName(materialType);
        }
        // The event with a category and the full bean JSON is always sent first. The plain event
        // below depends on the catalog.
        TrackEventUtils.trackEventWithCategory("material", "material_edit_download", JsonUtils.toJson(bean));

        try {
            JSONObject object = new JSONObject();
            // The pro flag is stored as a string by concatenating it with "".
            object.put("is_pro_material", "" + bean.is_pro_material);
            object.put("element_unique_id", bean.element_unique_id);
            object.put("material_unique_id", bean.material_unique_id);
            object.put("material_name", bean.material_name);
            object.put("material_type", bean.material_type);
            // The channel comes from the market selection for this material code and falls back to
            // "1" when there is none or it is empty.
            MarketSelectedBean selectedBean = MarketManager.getInstance().getSelectedBean(materialType);
            if ((selectedBean != null) && !TextUtils.isEmpty(selectedBean.getChannle())) {
                object.put("material_channel", selectedBean.getChannle());
            } else {
                object.put("material_channel", "1");
            }

            // 这两类素材需先在子线程查询 material_tab 再上报
            if ((group instanceof MediaRoot)
                    || (group instanceof EffectCatalog)) {
                // The tab lookup uses type 2 or 6, matching the materialType codes above. The
                // query runs on the io scheduler, and trackTabDownload sends the event on the main
                // thread.
                io.reactivex.Observable.<String>create(emitter -> {
                    int type = group instanceof MediaRoot ? 2 : 6;
                    String tab = AppDatabase.getDatabase(AppContext.getInstance().getContext())
                            .getTrackDao()
                            .getMaterialTab(bean.material_unique_id, type);
                    emitter.onNext(tab);
                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(tab -> trackTabDownload(object, tab))
                        .subscribe();
            } else if (!(group instanceof SoundEffectResource)
                    && !(group instanceof TreeRoot)) {
                TrackEventUtils.trackEvent("material_edit_download", object);
            }
        } catch (Exception e) {
            // A JSON failure is only printed; by then the event with a category has already been
            // sent.
            e.printStackTrace();
        }
    }

    /**
     * 下载统计：下载成功
     */
    public static void trackDownloadSuccessWithChannel(JSONObject object, ResourceBase base, String tab) throws Exception {
        // Here the channel is chosen by the resource's own type, not by the catalog code used when
        // the download started.
        object.put("material_tab", tab);
        //埋点--渠道
        MarketSelectedBean marketSelectedBean = MarketManager.getInstance().getSelectedBean(base.getType());
        if (marketSelectedBean != null && !TextUtils.isEmpty(marketSelectedBean.getChannle())) {
            object.put("material_channel", marketSelectedBean.getChannle());
        } else {
            object.put("material_channel", "1");
        }
        TrackEventUtils.trackEvent("material_edit_download_suc", object);
    }

    /**
     * 下载统计：开始下载，带 material_tab
     */
    public static void trackTabDownload(JSONObject object, String tab) throws Exception {
        // The object already carries the channel that trackDownloadStart added before the
        // asynchronous lookup.
        object.put("material_tab", tab);
        TrackEventUtils.trackEvent("material_edit_download", object);
    }

    /**
     * 下载统计：耗时
     */
    public final void trackDownloadCost(Long startTime, ResourceNode node) {
        // startTime is null when no start was recorded for the path, for example after a cancel.
        if (node == null || startTime == null) {
            return;
        }
        ResourceCatalog group = node.getCatalog();
        if (group == null) {
            return;
        }
        if (group instanceof MediaResourceTree) {
            return;
        }

        // The resource is found by the node's file path in its catalog; if none is found, no cost
        // event is sent.
        ResourceBase base = group.findResourceById(node.getFilePath());
        if (base == null) {
            return;
        }

        final TrackMaterialBean bean = new TrackMaterialBean();
        bean.material_unique_id = base.getFilePath();
        // This uses this class's own getMaterialTypeName, so a type code it does not map gives a
        // null type.
        bean.material_type = getMaterialTypeName(base.getType());
        // Elapsed milliseconds: a start at 1000 read at 4500 passes 3500 to calcCostTime.
        bean.cost_time = TrackEventUtils.calcCostTime(System.currentTimeMillis() - startTime);
        bean.is_pro_material = bean.getProValue(node.getLevel() == 2);

        if (base instanceof ResourceWithEntry) {
            bean.material_name = ((ResourceWithEntry) base).getResource().getName();
            // A SpecialSoundMaterial replaces the resource name with the fixed label and blanks
            // the unique id.
            if (base instanceof SpecialSoundMaterial) {
                bean.material_name = "gipjy";
                bean.material_unique_id = "";
            }
        } else if (base instanceof ResourceGroup2) {
            bean.material_name = ((ResourceGroup2) base).getGroupName();
        }

        if (node instanceof ResourceCollection) {
            bean.element_unique_id = ((ElementInfo) node).getUniqueId();
        }

        TrackEventUtils.trackEventWithCategory("material", "material_edit_download_suc", JsonUtils.toJson(bean));

        try {
            JSONObject object = new JSONObject();
            object.put("is_pro_material", "" + bean.is_pro_material);
            object.put("element_unique_id", bean.element_unique_id);
            object.put("material_unique_id", bean.material_unique_id);
            object.put("material_name", bean.material_name);
            object.put("material_type", bean.material_type);
            object.put("cost_time", bean.cost_time);
            // 这两类素材需先在子线程查询 material_tab 再上报
            if ((group instanceof MediaRoot)
                    || (group instanceof EffectCatalog)) {
                // Uses the same off-main-thread tab lookup as the start event;
                // trackDownloadSuccessWithChannel adds the channel and sends the event on the main
                // thread.
                io.reactivex.Observable.<String>create(emitter -> {
                    int type = group instanceof MediaRoot ? 2 : 6;
                    String tab = AppDatabase.getDatabase(AppContext.getInstance().getContext())
                            .getTrackDao()
                            .getMaterialTab(bean.material_unique_id, type);
                    emitter.onNext(tab);

                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(tab -> trackDownloadSuccessWithChannel(object, base, tab))
                        .subscribe();
            } else {
                // As in the start path, SoundEffectResource and TreeRoot catalogs get only the
                // event with a category.
                if (!(group instanceof SoundEffectResource)
                        && !(group instanceof TreeRoot)) {
                    MarketSelectedBean marketSelectedBean = MarketManager.getInstance().getSelectedBean(base.getType());
                    if (marketSelectedBean != null && !TextUtils.isEmpty(marketSelectedBean.getChannle())) {
                        object.put("material_channel", marketSelectedBean.getChannle());
                    } else {
                        object.put("material_channel", "1");
                    }
                    TrackEventUtils.trackEvent("material_edit_download_suc", object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps resource type codes to tracking names; some codes share a name (2 and 12 give
     * "sticker", 10 and 22 give "stock_video"), and any unlisted code such as 0 gives null.
     */
    public static String getMaterialTypeName(int type) {
        switch (type) {
            case 1:
                return "filter";

            case 2:
            case 12:
                return "sticker";

            case 11:
                return "motion";

            case 5:
                return "transition";

            case 6:
                return "effect";

            case 9:
                return "sound_effect";

            case 13:
                return "font";

            case 14:
                return "subtitle";

            case 15:
                return "camera_sticker";

            case 16:
                return "camera_filter";

            case 17:
                return "theme";

            case 20:
                return "text_color_print";

            case 21:
                return "template";

            case 10:
            case 22:
                return "stock_video";

            case 24:
                return "inspiration";

            case 27:
                return "canvas_background";

            case 28:
                return "project";

            case 23:
                return "template_gx";
            default:
                return null;
        }
    }

    /**
     * 删除素材对应的记录
     */
    public static void removeDownloadRecord(final MarketCommonBean bean) {
        // Runs on the executor from onSuccess and deletes the market record that matches both the
        // purchase id and the only key.
        AppDatabase.getDatabase(AppContext.getInstance().getAppContext()).getMarketDao()
                .deleteRecord(bean.getAndroid_purchase_id(), bean.getOnlyKey());
    }

    /**
     * 限时免费素材保存本地购买记录并解锁
     *
     * @param bean 素材属性
     */
    public static void grantFreeTrial(final MarketCommonBean bean) {
        // The third argument is now plus the remaining free time multiplied by 1000; for a
        // remaining time of 3600 it is now plus 3,600,000 ms. The only key is then added to the
        // unlocked ids.
        BillingManager.getInstance().saveLocalRecord(
                bean.getAndroid_purchase_id(), 0L,
                System.currentTimeMillis() + bean.getRemainingTimeForFree() * 1000L);
        ResourceStateManager2.getInstance().addUnlockedId(bean.getOnlyKey());
    }
}
