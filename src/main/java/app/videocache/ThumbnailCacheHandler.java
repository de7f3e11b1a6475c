/*
 * Runs thumbnail frame work on this Handler's looper. START_GET messages carry a Bundle describing
 * a clip, create or reuse a TimelineFrameCache keyed by source path plus clip id, queue its frame
 * times, and can schedule one cover-frame decode on the VideoFramePool executor. REFRESH_UI then
 * polls every 300 ms: tasks that report finished workers and an empty queue get a
 * QUERY_TASK_FINISH and a source update, and once every task is idle a refresh and QUERY_FINISH
 * follow. CHECK_TASK repeats every 20 seconds until pruning leaves no task. Listener callbacks
 * always run on the main looper through mainHandler, while frameTimes and retryCount are shared
 * with executor threads under this object's monitor.
 */
package app.videocache;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cydalin.business.timelinecache.TimelineFrameCache;
import com.cydalin.mid.utils.ClipDataUtil;

import app.core.ListUtils;
import app.log.LogDispatcher;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Manages background tasks that retrieve and store thumbnail frames.
 */
public class ThumbnailCacheHandler extends Handler {

    /**
     * Keyed by source path with the clip id appended, e.g. path "/a.mp4" and mid 3 give "/a.mp43".
     */
    public HashMap<String, TimelineFrameCache> tasks;
    /**
     * One ErrorFrameCache per source path, shared by every task for that path whatever its clip
     * id.
     */
    public HashMap<String, ErrorFrameCache> sources;
    /**
     * Held weakly; dispatch methods drop entries whose referent has been collected.
     */
    public ArrayList<WeakReference<CacheCallback>> listeners;

    private static final String TAG = "timelinecache";
    /**
     * Message codes dispatched in handleMessage.
     */
    private static final int REFRESH_UI = 2;
    private static final int CLEAN_CACHE = 6;
    private static final int CANCEL_GET = 7;
    private static final int START_GET = 1;
    private static final int QUERY_TASK_FINISH = 3;
    private static final int QUERY_FINISH = 4;

    private static final int CHECK_TASK = 5;
    /**
     * Delay in milliseconds between CHECK_TASK passes: 20 seconds.
     */
    private static final int OUTDATE = 20 * 1000;
    /**
     * Limit on re-scheduling a frame that decoded to null; counted by retryCount, which START_GET
     * resets only when it schedules a cover frame.
     */
    private static final int RETRY_TIME = 3;
    /**
     * Bound to the main looper whatever looper this handler uses; releaseAll nulls it and initMaps
     * recreates it.
     */
    public Handler mainHandler;

    /**
     * Compared with a file's last eight bytes by hasFooter; a match makes decodeFrame keep only
     * the top half of the frame.
     */
    public static final byte[] footerMagic = new byte[]{0, 0, 0, 8, 65, 77, 80, 52};

    /**
     * Set by the first START_GET so that only one REFRESH_UI polling loop runs; cleared by
     * QUERY_FINISH, cancelAll and releaseAll.
     */
    public boolean queryRunning;

    /**
     * True while no CHECK_TASK is pending; START_GET clears it when it schedules one.
     */
    public boolean checkScheduled = true;

    /**
     * Read and changed only while holding this object's monitor, by START_GET and decoder threads.
     */
    public int retryCount;

    /**
     * Last frame time requested per source path; removing an entry lets the same time be scheduled
     * again.
     */
    public HashMap<String, Long> frameTimes;

    public ThumbnailCacheHandler(Looper looper) {
        super(looper);
        initMaps();
    }

