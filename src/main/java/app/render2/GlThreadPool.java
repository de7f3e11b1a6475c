/*
 * Hands out GL handler threads. It creates core threads up to maxSize, then reuses a core thread
 * whose context is not ready, and only after that creates extra cached threads. Dropped threads
 * are not destroyed inline: scheduleRelease posts them to a separate release handler, and its
 * callback calls destroy. The lock guards both lists in acquireThread; trimCache, compactCache and
 * logStatus read them without locking and are called from inside it. The listener should be set
 * before acquiring, since each new thread is given the current listener when it is created.
 */
package app.render2;

import android.os.Message;

import handler.FrameRenderer;
import glthread.GlHandlerThread;
import app.log.LogConfig;
import app.log.LogDispatcher;
import app.log2.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *    GL线程池化管理
 *    注意：释放线程请阅读GlHandlerThread的使用说明
 *
 */
@Deprecated
public class GlThreadPool extends BoundedPool<GlHandlerThread> {
    /**
     * Monitor for acquireThread's changes to the core and cached lists.
     */
    public final byte[] lock = new byte[0];

    // 活跃线程，事实上，就是核心线程
    public final List<GlHandlerThread> coreThreads;

    // 缓存线程集合
    public final List<GlHandlerThread> cachedThreads;

    public GlHandlerThread.EventListener listener;

    // 释放消息处理
    public FrameRenderer releaseHandler;

    public GlThreadPool() {
        // Defaults to two core threads.
        this(2);
    }

    public GlThreadPool(int size) {
        maxSize = size;
        coreThreads = new ArrayList<>();

        cachedThreads = new ArrayList<>();

        // The release handler exists before any thread can be acquired, so scheduleRelease always
        // has a target.
        initReleaseHandler();
    }

    public GlHandlerThread acquireThread(){
        synchronized (lock) {
            // 适当清理
            if(coreThreads.size() > maxSize) {
                trimCache();
            }

            GlHandlerThread which = null;
            // With maxSize 2, the first two calls each create a core thread. A third call reuses
            // the first core thread whose context is not ready; if both are ready, it creates a
            // thread in the cache list.
            if(coreThreads.size() < maxSize) {
                // 创建并添加核心Thread
                which = new GlHandlerThread();
                which.setListener(listener);
                // Context creation is requested as soon as the thread is made; isContextReady
                // reports whether that request has completed.
                which.requestContextCreate();

                coreThreads.add(which);
            } else {
                // 索要激活状态相对怠惰的线程
                int coreSize = coreThreads.size();
                for(int i=0; i<coreSize; i++){
                    GlHandlerThread thread = coreThreads.get(i);
                    // Null entries and threads whose context is ready are skipped; the chosen
                    // thread is asked to create its context again.
                    if(thread != null && !thread.isContextReady()){
                        // 请求环境准备
                        thread.requestContextCreate();

                        which = thread;
                        break;
                    }
                }

                // 如果未找到，按照容量策略，创建新的缓存线程
                if(which == null) {
                    which = new GlHandlerThread();
                    which.setListener(listener);
                    which.requestContextCreate();
                    // 加入缓存集合
                    cachedThreads.add(which);
                }
            }

            // Runs after every acquisition, so any cached thread whose context is not ready at
            // that moment is scheduled for release.
            compactCache();
            logStatus("add thread");
            return which;
        }
    }

