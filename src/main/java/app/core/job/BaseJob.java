package app.core.job;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A background job with a callback. {@link #start()} queues it on the {@link PriorityExecutor};
 * the worker thread runs {@link #execute()}, which calls the job's body (whichever of run, doWork,
 * doInBackground ... the subclass overrides) and the body stores its outcome with setResult.
 * Then, on the main thread, {@link #onCompleted()} hands the callback to the result methods
 * (deliverResult, dispatchResult, onResult ...). Partial results published with
 * {@link #publishProgress(JobListener)} reach {@link #deliverList(Object, JobListener)} the same way.
 *
 * @param <C> the callback type
 */
public abstract class BaseJob<C> {

    private static final String TAG = "BaseJob";

    /** Values of one result, by index. */
    public static class JobListener {
        public final ArrayList<Object> values = new ArrayList<>();

        public Object get(int index) {
            return index >= 0 && index < values.size() ? values.get(index) : null;
        }

        public void put(int index, Object value) {
            while (values.size() <= index) values.add(null);
            values.set(index, value);
        }

        public void put(Object value) {
            values.add(value);
        }

        public int size() {
            return values.size();
        }
    }

    public final C callback;
    public final int type;
    public final Object[] params;
    public int priority;
    public PriorityJob priorityJob;

    public volatile boolean success;
    public volatile Object[] result = new Object[0];

    public BaseJob(C callback, int type, Object... params) {
        this.callback = callback;
        this.type = type;
        this.params = params == null ? new Object[0] : params;
    }

    /** The form the jobs' subclasses call; every caller passes false for the flag, which adds nothing. */
    public BaseJob(C callback, boolean flag, int type, Object... params) {
        this(callback, type, params);
    }

    /** Queues the job on the shared executor. */
    public void start() {
        PriorityExecutor.getDefaultExecutor().execute(toRunnable(this));
    }

    public void enqueue() {
        start();
    }

    public static Runnable toRunnable(BaseJob<?> job) {
        return PriorityJob.obtain(job);
    }

    /** Runs the body: on the worker thread, or in place when a caller runs the job directly. */
    public void execute() {
        try {
            run();
            doWork();
            doInBackground();
            runInBackground();
            runTask();
            onRun();
            onExecute();
            execute2();
        } catch (RuntimeException e) {
            Log.e(TAG, getClass().getName() + " failed", e);
            setResult(false);
        }
        // Called directly (not from the executor): the result is delivered the same way, on the main thread.
        if (priorityJob == null) ((PriorityExecutor) PriorityExecutor.getDefaultExecutor()).submit(this);
    }

    // The job bodies: a subclass overrides one of them.
    public void run() {
    }

    public void doWork() {
    }

    public void doInBackground() {
    }

    public void runInBackground() {
    }

    public void runTask() {
    }

    public void onRun() {
    }

    public void onExecute() {
    }

    public void execute2() {
    }

    /** Runs on the main thread after the body. */
    public void onCompleted() {
        C c = callback;
        deliverResult(c);
        dispatchResult(c);
        onResult(c);
        onSuccess(c);
        onComplete(c);
        onCallback(c);
        notifyResult(c);
        notifyCallback(c);
        deliver(c);
        onPostExecute(c);
    }

    /** Runs on the main thread with the values that the body published. */
    public void onFailed(JobListener published) {
        deliverList(callback, published);
    }

    // The result methods: a subclass overrides one of them.
    public void deliverResult(C callback) {
    }

    public void dispatchResult(C callback) {
    }

    public void onResult(C callback) {
    }

    public void onSuccess(C callback) {
    }

    public void onComplete(C callback) {
    }

    public void onCallback(C callback) {
    }

    public void notifyResult(C callback) {
    }

    public void notifyCallback(C callback) {
    }

    public void deliver(C callback) {
    }

    public void onPostExecute(C callback) {
    }

    /** Hands a published partial result to the callback. */
    public void deliverList(C callback, JobListener published) {
    }

    /** Hands what the job already has (a cache) to the callback. */
    public void deliverCached(C callback) {
    }

    public JobListener newResult() {
        return new JobListener();
    }

    /** Sends a partial result to the main thread while the body goes on. */
    public void publishProgress(JobListener published) {
        if (priorityJob != null) priorityJob.fail(published);
    }

    public void setResult(boolean success, Object... values) {
        this.result = values == null ? new Object[0] : values;
        this.success = success;
    }

    public void postResult(boolean success, Object... values) {
        setResult(success, values);
    }

    public boolean isSuccess() {
        return success;
    }

    @SuppressWarnings("unchecked")
    public <T> T getResult(int index) {
        Object[] r = result;
        return index >= 0 && index < r.length ? (T) r[index] : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOutput(int index) {
        return (T) getResult(index);
    }

    @SuppressWarnings("unchecked")
    public <T> T getResultOrDefault(int index, T defaultValue) {
        Object v = getResult(index);
        return v != null ? (T) v : defaultValue;
    }

    public boolean getBooleanResult(int index) {
        Object v = getResult(index);
        return v instanceof Boolean && (Boolean) v;
    }

    public int getIntResult(int index) {
        Object v = getResult(index);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public int getType() {
        return type;
    }

    public int getAction() {
        return type;
    }

    public C getCallback() {
        return callback;
    }

    public Object[] getParams() {
        return Arrays.copyOf(params, params.length);
    }

    @SuppressWarnings("unchecked")
    public <T> T getArg(int index) {
        return index >= 0 && index < params.length ? (T) params[index] : null;
    }

    public Object getParams(int index) {
        return getArg(index);
    }

    public Object getArgument(int index) {
        return getArg(index);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParam(int index) {
        return (T) getArg(index);
    }

    public Object getParamOrDefault(int index, Object defaultValue) {
        Object v = getArg(index);
        return v != null ? v : defaultValue;
    }

    public int getIntArg(int index) {
        Object v = getArg(index);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public boolean getBooleanArg(int index) {
        Object v = getArg(index);
        return v instanceof Boolean && (Boolean) v;
    }

    /** Lower values run first. */
    public int getPriority() {
        return priority;
    }

    public void setPriorityJob(PriorityJob priorityJob) {
        this.priorityJob = priorityJob;
    }

    public int getJobType() {
        return type;
    }

    public int getReqType() {
        return type;
    }

    public void complete(boolean success, Object... values) {
        setResult(success, values);
    }

    public void submit() {
        start();
    }

    public int getTaskType() {
        return type;
    }

    public int getJobId() {
        return type;
    }
}
