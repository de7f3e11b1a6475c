/*
 * Holds an unchanging snapshot of one download's state. The four factory methods each set a status
 * code: 0 for downloading, 1 for canceled, 2 for failed and 3 for completed. Every TaskState query
 * answers by comparing that code, and progress, the error code and the resource group are carried
 * along unchanged. isFinished is the opposite of downloading, so any code other than 0 counts as
 * finished.
 */
package app.concurrent;

import app.resource4.ResourceBase;

import app.task2.TaskState;

public final class DownloadStatus implements TaskState {
    public final int status;
    public final float progress;
    public final int errorCode;
    public final ResourceBase group;

    public DownloadStatus(int status, float progress, int errorCode, ResourceBase group) {
        this.status = status;
        this.progress = progress;
        this.errorCode = errorCode;
        this.group = group;
    }

    public static DownloadStatus canceled(float progress) {
        // Canceled keeps the progress reached so far, so a paused download can still show how far
        // it got.
        return new DownloadStatus(1, progress, 0, null);
    }

    public static DownloadStatus failed(float progress, int errorCode) {
        return new DownloadStatus(2, progress, errorCode, null);
    }

    public static DownloadStatus downloading(float progress) {
        return new DownloadStatus(0, progress, 0, null);
    }

    public static DownloadStatus completed(ResourceBase group) {
        // Completed always reports progress 1 and is the only factory that carries a resource
        // group; the others pass null, and only failed keeps a non-zero error code.
        return new DownloadStatus(3, 1, 0, group);
    }

    @Override
    public boolean isFailed() {
        return status == 2;
    }

    @Override
    public boolean isDownloading() {
        return status == 0;
    }

    @Override
    public ResourceBase getGroup() {
        return group;
    }

    @Override
    public boolean isSuccess() {
        return status == 3;
    }

    @Override
    public float getProgress() {
        return progress;
    }

    @Override
    public boolean isCanceled() {
        return status == 1;
    }

    /** Finished: completed, failed or canceled. */
    @Override
    public boolean isFinished() {
        return status != 0;
    }

    /** The callers read a completed download's installed resource here; a failure carries its error code. */
    @Override
    public ResourceBase getError() {
        return group;
    }

    /** A failed or canceled download is the paused one: it stopped and can be started again. */
    @Override
    public boolean isPaused() {
        return isFailed() || isCanceled();
    }

    @Override
    public String toString() {
        return "ResourceDownloadStatusImpl{" +
                "mStatus=" + status +
                ", mProgress=" + progress +
                ", mErrorCode=" + errorCode +
                ", mGroup=" + group +
                '}';
    }
}
