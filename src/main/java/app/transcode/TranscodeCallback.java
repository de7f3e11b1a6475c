package app.transcode;

import java.util.List;

import media.track.TrackInfo2;

/**
 * Progress and outcome of one Transcoder task; the tracks describe what was written.
 */
public interface TranscodeCallback {
    void onStarted(String taskId);

    void onProgress(String taskId, float progress);

    void onCompleted(String taskId, List<TrackInfo2> tracks);

    void onCancelled(String taskId, List<TrackInfo2> tracks);

    void onError(String taskId, Throwable exception, List<TrackInfo2> tracks);
}
