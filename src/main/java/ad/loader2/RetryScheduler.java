package ad.loader2;

import com.minovik.sdk.utils.AdLog;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

/**
 * 重试调度器，记录失败次数，按指数退避自动重试
 */
public class RetryScheduler {
    public int failedCount = 0;
    public Disposable retryTask;

    /**
     * 返回是否已安排或正在进行重试
     */
    public boolean scheduleRetry(Scheduler executor, RetryCallback retryCallback1) {
        //失败5次后停止重试
        boolean b = failedCount == 5;
        if (b) {
            return false;
        }

        // A pending retry reports true without counting another failure.
        if (retryTask != null && !retryTask.isDisposed()) {
            AdLog.LogD("MinovikRetry", "Retry load task is running and return");
            return true;
        }

        // Delay doubles per failure starting at 2 s: 2, 4, 8, 16, 32 s. After the fifth retry
        // failedCount is 5 and retries stop.
        long delay = (long) (Math.pow(2, failedCount) * 2000);
        failedCount++;

        retryTask = Observable.timer(delay, TimeUnit.MILLISECONDS, executor)
                .observeOn(executor)
                .subscribe(tick -> retryCallback1.onRetry(), e->retryCallback1.onRetry());
        return true;
    }

    public interface RetryCallback {
        void onRetry();
    }
}
