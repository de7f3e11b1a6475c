/*
 * Holds one playable music entry for the editor's music lists, together with its favourite record
 * and download state. Loaders fill it from a MediaResource with fillFromResource or from a search
 * item with bindSearchItem, and lists compare entries by resId through equals and hashCode. While
 * downloading, it observes a LiveData of TaskState: observeDownload registers it, and onChanged
 * turns each state into progress, completion or failure for the DownloadListener. It is
 * unregistered by detachObserver, by release, or by the end states in onChanged.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.resource.media.MediaResource;
import app.resource.media.MediaResourceItem;
import app.resource3.ResourceManager;
import app.task2.TaskManager;
import app.task2.TaskState;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicItemBean;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.SearchMusicsDataItem;
import com.cydalin.common.gson.GsonHelper;

import java.util.Objects;

import favorite.CoverCacheEntry;

public class MusicResource implements Observer<TaskState> {
    public int type;                //媒体类型
    public int audioType;           //音频类型
    public String mark;             //标记
    public boolean isSelected;      //是否选中
    public String title;            //标题
    public String path;             //路径
    public long duration;           //时长
    public long playDuration;       //播放的时长
    public long fileSize;           //文件大小
    public String cover;            //封面
    public String resId;            //资源id
    public long timestamp;          //时间戳
    public Bitmap coverBitmap;      //封面图片

    public int loadState = 0;       //加载状态

    /**
     * 1 is the default; fillFromResource may set 3, bindSearchItem copies the value from the
     * search bean, and isPro is true for any value other than 1.
     */
    public int lockMode = 1;      //锁定模式

    public int source;

    public boolean hasResource;     //路径有效

    public CoverCacheEntry favoriteData;    //收藏数据

    public boolean downloading;     //下载中

    public float progress;          //下载进度

    public boolean downloaded;      //下载完成

    public String resourceTag;      //资源标签

    public String beanJson;         //序列化的对象

    public LiveData destData;      //下载过程中的监听对象

    public DownloadListener listener;

    /**
     * Passed back to DownloadListener.onDone when a download succeeds.
     */
    public boolean notifyOnDone;

    public int status;              //状态
    public int viewType;            //列表项类型
    public boolean ready;           //可直接使用
    public boolean showProgress;    //显示下载进度
    public String url;              //在线地址
    public Bitmap bitmap;
    public int defaultCover;        //默认封面资源
    public long clipDuration;
    public String uniqueKey;
    public long playPosition;       //预览位置
    public long startUs;            //添加范围起点 (ms, the preview's trim bar)
    public long endUs;              //添加范围终点 (ms); 0 = not chosen, to the end
    public Object extra;

    /**
     * Each instance, clones included, fetches the download module at construction; transient keeps
     * it out of serialized forms of this object.
     */
    public final transient TaskManager downloadManager = ResourceManager.getInstance().getDownloadModule();

    public MusicResource() {

    }

    @Override
    public MusicResource clone() {
        // Copies the listing and download fields but not type, audioType, selection, URL, range or
        // listener state; loadState starts at 0, and the favourite record and cover bitmap are
        // shared references.
        MusicResource resource = new MusicResource();
        resource.loadState = 0;
        resource.title = title;
        resource.cover = cover;
        resource.coverBitmap = coverBitmap;
        resource.resId = resId;
        resource.path = path;
        resource.hasResource = hasResource;
        resource.downloaded = downloaded;
        resource.downloading = downloading;
        resource.duration = duration;
        resource.fileSize = fileSize;
        resource.playDuration = playDuration;
        resource.favoriteData = favoriteData;
        resource.source = source;
        resource.resourceTag = resourceTag;
        resource.lockMode = lockMode;
        return resource;
    }

    @Override
    public int hashCode() {
        // Hashes resId only, matching equals; a null resId hashes to 0.
        return Objects.hashCode(resId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance is never equal to a MusicResource.
        if (MusicResource.class != obj.getClass())
            return false;
        MusicResource musicResource = (MusicResource) obj;
        // Equality is by resId alone; ScanMusicFragment relies on this to find the list entry for
        // a favourite-change event.
        return resId.equals(musicResource.resId);
    }

    public boolean isPro() {
        // True when the source is 6 or the lock mode is anything but 1; a resource with version 5
        // and level 2 gets lockMode 3 in fillFromResource and is therefore pro.
        return source == 6 || lockMode != 1;
    }

    public void fillFromResource(MediaResource resource) {
        // A resource from the music module counts as present and downloaded; path is taken from
        // its thumb URL below.
        hasResource = true;
        downloaded = true;
        title = resource.getName();
        resId = resource.getPath2();
        source = resource.getType();
        type = 8;
        // Duration text is parsed only when it contains a colon; otherwise duration and
        // playDuration keep their previous values.
        if (!TextUtils.isEmpty(resource.getDuration())) {
            if (resource.getDuration().contains(":")) {
                long time = 0;
                String durationStr = resource.getDuration();
                String[] split = durationStr.split(":");
                // Three parts are hours, minutes and seconds: "01:02:03" gives 3600 + 120 + 3 =
                // 3723 seconds. Any other count uses the first two parts as minutes and seconds:
                // "03:25" gives 205 seconds. Empty parts add nothing.
                if (split.length == 3) {
                    String hour = split[0];
                    if (!TextUtils.isEmpty(hour)) {
                        time = time + Long.valueOf(hour) * 3600;
                    }
                    String minute = split[1];
                    if (!TextUtils.isEmpty(minute)) {
                        time = time + Long.valueOf(minute) * 60;
                    }
                    String second = split[2];
                    if (!TextUtils.isEmpty(second)) {
                        time = time + Long.valueOf(second);
                    }
                } else {
                    String minute = split[0];
                    if (!TextUtils.isEmpty(minute)) {
                        time = time + Long.valueOf(minute) * 60;
                    }
                    String second = split[1];
                    if (!TextUtils.isEmpty(second)) {
                        time = time + Long.valueOf(second);
                    }
                }
                // Seconds become milliseconds, so 3723 becomes 3723000.
                duration = time * 1000;
                playDuration = duration;
            }
        }
        path = resource.getThumbUrl();
        cover = resource.getCover();
        // A version that is missing or not an integer stays 0, which yields lockMode 1.
        int version = 0;
        try {
            version = Integer.valueOf(resource.getVersion());
        }catch (Exception e){

        }
        // Only a version above 3 together with level 2 gives lockMode 3: version 4 at level 2
        // gives 3, version 3 at level 2 gives 1.
        if(version > 3 && resource.getLevel() == 2){
            lockMode = 3;
        }else{
            lockMode = 1;
        }
    }

    public void bindSearchItem(SearchMusicsDataItem item) {
        MusicItemBean.ListBean bean = item.getBean();
        // Without a bean, only audioType, the local file fields and favoriteData are set.
        if (bean != null) {
            title = bean.getTitle();
            if (bean.getAttributes() != null) {
                long temp = bean.getAttributes().getDuration();
                // A zero duration leaves the previous duration untouched; 180 becomes 180000.
                if (temp != 0) {
                    duration = temp * 1000;
                    playDuration = duration;
                }
            }
            if (bean.getThumbnail() != null) {
                cover = bean.getThumbnail().getPoster();
            }
            source = bean.getSource();
            resId = bean.getRes_id();
            type = bean.getType();
            beanJson = GsonHelper.toJson(bean);
            lockMode = item.getBean().getLock_mode();
        }
        audioType = 0;
        // A local copy overrides the cover taken from the thumbnail poster and marks the entry
        // downloaded.
        if (item.hasResource()) {
            path = item.getPath();
            cover = item.getCover();
            hasResource = true;
            downloaded = true;
        }
        favoriteData = item.getFavoriteData();
    }

    public void observeDownload(LiveData destData, DownloadListener listener, boolean notifyOnDone) {
        // The listener and flag are stored before registering because observeForever delivers an
        // already set value right away, which reaches onChanged immediately.
        this.notifyOnDone = notifyOnDone;
        this.listener = listener;
        // With null destData, only the listener and flag are replaced and nothing is observed.
        if (destData != null) {
            this.destData = destData;
            destData.observeForever(this);
        }
    }

    public void detachObserver() {
        // Stops observing but keeps the listener, unlike release.
        if (destData != null) {
            destData.removeObserver(this);
            destData = null;
        }
    }

    public void release() {
        // The listener is cleared only when an observation was active.
        if (destData != null) {
            destData.removeObserver(this);
            destData = null;
            listener = null;
        }
    }

    /**
     * Cancels the download of resId; when the download module cancelled it, runs the failure path,
     * resetting progress and notifying onFailed.
     */
    public void cancel() {
        if (downloadManager.cancelTask(resId)) {
            onChanged(null);
        }
    }

    @Override
    public void onChanged(TaskState state) {
        // A null state, as sent by cancel, is handled like a pause or cancel: progress resets, the
        // observer is removed, and then the listener hears onFailed.
        if (state == null || state.isPaused() || state.isCanceled()) {
            progress = 0;
            downloading = false;
            if (destData != null) {
                destData.removeObserver(this);
                destData = null;
            }
            if (listener != null) {
                listener.onFailed();
            }
        } else if (state.isSuccess()) {
            progress = 1;
            downloaded = true;
            hasResource = true;
            downloading = false;
            // On success, the state's getError() value is read as the finished MediaResourceItem,
            // and its thumb URL becomes the local path.
            MediaResourceItem resourceItem = (MediaResourceItem)state.getError();
            path = resourceItem.getResource().getThumbUrl();
            // Removing the observer here handles the terminal state once; later values on the same
            // LiveData no longer reach this object.
            if (destData != null) {
                destData.removeObserver(this);
                destData = null;
            }
            if (listener != null) {
                listener.onDone(notifyOnDone);
            }
        } else {
            // Intermediate states only update progress; the downloading flag is not changed here.
            progress = state.getProgress();
            if (listener != null) {
                listener.onProgress(state.getProgress());
            }
        }
    }

    /** The file is on the device now; no download is running. */
    public void markDownloaded() {
        // Sets the same flags as a successful onChanged, but leaves path, listener and observer
        // untouched.
        downloaded = true;
        hasResource = true;
        downloading = false;
        progress = 1;
    }

    public interface DownloadListener {
        /**
         * burnVip receives the notifyOnDone flag given to observeDownload.
         */
        void onDone(boolean burnVip);

        void onProgress(float progress);

        void onFailed();

    }
}
