package video.recorder;

// Receives recording lifecycle callbacks from the video recorder.
public interface RecordListener {
    /**
     * Current segment duration in milliseconds, reported while recording.
     */
    void onProcess(long duration);

    /**
     * fileName is null when recording failed or produced no file.
     */
    void onVideoStop(String fileName);
}
