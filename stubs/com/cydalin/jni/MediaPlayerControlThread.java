// Stand-in for the libNLE5x player control thread (com.cydalin.jni.MediaPlayerControlThread): passes human-segmentation progress to its callback.
package com.cydalin.jni;

public class MediaPlayerControlThread {
    private static final MediaPlayerControlThread INSTANCE = new MediaPlayerControlThread();
    private OnHumanSegProgressCallback mCallback;

    public interface OnHumanSegProgressCallback {
        void onHumanSegProgress(long nativeRef, int progress);
    }

    public static MediaPlayerControlThread getInstance() {
        return INSTANCE;
    }

    public void setOnHumanSegProgressCallback(OnHumanSegProgressCallback callback) {
        mCallback = callback;
    }

    public void onHumanSegProgress(long nativeRef, int progress) {
        OnHumanSegProgressCallback c = mCallback;
        if (c != null) c.onHumanSegProgress(nativeRef, progress);
    }
}
