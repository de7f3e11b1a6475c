/*
 * Implements WorkManager's ForegroundUpdater: setForegroundAsync moves a running work item into
 * the foreground on the task executor's background thread. It first reads the work's state from
 * the WorkSpecDao that was taken from the database at construction. It then asks the
 * ForegroundProcessor to start the foreground for that id and starts the system foreground service
 * through an intent. The returned future completes with null or with any thrown error, so callers
 * learn of failures only through the future.
 */
package app.work;

import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

import app.future.ResultFuture;
import androidx.work.impl.model.WorkSpecDao;

public class WorkForegroundUpdater implements androidx.work.ForegroundUpdater {

    static {
        // The returned tag is discarded; only the call itself runs when the class loads.
        androidx.work.Logger.tagWithPrefix("WMFgUpdater");
    }

    public final androidx.work.impl.foreground.ForegroundProcessor foregroundProcessor;

    public final androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor;

    public final WorkSpecDao workInfoDao;

    public WorkForegroundUpdater(WorkDatabase workDatabase,
            androidx.work.impl.foreground.ForegroundProcessor foregroundProcessor,
            androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        this.workInfoDao = workDatabase.workSpecDao();
    }

    @Override
    public ListenableFuture<Void> setForegroundAsync(Context context, UUID id,
            androidx.work.ForegroundInfo foregroundInfo) {
        // Completed from the background task below, not on the caller's thread.
        final ResultFuture future = ResultFuture.create();
        taskExecutor.executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A cancelled future skips the work but still reaches set(null) below.
                    if (!future.isCancelled()) {
                        String workSpecId = id.toString();
                        WorkInfo.State state = workInfoDao.getState(workSpecId);
                        // A null state means no row exists for this id; both that case and a
                        // finished state are rejected, and the exception becomes the future's
                        // failure through the catch.
                        if (state == null || state.isFinished()) {
                            throw new IllegalStateException(
                                    "Calls to setForegroundAsync() must complete before a "
                                            + "ListenableWorker signals completion of work by "
                                            + "returning an instance of Result.");
                        }
                        // The processor is told first, then the dispatcher intent starts the
                        // service, and both use the same work spec id string.
                        foregroundProcessor.startForeground(workSpecId, foregroundInfo);
                        Intent intent = SystemForegroundDispatcher.createStartForegroundIntent(context, workSpecId, foregroundInfo);
                        context.startService(intent);
                    }
                    future.set(null);
                } catch (Throwable throwable) {
                    future.setException(throwable);
                }
            }
        });
        return future;
    }
}
