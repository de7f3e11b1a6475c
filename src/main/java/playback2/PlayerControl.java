/*
 * Declares playback controls: position and play-state queries, pause, seek, speed, volume,
 * per-track muting, index and count queries, and a renderer-ready notification.
 */
package playback2;

public interface PlayerControl {

    float getCurrentPosition();

    boolean isPlaying();

    void pause();

    void seekTo(int position);

    void setSpeed(float speed);

    void setVolume(float volume);

    void setTrackMuted(int track, boolean muted);

    int getTotalCount();

    int getCurrentIndex();

    void onRendererInited();
}