    public final void initReleaseHandler(){
        releaseHandler = new FrameRenderer("release-GLHandlerThread");
        releaseHandler.setCallback(new FrameRenderer.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null){
                    return;
                }

                // Messages that carry anything other than a GL handler thread are ignored.
                if (msg.obj instanceof GlHandlerThread) {
                    GlHandlerThread handlerThread = (GlHandlerThread)msg.obj;

                    Logger.debug("SPThreadPool", "GLHandlerThread release, which: " + handlerThread.hashCode());

                    handlerThread.destroy();
                }
            }
        });
    }

    /**
     * A thread counts as active when it is non-null and its context is ready, counted separately
     * for the core and cached lists.
     */
    public final void logStatus(String action){
        if((LogDispatcher.getConfig() == null || !LogDispatcher.getConfig().isEnabled())){
            return;
        }

        StringBuilder sb = new StringBuilder()
                .append("[Pool-Status][").append(action).append("] ");

        int coreCount = coreThreads.size();
        int coreActiveCount = 0;
        for(int i=0; i<coreCount; i++){
            GlHandlerThread thread = coreThreads.get(i);
            if(thread != null && thread.isContextReady()){
                coreActiveCount ++;
            }
        }

        int cacheCount = cachedThreads.size();
        int cacheActiveCount = 0;
        for(int i=0; i < cacheCount; i++) {
            GlHandlerThread thread = cachedThreads.get(i);
            if(thread != null && thread.isContextReady()){
                cacheActiveCount ++;
            }
        }

        sb.append("coreCount: ").append(coreCount);
        sb.append(", coreActiveCount: ").append(coreActiveCount);
        sb.append(", cacheCount: ").append(cacheCount);
        sb.append(", cacheActiveCount: ").append(cacheActiveCount);

        Logger.verbose("SPThreadPool", sb.toString());
    }

    /**
     * 调度释放线程
     */
    public final void scheduleRelease(GlHandlerThread which){
        // destroy is not called here; it runs later, when the release handler delivers this
        // message to its callback.
        android.os.Message message = releaseHandler.obtainMessage();
        message.obj = which;
        releaseHandler.sendMessage(message);
    }

    public void setListener(GlHandlerThread.EventListener listener) {
        this.listener = listener;
    }

    /** 收缩缓存集合 */
    public void trimCache(){
        // Keeps the first maxSize non-null core threads. Extra core threads that are not ready are
        // released, and ready ones move to the cache ahead of the existing cached threads. Cached
        // threads that are not ready are then released too. Example with maxSize 2 and core
        // threads A, B, C ready and D not ready: A and B stay as core, C moves to the cache, and D
        // is released.
        if(coreThreads.size() > maxSize){
            int activeCount = coreThreads.size();
            List<GlHandlerThread> trimmed = new ArrayList<>();
            List<GlHandlerThread> others = new ArrayList<>();

            // 回收有限的活跃线程
            for(int i=0; i<activeCount; i++){
                GlHandlerThread thread = coreThreads.get(i);
                if(thread == null){
                    continue;
                }

                if(trimmed.size() < maxSize){
                    trimmed.add(thread);
                } else {
                    if(!thread.isContextReady()){
                        scheduleRelease(thread);
                    } else {
                        others.add(thread);
                    }
                }
            }

            // 清空集合
            coreThreads.clear();

            // 重新加入元素
            if(trimmed.size() > 0){
                coreThreads.addAll(trimmed);
            }

            // 全面清理非活跃线程
            int cacheCount = cachedThreads.size();
            for(int i=0; i<cacheCount; i++){
                GlHandlerThread thread = cachedThreads.get(i);
                if(thread == null){
                    continue;
                }

                if(thread.isContextReady()){
                    others.add(thread);
                } else {
                    scheduleRelease(thread);
                }
            }

            // 清空缓存集合
            cachedThreads.clear();

            // 添加其他未回收的元素
            if(others.size() > 0){
                cachedThreads.addAll(others);
            }
        }
    }

    // 压缩缓存
    public void compactCache(){
        // Applies the same filter as the end of trimCache: keeps ready cached threads in order,
        // schedules release for the others and drops nulls.
        List<GlHandlerThread> availableThreads = new ArrayList<>();
        int cacheThreads = cachedThreads.size();

        // 找出可用线程
        for(int i=0; i<cacheThreads; i++){
            GlHandlerThread thread = cachedThreads.get(i);
            if(thread == null){
                continue;
            }

            if(thread.isContextReady()){
                availableThreads.add(thread);
            } else {
                // 调度释放不用的线程
                scheduleRelease(thread);
            }
        }

        // 清空集合
        cachedThreads.clear();

        // 重新加入可用线程
        if(availableThreads.size() > 0){
            cachedThreads.addAll(availableThreads);
        }
    }
}
