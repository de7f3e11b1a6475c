/*
 * Lifecycle callbacks for a task, each passing the manager, resource id, task info and resource
 * node. Implementers must supply start, onSuccess and the four-argument onError. The error-code
 * overload forwards to that onError and drops the code, and onCancel does nothing unless
 * overridden.
 */
package app.task2;

import app.resource4.ResourceNode;

public interface TaskListener {

    void start(TaskManager manager, String resourceId, TaskInfo taskInfo,
               ResourceNode resourceNode, int startProgress);

    void onSuccess(TaskManager manager, String resourceId, TaskInfo taskInfo, ResourceNode resourceNode);

    void onError(TaskManager manager, String resourceId, TaskInfo taskInfo, ResourceNode resourceNode);

    default void onError(TaskManager manager, String resourceId, TaskInfo taskInfo, ResourceNode resourceNode, int error) {
        onError(manager, resourceId, taskInfo, resourceNode);
    }

    default void onCancel(TaskManager manager, String resourceId, TaskInfo taskInfo, ResourceNode resourceNode) {
    }
}
