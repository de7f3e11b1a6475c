package app.task2;

import androidx.lifecycle.LiveData;

import app.resource4.ResourceNode;

public interface TaskManager {

    boolean cancelTask(String resourceId);

    /**
     * Returns observable state for the task with this resource id.
     */
    LiveData<? extends TaskState> startTask(String resourceId, TaskInfo taskInfo, ResourceNode resourceNode);

    LiveData<? extends TaskState> getTaskLiveData(String resourceId);
}
