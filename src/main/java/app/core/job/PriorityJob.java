/*
 * Wraps a BaseJob as a pooled Runnable whose place in the executor's priority queue comes from the
 * request's priority, then its start time. PriorityExecutor attaches it before running and
 * recycles it afterwards, which reports completion and returns the instance to jobPool.
 */
package app.core.job;

import java.util.ArrayList;

import app.core.job.BaseJob.JobListener;

public class PriorityJob implements Runnable, Comparable<PriorityJob> {

    public static final ArrayList<PriorityJob> jobPool = new ArrayList<>();

    public BaseJob request;
    public PriorityExecutor executor;
    public long startTime;

    public PriorityJob() {
        startTime = 0;
    }

    public static PriorityJob obtain(BaseJob request) {
        PriorityJob priorityJob;
        synchronized (jobPool) {
            // Reuses the oldest pooled instance when one exists. A recycled instance has startTime
            // 0 and no executor.
            priorityJob = jobPool.isEmpty() ? new PriorityJob() : jobPool.remove(0);
        }
        priorityJob.setRequest(request);
        return priorityJob;
    }

    public final void setRequest(BaseJob request) {
        this.request = request;
    }

    public final void attach(PriorityExecutor executor) {
        this.executor = executor;
        startTime = System.currentTimeMillis();
        request.setPriorityJob(this);
    }

    @Override
    public final void run() {
        request.execute();
    }

    /**
     * Completion is posted only if attach ran. The fields are cleared before the instance goes
     * back into the pool.
     */
    public final void recycle() {
        startTime = 0;
        request.setPriorityJob(null);
        if (executor != null) {
            executor.submit(request);
        }
        executor = null;
        request = null;
        synchronized (jobPool) {
            jobPool.add(this);
        }
    }

    // Used for prioritize tasks.
    @Override
    public int compareTo(PriorityJob another) {
        // A smaller priority value sorts first. Priorities 3 and 5 give -1, so the priority-3 job
        // leaves the queue first. Ties fall back to the earlier startTime.
        int p1 = request.getPriority();
        int p2 = another.request.getPriority();
        if (p1 == p2) {
            if (startTime == another.startTime) {
                return 0;
            } else {
                return startTime > another.startTime ? 1 : -1;
            }
        } else {
            return p1 > p2 ? 1 : -1;
        }
    }

    /**
     * Takes effect only between attach and recycle, while executor is set. The listener reaches
     * onFailed on the main thread.
     */
    public void fail(JobListener listener) {
        if (executor != null) {
            executor.submitWithListener(request, listener);
        }
    }
}
