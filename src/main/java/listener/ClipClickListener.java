package listener;

/**
 * Taps on a timeline row's handle and on its mute toggle (ClipActionView).
 */
public interface ClipClickListener {

    void onHandleClick();

    void onMuteClick();
}
