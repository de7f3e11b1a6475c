/*
 * RxJava Scheduler that runs work by posting messages to one Android Handler, so tasks run on that
 * handler's looper thread after the requested delay. Direct scheduling and workers both wrap each
 * task through RxJavaPlugins.onSchedule and ScheduledRunnable2, which sends exceptions to
 * RxJavaPlugins.onError and is cancelled by removing its callback. With async set, posted messages
 * are marked asynchronous, so synchronization barriers do not hold them back. Workers tag their
 * messages with themselves, so disposing a worker removes all of its pending tasks at once.
 */
package scheduler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

final class HandlerScheduler extends Scheduler {
    private final boolean async;
    private final Handler handler;

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override // io.reactivex.Scheduler
    public Scheduler.Worker createWorker() {
        return new HandlerScheduler.HandlerWorker(this.handler, this.async);
    }

    @Override // io.reactivex.Scheduler
    @SuppressLint({"NewApi"})
    public Disposable scheduleDirect(Runnable runnable, long delay, TimeUnit timeUnit) {
        Objects.requireNonNull(runnable, "run == null");
        Objects.requireNonNull(timeUnit, "unit == null");
        Runnable wrapped = RxJavaPlugins.onSchedule(runnable);
        ScheduledRunnable2 scheduled = new ScheduledRunnable2(this.handler, wrapped);
        // The scheduled runnable becomes the message callback, which Handler runs on the looper
        // thread. No obj tag is set here, so only the returned Disposable can cancel it.
        Message message = Message.obtain(this.handler, scheduled);
        if (this.async) {
            message.setAsynchronous(true);
        }
        // toMillis truncates, so a delay under one millisecond becomes 0.
        this.handler.sendMessageDelayed(message, timeUnit.toMillis(delay));
        return scheduled;
    }

    private static final class ScheduledRunnable2 implements Runnable, Disposable {
        private final Handler handler;
        /**
         * volatile, so isDisposed sees a dispose made on another thread.
         */
        private volatile boolean disposed;
        private final Runnable runnable;

        ScheduledRunnable2(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override // io.reactivex.disposables.Disposable
        public void dispose() {
            // Removes the post only if it has not yet run. Disposing does not interrupt a run in
            // progress, and run does not check the flag.
            this.handler.removeCallbacks(this);
            this.disposed = true;
        }

        @Override // io.reactivex.disposables.Disposable
        public boolean isDisposed() {
            return this.disposed;
        }

        @Override // java.lang.Runnable
        public void run() {
            try {
                this.runnable.run();
            } catch (Throwable th) {
                RxJavaPlugins.onError(th);
            }
        }
    }

    private static final class HandlerWorker extends Scheduler.Worker {
        private final boolean async;
        private final Handler handler;
        private volatile boolean disposed;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override // io.reactivex.Scheduler.Worker
        @SuppressLint({"NewApi"})
        public Disposable schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
            Objects.requireNonNull(runnable, "run == null");
            Objects.requireNonNull(timeUnit, "unit == null");
            // A disposed worker accepts nothing and returns an already-disposed Disposable.
            if (this.disposed) {
                return Disposables.disposed();
            }
            Runnable wrapped = RxJavaPlugins.onSchedule(runnable);
            ScheduledRunnable2 scheduled = new ScheduledRunnable2(this.handler, wrapped);
            Message message = Message.obtain(this.handler, scheduled);
            // Tags the message with this worker, so dispose can drop every pending message of this
            // worker through removeCallbacksAndMessages(this).
            message.obj = this;
            if (this.async) {
                message.setAsynchronous(true);
            }
            this.handler.sendMessageDelayed(message, timeUnit.toMillis(delay));
            // Checked again after posting. If dispose ran concurrently after the first check, its
            // bulk removal may have missed this message, so the message is removed here and a
            // disposed result is returned.
            if (!this.disposed) {
                return scheduled;
            }
            this.handler.removeCallbacks(scheduled);
            return Disposables.disposed();
        }

        @Override // io.reactivex.disposables.Disposable
        public void dispose() {
            // The flag is set before removal, so a concurrent schedule sees it either in its first
            // check or in its recheck.
            this.disposed = true;
            this.handler.removeCallbacksAndMessages(this);
        }

        @Override // io.reactivex.disposables.Disposable
        public boolean isDisposed() {
            return this.disposed;
        }
    }
}
