/*
 * Player lifecycle callbacks plus an isReady query, and two methods that hand a Runnable to the
 * render thread or to a general task queue.
 */
package zendato.listener;

public interface PlayerCallback {
    void onStart();

    void onStop();

    boolean isReady();

    void onDestroy();

    void onPause();

    void onResume();

    void onComplete();

    void onPrepared();

    void onRelease();

    void onProgress(long progress);

    void onSeek(long progress);

    void onBuffering();

    void onError(int errorType, String errorMsg);

    void runOnRenderThread(Runnable task);

    void postTask(Runnable task);
}
