package app.camera2;

/**
 * Cancels a worker thread: a thread with its own cancel() flag is flagged, any thread is interrupted.
 */
public final class ThreadCanceller {

    private ThreadCanceller() {
    }

    public static void cancel(Thread thread) {
        if (thread == null) return;
        if (thread instanceof com.lanrovo.camerabase.camera1.Camera1Controller.CameraOpenThread) {
            ((com.lanrovo.camerabase.camera1.Camera1Controller.CameraOpenThread) thread).cancel();
        }
        thread.interrupt();
    }
}
