package rx.newthread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import io.reactivex.disposables.Disposable;
import plugins.Plugins;

/**
 * A periodic task without a period: each run submits the next one to the executor as soon as it
 * ends, until the task is disposed or a run fails.
 */
public final class InstantPeriodicTask implements Callable<Void>, Disposable {
    private final Runnable task;
    private final ExecutorService executor;
    private volatile Future<?> first;
    private volatile Future<?> rest;
    private volatile boolean disposed;

    public InstantPeriodicTask(Runnable task, ExecutorService executor) {
        this.task = task;
        this.executor = executor;
    }

    @Override
    public Void call() {
        if (disposed) {
            return null;
        }
        try {
            task.run();
        } catch (Throwable ex) {
            Plugins.onError(ex);
            return null;
        }
        if (!disposed) {
            try {
                setRest(executor.submit(this));
            } catch (RejectedExecutionException ex) {
                Plugins.onError(ex);
            }
        }
        return null;
    }

    /** The future of the first run; cancelled at once when the task is already disposed. */
    public void setFirst(Future<?> f) {
        first = f;
        if (disposed) {
            f.cancel(false);
        }
    }

    private void setRest(Future<?> f) {
        rest = f;
        if (disposed) {
            f.cancel(false);
        }
    }

    @Override
    public void dispose() {
        disposed = true;
        Future<?> f = first;
        if (f != null) {
            f.cancel(false);
        }
        f = rest;
        if (f != null) {
            f.cancel(false);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