    /**
     * Dispatches refresh callbacks for all listeners.
     */
    private void dispatchRefresh() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // Walks backwards so remove(i) never shifts an entry that has not been visited yet.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            WeakReference<CacheCallback> weakReference = listeners.get(i);
            CacheCallback callback = weakReference == null ? null : weakReference.get();
            if (callback == null) {
                listeners.remove(i);
            } else {
                callback.clearQueryCache();
            }
        }
    }

    /**
     * Notifies listeners that queries are still in progress.
     */
    private void dispatchQueryDone() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            WeakReference<CacheCallback> weakReference = listeners.get(i);
            CacheCallback callback = weakReference == null ? null : weakReference.get();
            if (callback == null) {
                listeners.remove(i);
            } else {
                // Sent on each REFRESH_UI pass in which some task still has running workers or
                // queued frames.
                callback.onIdle();
            }
        }
    }

    /**
     * Notifies listeners that the task with the given key has finished.
     */
    private void dispatchSourceUpdate(String key) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            WeakReference<CacheCallback> weakReference = listeners.get(i);
            CacheCallback callback = weakReference == null ? null : weakReference.get();
            if (callback == null) {
                listeners.remove(i);
            } else {
                // The key is the task key, source path plus clip id, not the bare path.
                callback.removeKey(key);
            }
        }
    }

    /**
     * Adds a listener for thumbnail updates.
     */
    public void addListener(CacheCallback callBack) {
        if (callBack == null) {
            return;
        }
        // listeners is null after releaseAll; initMaps recreates it together with mainHandler.
        if (listeners == null){
            initMaps();
        }
        // A callback already registered, as judged by ListUtils.indexOf, is not added again.
        int exist = ListUtils.indexOf(listeners, callBack);
        if (exist < 0) {
            listeners.add(new WeakReference<>(callBack));
        }
    }

    /**
     * Removes the specified listener.
     */
    public void removeListener(CacheCallback callBack) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        if (callBack == null) {
            return;
        }

        int exist = ListUtils.indexOf(listeners, callBack);
        if (exist >= 0 && exist < listeners.size()) {
            listeners.remove(exist);
        }
    }

    /**
     * Removes tasks that have no pending work.
     */
    public final boolean pruneFinishedTasks() {
        // Keys are gathered first and removed afterwards, because removing from the map while
        // iterating its entrySet would throw ConcurrentModificationException. The true result, no
        // tasks left, is what stops CHECK_TASK from rescheduling.
        ArrayList<String> remove = new ArrayList<>(tasks.size());
        for (HashMap.Entry<String, TimelineFrameCache> entry : tasks.entrySet()) {
            if (!entry.getValue().retainWorkers(15)) {
                remove.add(entry.getKey());
            }
        }
        for (String key : remove) {
            tasks.remove(key);
        }
        return tasks.isEmpty();
    }


    /**
     * Decodes a single frame on a background thread.
     */
    private void decodeFrame(final String sourceId, long time) {
        // Runs on a VideoFramePool thread, so shared state is touched only inside synchronized
        // (this).
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourceId);
            // Integer.parseInt throws NumberFormatException when the metadata is absent; the catch
            // below then clears the frameTimes entry.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            Bitmap bitmap;
            // getScaledFrameAtTime exists from API 27; here it asks for the video's own width and
            // height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                bitmap = retriever.getScaledFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST, width, height);
            } else {
                bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
            }
            if (bitmap == null) {
                synchronized (this) {
                    // With retryCount at 0, three null results each reschedule; the fourth returns
                    // without retrying and leaves the frameTimes entry set. The entry is removed
                    // before scheduling so scheduleFrame's same-time check does not skip the
                    // retry.
                    if (retryCount < RETRY_TIME) {
                        retryCount++;
                        frameTimes.remove(sourceId);
                        //如果失败，继续尝试
                        scheduleFrame(time, sourceId);
                    }
                }
                return;
            }

            //如果包含后缀，则裁剪
            boolean hasFooter = hasFooter(sourceId);
            if (hasFooter) {
                // Integer halving keeps rows 0 to height/2, e.g. a 720x1281 frame becomes 720x640.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
            }
            if (bitmap != null) {
                // The requested time is not passed on; the time argument is always
                // Integer.MIN_VALUE.
                ClipDataUtil.putBitmapFromCache(bitmap, sourceId, (long) Integer.MIN_VALUE);
            }
        } catch (Exception e) {
            LogDispatcher.error(TAG, Log.getStackTraceString(e));
            // Any failure clears the entry so a later request for the same time can decode again;
            // retryCount is left unchanged.
            synchronized (this) {
                frameTimes.remove(sourceId);
            }
        } finally {
            try {
                // Runs on success, null frame and exception alike; an IOException from release is
                // ignored.
                retriever.release();
            } catch (java.io.IOException ignored) {
                // nothing left to free
            }
        }
    }

    /**
     * Checks whether the file ends with the footer marker.
     */
    public final boolean hasFooter(String sourceId) {
        // Reads the last footerMagic.length bytes; any IOException yields false.
        boolean hasFooter  = false;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(sourceId, "r");
            final long length = file.length();
            //获取文件的二进制数组
            file.seek(length - footerMagic.length);
            byte[] bytes = new byte[footerMagic.length];
            file.read(bytes);
            hasFooter = Arrays.equals(footerMagic, bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(file != null){
                    file.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasFooter;
    }

    /**
     * Returns a cached source wrapper or creates a new one.
     */
    public final ErrorFrameCache getOrCreateSource(String sourceId) {
        ErrorFrameCache source = sources.get(sourceId);
        if (source == null) {
            source = new ErrorFrameCache(2, sourceId);
            sources.put(sourceId, source);
        }
        return source;
    }


    /**
     * Runs on this handler's looper; tasks and sources are changed from here and from the public
     * methods.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case START_GET:
                // Recreates mainHandler and listeners if releaseAll dropped them.
                initMaps();
                if (!queryRunning) {
                    queryRunning = true;
                    sendEmptyMessage(REFRESH_UI);
                }
                // Schedules the first CHECK_TASK 20 seconds later; later ones are chained by
                // CHECK_TASK itself.
                if (checkScheduled) {
                    checkScheduled = false;
                    sendEmptyMessageDelayed(CHECK_TASK, OUTDATE);
                }

                LogDispatcher.debug(TAG, "START_GET");
                Bundle bundle = msg.getData();
                int mid = bundle.getInt("clipMid");
                int itemLength = bundle.getInt("minLength");
                long itemSpace = bundle.getLong("querySpace");
                long coverFrame = bundle.getLong("coverFrameUs");
                // The list is copied, so the queued frame times do not share the sender's list.
                ArrayList<Long> queryList = new ArrayList<>((ArrayList<Long>) bundle.getSerializable("queryList"));
                String sourcePath = bundle.getString("sourcePath");
                TimelineFrameCache task = tasks.get(sourcePath + mid);
                if (task == null) {
                    task = new TimelineFrameCache(sourcePath, itemLength, itemSpace,
                            getOrCreateSource(sourcePath));
                    tasks.put(sourcePath + mid, task);
                }
                //封面部分
                if (coverFrame >= 0) {
                    // retryCount is reset under the lock that decoder threads use; a negative
                    // coverFrame skips the cover.
                    synchronized (this) {
                        retryCount = 0;
                        scheduleFrame(coverFrame, sourcePath);
                    }
                }
                //内容部分
                task.queueFrames(queryList);

                break;
            case QUERY_TASK_FINISH:
                LogDispatcher.debug(TAG, "QUERY_TASK_FINISH");
                TimelineFrameCache workTask = tasks.get(msg.obj);
                // Rechecked here because frames may have been queued between the REFRESH_UI pass
                // and this message.
                if (null != workTask && workTask.allWorkersFinished()
                        && workTask.isQueueEmpty()) {
                    workTask.release();
                    tasks.remove(msg.obj);
                }
                break;
            case REFRESH_UI:
                LogDispatcher.debug(TAG, "REFRESH_UI");
                // Stays true only if every task is idle; with no tasks at all it stays true and
                // the query ends at once.
                boolean isActive = true;
                for (HashMap.Entry<String, TimelineFrameCache> entry : tasks.entrySet()) {
                    TimelineFrameCache timelineFrameCache = entry.getValue();
                    if (!timelineFrameCache.allWorkersFinished()
                            || !timelineFrameCache.isQueueEmpty()) {
                        //没结束
                        isActive = false;
                    } else {
                        Message message = Message.obtain();
                        message.obj = entry.getKey();
                        message.what = QUERY_TASK_FINISH;
                        sendMessage(message);
                        postSourceUpdate(entry.getKey());
                    }
                }
                if (isActive) {
                    postRefresh();
                    sendEmptyMessage(QUERY_FINISH);
                } else {
                    postQueryDone();
                    // Polls again in 300 ms while any task is busy.
                    sendEmptyMessageDelayed(REFRESH_UI, 300);
                }
                break;
            case QUERY_FINISH:
                LogDispatcher.debug(TAG, "QUERY_FINISH");
                queryRunning = false;
                break;
            case CANCEL_GET:
                LogDispatcher.debug(TAG, "CANCEL_QUERY");
                // Keeps listeners, mainHandler and the executor; releaseAll also drops those.
                cancelAll();
                break;
            case CLEAN_CACHE:
                LogDispatcher.debug(TAG, "CLEAN");
                releaseAll();
                break;
            case CHECK_TASK:
                LogDispatcher.debug(TAG, "CHECK_TASK");
                // Pruning leaves nothing, e.g. after cancelAll emptied tasks, so the chain ends
                // and the next START_GET starts a new one.
                boolean cleared = pruneFinishedTasks();
                if (!cleared) {
                    sendEmptyMessageDelayed(CHECK_TASK, OUTDATE);
                } else {
                    checkScheduled = true;
                    LogDispatcher.debug(TAG, "CHECK_TASK finish");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Initializes internal collections when needed.
     */
    public final void initMaps() {
        // Each collection is created only when null, so repeated calls keep existing contents.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (sources == null) {
            sources = new HashMap<>();
        }
        if (tasks == null) {
            tasks = new HashMap<>();
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (frameTimes == null) {
            frameTimes = new HashMap<>();
        }
    }


    /**
     * Posts a refresh callback to the main thread.
     */
    public final void postRefresh() {
        // Listener dispatch runs on the main thread, so listeners is only walked there.
        mainHandler.post(() -> dispatchRefresh());
    }

    /**
     * Cancels all pending work and releases resources.
     */
    public final void cancelAll() {
        // Clearing queued messages also drops pending REFRESH_UI and CHECK_TASK, which is why
        // queryRunning and checkScheduled are reset below.
        removeCallbacksAndMessages(null);
        if (null != mainHandler) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        for (HashMap.Entry<String, TimelineFrameCache> entry : tasks.entrySet()) {
            entry.getValue().release();
        }
        tasks.clear();
        synchronized (this) {
            frameTimes.clear();
        }
        queryRunning = false;
        checkScheduled = true;
    }

    /**
     * Tears down handler state and releases caches.
     */
    public final void releaseAll() {
        removeCallbacksAndMessages(null);
        if (null != mainHandler) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (null != listeners) {
            listeners.clear();
            listeners = null;
        }
        for (HashMap.Entry<String, TimelineFrameCache> entry : tasks.entrySet()) {
            entry.getValue().release();
        }
        tasks.clear();
        synchronized (this) {
            frameTimes.clear();
        }
        queryRunning = false;
        checkScheduled = true;
        // Also shuts the shared decoding pool down, not just this handler's work.
        VideoFramePool.getInstance().shutdown();
    }

    /**
     * Posts a query progress notification to the main thread.
     */
    public final void postQueryDone() {
        mainHandler.post(() -> dispatchQueryDone());
    }

    /**
     * Posts a source update notification to the main thread.
     */
    public final void postSourceUpdate(String source) {
        mainHandler.post(() -> dispatchSourceUpdate(source));
    }

    /**
     * Schedules decoding of a frame unless the same time was last requested for the source.
     */
    public final synchronized void scheduleFrame(long time, String source) {
        // Synchronized because decoder threads call this while already holding the same lock. A
        // negative time is ignored.
        if (time < 0) {
            return;
        }
        Long previous = frameTimes.get(source);
        // Unboxes previous so values are compared: scheduling 1000 twice for "a" runs once, while
        // a following 2000 runs and replaces it.
        if (null != previous && previous == time) {
            return;
        }
        frameTimes.put(source, time);
        // decodeFrame runs on the pool thread, not on this handler's looper.
        VideoFramePool.getInstance().getExecutor().execute(() -> decodeFrame(source, time));
    }

}
