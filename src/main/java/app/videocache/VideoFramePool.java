/*
 * Lazily created, process-wide cached thread pool with no core threads, no practical thread cap
 * and a direct hand-off queue, so each task runs on an idle thread or a new one. Idle threads end
 * after 60 seconds. shutdown discards the executor, and the next getExecutor builds a fresh one.
 */
package app.videocache;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoFramePool {

    /**
     * The default thread factory
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "VideoFramePool - " +threadNumber.getAndIncrement());
        }
    };

    public static class InstanceHolder {
        public static final VideoFramePool instance = new VideoFramePool();

        public static VideoFramePool getInstance(){
            return instance;
        }
    }

    public static VideoFramePool getInstance(){
        return InstanceHolder.getInstance();
    }

    /**
     * 线程池
     */
    public ThreadPoolExecutor executor;

    /**
     * 该方法如果因为关闭了ThreadPoolExecutor,则重新创建
     */
    public final void ensureExecutor(){
        // 如果线程池被关闭了，则重新创建
        if( null==executor || executor.isShutdown() ){
            // A SynchronousQueue holds no tasks, so each submission either takes an idle thread or
            // starts a new one.
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
    }

    /**
     * 关闭线程池
     */
    public void shutdown(){
        if( null!=executor && !executor.isShutdown() ){
            // Running and already accepted tasks still finish; only new submissions to this
            // executor are refused.
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * 获取线程池
     */
    public Executor getExecutor(){
        ensureExecutor();
        return executor;
    }

    /**
     * 删除任务
     */
    public void cancelTask(Runnable task){
        // remove only drops tasks still waiting in the queue, and with a SynchronousQueue that is
        // normally none; a running task is not stopped.
        if( null!=executor && !executor.isShutdown() ){
            executor.remove(task);
        }
    }

}
