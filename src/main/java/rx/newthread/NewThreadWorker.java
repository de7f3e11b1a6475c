/*
 * Runs one worker's tasks on a ScheduledExecutorService made by SchedulerPoolFactory, passing
 * every task through Plugins.onSchedule first. schedule checks the volatile disposed flag and then
 * uses scheduleActual, which wraps the task in a ScheduledRunnable that a DisposableContainer can
 * track. The Direct methods return standalone task handles, and every rejection goes to
 * Plugins.onError. dispose stops the executor with shutdownNow, which interrupts running tasks,
 * while shutdownExecutor lets queued work finish; each acts only while disposed is false.
 */
package rx.newthread;

import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.internal.schedulers.ScheduledDirectPeriodicTask;
import io.reactivex.internal.schedulers.ScheduledDirectTask;
import io.reactivex.internal.schedulers.ScheduledRunnable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import plugins.Plugins;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;

public class NewThreadWorker extends Scheduler.Worker {
    public final ScheduledExecutorService executor;

    public NewThreadWorker(ThreadFactory threadFactory) {
        this.executor = SchedulerPoolFactory.create(threadFactory);
    }

    @Override
    public Disposable schedule(Runnable run) {
        // A zero delay makes scheduleActual submit at once, so the null unit is never read.
        return schedule(run, 0, null);
    }

    @Override
    public Disposable schedule(Runnable action, long delayTime, TimeUnit unit) {

        // Once disposed, tasks are dropped and an inert disposable is returned.
        if (disposed) {
            return EmptyDisposable.INSTANCE;
        }
        return scheduleActual(action, delayTime, unit, null);
    }

    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            executor.shutdownNow();
        }
    }

    /**
     * If the parent refuses the task, for example because it is disposed, the ScheduledRunnable is
     * returned unscheduled. On rejection it is removed from the parent again and returned with no
     * future set.
     */
    public ScheduledRunnable scheduleActual(final Runnable run, long delayTime, TimeUnit unit, DisposableContainer parent) {
        Runnable decoratedRun = Plugins.onSchedule(run);

        ScheduledRunnable sr = new ScheduledRunnable(decoratedRun, parent);

        if (parent != null) {
            if (!parent.add(sr)) {
                return sr;
            }
        }

        Future<?> f;
        try {
            if (delayTime <= 0) {
                // The cast selects submit(Callable), because ScheduledRunnable can be passed as
                // either a Runnable or a Callable.
                f = executor.submit((Callable<Object>)sr);
            } else {
                f = executor.schedule((Callable<Object>)sr, delayTime, unit);
            }
            sr.setFuture(f);
        } catch (RejectedExecutionException ex) {
            if (parent != null) {
                parent.remove(sr);
            }
            Plugins.onError(ex);
        }

        return sr;
    }

    /**
     * Neither checks disposed nor uses a parent; on rejection it returns EmptyDisposable instead
     * of the task.
     */
    public Disposable scheduleDirect(Runnable run, long delayTime, TimeUnit unit) {
        ScheduledDirectTask task = new ScheduledDirectTask(Plugins.onSchedule(run));
        try {
            Future<?> f;
            if (delayTime <= 0) {
                f = executor.submit(task);
            } else {
                f = executor.schedule(task, delayTime, unit);
            }
            task.setFuture(f);
            return task;
        } catch (RejectedExecutionException ex) {
            Plugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    public Disposable schedulePeriodicallyDirect(Runnable run, long initialDelay, long period, TimeUnit unit) {
        Runnable decoratedRun = Plugins.onSchedule(run);

        // a non-positive period reruns the task right after each completion
        if (period <= 0L) {
            InstantPeriodicTask periodicWrapper = new InstantPeriodicTask(decoratedRun, executor);

            Future<?> f;
            try {
                if (initialDelay <= 0L) {
                    f = executor.submit(periodicWrapper);
                } else {
                    f = executor.schedule(periodicWrapper, initialDelay, unit);
                }
                periodicWrapper.setFirst(f);
                return periodicWrapper;
            } catch (RejectedExecutionException ex) {
                Plugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }
        }

        ScheduledDirectPeriodicTask task = new ScheduledDirectPeriodicTask(decoratedRun);
        try {
            // Fixed-rate runs are timed from initialDelay plus multiples of period, not from the
            // end of the previous run.
            Future<?> f = executor.scheduleAtFixedRate(task, initialDelay, period, unit);
            task.setFuture(f);
            return task;
        } catch (RejectedExecutionException ex) {
            Plugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
    }

    /**
     * Unlike dispose, shutdown lets already-submitted tasks finish and only refuses new ones.
     */
    public void shutdownExecutor() {
        if (!disposed) {
            disposed = true;
            executor.shutdown();
        }
    }

    /**
     * Volatile, so a dispose on one thread is seen by schedule calls on other threads.
     */
    public volatile boolean disposed;
}
