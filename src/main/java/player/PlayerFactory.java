package player;

public class PlayerFactory {

    public static MediaPlayerWrapper createPlayer() {
        return new MediaPlayerWrapper();
    }

    public static MediaPlayerController createController() {
        return new MediaPlayerController();
    }

    /** The video player of the pro banner and the crop previews. */
    public static VideoPlayer createProgressListener() {
        return new VideoPlayer();
    }
}
