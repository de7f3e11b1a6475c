package preview;

/**
 * Receives the live preview of a trim (TrimLivePreviewHelper): its start, each previewed frame,
 * the final seek, and the main-thread poster for syncing clips to the engine.
 */
public interface TrimPreviewListener {

    void onPreviewStarted();

    void onFrameChanged(int frameIndex);

    void onSeek(long position);

    boolean post(Runnable action);
}
