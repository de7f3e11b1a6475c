package ad.core.internal.retry;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;

/**
 * Runs a failed task again after a delay that doubles with each retry (2 s, 4 s, 8 s ...).
 * retryCount tells how many retries were scheduled so far.
 */
public class RetryHelper {
    public static final long FIRST_DELAY_MILLIS = 2000L;

    public interface RetryTask {
        void run();
    }

    public int retryCount;

    public void scheduleRetry(Scheduler scheduler, RetryTask task) {
        long delay = FIRST_DELAY_MILLIS << Math.min(retryCount, 10);
        retryCount++;
        scheduler.scheduleDirect(task::run, delay, TimeUnit.MILLISECONDS);
    }
}
