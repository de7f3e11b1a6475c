// Stand-in for the GIPHY SDK's background task (minified cd.Task): runs its Callable now or on the work executor, and hands the result to a callback on the completion executor.
package cd;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Task<V> {
    public static final Companion Companion = new Companion();

    private final Callable<V> callable;
    private final Executor workExecutor;
    private final Executor completionExecutor;

    public Task(Callable<V> callable, Executor workExecutor, Executor completionExecutor) {
        this.callable = callable;
        this.workExecutor = workExecutor;
        this.completionExecutor = completionExecutor;
    }

    /** Runs the work on the calling thread and returns its result. */
    public V executeImmediately() throws Exception {
        return callable.call();
    }

    /** Runs the work on the work executor; the callback (may be null) gets the result or the error. */
    public void executeAsync(final Callback<V> callback) {
        workExecutor.execute(() -> {
            V result = null;
            Throwable error = null;
            try {
                result = callable.call();
            } catch (Throwable e) {
                error = e;
            }
            if (callback != null) {
                final V r = result;
                final Throwable t = error;
                completionExecutor.execute(() -> callback.onComplete(r, t));
            }
        });
    }

    public interface Callback<V> {
        void onComplete(V result, Throwable error);
    }

    public static final class Companion {
        private static final ExecutorService WORK = Executors.newCachedThreadPool();

        public Executor getWorkExecutor() {
            return WORK;
        }

        public Executor getCompletionExecutor() {
            final Handler handler = new Handler(Looper.getMainLooper());
            return handler::post;
        }
    }
}
