/*
 * Runs jobs on a thread pool whose queue orders tasks by priority, and hands each job's outcome
 * back to the main thread. A PriorityJob is attached to the executor in beforeExecute and recycled
 * in afterExecute. Recycling calls submit, and a job's fail calls submitWithListener; each wraps
 * the request in a pooled JobHolder and posts it to a main-looper Handler. handleMessage then
 * dispatches to handleCompleted or handleFailed, which call the request's callback and return the
 * holder to the static holderPool shared by all instances.
 */
package app.core.job;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.job.BaseJob.JobListener;

public class PriorityExecutor extends ThreadPoolExecutor implements Handler.Callback {
    /**
     * The default executor uses this queue. PriorityBlockingQueue orders entries by compareTo, so
     * each Runnable queued here must be a PriorityJob. The 128 is only an initial capacity, so
     * offers never fail and the pool does not start threads beyond corePoolSize.
     */
    public static final BlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<Runnable>(128);

    private static final int MSG_COMPLETED = 100;
    private static final int MSG_FAILED = 101;

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Clamped to the range 2 to 4. With 8 processors, min(7, 4) = 4. With 2 processors, min(1, 4)
     * = 1, which is raised to 2.
     */
    public static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    /**
     * With 8 processors this is 17.
     */
    public static final int maxPoolSize = cpuCount * 2 + 1;

    public static Executor defaultExecutor;

    /**
     * Bound to the main looper, so handleMessage and both callbacks run on the main thread,
     * whichever pool thread posted the message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), this);

    @SuppressWarnings("unused")
    public static Executor newExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime,
                                         TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                                         boolean allowCoreThreadTimeOut) {
        ThreadPoolExecutor threadPoolExecutor = new PriorityExecutor(corePoolSize, maxPoolSize,
                keepAliveTime, unit, workQueue, threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(allowCoreThreadTimeOut);
        return threadPoolExecutor;
    }

    /**
     * Built on the first call and cached in defaultExecutor. Idle core threads also end after 30
     * seconds because allowCoreThreadTimeOut is true.
     */
    public static Executor getDefaultExecutor() {
        if (defaultExecutor == null) {
            ThreadPoolExecutor threadPoolExecutor = new PriorityExecutor(corePoolSize, maxPoolSize,
                    30, TimeUnit.SECONDS, workQueue, threadFactory);
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            defaultExecutor = threadPoolExecutor;
        }
        return defaultExecutor;
    }

    static {
        // Allocated but never used.
        new PriorityBlockingQueue<Runnable>(128);
    }

    /**
     * Holds recycled holders. Every access is synchronized on the list because worker threads take
     * holders while the main thread returns them.
     */
    public static final ArrayList<JobHolder> holderPool = new ArrayList<JobHolder>();

    public static JobHolder obtainHolder() {
        synchronized (holderPool) {
            // Takes from the end so removal shifts no elements; an empty pool yields a fresh
            // holder.
            return holderPool.isEmpty() ? new JobHolder() : holderPool.remove(holderPool.size() - 1);
        }
    }

    public PriorityExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit,
                             BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // Only PriorityJob tasks get their executor and start time here. attach runs on the worker
        // thread just before run.
        if (r instanceof PriorityJob) {
            ((PriorityJob) r).attach(this);
        }
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // recycle posts the completion message and returns the job to its pool, so the caller
        // should not keep using the instance after it has executed.
        if (r instanceof PriorityJob) {
            ((PriorityJob) r).recycle();
        }
    }

    /**
     * Called from PriorityJob.recycle on a worker thread; the holder carries the request to
     * handleCompleted on the main thread.
     */
    public void submit(BaseJob jobRequest) {
        JobHolder jobHolder = obtainHolder();
        JobHolder.setRequestOf(jobHolder, jobRequest);
        handler.obtainMessage(MSG_COMPLETED, jobHolder).sendToTarget();
    }

    /**
     * Does the same hand-off as submit but also stores the listener, and routes to handleFailed,
     * which passes the listener to onFailed.
     */
    public void submitWithListener(BaseJob jobRequest, JobListener listener) {
        JobHolder jobHolder = obtainHolder();
        JobHolder.setRequestOf(jobHolder, jobRequest);
        JobHolder.setListenerOf(jobHolder, listener);
        handler.obtainMessage(MSG_FAILED, jobHolder).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_COMPLETED: {
                handleCompleted(msg);
                break;
            }
            case MSG_FAILED: {
                handleFailed(msg);
                break;
            }
        }
        // Returning true marks every message as handled, including unknown codes.
        return true;
    }

    public final void handleFailed(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof JobHolder) {
            JobHolder jobHolder = (JobHolder) obj;
            JobHolder.requestOf(jobHolder).onFailed(JobHolder.listenerOf(jobHolder));
            // Clearing drops the request and listener references before the holder goes back to
            // the pool for the next obtainHolder call.
            JobHolder.clearOf(jobHolder);
            synchronized (holderPool) {
                holderPool.add(jobHolder);
            }
        }
    }

    public final void handleCompleted(Message msg) {
        Object obj = msg.obj;
        if (obj instanceof JobHolder) {
            JobHolder jobHolder = (JobHolder) obj;
            JobHolder.requestOf(jobHolder).onCompleted();
            JobHolder.clearOf(jobHolder);
            synchronized (holderPool) {
                holderPool.add(jobHolder);
            }
        }
    }

    /**
     * Numbers threads from 1 across every executor sharing this factory, giving names such as Job
     * #1 and Job #2.
     */
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Job #" + threadCounter.getAndIncrement());
        }
    };

    /**
     * Mutable carrier for a request and an optional listener while a message is in flight; the
     * static helpers forward to the instance methods.
     */
    public static class JobHolder {
        public BaseJob request;
        public JobListener listener;

        public final void clear() {
            request = null;
            listener = null;
        }

        public final BaseJob getRequest() {
            return request;
        }

        public final JobListener getListener() {
            return listener;
        }

        public final void setRequest(BaseJob request) {
            this.request = request;
        }

        public final void setListener(JobListener listener) {
            this.listener = listener;
        }

        public static BaseJob requestOf(JobHolder holder) {
            return holder.getRequest();
        }

        public static void clearOf(JobHolder holder) {
            holder.clear();
        }

        public static void setRequestOf(JobHolder holder, BaseJob request) {
            holder.setRequest(request);
        }

        public static JobListener listenerOf(JobHolder holder) {
            return holder.getListener();
        }

        public static void setListenerOf(JobHolder holder, JobListener listener) {
            holder.setListener(listener);
        }
    }
}
