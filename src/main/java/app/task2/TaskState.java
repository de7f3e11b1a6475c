package app.task2;

import app.resource4.ResourceBase;

public interface TaskState {

    /**
     * A finished task can have ended in success, error or cancel.
     */
    boolean isFinished();

    ResourceBase getError();

    boolean isPaused();

    boolean isSuccess();

    float getProgress();

    boolean isCanceled();
}
