/*
 * Creates workers that each get their own NewThreadWorker executor, with threads from one factory
 * passed to every worker.
 */
package rx.newthread;

import io.reactivex.internal.schedulers.RxThreadFactory;

import java.util.concurrent.ThreadFactory;

import io.reactivex.Scheduler;

public final class NewThreadScheduler extends Scheduler {

    private static final String THREAD_NAME_PREFIX = "RxNewThreadScheduler";
    public static final RxThreadFactory DEFAULT_FACTORY;

    public final ThreadFactory threadFactory;

    static {
        // Reads the rx2.newthread-priority system property and clamps it to 1..10, e.g. 15 becomes
        // 10 and an unset property gives 5.
        final int priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, Integer.getInteger("rx2.newthread-priority", Thread.NORM_PRIORITY)));
        DEFAULT_FACTORY = new RxThreadFactory(THREAD_NAME_PREFIX, priority);
    }

    public NewThreadScheduler() {
        this(DEFAULT_FACTORY);
    }

    public NewThreadScheduler(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public Worker createWorker() {
        return new NewThreadWorker(threadFactory);
    }
}
