package player;

public class PlayerFactory {

    public static MediaPlayerWrapper createPlayer() {
        return new MediaPlayerWrapper();
    }

    public static MediaPlayerController createController() {
        return new MediaPlayerController();
    }
}
