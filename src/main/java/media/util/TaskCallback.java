/*
 * Reports a task's progress with current and total counts, its failure, or its success.
 */
package media.util;

public interface TaskCallback {
    void onFailure(int code, String message);

    void onProgress(float progress, int current, int total);

    void onSuccess();
}
