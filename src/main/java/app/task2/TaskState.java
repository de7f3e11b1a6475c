/*
 * Read-only view of a task's status flags, progress, error resource and result resource. The four
 * default methods are plain aliases: isRunning, isCompleted, isSucceeded and getResult return
 * isDownloading, isFinished, isSuccess and getGroup.
 */
package app.task2;

import app.resource4.ResourceBase;

public interface TaskState {

    boolean isFinished();

    ResourceBase getError();

    boolean isPaused();

    boolean isSuccess();

    float getProgress();

    boolean isCanceled();

    boolean isDownloading();

    boolean isFailed();

    /** The installed resource of a completed task, else null. */
    ResourceBase getGroup();

    default boolean isRunning() {
        return isDownloading();
    }

    default boolean isCompleted() {
        return isFinished();
    }

    default boolean isSucceeded() {
        return isSuccess();
    }

    default ResourceBase getResult() {
        return getGroup();
    }
}
