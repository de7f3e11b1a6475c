package player;

/**
 * Plays, pauses and seeks the preview through a {@link MediaPlayerWrapper}.
 */
public class MediaPlayerController {
    private MediaPlayerWrapper mPlayer;

    public void attach(MediaPlayerWrapper player) {
        mPlayer = player;
    }

    public void playUntil(long time) {
        if (mPlayer != null) mPlayer.playUntil(time);
    }

    public void pause() {
        if (mPlayer != null) mPlayer.pause();
    }

    public void seek(int time) {
        if (mPlayer != null) mPlayer.seek(time);
    }
}
