/*
 * Two-level cache that finds values in an in-memory LRU, then in a DiskLruCache, and otherwise
 * loads them on a background thread. getAsync looks in memory, then on disk, promoting disk hits
 * into memory. On a miss it starts one LoadTask per key, tracked in pending, and later callers for
 * the same key join that task's callbacks. A finished task stores the value in both tiers, leaves
 * pending, notifies callbacks and then onLoaded. init must run before any lookup, as the memory
 * cache and executor are otherwise null; subclasses supply the disk encoding and the tasks.
 */
package app.media3;

import app.log.LogDispatcher;

import android.content.Context;
import android.util.LruCache;

import com.cydalin.mid.utils.VideoClipFrameCache;

import app.ui.base2.AppContext;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TwoTierCache<K, T> {
    public static final String TAG = VideoClipFrameCache.class.getSimpleName();

    /**
     * Raw LruCache values are cast back to T in getFromMemory; init sizes entries by their encoded
     * bytes.
     */
    public LruCache memoryCache;
    /**
     * Stays null if opening fails in init; disk reads and writes then log an error and skip the
     * disk tier.
     */
    public DiskLruCache diskCache;
    public ThreadPoolExecutor executor;
    /**
     * Keyed by source, one entry per in-flight load; guarded by its own lock because worker
     * threads remove entries when they finish.
     */
    public final LinkedHashMap<K, LoadTask> pending = new LinkedHashMap<>(); // 用来存放等待队列

    public interface Callback2<K, T> {
        void onResult(K source, T result);
    }

    /**
     * len is the byte count read from the 4-byte prefix that putToDisk writes before each encoded
     * value.
     */
    public abstract T decode(DataInputStream dis, int len); // 解码

    public abstract void encode(DataOutputStream dos, T bm); // 存储到磁盘的数据编码

    public abstract LoadTask createTask(K source); // 创建加载子线程

    /**
     * On a miss this returns null while the background load still runs and fills both caches.
     */
    public synchronized T get2(K source) { // 不带回调地获取数据，缓存中没有时会启动加载
        return getAsync(source, null);
    }

    public synchronized T getAsync(K source, Callback2<K, T> callback) {
        T member = getFromMemory(source); // 内存缓存中查找数据
        if (member == null) {
            member = loadFromDisk(source);// 磁盘缓存中查找数据
            if (member != null) {
                putToMemory(source, member); // 加载磁盘缓存中的数据到内存中
            } else {
                // A key already in pending gets the callback added to its existing task, so
                // concurrent requests share one load.
                synchronized (pending) {
                    if (!pending.containsKey(source)) { // 在pending缓存队列中不存在该数据源
                        LoadTask task = createTask(source); // 创建加载子线程
                        // The callback is attached before the task is queued, so it cannot miss
                        // the result.
                        if (callback != null) { // * 回调是非空 *
                            task.addCallback(callback);
                        } else { // * 回调是空的 *
                           LogDispatcher.debug(TAG, "getCache() callback == null");
                        }
                        pending.put(source, task);
                        executor.execute(task); // 最终执行load()方法去拿数据。
                    } else {
                        if  (callback != null) { // * 回调是非空 *
                            LoadTask task = pending.get(source);
                            if (task != null) {
                                task.addCallback(callback);
                            }
                        }
                    }
                }
            }
        }

        // Cache hits call the callback at once on the caller's thread; misses call it later from a
        // worker thread.
        if (member != null) {
            if (callback != null) { // * 回调是非空 *
                callback.onResult(source, member);
            }
        }

        return member;
    }

    // 添加到磁盘缓存
    public final synchronized void putToDisk(K source, T member) {
        // Entries are keyed by the key's hashCode as a string, so two keys with equal hash codes
        // share one disk entry.
        try {
            if (diskCache == null) {
                LogDispatcher.error(TAG, "putDiskCache(), diskLruCache is null");
                return;
            }
            // 通过链接获取磁盘缓存的编辑器
            DiskLruCache.Editor edit = diskCache.edit(String.valueOf(source.hashCode()));
            // DiskLruCache returns null when the entry is already being edited; the write is then
            // skipped.
            if (edit != null) {
                // 根据index来创建文件，写数据到disk
                OutputStream os = edit.newOutputStream(0);
                DataOutputStream dos = new DataOutputStream(os);
                // The value is encoded into a buffer first so its size can be written ahead of the
                // bytes.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                encode(new DataOutputStream(bos), member);// 抽象方法，子类实现必须重写
                dos.writeInt(bos.size());
                bos.writeTo(dos);
                edit.commit(); // 提交
                dos.flush();
                dos.close();
            }
            diskCache.flush(); // 刷新
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 添加到内存缓存
    public final void putToMemory(K source, T member) {
        if (member == null || source == null) {
            return;
        }
        memoryCache.put(source, member);
    }

    // 从内存缓存获取
    public final T getFromMemory(K source) {
        if (source == null) {
            return null;
        }

        return (T) memoryCache.get(source);
    }

    // 初始化，内存缓存，本地磁盘缓存，子线程等等
    public void init() {
        // 内存缓存10M
        if (memoryCache == null) {
            // Each value is sized by the bytes encode() writes for it, so the limit is 10 MB.
            memoryCache = new LruCache<K, T>(10 * 1024 * 1024) {
                @Override
                protected int sizeOf(K key, T value) {
                    // Each size check encodes the whole value again to count its bytes.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    encode(new DataOutputStream(bos), value);
                    return bos.size();
                }
            };
        }

        // 磁盘缓存 50M
        if (diskCache == null) {
            Context context = AppContext.getInstance().getContext();
            // Entries live in a subfolder of the app's external cache directory, created if
            // absent.
            File cacheDir = new File(context.getExternalCacheDir(), "audioFrameCacheDir");
            LogDispatcher.info(TAG, "cache Path " + cacheDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            try {
                // App version 1 and one value per entry, matching index 0 in the read and write
                // code; the size cap is 50 MB.
                diskCache = DiskLruCache.open(cacheDir, 1, 1, 50L * 1024 * 1024);// 50
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 加载子线程
        if (executor == null) {
            // No core threads and a SynchronousQueue: each task gets its own thread at once, and
            // idle threads end after 50 seconds.
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 50, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
    }

    // 从磁盘缓存中加载数据
    public final synchronized T loadFromDisk(K source) {
        if (source == null) {
            return null;
        }
        T member = null;
        try {
            if (diskCache == null) {
                LogDispatcher.error(TAG, "getDiskCache(), diskLruCache is null");
                return null;
            }
            // 通过链接从磁盘缓存中获取快照。
            DiskLruCache.Snapshot snapshot = diskCache.get(String.valueOf(source.hashCode()));
            if (snapshot == null) {
                return null;
            }
            // 根据index来读取本地缓存数据
            InputStream is = snapshot.getInputStream(0);
            if (is == null) {
                return null;
            }
            DataInputStream dis = new DataInputStream(is);
            try {
                // The length prefix is read first, then decode consumes the value bytes.
                member = decode(dis, dis.readInt()); // decode()抽象方法，子类实现必须重写
            } finally {
                // The snapshot is closed even when decode throws.
                snapshot.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return member;
    }

    public abstract class LoadTask implements Runnable {
        /**
         * Callbacks are added in getAsync under the pending lock and run here once the load is
         * done.
         */
        public LinkedList<Callback2<K, T>> callbacks = new LinkedList<>();
        public final K key;

        public LoadTask(K key) {
            this.key = key;
        }

        public void addCallback(Callback2<K, T> callback) {
            callbacks.add(callback);
        }

        @Override
        public void run() {
            T member = null;
            try {
                // An exception leaves member null; callbacks are still called, with null.
                member = load(key); // load()抽象方法，类实现必须重写

                if (member != null) {
                    putToMemory(key, member); // 加入内存缓存
                }

                if (member != null) {
                    putToDisk(key, member); // 加入硬盘缓存
                }
            } catch (Exception e) { // 异常，没有数据
                e.printStackTrace();
                LogDispatcher.debug(TAG, "exception: " + e.toString());
            }

            // 从队列中移除数据
            synchronized (pending) {
                // The key leaves pending before callbacks run, so a later request for it starts a
                // fresh load.
                pending.remove(key);
            }

            for (Callback2<K, T> callback : callbacks) {
                if (callback != null) {
                    callback.onResult(key, member); // 回调
                    LogDispatcher.debug(TAG, "callback != null");
                } else {
                    LogDispatcher.debug(TAG, "callback == null");
                }
            }
            callbacks.clear();
            onLoaded(member);
        }

        public abstract void onLoaded(T member); // 抽象方法，子类实现必须重写

        public abstract T load(K key) throws InterruptedException; // 抽象方法，子类实现必须重写，加载数据
    }
}
