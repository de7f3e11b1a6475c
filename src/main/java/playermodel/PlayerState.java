package playermodel;

/**
 * The states a MediaPlayer2 reports.
 */
public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    COMPLETED,
    ERROR,
    RELEASED
}
