package task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/** One HTTP call built by a request factory: run at once on the caller's thread, or on the factory's executor. */
public class RequestTask<T> {
    private final Callable<T> call;
    private final ExecutorService executor;

    public RequestTask(Callable<T> call, ExecutorService executor) {
        this.call = call;
        this.executor = executor;
    }

    public T executeImmediately() throws Exception {
        return call.call();
    }

    public Future<T> executeAsync() {
        return executor.submit(call);
    }
}
