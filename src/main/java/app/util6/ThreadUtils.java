/*
 * Runs work on the main thread, a lazily started worker HandlerThread and a shared thread pool,
 * and adds density and screen-size helpers. Zero-delay background tasks go straight to the pool;
 * delayed ones wait on the worker thread's Handler, which then hands them to the pool. While
 * DebugFlags is on, main-thread posts are wrapped to time them and tracked in pendingRunnables.
 */
package app.util6;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.WindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

    /**
     * Maps each original runnable to its timing wrapper. It is created on the first post made
     * while DebugFlags is on.
     */
    public static Map<Runnable, Runnable> pendingRunnables;

    public static HandlerThread workerThread;

    public static Handler workerHandler;

    public static Handler mainHandler;

    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Names run #1, #2 and so on after a shared prefix.
            return new Thread(r, "app_sub_thread" + '#' + counter
                    .getAndIncrement());
        }
    };

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * 8 processors give min(7, 4) = 4 core threads and 17 maximum; 2 processors give max(2, 1) = 2
     * core and 5 maximum.
     */
    public static int corePoolSize = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    public static final int maximumPoolSize = CPU_COUNT * 2 + 1;
    public static int queueCapacity = 512;

    public static BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(queueCapacity);
    /**
     * Threads beyond the core count start only when the 512-slot queue is full, and they end after
     * 1 second idle. With both the queue and the pool full, execute throws
     * RejectedExecutionException.
     */
    public static Executor threadPool = new ThreadPoolExecutor(corePoolSize,
            maximumPoolSize, 1, TimeUnit.SECONDS, taskQueue, threadFactory);

    public static Map getPendingRunnables() {
        return pendingRunnables;
    }

    public static Executor getThreadPool() {
        return threadPool;
    }

    /**
     * dp转像素
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10.3 dp at density 2.0 is 20.6 + 0.5 =
        // 21.1, giving 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取主线程执行器
     *
     * @return
     */
    public synchronized static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 主线程
     *
     * @return
     */
    public static Thread getMainThread() {
        return Looper.getMainLooper().getThread();
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }

        return ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getHeight();
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }

        return ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
    }

    public synchronized static Handler getWorkerHandler() {
        if (workerHandler == null) {
            // The synchronized lazy getters create each handler and the thread only once.
            // getWorkerThread starts the thread before its Looper is used here.
            workerHandler = new Handler(getWorkerThread().getLooper());
        }
        return workerHandler;
    }

    public synchronized static HandlerThread getWorkerThread() {
        if (workerThread == null) {
            workerThread = new HandlerThread("app_sub_thread");
            workerThread.start();
        }
        return workerThread;
    }

    /**
     * 判断当前线程是否主线程
     *
     * @return
     */
    public static boolean isMainThread() {
        return Thread.currentThread() == getMainThread();
    }

    /**
     * 使目标线程在主线程中执行
     *
     * @param runnable
     */
    public static boolean postToMainThread(Runnable runnable) {
        return postToMainThreadDelayed(runnable, 0);
    }

    /**
     * 使目标线程在主线程中执行
     *
     * @param runnable
     * @param delayedTimeInMs
     */
    public static boolean postToMainThreadDelayed(final Runnable runnable, long delayedTimeInMs) {
        if (DebugFlags.isDisabled()) {
            return getMainHandler().postDelayed(runnable, delayedTimeInMs);
        }

        // Uses the same class lock as the synchronized getters, so two threads cannot both create
        // the map.
        synchronized (ThreadUtils.class) {
            if (pendingRunnables == null) {
                pendingRunnables = Collections.synchronizedMap(new HashMap<Runnable, Runnable>());
            }
        }

        final Runnable newRunnable = new Runnable() {
            @Override
            public void run() {
                final long base = System.currentTimeMillis();
                runnable.run();
                // Removal happens only after a normal return, so a runnable that throws stays
                // mapped. Runs over 50 ms go to Logger.logInfo.
                getPendingRunnables().remove(runnable);
                final long spent = System.currentTimeMillis() - base;
                if (spent > 50) {
                    Logger.logInfo("耗时", "主线程任务耗时:" + spent + "  in " + String.valueOf(runnable));
                }
            }
        };

        // A runnable posted twice keeps only its newer wrapper here.
        pendingRunnables.put(runnable, newRunnable);

        return getMainHandler().postDelayed(newRunnable, delayedTimeInMs);
    }

    public static boolean postToBackground(Runnable runnable) {
        return postToBackgroundDelayed(runnable, 0);
    }

    public static boolean postToBackgroundDelayed(final Runnable runnable, long delayedTimeInMs) {
        // Zero delay bypasses the worker thread and reports true. Other delays return
        // postDelayed's result, and the worker only waits before handing off to the pool.
        if (delayedTimeInMs == 0) {
            threadPool.execute(runnable);
            return true;
        }
        return getWorkerHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getThreadPool().execute(runnable);
            }
        }, delayedTimeInMs);
    }
}
